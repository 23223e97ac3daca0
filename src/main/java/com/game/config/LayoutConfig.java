/*
 * Holds the game's shared layout tables as static int arrays of positions, rectangles, frame
 * numbers and drawable indices, which panel classes such as PlayerPanel, LabelView and IconView
 * read directly. The UI strings are static fields too, but they stay null until a LayoutConfig is
 * constructed with Android Resources. The constructor fills all of them at once. getString and
 * getStringArray delegate to the held Resources. The arrays are final references, but any caller
 * can still change their elements.
 */
package com.game.config;

import android.content.res.Resources;

import com.game.wifiavalon.R;

public class LayoutConfig {
	
	/**
	 * These string fields are null until the constructor has run, so code reading them must run
	 * after a LayoutConfig has been built.
	 */
	public static String[] lobbyButtons;
	public static String nameLabel;
	public static String[] lobbyTexts;
	public static String[] cm01Texts;
	
	public static String wifiOpenLabel;
	public static String wifiConnectLabel;
	public static String errorLabel;
	public static String startLabel;
	public static String quitLabel;
	
	public static String[] wifiOpenInfo;
	public static String[] hotspotCloseInfo;
	public static String hotspotOpenInfo;
	public static String wifiCloseInfo;
	public static String wifiScanLabel;
	
	public static final int[] wifiBoxPos = {680, 730};
	
	public static final int[] buttonOffsets = {-115, -50, 115, 50};
	
	public static final int[][] buttonSlots = {
			{250, 50, 11}, {250, 120, 12}, {250, 200, 11}, {250, 270, 12}
	};
	
	public static final int[] hotspotPos = {280, 640};
	public static final int[] lobbyRect = {760, 165, 500, 330};
	public static final int[] mapRect = {0, 0, 500, 330};
	
	public static final int[] panelRect = {30, 50, 700, 550};
	
	public static final int[][] cardSlots = {
			{8, 25, 25}, {7, 40, 320}, {6, 260, 320}, {9, 480, 320}, 
	};
	
	public static final int[] fullRect = {0, 0, 700, 550};
	public static final int[][] rowSlots = {
			{300, 80, 45}, {300, 180, 45}
	};
	
	public static final int[] pageNumberPos = {760, 27};
	public static final int[] bannerPos = {680, 376};
	
	public static final int[] scrollOffset = {0, -60};
	
	public static final int[] cardRect = {0, 0, 200, 150};
	
	public static final int[] startPos = {150, 660};
	public static final int[] endPos = {40, 590};


	public static final int[] iconPos = {0, 80, 40};
	public static final int[] numberIconIds = {
			31, 32, 33, 34, 35, 36, 37, 38
	};
	public static final int[] menuRect = {0, 0, 150, 150};
	
	
	public static final int[] menuPos = {1060, 590};
	public static final int[] dialogPos = {300, 590};
	public static final int[] dialogIconRect = {0, 0, 150, 150};
	public static final int[] lobbyPos = {1060, 590};
	public static final int[] cursorRect = {0, 0, 150, 150};
	
	/**
	 * PlayerPanel makes one seat icon per row, passing the row as the icon's position and its
	 * third value as the LabelView frame, so 1 and 2 draw images 26 and 27.
	 */
	public static final int[][] seatSlots = {
			{490, 610, 1}, {690, 610, 2}
	};
	
	/**
	 * PlayerPanel makes one number text per row, placed at that row, and setNumbers writes rows 0
	 * and 1, so this table needs at least two rows.
	 */
	public static final int[][] voteSlots = {
			{390, 660}, {890, 660}
	};
	
	
	public static final int[] passPos = {850, 510};
	public static final int[] skipPos = {850, 510};
	public static final int[] playPos = {800, 510};
	
	public static final int[] avatarRect = {0, 0, 180, 230};
	
