/*
 * Sprite that lays out one CardPanel per LayoutConfig.playerSlots row, together with per-card
 * count labels, two seat icons, two number texts, a selection outline and cursor and marker
 * overlays, and draws them while its frame is 1 or -5. Callers set a 1-based card with setSelected
 * before setHighlight(true), showMarkerUp or showMarkerDown, which place overlays relative to that
 * card. updateCounts must run before the first such draw, because labels starts with null entries.
 * hitTest maps a touch to a card index or to a negative code for an overlay.
 */
package com.game.panel;

import android.graphics.Canvas;

import com.game.config.LayoutConfig;
import com.game.core.GameBean;
import com.game.core.Sprite;

public class PlayerPanel extends Sprite {
	
	/**
	 * One count string per card, written only by updateCounts.
	 */
	private String[] labels;	
	/**
	 * 1-based card number; 0 means none, and the overlay methods index playerSlots[selected - 1],
	 * so they need a nonzero value.
	 */
	private int selected;
	private LabelView hintIcon;
	private LabelView cursorIcon;
	private LabelView marker;
	private CardPanel[] buttons;
	private LabelView[] icons;
	private ModePanel[] numberTexts;
	
	public PlayerPanel(GameBean bean) {
		super(bean);
		initButtons(bean);
	}
	
	private void initButtons(GameBean bean) {
		buttons = new CardPanel[LayoutConfig.playerSlots.length];
		for (int i = 0; i < buttons.length; i++) {
			buttons[i] = new CardPanel(bean);
			// Cards are numbered from 1, so hitTest's result can go straight into setSelected.
			buttons[i].setCardIndex(i+1);
			buttons[i].setBounds(LayoutConfig.banRect);
			buttons[i].setPosition(LayoutConfig.playerSlots[i]);
			buttons[i].setFrame(1);
		}
		cursorIcon = new LabelView(bean);
		cursorIcon.setBounds(LayoutConfig.selectorRect);
		marker = new LabelView(bean);
		marker.setBounds(LayoutConfig.markerRect);
		hintIcon = new LabelView(bean);
		hintIcon.setPosition(LayoutConfig.countPos);
		hintIcon.setBounds(LayoutConfig.hintRect);
		hintIcon.setFrame(24); 
		
		icons = new LabelView[LayoutConfig.seatSlots.length];
		for (int i = 0; i < icons.length; i++) {
			icons[i] = new LabelView(bean);
			icons[i].setPosition(LayoutConfig.seatSlots[i]);
			icons[i].setFrame(LayoutConfig.seatSlots[i][2]);
		}
		
		numberTexts = new ModePanel[LayoutConfig.voteSlots.length];
		for (int i = 0; i < numberTexts.length; i++) {		
			numberTexts[i] = bean.getDrawConfig().getSprite(6);
			numberTexts[i].setPosition(LayoutConfig.voteSlots[i]);
			numberTexts[i].setText("0");
			numberTexts[i].setFrame(1);
		}
		
		labels = new String[buttons.length];
		
	}

	@Override
	public void draw(Canvas canvas) {
		if (frame == 1 || frame == -5) {
			
			drawDrawable(canvas, 1, x, y);
			
			CardPanel[] cards = buttons;
            for (CardPanel button : cards) {
                button.draw(canvas);
            }
			
			if (selected != 0) {
				// Outline drawn at the selected slot, offset by the panel's position, at the same
				// 180 by 280 as banRect.
				drawScaled(canvas, 55, x+LayoutConfig.playerSlots[selected-1][0], y+LayoutConfig.playerSlots[selected-1][1], 180, 280);
			}
			
			for (int i = 0; i < labels.length; i++) {
				// Zero counts are skipped; each other count is drawn twice at the same spot, paint
				// 51 first and paint 52 on top.
				if (!labels[i].equals("0")) {
					drawText(canvas, labels[i], buttons[i].getX() + LayoutConfig.labelOffset[0], buttons[i].getY() + LayoutConfig.labelOffset[1], getPaint(51));
					drawText(canvas, labels[i], buttons[i].getX() + LayoutConfig.labelOffset[0], buttons[i].getY() + LayoutConfig.labelOffset[1], getPaint(52));
				}
			}
			
			LabelView[] seatIcons = icons;
            for (LabelView icon : seatIcons) {
                icon.draw(canvas);
            }

			ModePanel[] texts = numberTexts;
            int count = texts.length;

			for (int index = 0; index < count; index++) {
				ModePanel t = texts[index];
				t.draw(canvas);
			}
			
			// Overlays are drawn last so they sit above the cards.
			cursorIcon.draw(canvas);
			marker.draw(canvas);
			hintIcon.draw(canvas);
			
		}
	}
	
