/*
 * Shows the access-point settings from the game's WifiController and lets taps start or stop the
 * access point or turn Wi-Fi off, with behavior keyed on the state number zOrder. onEnter loads
 * the access-point configuration, builds every label and button, and fills the SSID, key
 * management and password labels. onLeave acts as a state step: on each call it re-reads whether
 * the access point or Wi-Fi is enabled and moves among state 1 (both off), 2 (access point on) and
 * 3 (Wi-Fi on), swapping button frames to match. onTouch then gives the same buttons different
 * actions in each state, and draw paints all elements in a fixed order.
 */
package com.game.wifiavalon;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.game.config.LayoutConfig;
import com.game.core.GameBean;
import com.game.core.GameScene;
import com.game.net.WifiController;
import com.game.panel.FrameView;
import com.game.panel.InfoPanel;
import com.game.panel.LabelView;
import com.game.panel.ModePanel;
import com.game.resource.PaintFactory;

public class MenuScreen extends GameScene {
    private LabelView button1;

    private LabelView button3;
    private LabelView button4;
    private LabelView button5;
    private LabelView button6;

    private LabelView exitButton;
    private LabelView button2;
    private InfoPanel gauge;
    private ModePanel labelA;
    private ModePanel labelB;
    private ModePanel labelC;
    private ModePanel statusIcon;
    private FrameView background;
    private WifiController wifi;

    public MenuScreen(GameBean g) {
        super(g);
    }

    /**
     * Security type 0 switches labelC and button3 to frame 0 and sets no password text; any other
     * type shows the password, with frame 1 on labelC and 40 on button3.
     */
    private void refreshLabels() {
        labelA.setText(wifi.getSsid());
        labelB.setText(wifi.getKeyManagement());
        if (wifi.getSecurityType() == 0) {
            button3.setFrame(0);

            labelC.setFrame(0);

        } else {
            labelC.setText(wifi.getPasswordForDisplay());
            button3.setFrame(40);

            labelC.setFrame(1);
        }
    }

    @Override
    public void onEnter() {
        wifi = game.getWifiController();
        // loadApConfig runs first so that refreshLabels, called at the end, reads from the
        // controller after the configuration is loaded.
        wifi.loadApConfig();

        background = new FrameView(game);
        background.setFrame(0);

        button1 = new LabelView(game);
        button1.setPosition(LayoutConfig.soundPos);

        button1.setFrame(38);

        button2 = new LabelView(game);
        button2.setPosition(LayoutConfig.inputPos);

        button2.setFrame(39);

        button3 = new LabelView(game);
        button3.setPosition(LayoutConfig.inputPos2);
        button3.setFrame(40);

        button4 = new LabelView(game);
        button4.setPosition(LayoutConfig.musicPos);

        button4.setBounds(LayoutConfig.musicRect);

        button5 = new LabelView(game);
        button5.setPosition(LayoutConfig.vibratePos);
        button5.setBounds(LayoutConfig.vibrateRect);
        button6 = new LabelView(game);
        button6.setPosition(LayoutConfig.tipPos);
        button6.setBounds(LayoutConfig.tipRect);

        button6.setFrame(42);
        gauge = new InfoPanel(game);
        gauge.setPosition(LayoutConfig.rankPos);
        PaintFactory builder = game.getDrawConfig();
        labelA = builder.getSprite(8);
        labelA.setPosition(LayoutConfig.slotPos);
        labelB = builder.getSprite(8);
        labelB.setPosition(LayoutConfig.slotPos2);
        labelC = builder.getSprite(8);
        labelC.setPosition(LayoutConfig.slotPos3);

        statusIcon = builder.getSprite(7);
        statusIcon.setPosition(LayoutConfig.rankPos2);
        exitButton = new LabelView(game);
        exitButton.setPosition(LayoutConfig.iconPos2);
        exitButton.setBounds(LayoutConfig.emoteRect);

        // refreshLabels needs labelA, labelB, labelC and button3, so it has to stay after they are
        // created.
        refreshLabels();
    }