	/**
	 * PlayerPanel adds the first pair to the selected card's slot to place the cursor, 40 right
	 * and 180 down; LabelView frame 27 uses the second pair as its drawn size, 100 by 100.
	 */
	public static final int[] selectorSize = {40, 180, 100, 100};
	public static final int[] selectorRect = {0, 0, 100, 100};
	
	/**
	 * Split the same way as selectorSize: the first pair offsets the marker from the selected slot
	 * in PlayerPanel, and the second pair sizes LabelView frames 28 and 29.
	 */
	public static final int[] markerSize = {40, 180, 100, 100};
	public static final int[] markerRect = {0, 0, 100, 100};
	
	public static final int[] countPos = {1060, 590};
	public static final int[] hintRect = {0, 0, 150, 150};
	
	/**
	 * Added to each card's position to place its count text, so a card whose getX is 185 gets its
	 * count at x 275.
	 */
	public static final int[] labelOffset = {90, 50};
	
	public static final int[] roleIconPos = {370, 590};
	public static final int[] roleRect = {0, 0, 150, 150};
	public static final int[] leaderPos = {600, 590};
	public static final int[] leaderRect = {0, 0, 150, 150};
	public static final int[] assassinPos = {830, 590};
	public static final int[] assassinRect = {0, 0, 150, 150};
	public static final int[] merlinPos = {565, 590};
	public static final int[] merlinRect = {0, 0, 150, 150};
	
	public static final int[] teamPos = {340, 500};
	public static final int[] teamPos2 = {700, 500};
	public static final int[] teamRect = {0, 0, 250, 250};
	
	public static final int[] questPos = {1060, 590};
	public static final int[] questRect = {0, 0, 150, 150};
	
	public static final int[][] voteButtons = {
			{390, 660}, {890, 660}
	};
	
	public static final int[][] choiceButtons = {
			{490, 610, 8}, {690, 610, 9}
	};
	
	public static final int[] actionPos = {1060, 590};
	public static final int[] actionRect = {0, 0, 150, 150};
	
	public static final int[] yesPos = {890, 660};
	public static final int[] noPos = {390, 660};
	
	public static final int[] nameBoxPos = {50, 580};
	public static final int[] sendPos = {175, 690};
	
	public static final int[] chatPos = {50, 590};
	public static final int[] chatOffset = {50, 570};
	
	public static final int[] backPos = {175, 690};
	
	public static final int[][] playerButtons = {
			{340, 420}, {700, 420}
	};
	
	public static final int[] roomRect = {0, 0, 200, 315};
	
	public static final int[][] seatButtons = {
			{470, 530}, {670, 530}
	};
	
	/**
	 * Both arrays have 15 entries, so one index is in range for both.
	 */
	public static final int[] roleGroups = {0, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2};
	public static final int[] roleIds = {25, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24};
	
	/**
	 * Bounds given to every PlayerPanel card; PlayerPanel draws the selection outline at the same
	 * 180 by 280.
	 */
	public static final int[] banRect = {0, 0, 180, 280};
	/**
	 * Fourteen card positions in two rows of seven, x rising by 182 from 3, y at 10 or 300.
	 * PlayerPanel sizes its cards and count labels from this length and indexes it with selected
	 * minus 1.
	 */
	public static final int[][] playerSlots = {
			{3, 10}, {185, 10}, {367, 10}, {549, 10}, {731, 10}, {913, 10}, {1095, 10}, 
			{3, 300}, {185, 300}, {367, 300}, {549, 300}, {731, 300}, {913, 300}, {1095, 300}
	};
	
	
	public static final int[] hintSize = {15, 160};
	public static final int[] digitIds = {
		82, 83, 84, 85, 86, 87
		};
	public static final int[] playerSize = {90, 220};
	public static final int[] textLayout = {20, 20, 270};
	
	public static final int[] countSize = {67, 5};
	public static final int[] countSize2 = {67, 5};
	public static final int[] cornerSize = {115, 128};
	public static final int[] cornerSize2 = {10, 5};
	
