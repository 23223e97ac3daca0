/*
 * Builds StylePaint objects by style number and caches them, then uses them to assemble ModePanel
 * sprites. getPaint creates each style once on first request and keeps it in a SparseArray, so
 * every caller and every sprite share the same paint object for a given number. getSprite creates
 * a new ModePanel on each call, sets its mode, and fills in size, bounds, frame and paints from
 * getPaint according to that mode. createPaint bypasses the cache entirely.
 */
package com.game.resource;

import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.util.SparseArray;

import com.game.config.LayoutConfig;
import com.game.panel.ModePanel;
import com.game.core.GameBean;
import com.game.core.StylePaint;

/**
 * 基础Panel Drawable工厂
 * 
 * @see ModePanel
 */
public class PaintFactory {

	/**
	 * Handed to every ModePanel that getSprite creates.
	 */
	private GameBean game;
	
	/**
	 * Cached paints keyed by style number; a value is null for any style the switch does not
	 * define.
	 */
	private SparseArray<StylePaint> paints;

	/**
	 * PaintFactory Constructor
	 * 
	 * @param game
	 */
	public PaintFactory(GameBean game) {
		this.game = game;
		this.paints = new SparseArray<StylePaint>();
	}

	/**
	 * 创建Paint
	 * 
	 * @param paintStyle
	 * @return
	 */
	public static StylePaint createPaint(int paintStyle) {
		// Returns a new, uncached paint each time, so changes to it do not reach the shared
		// instances that getPaint returns.
		return new StylePaint(paintStyle);
	}

	/**
	 * 获得画笔
	 * 
	 * @param paintStyle
	 * @return
	 */
	public StylePaint getPaint(int paintStyle) {
		// Because paints are shared, changing a returned paint's color or size changes it for
		// every other user of that style.
		StylePaint paint = this.paints.get(paintStyle);
		if (paint == null) {
			switch (paintStyle) {
			case 0:
				paint = new StylePaint(0xff, 0xbb, 0xad, 0xa0);
				break;
			case 1:
				paint = new StylePaint(0xff, 0x44, 0x44, 0x44);
				paint.setShape(0x01);
				break;
			case 2:
				paint = new StylePaint(0xff, 0xff, 0xff, 0xff, 60);
				paint.setTextAlign(Align.CENTER);
				break;
			case 3:
				paint = new StylePaint(0xff, 0, 0, 0);
				break;
			case 4:
				paint = new StylePaint(0xff, 0, 0, 0, 40);
				paint.setTextAlign(Align.CENTER);
				break;
			case 5:
				paint = new StylePaint(0xff, 0x44, 0x44, 0x44);
				paint.setShape(0x01);
				break;
			case 7:
				paint = new StylePaint(0xff, 107, 165, 15);
				break;
			case 8:
				paint = new StylePaint(0xff, 0, 0, 0, 36);
				paint.setTextAlign(Align.LEFT);
				break;
			case 11:
				paint = new StylePaint(0xff, 0, 0, 0, 48);
				paint.setTextAlign(Align.CENTER);
				break;
			case 12:
				paint = new StylePaint(0xff, 0, 0, 0, 36);
				paint.setTextAlign(Align.CENTER);
				break;
			case 25:
				paint = new StylePaint(0xff, 0x44, 0x44, 0x44);
				break;
			case 26:
				paint = new StylePaint(0xff, 0xA4, 0x00, 0x35);
				break;
			case 27:
				paint = new StylePaint(0xff, 9, 138, 199);
				paint.setShape(0x01);
				break;
			case 28:
				paint = new StylePaint(0xff, 181, 181, 181);
				paint.setShape(0x01);
				break;
			case 29:
				paint = new StylePaint(0xff, 107, 165, 15);
				paint.setShape(0x01);
				break;
			case 30:
				paint = new StylePaint(0xff, 0xff, 0xff, 0xff, 60);
				paint.setTextAlign(Align.CENTER);
				break;
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
			case 36:
			case 37:
			case 38:
				// 透明度逐级递减的灰色
				paint = new StylePaint(0xff - (paintStyle - 31) * 30, 68, 68, 68);
				break;
			case 40:
				paint = new StylePaint(0xff, 190, 27, 65);
				paint.setShape(0x01);
				break;
			case 41:
				paint = new StylePaint(0xff, 0xff, 0xff, 0xff, 60);
				paint.setTextAlign(Align.CENTER);
				break;
			case 42:
				paint = new StylePaint(155, 0, 0, 0);
				break;
			case 43:
				paint = new StylePaint(0xff, 255, 255, 255);
				break;
			case 45:
				paint = new StylePaint(0xff, 0, 0, 0, 60);
				break;
			case 47:
				paint = new StylePaint(0xff, 255, 255, 255);
				break;
			case 48:
				paint = new StylePaint(0xff, 0, 0, 0, 50);
				paint.setTextAlign(Align.CENTER);
				break;
			case 49:
				paint = new StylePaint(0xff, 68, 68, 68);
				break;
			case 50:
				paint = new StylePaint(0xff, 0, 0, 0, 100);
				paint.setTextAlign(Align.CENTER);
				break;
			case 51:
				paint = new StylePaint(0xff, 255, 255, 255, 100);
				paint.setTextAlign(Align.CENTER);
				break;
			case 52:
				paint = new StylePaint(0xff, 0, 0, 0, 100);
				paint.setTextAlign(Align.CENTER);
				// setARGB runs after the constructor, so the final color is this opaque black,
				// drawn as a 5-pixel outline rather than a fill.
				paint.setARGB(0xff, 0x00, 0x00, 0x00);
				paint.setStyle(Style.STROKE);
				paint.setStrokeWidth(5);
				break;
			case 53:
				paint = new StylePaint(0xff, 67, 67, 67);
				break;
			case 54:
				paint = new StylePaint(0xff, 201, 201, 201);
				break;
			case 55:
				paint = new StylePaint(0xff, 0, 210, 255, 80);
				paint.setTextAlign(Align.LEFT);
				break;
			case 56:
				paint = new StylePaint(0xff, 255, 255, 255, 80);
				paint.setTextAlign(Align.LEFT);
				// This overrides the white passed to the constructor, so style 56 ends up as an
				// opaque black outline 10 pixels wide.
				paint.setARGB(0xff, 0x00, 0x00, 0x00);
				paint.setStyle(Style.STROKE);
				paint.setStrokeWidth(10);
				break;
			case 57:
				paint = new StylePaint(0xff, 0, 0, 0, 80);
				paint.setTextAlign(Align.CENTER);
				break;
			case 58:
				paint = new StylePaint(0xff, 0, 0, 0, 60);
				paint.setTextAlign(Align.LEFT);
				break;
			case 59:
				paint = new StylePaint(0xff, 0, 0, 0, 30);
				paint.setTextAlign(Align.LEFT);
				break;
			case 60:
				paint = new StylePaint(0xff, 0, 0, 0, 80);
				paint.setTextAlign(Align.LEFT);
				break;
			default:
				// Styles with no case, such as 6, 9, 13 to 24, 39, 44, 46 or anything above 60,
				// leave paint null; that null is cached and returned on every call.
				break;
			}
			paints.put(paintStyle, paint);
		}
		return paint;
	}

