/*
 * Builds and draws a board screen made of card panels, seat badges, three counters and two
 * buttons, all placed from LayoutConfig tables. The constructor creates every child once. draw
 * paints them only while this sprite's frame is 1, and handleTouch hit-tests only in frame 1.
 * updateCardCounts tallies a vector of card numbers into per-card counts and text labels, which
 * draw overlays on the matching cards. resetCounters changes the frames of the action button,
 * bonus sprite and time counter, and the action button only reports a tap once its frame is 22.
 */
package com.game.panel;

import android.graphics.Canvas;

import com.game.config.LayoutConfig;
import com.game.core.GameBean;
import com.game.core.Sprite;
import com.game.resource.PaintFactory;

import java.util.Vector;

public class BoardPanel extends Sprite{
	private LabelView quitButton;
	private CardPanel[] cards;
	private LabelView[] badges;
	private int[] cardCounts;
	private String[] cardCountLabels;
	private ModePanel moveCounter;
	private ModePanel scoreCounter;
	private ModePanel timeCounter;
	private LabelView bonusSprite;
	private LabelView actionButton;

	public BoardPanel (GameBean gb) {
		super(gb);
		PaintFactory df = gb.getDrawConfig();

		// One card panel per playerSlots entry; counts and labels share that length, so index i
		// always refers to card i.
		cards = new CardPanel[LayoutConfig.playerSlots.length];
		cardCounts = new int[cards.length];
		cardCountLabels = new String[cardCounts.length];
		for (int i = 0; i < cards.length; i++) {
			cards[i] = new CardPanel(gb);
			// Card indices start at 1, matching the number-minus-one mapping in updateCardCounts;
			// CardPanel uses the index to pick its roleIds image.
			cards[i].setCardIndex(i + 1);
			cards[i].setPosition(LayoutConfig.playerSlots[i]);
			cards[i].setFrame(1);
		}

		quitButton = new LabelView(gb);
		quitButton.setPosition(LayoutConfig.menuPos);
		quitButton.setBounds(LayoutConfig.menuRect);
		quitButton.setFrame(24);
		
		badges = new LabelView[LayoutConfig.seatSlots.length];
		for(int i=0; i<badges.length; i++) {
			badges[i]= new LabelView(gb);
			badges[i].setPosition(LayoutConfig.seatSlots[i]);
			// The third element of each seatSlots row supplies the badge frame, so every row needs
			// at least three values.
			badges[i].setFrame(LayoutConfig.seatSlots[i][2]);
		}
		
		moveCounter = df.getSprite(6);
		scoreCounter= df.getSprite(6);
		moveCounter.setPosition(LayoutConfig.yesPos);
		scoreCounter.setPosition(LayoutConfig.noPos);
		moveCounter.setText("0");
		scoreCounter.setText("0");
		moveCounter.setFrame(1);
		scoreCounter.setFrame(1);
		bonusSprite = new LabelView(gb);
		bonusSprite.setPosition(LayoutConfig.nameBoxPos);
		bonusSprite.setFrame(20);
		timeCounter = df.getSprite(6);
		timeCounter.setPosition(LayoutConfig.sendPos);
		timeCounter.setFrame(1);

		actionButton= new LabelView(gb);
		actionButton.setPosition(LayoutConfig.chatPos);
		// No frame is set for the action button here; handleTouch reports it only after
		// resetCounters sets frame 22.
		actionButton.setBounds(LayoutConfig.helpRect);
	}
	
	@Override
	public void draw(Canvas c) {
		if(frame==1) {
			drawDrawable(c, 1, x, y);
			for(CardPanel p : cards) p.draw(c);
			for(LabelView l : badges) l.draw(c);
			bonusSprite.draw(c);
			timeCounter.draw(c);
			moveCounter.draw(c);
			scoreCounter.draw(c);
			// Before updateCardCounts first runs, every count is 0, so the still-null labels are
			// never reached.
			for(int i=0; i<cardCounts.length; i++) {
				if (cardCounts[i]==0) continue;
				// Each label is drawn twice at the same point, offset from the card by playerSize:
				// first with paint 51, then with paint 52 on top.
				drawText(c, cardCountLabels[i], cards[i].getX() + LayoutConfig.playerSize[0], cards[i].getY() + LayoutConfig.playerSize[1], getPaint(51));
				drawText(c, cardCountLabels[i], cards[i].getX() + LayoutConfig.playerSize[0], cards[i].getY() + LayoutConfig.playerSize[1], getPaint(52));
			}
			actionButton.draw(c);
			quitButton.draw(c);
		}
	}
	
	/**
	 * Returns -1 for the quit button, 3 for the action button when its frame is 22, and -2
	 * otherwise, including whenever the board is not in frame 1. Quit is checked first, so it wins
	 * where the two areas overlap.
	 */
	public int handleTouch(int x, int y) {
		if (frame == 1) {
			if(quitButton.contains(x, y)) return -1;
			else if (actionButton.contains(x, y) && actionButton.getFrame()==22) return 3;
		}
		return -2;
	}
	
	public void resetCounters() {
		actionButton.setFrame(22);
		bonusSprite.setFrame(0);
		timeCounter.setFrame(0);
	}
	
	public void updateCardCounts(Vector<Integer> allCards) {
		// Recounts from scratch on each call. A card number n adds to cardCounts[n-1] and numbers
		// below 1 are skipped, so numbers must not exceed the slot count. For example, [1, 3, 3,
		// 0] gives counts {1, 0, 2, ...}.
		cardCounts = new int[LayoutConfig.playerSlots.length];
		for (int i = 0; i < allCards.size(); i++) {
			int number = allCards.get(i);
			if (number < 1)
				continue;
			cardCounts[number - 1]++;
		}
		for (int i = 0; i < cardCounts.length; i++) {
			// Labels are rewritten for every card, zeros included, though draw skips the zero
			// ones.
			cardCountLabels[i] = "" + cardCounts[i];
		}
	}
	
	public void setMoveCount(int i) {
		moveCounter.setText("" + i);
	}
	
	public void setScoreCount(int i) {
		scoreCounter.setText("" + i);
	}
	
	public void setTimeCount(int i) {
		timeCounter.setText("" + i);
	}
}