	public static final int[] boardRect = {75,380, 180, 480};
	
	public static final int[] nodeSize = {75, 160};
	public static final int[] nodeSize2 = {75, 270};
	
	public static final int[] nodePos = {75, 380};
	public static final int[] trayPos = {70, 390};
	
	public static final int[] trayRect = {70, 390, 170, 490};
	
	
	public static final int[] tokenOffset = {-25, 53};
	public static final int[] tokenInfo = {200, 0, 50};
	
	public static final int[] tokenSize = {165, 0, 8};
	/**
	 * Built from tokenSize, which must stay declared above it because a static initializer cannot
	 * read a later field by simple name; the rows get x 185, 205 and 225 with y 0.
	 */
	public static final int[][] tokenFrames = {
			{tokenSize[0]+20, tokenSize[1], 8, 16}, 
			{tokenSize[0]+40, tokenSize[1], 8, 24},
			{tokenSize[0]+60, tokenSize[1], 8, 32}
	};
	
	public static final int[] tileSize = {28, 28, 28, 28};
	/**
	 * Each row is tileSize with 1 taken from the first one, two, two, three, three, four and four
	 * entries in turn, from {27, 28, 28, 28} down to {27, 27, 27, 27}; tileSize must stay above
	 * it.
	 */
	public static final int[][] tileFrames = {
			{tileSize[0]-1, tileSize[1], tileSize[2], tileSize[3]},
			{tileSize[0]-1, tileSize[1]-1, tileSize[2], tileSize[3]},
			{tileSize[0]-1, tileSize[1]-1, tileSize[2], tileSize[3]},
			{tileSize[0]-1, tileSize[1]-1, tileSize[2]-1, tileSize[3]},
			{tileSize[0]-1, tileSize[1]-1, tileSize[2]-1, tileSize[3]},
			{tileSize[0]-1, tileSize[1]-1, tileSize[2]-1, tileSize[3]-1},
			{tileSize[0]-1, tileSize[1]-1, tileSize[2]-1, tileSize[3]-1},
	};
	
	public static final int[] topBarRect = {0, 540, 1280, 30};
	public static final int[] bottomBarRect = {0, -20, 1280, 50};
	
	public static final int[] backdropPos = {1030, 590};
	public static final int[] backdropRect = {0, 0, 150, 150};
	
	public static final int[] infoPos = {80, 590};
	public static final int[] infoRect = {0, 0, 150, 150};
	
	public static final int[] settingsPos = {500, 570};
	public static final int[] settingsEndPos = {625, 690};
	public static final int[] helpPos = {300, 590};
	
	public static final int[] excitePos = {850, 590};
	public static final int[] exciteRect = {0, 0, 150, 150};
	public static final int[] helpRect = {0, 0, 150, 150};
	public static final int[] okPos = {480, 630};
	/**
	 * IconView uses the last two values, 230 by 100, as the size of its rounded rectangle.
	 */
	public static final int[] dialogRect = {1025, 510, 230, 100};
	
	public static final int[] levelIds = {
		1, 2, 5, 8, 13
	};
	
	public static final int[] soundPos = {60, 50};
	public static final int[] musicPos = {1100, 50};
	public static final int[] musicRect = {0, 0, 150, 150};
	public static final int[] vibratePos = {1100, 230};
	public static final int[] vibrateRect = {0, 0, 150, 150};
	public static final int[] tipPos = {1100, 410};
	public static final int[] tipRect = {0, 0, 150, 150};
	
	public static final int[] rankPos = {920, 245};
	public static final int[] rankPos2 = {580, 480};
	public static final int[] inputPos = {60, 180};
	public static final int[] inputPos2 = {60, 310};
	public static final int[] slotPos = {420, 70};
	public static final int[] slotPos2 = {420, 200};
	public static final int[] slotPos3 = {420, 330};
	