	/**
	 * 获得精灵
	 * 
	 * @param paintMode
	 * @return
	 */
	public ModePanel getSprite(int paintMode) {
		// A new sprite is built on every call rather than cached, but the paints it receives are
		// the shared cached instances.
		ModePanel sprite = new ModePanel(game);
		sprite.setMode(paintMode);
		switch (paintMode) {
			case 0:
				sprite.setFrameWidth(115);
				sprite.setFrameHeight(50);
				// Mode 0 takes its bounds from LayoutConfig.buttonOffsets, alongside a fixed
				// 115x50 frame.
				sprite.setBounds(LayoutConfig.buttonOffsets);
				sprite.setSecondaryImage(getPaint(1));
				sprite.setPrimaryImage(getPaint(2));
				sprite.setFrame(0x01);
				break;
			case 1:
				sprite.setPrimaryImage(getPaint(4));
				sprite.setFrame(0x01);
				break;
			case 2:
				sprite.setFrame(0x01);
				break;
			case 3:
				// The dialog size comes from the third and fourth entries of
				// LayoutConfig.lobbyRect.
				sprite.setDialogWidth(LayoutConfig.lobbyRect[2]);
				sprite.setDialogHeight(LayoutConfig.lobbyRect[3]);
				sprite.setSecondaryImage(getPaint(7));
				sprite.setPrimaryImage(getPaint(8));
				sprite.setFrame(0x01);
				break;
			case 4:
				sprite.setFrameWidth(300);
				sprite.setFrameHeight(200);
				sprite.setSecondaryImage(getPaint(29));
				sprite.setPrimaryImage(getPaint(30));
				sprite.setFrame(0x00);
				break;
			case 5:
				sprite.setBounds(LayoutConfig.fullRect);
				sprite.setFrame(0x01);
				break;
			// Modes 6 and 7 set only a primary paint and never call setFrame, and any mode without
			// a case gets nothing beyond setMode.
			case 6:
				sprite.setPrimaryImage(getPaint(50));
				break;
			case 7:
				sprite.setPrimaryImage(getPaint(57));
				break;
			case 8:
				sprite.setPrimaryImage(getPaint(60));
				sprite.setFrame(0x01);
				break;
			default:
				break;
		}

		return sprite;
	}

}
