/*
 * A main menu scene that builds the player's name, colour swatch, settings panel, version text and
 * menu buttons from layout tables, then maps taps to handler messages or scene switches. Taps are
 * ignored until the first onLeave call finds zOrder 0, sends message 7, sends message 1 when no
 * name is saved, and sets zOrder to 1. Timer events 1 and 6 refresh the name text and the colour
 * in place.
 */
package com.game.wifiavalon;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.game.config.LayoutConfig;
import com.game.core.GameBean;
import com.game.core.GameScene;
import com.game.core.StylePaint;
import com.game.panel.FrameView;
import com.game.panel.IconView;
import com.game.panel.LabelView;
import com.game.panel.ModePanel;
import com.game.resource.PaintFactory;

public class AvalonHomeScene extends GameScene {
    private FrameView backdrop;
    private PaintFactory labelFactory;
    private FrameView footerBg;
    private ModePanel hintLabel;
    private ModePanel nameLabel;
    /**
     * One paint object is shared by the colour box and the settings panel, so a single setColor in
     * onTimer updates both.
     */
    private StylePaint paint;
    private IconView colorBox;
    private ModePanel settingsLabel;
    private LabelView[] menuButtons;
    private ModePanel versionLabel;


    public AvalonHomeScene(GameBean context) {
        super(context);
    }

    @Override
    public void onEnter() {
        labelFactory = game.getDrawConfig();
        backdrop = new FrameView(game);

        versionLabel = labelFactory.getSprite(0x1);
        versionLabel.setText("v" + game.getVersionName());
        versionLabel.setPosition(LayoutConfig.wifiBoxPos);

        menuButtons = new LabelView[LayoutConfig.tabTable.length];
        for (int i = 0; i < menuButtons.length; i++) {
            menuButtons[i] = new LabelView(game);
            menuButtons[i].setPosition(LayoutConfig.tabTable[i]);
            menuButtons[i].setBounds(LayoutConfig.tabRect);
            // Each button's frame comes from the third column of its tabTable row.
            menuButtons[i].setFrame(LayoutConfig.tabTable[i][2]);
        }

        nameLabel=labelFactory.getSprite(0x2);
        nameLabel.setPosition(LayoutConfig.hotspotPos);
        nameLabel.setText(game.getSavedName());
        hintLabel=labelFactory.getSprite(0x3);
        hintLabel.setPosition(LayoutConfig.lobbyRect);
        paint=PaintFactory.createPaint(game.getPlayerColor());
        colorBox =new IconView(game);
        colorBox.setPosition(LayoutConfig.dialogRect);
        colorBox.setIcon(paint);
        colorBox.setFrame(1);
        settingsLabel=labelFactory.getSprite(0x5);
        settingsLabel.setPosition(LayoutConfig.panelRect);
        settingsLabel.setDialogWidth(LayoutConfig.panelRect[2]);
        settingsLabel.setDialogHeight(LayoutConfig.panelRect[3]);
        settingsLabel.setSecondaryImage(paint);
        settingsLabel.setFrame(1);

        footerBg=new FrameView(game);
        footerBg.setPosition(LayoutConfig.pageNumberPos);
        footerBg.setFrame(2);
    }

    @Override
    public void onTouch(float px, float py, MotionEvent event, int zOrder) {
        int mouseX= (int) px;
        int mouseY= (int) py;
        // Uses the scene's zOrder field, not the zOrder parameter, which this field hides.
        if (this.zOrder ==1){
            if (event.getAction()== MotionEvent.ACTION_DOWN){
                // Checks run in order and the first hit wins: two buttons post handler messages,
                // two switch scenes, and the settings panel is checked last.
                if (menuButtons[0].contains(mouseX,mouseY)) game.getHandler().sendEmptyMessage(6);
                else if (menuButtons[1].contains(mouseX,mouseY)) game.getHandler().sendEmptyMessage(1);
                else if (menuButtons[2].contains(mouseX,mouseY)) switchTo(7);
                else if (menuButtons[3].contains(mouseX,mouseY)) switchTo(8);
                else if (settingsLabel.contains(mouseX,mouseY)) game.getHandler().sendEmptyMessage(4);
            }
        }
    }

    @Override
    public void update(long difTime) {}

    @Override
    public void draw(Canvas g) {
        backdrop.draw(g);
        nameLabel.draw(g);
        hintLabel.draw(g);
        for (LabelView btn: menuButtons) btn.draw(g);
        colorBox.draw(g);
        settingsLabel.draw(g);
        versionLabel.draw(g);
        footerBg.draw(g);
    }

    @Override
    public void onLeave() {
        if (zOrder ==0){
            game.getHandler().sendEmptyMessage(7);
            // An empty saved name also posts message 1.
            if (game.getSavedName().length()==0) game.getHandler().sendEmptyMessage(1);
            zOrder =1;
        }else if (zOrder ==1){

        }
    }
    @Override
    public void onResume() {
        // Every resume switches to scene -2.
        switchTo(-2);
    }
    @Override
    public void onTimer(int what) {
        // Timer 1 refreshes the name after it is edited, and timer 6 refreshes the player's
        // colour.
        if (what==1) nameLabel.setText(game.getSavedName());
        else if (what==6) paint.setColor(game.getPlayerColor());
    }
}