	public static final int[] closePos = {950, 60};
	public static final int[] closeRect = {0, 0, 150, 150};
	
	public static final int[] topPos = {1120, 60};
	public static final int[] topRect = {0, 0, 150, 150};
	
	public static final int[] sidePos = {1035, 230};
	public static final int[] sideRect = {0, 0, 150, 150};
	public static final int[] sidePos2 = {1035, 400};
	public static final int[] sideRect2 = {0, 0, 150, 150};
	
	public static final int[] timerPos = {680, 300, 120};
	
	public static final int[] bigPos = {770, 65};
	
	/**
	 * Fourteen values that rise through 0, 2, 4 and 6 and fall back in mirror order, so the
	 * sequence starts and ends at 0.
	 */
	public static final int[] blinkFrames = {0, 0, 2, 2, 4, 6, 6, 6, 6, 4, 2, 2, 0, 0};
	
	public static final int[] chipPos = {580, 400};
	public static final int[] chipPos2 = {640, 300};
	
	public static final int[] chipCount = {6, 150};
	public static final int[] chipSize = {105, 45};

	public static final int[] gridPos = {15, 35};
	public static final int[] gridPos2 = {10, 110};
	
	public static final int[] hiddenPos = {760, 0};
	/**
	 * LabelView frame 49 cycles over these entries, drawing emotionIds[frameCounter]; adding or
	 * removing an entry changes the cycle length with no other edit.
	 */
	public static final int[] emotionIds = {
		89, 90, 73
	};
	/**
	 * Cycled the same way by LabelView frame 50.
	 */
	public static final int[] emotionIds2 = {
		91, 92
	};
	public static final int[] emotionRect = {760, 0, 910, 150};
	
	public static final int[] iconPos2 = {430, 580};
	public static final int[] emoteRect = {0, 0, 400, 150};
	
	public static final int[] pointerPos = {960, 570};
	public static final int[] pointerRect = {0, 0, 300, 150};
	
	/**
	 * Cycled the same way by LabelView frame 57.
	 */
	public static final int[] pageIds = {
		99, 100
	};
	
	public static final int[][] tabTable = {
		{770, 510, 58}, {30, 630, 59},
		{770, 630, 36}, {1025, 630, 37}
	};
	public static final int[] tabRect = {0, 0, 230, 100};
	
	/**
	 * Kept so getString and getStringArray can resolve ids after construction.
	 */
	Resources resources;
	
	/**
	 * Writes static fields from an instance, so building a second LayoutConfig replaces every
	 * string with values from the new Resources.
	 */
	public LayoutConfig(Resources r) {
		this.resources = r;
		lobbyButtons = getStringArray(R.array.lobby_button);
		nameLabel = getString(R.string.name);
		lobbyTexts = getStringArray(R.array.lobby_text);
		cm01Texts = getStringArray(R.array.cm01_text);
		wifiOpenLabel = getString(R.string.wifi_open);
		wifiConnectLabel = getString(R.string.wifi_connect);
		errorLabel = getString(R.string.error);
		quitLabel = getString(R.string.quit);
		startLabel = getString(R.string.start);
		
		wifiOpenInfo = getStringArray(R.array.wifi_open_info);
		hotspotCloseInfo = getStringArray(R.array.hotspot_close_info);
		hotspotOpenInfo = getString(R.string.hotspot_open_info);
		wifiCloseInfo = getString(R.string.wifi_close_info);
		wifiOpenLabel = getString(R.string.wifi_open);
		wifiScanLabel = getString(R.string.wifi_scan);
	}
	
	/**
	 * Both helpers delegate to the held Resources, which throws Resources.NotFoundException for an
	 * unknown id, so one missing string or array aborts the constructor.
	 */
	public String getString(int id) {
		return resources.getString(id);
	}
	
	public String[] getStringArray(int id) {
		return resources.getStringArray(id);
	}
}
