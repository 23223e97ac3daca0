/*
 * Draws one player's HUD card from a bound Item: a framed box styled by frame 1, 2 or 3, a role
 * image, optional flag, mark, quest and vote icons, and the player's name. bindState sets the
 * frame and background paint from the Item, and until it runs the default Item is drawn. Every
 * element is shifted left by offset. updateMode looks up the Item's id in a device map and sets
 * mode 1 or 2. In frame 2, mode 1 shows a token pattern that changes as load calls tick, mode 2
 * shows a fixed one, and mode 0 shows none.
 */
package com.game.panel;

import android.graphics.Canvas;
import android.util.SparseArray;

import com.game.config.LayoutConfig;
import com.game.core.GameBean;
import com.game.core.Sprite;
import com.game.core.StylePaint;
import com.game.net.Device;
import com.game.net.Item;

public class HudPanel extends Sprite{
	public StylePaint background;
	public static final int[] iconIndex = {0,1,1,1,1,5,1,2,3,3,4,6,3,3,7};
	private int offset;
	private boolean showFlag;
	private Item state = new Item();
	private int questCard;
	private int vote;
	private int mode;
	private boolean showExtra;
	
	public HudPanel(GameBean gb) {
		super(gb);
	}
	@Override
	public void load() {
		if(mode == 1) {
			tick(LayoutConfig.tileFrames.length);	
		}
	}
	@Override
	public void draw(Canvas c) {
		// Subtracting offset slides the whole card horizontally, and every element below is placed
		// from myX.
		int myX = x - offset;
		if(frame==1||frame==2 || frame==3) {
			// The outer rectangle is 15 pixels larger on each side (260 by 530 against 230 by
			// 500), forming a border in the bound Item's paint.
			drawRoundRect(c, myX - 15, y - 15, 260, 530, background);
			drawRoundRect(c, myX, y, 230, 500, getPaint(47));
		}
		if(frame==1) {
			drawDrawable(c, 5, myX + LayoutConfig.countSize[0], y + LayoutConfig.countSize[1]);
		} else if (frame==3) {
			drawDrawable(c, 2, myX + LayoutConfig.countSize2[0], y + LayoutConfig.countSize2[1]);
		} else if (frame==2) {
			drawDrawable(c, 4, myX + LayoutConfig.cornerSize2[0], y + LayoutConfig.cornerSize2[1]);
			// Only frame 2 shows the mode token.
			drawModeIcon(c, myX + LayoutConfig.tokenOffset[0], y + LayoutConfig.tokenOffset[1]);
		}
		// Known role 0 and -1 share image 25, and -1 adds image 27. -2 uses roleIds[5]. Any other
		// value indexes roleIds directly, so it must be a valid index.
		if(showExtra) {
			int t = state.getKnownRole();
			if(t==0) {
				drawDrawable(c, 25, myX + LayoutConfig.hintSize[0], y + LayoutConfig.hintSize[1]);
			} else if (t==-1) {
				drawDrawable(c, 25, myX + LayoutConfig.hintSize[0], y + LayoutConfig.hintSize[1]);
				drawDrawable(c, 27, myX + LayoutConfig.nodeSize2[0], y + LayoutConfig.nodeSize2[1]);
			} else if (t==-2) {
				drawDrawable(c, LayoutConfig.roleIds[5], myX + LayoutConfig.hintSize[0], y + LayoutConfig.hintSize[1]);
			} else {
				drawDrawable(c, LayoutConfig.roleIds[state.getKnownRole()], myX + LayoutConfig.hintSize[0], y + LayoutConfig.hintSize[1]);
			}
		}
		else {
			// Without the extra display, the role must be a valid roleIds index.
			drawDrawable(c, LayoutConfig.roleIds[state.getRole()], myX + LayoutConfig.hintSize[0], y + LayoutConfig.hintSize[1]);
		}
		if (showFlag) {
			drawDrawable(c, 41, myX + LayoutConfig.trayPos[0], y + LayoutConfig.trayPos[1]);
		}
		// The mark is drawn after the role image at the same hintSize point, so it sits on top of
		// it.
		if (state.getMark() != 0) {
			drawDrawable(c, 38, myX + LayoutConfig.hintSize[0], y + LayoutConfig.hintSize[1]);
		}
		// questCard 1 and 2 pick images 31 and 32, and vote 1 to 3 pick 35, 61 and 62; any other
		// value draws nothing.
		if (questCard==1) {
			drawDrawable(c, 31, myX + LayoutConfig.nodePos[0], y + LayoutConfig.nodePos[1]);
		} else if (questCard == 2) {
			drawDrawable(c, 32, myX + LayoutConfig.nodePos[0], y + LayoutConfig.nodePos[1]);
		}
		if(vote == 1) {
			drawDrawable(c, 35, myX + LayoutConfig.nodeSize[0], y + LayoutConfig.nodeSize[1]);
		} else if (vote == 2) {
			drawDrawable(c, 61, myX + LayoutConfig.nodeSize[0], y + LayoutConfig.nodeSize[1]);
		} else if (vote == 3) {
			drawDrawable(c, 62, myX + LayoutConfig.nodeSize[0], y + LayoutConfig.nodeSize[1]);
		}
		drawText(
				c, 
				state.getName(), 
				myX + LayoutConfig.cornerSize[0],
				y + LayoutConfig.cornerSize[1],
				getPaint(48)
		);
	}
	private void drawModeIcon(Canvas c, int x, int y) {
		if (mode==1) {
			// Mode 1 takes its paint indices from the tileFrames row chosen by frameCounter, and
			// load ticks only in that mode. Mode 2 uses the single tileSize row.
			drawDigits(c, 25, LayoutConfig.tileFrames[frameCounter], x, y);
		} else if (mode==2) {
			drawDigits(c, 26, LayoutConfig.tileSize, x, y);
		}
	}
	/**
	 * numbers[0] colors the inner circle and numbers[i+1] colors the i-th tokenFrames rectangle,
	 * so numbers must hold at least tokenFrames.length + 1 paint indices.
	 */
	private void drawDigits(Canvas c, int bgPaint, int[] numbers, int left, int top) {
		drawCircle(c, left + LayoutConfig.tokenInfo[0], top + LayoutConfig.tokenInfo[1], LayoutConfig.tokenInfo[2], 
				getPaint(bgPaint));
		drawCircle(c, left + LayoutConfig.tokenSize[0], top + LayoutConfig.tokenSize[1], LayoutConfig.tokenSize[2], 
				getPaint(numbers[0]));
		for(int i=0; i<LayoutConfig.tokenFrames.length; i++) {
			drawRoundRect(c, left + LayoutConfig.tokenFrames[i][0], top + LayoutConfig.tokenFrames[i][1], LayoutConfig.tokenFrames[i][2], LayoutConfig.tokenFrames[i][3], 
					getPaint(numbers[i+1]));
		}
	}
	public void updateMode(SparseArray<Device> array){
		Device d = array.get(state.getId());
		// With no device for this id, or a device state other than 1 or 2, mode keeps its previous
		// value.
		if(d==null) return;
		else if(d.getState()==1) {
			mode = 1;
		} else if (d.getState()== 2) {
			mode = 2;
		}
	}
	/**
	 * Copies the type (as frame) and background paint from the Item at bind time. Later changes to the
	 * Item's type are not picked up until the Item is bound again.
	 */
	public void bindState(Item s) {
		state = s;
		frame = s.getType();
		background = s.getPaint();
	}
	public void setShowFlag(boolean b) {
		showFlag = b;
	}

	public void setShowExtra(boolean b) {
		showExtra = b;
	}
	public int getOffset() {
		return offset;
	}
	public int getSeat() {
		return state.getSeat();
	}
	public int getRole() {
		return state.getRole();
	}
	public void setOffset(int offset) {
		this.offset = offset;
	}
	public int getQuestCard() {
		return questCard;
	}
	public void setQuestCard(int questCard) {
		this.questCard = questCard;
	}
	public void setVote(int vote) {
		this.vote = vote;
	}
}