    @Override
    public void onTouch(float x, float y, MotionEvent me, int actionIndex) {
        int px = (int) x;
        int py = (int) y;
        // Only ACTION_DOWN acts, and the first button whose bounds contain the point wins, in the
        // order written. button5 starts the access point in state 1, turns it off in state 2 and
        // turns Wi-Fi off in state 3; button4 does nothing in state 2.
        if (zOrder == 1) {
            if (me.getAction() == MotionEvent.ACTION_DOWN) {
                if (button4.contains(px, py)) {
                    // 12 is the same number onTimer checks before refreshing the labels.
                    game.getHandler().sendEmptyMessage(12);
                } else if (button5.contains(px, py)) {
                    wifi.startAccessPoint();
                } else if (button6.contains(px, py)) {
                    game.getHandler().sendEmptyMessage(9);
                } else if (exitButton.contains(px, py)) {
                    // exitButton asks for next state 3 in each of the three states.
                    game.setNextState(3);
                }
            }
        } else if (zOrder == 2) {
            if (me.getAction() == MotionEvent.ACTION_DOWN) {
                if (button5.contains(px, py)) {
                    wifi.setApEnabled(false, null);
                } else if (button6.contains(px, py)) {
                    game.getHandler().sendEmptyMessage(9);
                } else if (exitButton.contains(px, py)) {
                    game.setNextState(3);
                }

            }
        } else if (zOrder == 3) {
            if (me.getAction() == MotionEvent.ACTION_DOWN) {
                if (button4.contains(px, py)) {
                    game.getHandler().sendEmptyMessage(12);
                } else if (button5.contains(px, py)) {

                    wifi.setWifiEnabled(false);
                } else if (button6.contains(px, py)) {
                    game.getHandler().sendEmptyMessage(9);
                } else if (exitButton.contains(px, py)) {
                    game.setNextState(3);
                }
            }
        }

    }

    @Override
    public void update(long now) {

        // The gauge is loaded only in states 1 and 3, the states in which onLeave gives it frame
        // 2.
        if (zOrder == 1 || zOrder == 3) {

            gauge.load();
        }

    }

    @Override
    public void draw(Canvas canvas) {
        // Elements are painted in this order, so later ones cover earlier ones where they overlap:
        // background first, exitButton last.
        background.draw(canvas);

        button1.draw(canvas);
        button2.draw(canvas);
        button3.draw(canvas);
        button4.draw(canvas);
        button5.draw(canvas);
        button6.draw(canvas);
        gauge.draw(canvas);
        labelA.draw(canvas);
        labelC.draw(canvas);
        labelB.draw(canvas);
        statusIcon.draw(canvas);
        exitButton.draw(canvas);
    }

    @Override
    public void onLeave() {
        // State 0 picks the starting state from the live status, checking the access point before
        // Wi-Fi, so if both report enabled the screen goes to state 2.
        if (zOrder == 0) {

            boolean isApEnabled = wifi.isApEnabled();

            if (isApEnabled) {

                exitButton.setFrame(54);

                button5.setFrame(51);

                zOrder = 2;
            } else {
                boolean isEnabled = wifi.isWifiEnabled();
                if (isEnabled) {

                    // With Wi-Fi on, button5 gets frame 43 and statusIcon frame 6; the Wi-Fi-off
                    // branch below differs only in those two, with 52 and 7.
                    exitButton.setFrame(53);
                    button4.setFrame(41);

                    gauge.setFrame(2);

                    button5.setFrame(43);
                    statusIcon.setFrame(6);
                    zOrder = 3;
                } else {

                    exitButton.setFrame(53);
                    button4.setFrame(41);

                    gauge.setFrame(2);

                    button5.setFrame(52);
                    statusIcon.setFrame(7);
                    zOrder = 1;
                }
            }
        } else if (zOrder == 2) {
            // In state 2 only the access point turning off is checked; the screen drops to state 1
            // without looking at Wi-Fi in the same call, so a later call can then move it to 3.
            boolean isApEnabled = wifi.isApEnabled();
            if (!isApEnabled) {
                exitButton.setFrame(53);
                button4.setFrame(41);

                gauge.setFrame(2);

                button5.setFrame(52);
                statusIcon.setFrame(7);
                zOrder = 1;
            }
        } else if (zOrder == 1) {
            // State 1 checks both switches, giving the access point priority, and stays in state 1
            // while both are still off.
            boolean isApEnabled = wifi.isApEnabled();
            if (isApEnabled) {
                exitButton.setFrame(54);

                gauge.setFrame(0);
                button4.setFrame(0);

                button5.setFrame(51);
                statusIcon.setFrame(0);

                zOrder = 2;
            } else {
                boolean isEnabled = wifi.isWifiEnabled();
                if (isEnabled) {

                    exitButton.setFrame(53);
                    button4.setFrame(41);

                    gauge.setFrame(2);

                    button5.setFrame(43);
                    statusIcon.setFrame(6);
                    zOrder = 3;
                }
            }
        } else if (zOrder == 3) {

            // In state 3 only Wi-Fi turning off is checked, which sends the screen back to state
            // 1.
            boolean isEnabled = wifi.isWifiEnabled();
            if (!isEnabled) {
                exitButton.setFrame(53);
                button4.setFrame(41);

                gauge.setFrame(2);
                button5.setFrame(52);

                statusIcon.setFrame(7);
                zOrder = 1;
            }

        }
    }

    @Override
    public void onResume() {

        // Resuming always asks the game for state 2, whatever zOrder is.
        game.setNextState(2);

    }

    @Override
    public void onTimer(int arg) {
        // Only argument 12 is handled; it re-reads the SSID, key management and password from the
        // controller into the labels.
        if (arg == 12) {
            refreshLabels();
        }
    }
}