	/**
	 * Always clears the marker. When flag is true, the cursor goes to the selected slot plus (40,
	 * 180): for card 1 that is x + 43, y + 190.
	 */
	public void setHighlight(boolean flag) {
		marker.setFrame(0);
		if (flag) {
			cursorIcon.setX(x + LayoutConfig.playerSlots[selected - 1][0] + LayoutConfig.selectorSize[0]);
			cursorIcon.setY(y + LayoutConfig.playerSlots[selected - 1][1] + LayoutConfig.selectorSize[1]);
			cursorIcon.setFrame(27);
		} else {
			cursorIcon.setFrame(0);
		}
	}
	
	/**
	 * Checked in priority order: a visible cursor gives -1, marker frame 28 gives -4 and frame 29
	 * gives -5, then the card index, then -2 for the hint icon, else -3. A marker hit at frame 0
	 * falls through to the cards.
	 */
	public int hitTest(int x, int y) {
		if (cursorIcon.contains(x, y) && cursorIcon.getFrame() == 27) {
			return -1;
		}
		
		if (marker.contains(x, y)) {
			if (marker.getFrame() == 28) {
				return -4;
			}
			if (marker.getFrame() == 29) {
				return -5;
			}
		}
		
		
		CardPanel[] cards = buttons;
        for (CardPanel button : cards) {
            if (button.contains(x, y)) {
                return button.getCardIndex();
            }
        }
		
		if (hintIcon.contains(x, y)) {
			return -2;
		} else {
			return -3;
		}
	}
	
	/**
	 * Each entry is a 1-based card choice, and values of 0 or below are ignored. For example, {2,
	 * 2, 0, 5} sets label 2 to "2", label 5 to "1" and the rest to "0". An entry above the card
	 * count makes the counts write throw.
	 */
	public void updateCounts(int[] arr) {
		int[] counts = new int[labels.length];
		for (int i = 0; i < arr.length; i++) {
			int n = arr[i]-1;
			if(n >= 0){
				counts[n]++;
			}
		}

		for (int i = 0; i < counts.length; i++) {
			labels[i] = counts[i]+"";
		}
	}
	

	
	public void setNumbers(int left, int right) {
		numberTexts[0].setText(left+"");
		numberTexts[1].setText(right+"");
	}
	
	/**
	 * Same placement as the cursor, using markerSize; frame 28 makes hitTest return -4, and
	 * showMarkerDown's frame 29 returns -5.
	 */
	public void showMarkerUp() {
		marker.setX(x + LayoutConfig.playerSlots[selected - 1][0] + LayoutConfig.markerSize[0]);
		marker.setY(y + LayoutConfig.playerSlots[selected - 1][1] + LayoutConfig.markerSize[1]);
		marker.setFrame(28);
	}
	
	public void showMarkerDown() {
		marker.setX(x + LayoutConfig.playerSlots[selected - 1][0] + LayoutConfig.markerSize[0]);
		marker.setY(y + LayoutConfig.playerSlots[selected - 1][1] + LayoutConfig.markerSize[1]);
		marker.setFrame(29);
	}
	
	public void hideMarkers() {
		cursorIcon.setFrame(0);
		marker.setFrame(0);
	}
	
	public void setSelected(int i) {
		selected = i;
	}

	public int getSelected() {
		return selected;
	}

}
