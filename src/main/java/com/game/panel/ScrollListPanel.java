/*
 * Shows a vertical list of items in rows of 160 pixels, or a scan label with a rotating image
 * while the list is null or empty. Touch events drag the list: scrollOffset is recomputed from the
 * finger's movement and clamped between 0 and maxScroll, which setItems derives from the item
 * count. findItemAt maps a tap back to a row using the same offset, and startAnimation ticks the
 * per-row status image only while items exist.
 */
package com.game.panel;

import android.graphics.Canvas;
import android.net.wifi.SupplicantState;
import android.view.MotionEvent;

import com.game.config.LayoutConfig;
import com.game.core.GameBean;
import com.game.core.Sprite;
import com.game.net.ListItem;

import java.util.Vector;

public class ScrollListPanel extends Sprite{
	
	private int maxScroll;
	private int scrollOffset;
	private float animOffset;
	private int touchDownY;
	private int touchY;
	private Vector<ListItem> items;
	public ScrollListPanel(GameBean gb) {
		super(gb);
	}
	private void updateMaxScroll() {
		if(items!=null) {
			// Content height minus a 752-pixel view. For example, 6 items give 960 - 752 = 208,
			// while 4 items give 640 - 752, which is clamped to 0 so a short list cannot scroll. A
			// null list leaves maxScroll unchanged.
			maxScroll = (items.size() * 160) - 752;
			if (maxScroll < 0) {
				maxScroll = 0;
			}
		}
	}
	@Override
	public void load() {
		if(this.frame==1 ) {
			if((items==null) || (items.size()==0)) {
				// The empty-state image turns by a further 3 on each load.
				animOffset += 3.0f;
			}
		}
	}
	@Override
	public void draw(Canvas c) {
		if(this.frame==1) {
			if (items==null || items.size()==0) {
				drawText(c, LayoutConfig.wifiScanLabel, LayoutConfig.chipPos2[0], LayoutConfig.chipPos2[1], 
						getPaint(57));

				drawRotated(c, 79, LayoutConfig.chipPos[0], LayoutConfig.chipPos[1], animOffset);
				
			}
			else {
				// Rows start scrollOffset pixels above the top, and each one is 160 pixels below
				// the one before.
				int top = -scrollOffset;
				for(int i=0; i<items.size(); i++) {
					ListItem li = items.get(i);
					drawText(c, li.getSsid(), x + LayoutConfig.chipSize[0], top + LayoutConfig.chipSize[1], getPaint(58));
					drawDrawable(c, 81, x + LayoutConfig.chipCount[0], top + LayoutConfig.chipCount[1]);
					// li.getLevel() must be a valid digitIds index.
					drawDrawable(c, LayoutConfig.digitIds[li.getLevel()], x + LayoutConfig.gridPos[0], top + LayoutConfig.gridPos[1]);
					drawText(c, li.getCapabilities(), x + LayoutConfig.gridPos2[0], top + LayoutConfig.gridPos2[1], getPaint(59));
					SupplicantState ds = li.getState();
					// A null state shows image 88 and COMPLETED shows 73; any other state shows
					// the emotionIds image chosen by frameCounter.
					if(ds==null) { 
						drawDrawable(c, 88, x + LayoutConfig.hiddenPos[0], top + LayoutConfig.hiddenPos[1]);
					}
					else if(ds.equals(SupplicantState.COMPLETED)) {
						drawDrawable(c, 73, x + LayoutConfig.hiddenPos[0], top + LayoutConfig.hiddenPos[1]);
					} else {
						drawDrawable(c, LayoutConfig.emotionIds[frameCounter], x + LayoutConfig.hiddenPos[0], top + LayoutConfig.hiddenPos[1]);
					}
					top += 160;
				}
			}
		}
	}
	
	public void onTouch(MotionEvent e, int gx, int gy) {
		if(e.getAction() == MotionEvent.ACTION_DOWN) {
			touchY = gy;
			touchDownY = touchY;
		}
		else if (e.getAction() == MotionEvent.ACTION_MOVE) {
			// touchDownY also marks an active drag: ACTION_UP resets it to 0, so a move or up
			// without a recorded down at a positive y is ignored.
			if(touchDownY > 0) {
				touchY = gy;
				// Each move applies only the change since the last event and then makes the
				// current y the new reference. For example, with scrollOffset 100, a last y of 400
				// and a current y of 350, the result is 100 + 400 - 350 = 150, so dragging up
				// scrolls down.
				scrollOffset = getScrollPosition();
				touchDownY = touchY;
			}
		}
		else if (e.getAction() == MotionEvent.ACTION_UP) {
			if(touchDownY > 0) {
				touchY = gy;
				scrollOffset = getScrollPosition();
				touchDownY = 0;
				touchY = 0;
			}
		}
	}
	
	public void setItems(Vector<ListItem> items) {
		this.items = items;
		updateMaxScroll();
	}
	
	public ListItem findItemAt(int x, int y) {
		if(items==null) return null;
		for(int i=0;i<items.size(); i++) {
			// Shifts the tap into the first row's frame: row i is tested at y - 160*i +
			// scrollOffset against emotionRect, and the first matching row wins.
			if(hitTest(x, y-(i*160) + scrollOffset, LayoutConfig.emotionRect)) return items.get(i);
		}
		return null;
	}
	
	public void startAnimation() {
		if(frame == 1) 
			if(items!=null)if(items.size()!= 0)
				tick(LayoutConfig.emotionIds.length);
	}

	/**
	 * Reads the current touch fields, so outside a drag, when both are 0, it returns scrollOffset
	 * clamped to the valid range.
	 */
	public int getScrollPosition() {
		int offset = scrollOffset + touchDownY - touchY;
		if(offset> maxScroll) {
			offset = maxScroll;
		}
		else if (offset<0) {
			offset = 0;
		}
		return offset;
	}
}
