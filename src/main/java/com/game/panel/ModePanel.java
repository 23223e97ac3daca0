/*
 * A configurable sprite whose mode selects one drawing: plain text, bordered text, text in two
 * paints, a clipped list, a box with a ring of rotating dots, an options dialog, or a fixed
 * message chosen by frame. Callers set mode, text, paints and sizes through setters before
 * drawing. Most modes draw only in frame 1; mode 4 also draws fixed labels in frames 2 and 3, and
 * mode 7 uses frames 4 to 7. load animates only mode 4 in frame 1, recomputing the dot positions
 * that draw then paints.
 */
package com.game.panel;

import android.graphics.Canvas;

import com.game.config.LayoutConfig;
import com.game.core.GameBean;
import com.game.core.Sprite;
import com.game.core.StylePaint;

public class ModePanel extends Sprite{
	public StylePaint primaryImage;
	private String text;
	public StylePaint secondaryImage;
	private int frameWidth;
	private int frameHeight;
	private int dialogWidth;
	private int dialogHeight;
	private int mode;
	//mode 0 = plain with border
	//mode 1 = plain
	//mode 2 = text drawn with two paints
	//mode 3 = list
	//mode 4 = box with text and rotating dots
	//mode 5 options
	//mode 6 plain
	//mode 7 message sequence
	//mode 8 plain
	private String label;
	private int[][] points;
	private float angle;
	private float angleStep;
	public ModePanel(GameBean gb) {
		super(gb);
		label = "0";
		points = new int[8][2];
		// Eight points spaced pi/4 apart cover a full circle.
		angleStep = (float) (Math.PI/4);
	}
	@Override
	public void load() {
		if(mode == 4 && frame==1) {
			// Each load turns the ring by 0.04 radians. Point i sits at distance iconPos[2] from
			// (iconPos[0], iconPos[1]) at angle i times pi/4 plus angle. For example, with radius
			// 50 and angle 0, point 2 lands at (iconPos[0], iconPos[1] + 50). These positions are
			// relative, and draw adds x and y.
			angle += 0.04f;
			for(int i=0; i<points.length; i++) {
				points[i][0] = LayoutConfig.iconPos[0] + (int)(LayoutConfig.iconPos[2] * Math.cos(angleStep * i + angle));
				points[i][1] = LayoutConfig.iconPos[1] + (int)(LayoutConfig.iconPos[2] * Math.sin(angleStep * i + angle));
			}
		}
	}
	@Override
	public void draw(Canvas c) {
		if(mode == 0) {
			if(frame==1) {
				drawRoundRect(c, x, y, frameWidth, frameHeight, secondaryImage);
				drawText(c, text, x, y, primaryImage);
			}
		} else if (mode==1) {
			if(frame==1) {
				drawText(c, text, x, y, primaryImage);
			}
		} else if (mode==3) {
			if(frame==1) {
				drawRoundRect(c, x, y, dialogWidth, dialogHeight, secondaryImage);
				// Rows are limited to mapRect; clipToScreen removes that clip before anything else
				// is drawn.
				clipArea(c, x + LayoutConfig.mapRect[0], y + LayoutConfig.mapRect[1], LayoutConfig.mapRect[2], LayoutConfig.mapRect[3]);
				for(int i=0; i<LayoutConfig.lobbyTexts.length; i++) {
					// Each buttonSlots row gives an x offset, a y offset and a paint index, and
					// there must be a row for every lobbyTexts entry.
					drawText(c, LayoutConfig.lobbyTexts[i], x + LayoutConfig.buttonSlots[i][0], y + LayoutConfig.buttonSlots[i][1], getPaint(LayoutConfig.buttonSlots[i][2]));
				}
				clipToScreen(c);
			}	
		}
		else if(mode==4) {
			if(frame==1) {
				// Fills the whole 1280 by 752 area with paint 42 before the box is drawn over it.
				drawRect(c, 0.0f, 0.0f, 1280.0f, 752.0f, getPaint(42));
				drawRoundRect(c, x, y, frameWidth, frameHeight, secondaryImage);
				drawText(c, text, x + LayoutConfig.scrollOffset[0], y + LayoutConfig.scrollOffset[1], primaryImage);
				for(int i=0; i<points.length; i++) {
					drawCircle(c, x + points[i][0], y + points[i][1], 10.0f, 
							getPaint(LayoutConfig.numberIconIds[i]));
				}
			}
			else if (frame==2) {
				drawRoundRect(c, x, y, frameWidth, frameHeight, getPaint(40));
				drawText(c, LayoutConfig.errorLabel, x, y, getPaint(41));
			}
			else if (frame==3) {
				drawRoundRect(c, x, y, frameWidth, frameHeight, getPaint(40));
				drawText(c, LayoutConfig.quitLabel, x, y, getPaint(41));
			}
		}
		else if(mode==5) {
			if(frame==1) {
				// The outer rectangle extends 10 pixels past the dialog on each side to form its
				// border.
				drawRoundRect(c, x - 10, y - 10, dialogWidth + 20, dialogHeight + 20, secondaryImage);
				drawRoundRect(c, x, y, dialogWidth, dialogHeight, getPaint(43));
				for(int i=0; i<LayoutConfig.cardSlots.length; i++) {
					drawDrawable(c, LayoutConfig.cardSlots[i][0], x + LayoutConfig.cardSlots[i][1], y + LayoutConfig.cardSlots[i][2]);
				}
				for(int i=0; i<LayoutConfig.cm01Texts.length; i++) {
					drawText(c, LayoutConfig.cm01Texts[i], x + LayoutConfig.rowSlots[i][0], y + LayoutConfig.rowSlots[i][1], getPaint(LayoutConfig.rowSlots[i][2]));
				}
			}
		}
		else if (mode==6) {
			if(frame==1) {
				drawText(c, text, x, y, primaryImage);
			}
		}
		else if (mode==2) {
			if(frame==1) {
				// The same text is drawn with paint 56 and then paint 55 on top.
				drawText(c, text, x, y, getPaint(56));
				drawText(c, text, x, y, getPaint(55));
			}
		}
		else if (mode==8) {
			if(frame==1) {
				drawText(c, text, x, y, primaryImage);
			}
		}
		else if(mode==7) {
			if (frame==4) {
				drawText(c, LayoutConfig.wifiOpenInfo[0], x, y, primaryImage);
				// The second line sits timerPos[2] pixels below the first.
				drawText(c, LayoutConfig.wifiOpenInfo[1], x, y + LayoutConfig.timerPos[2], primaryImage);
			}
			else if (frame==5) {
				drawText(c, LayoutConfig.hotspotCloseInfo[0], x, y, primaryImage);
				drawText(c, LayoutConfig.hotspotCloseInfo[1], x, y + LayoutConfig.timerPos[2], primaryImage);
			}
			else if (frame==6) {
				drawText(c, LayoutConfig.wifiCloseInfo, x, y, primaryImage);
			}
			else if (frame==7) {
				drawText(c, LayoutConfig.hotspotOpenInfo, x, y, primaryImage);
			}
		}
		
	}
	public void setPrimaryImage(StylePaint primaryImage) {
		this.primaryImage = primaryImage;
	}
	public void setText(String s) {
		text = s;
	}
	public void setSecondaryImage(StylePaint secondaryImage) {
		this.secondaryImage = secondaryImage;
	}
	public void setFrameWidth(int frameWidth) {
		this.frameWidth = frameWidth;
	}
	public void setFrameHeight(int frameHeight) {
		this.frameHeight = frameHeight;
	}
	public void setMode(int mode) {
		this.mode = mode;
	}
	public void setDialogWidth(int dialogWidth) {
		this.dialogWidth = dialogWidth;
	}
	public void setDialogHeight(int dialogHeight) {
		this.dialogHeight = dialogHeight;
	}
}
