/*
 * A connection scene driven by the Wi-Fi controller's state: zOrder 1 shows the scanned network
 * list while Wi-Fi is on, 2 is shown while Wi-Fi is off, and 3 while the access point is on. Each
 * onLeave call moves between these states and, in state 1, runs manual or automatic scans. Tapping
 * a network stores its profile and posts message 10. The start button, which is enabled only while
 * connected, starts the helper and broadcasts message 1 (suspend fills in name and colour).
 * Incoming type-4 or type-5 packets reset the round history and switch to scene 4 or 6.
 */
package com.game.wifiavalon;

import android.graphics.Canvas;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.game.config.LayoutConfig;
import com.game.core.GameBean;
import com.game.net.Item;
import com.game.net.ListItem;
import com.game.net.Message2;
import com.game.net.NetworkProfile;
import com.game.net.PendingRequest;
import com.game.net.PingMonitor;
import com.game.net.StateListener;
import com.game.net.WifiController;
import com.game.panel.FrameView;
import com.game.panel.InfoPanel;
import com.game.panel.LabelView;
import com.game.panel.ModePanel;
import com.game.panel.ScrollListPanel;
import com.game.resource.PaintFactory;

public class AvalonVoteScene extends PingMonitor implements StateListener {
    private FrameView background;
    private ScrollListPanel playerList;
    private LabelView backButton;
    private LabelView yesButton;
    private LabelView optionAButton;
    private LabelView optionBButton;
    private ModePanel statusLabel;
    private InfoPanel progressBar;
    private WifiController wifi;
    /**
     * Counts onLeave calls in state 1 while auto mode is on, and triggers a scan when it reaches
     * 10.
     */
    private int autoTicks;
    /**
     * Auto-scan mode, switched on and off by option button A.
     */
    private boolean autoPlay;
    private LabelView startButton;

    public AvalonVoteScene(GameBean context) {
        super(context);
    }

    /**
     * Auto mode gives frames 47/46 and manual mode 48/45; onTouch matches these exact frames, so
     * the scan button (frame 45) only works in manual mode.
     */
    private void showAutoPlay(){
        if (autoPlay){
            optionAButton.setFrame(47);
            optionBButton.setFrame(46);
        }else{
            optionAButton.setFrame(48);
            optionBButton.setFrame(45);
        }
    }
    /**
     * Frame 55 is the only start-button frame that onTouch accepts, so starting needs a live
     * connection.
     */
    private void enterPlayState(){
        if (wifi.isConnected()) startButton.setFrame(55);
        else startButton.setFrame(56);
        wifiHelper.stop();
        zOrder =1;
    }

    @Override
    public PendingRequest restore(PendingRequest pack) {
        // Code 4 stores the counters, empties the round history and goes to scene 4. Code 5 resets
        // the round history to just this round and goes to scene 6.
        int code=pack.getType();
        if (code==4){
            Message2 message=pack.getMessage();
            SparseArray<Item> devices=message.getPlayers();
            game.setGoodCountText(message.getGoodCount());
            game.setEvilCountText(message.getEvilCount());
            game.setSeats(message.getSeats());
            wifiHelper.setPlayers(devices);
            game.getRoundHistory().reset();
            switchTo(4);
        }else if (code==5){
            Message2 msg=pack.getMessage();
            SparseArray<Item> devices=msg.getPlayers();
            wifiHelper.setPlayers(devices);
            RoundState round=msg.getRound();
            RoundHistory history=game.getRoundHistory();
            history.reset();
            history.add(round);
            switchTo(6);
        }
        return pack;
    }

    @Override
    public void onEnter() {
        PaintFactory fac=game.getDrawConfig();
        background=new FrameView(game);
        background.setFrame(0);
        wifi= game.getWifiController();
        statusLabel=fac.getSprite(0x7);
        statusLabel.setPosition(LayoutConfig.timerPos);
        playerList=new ScrollListPanel(game);
        backButton=new LabelView(game);
        backButton.setPosition(LayoutConfig.topPos);
        backButton.setBounds(LayoutConfig.topRect);
        backButton.setFrame(42);
        yesButton=new LabelView(game);
        yesButton.setPosition(LayoutConfig.closePos);
        yesButton.setBounds(LayoutConfig.closeRect);

        optionAButton=new LabelView(game);
        optionAButton.setPosition(LayoutConfig.sidePos2);
        optionAButton.setBounds(LayoutConfig.sideRect2);
        optionBButton=new LabelView(game);
        optionBButton.setPosition(LayoutConfig.sidePos);
        optionBButton.setBounds(LayoutConfig.sideRect);

        progressBar=new InfoPanel(game);
        progressBar.setPosition(LayoutConfig.bigPos);
        startButton=new LabelView(game);
        startButton.setPosition(LayoutConfig.pointerPos);
        startButton.setBounds(LayoutConfig.pointerRect);
        // The start button begins at frame 56 and ignores taps until onTimer or enterPlayState
        // sees a connection.
        startButton.setFrame(56);
        start(this);
    }

    @Override
    public void onTouch(float px, float py, MotionEvent event, int zOrder) {
        int mouseX= (int) px;
        int mouseY= (int) py;
        if (this.zOrder==1){
            if (event.getAction()== MotionEvent.ACTION_DOWN){
                // In state 1 the checks run in order, and a press that no button takes is tested
                // against the network list.
                if (backButton.contains(mouseX,mouseY)){
                    game.getHandler().sendEmptyMessage(9);

                }else if (yesButton.contains(mouseX,mouseY)){
                    wifi.setWifiEnabled(false);

                }else if (optionBButton.getFrame()==45 && optionBButton.contains(mouseX,mouseY)){
                    // Frame 50 marks a scan in progress; onTimer(1) returns it to 45 in manual
                    // mode.
                    optionBButton.setFrame(50);
                    wifi.startScan();

                }else if (optionAButton.getFrame()==48 && optionAButton.contains(mouseX,mouseY)){
                    autoPlay=true;
                    showAutoPlay();

                }else if (optionAButton.getFrame()==47 && optionAButton.contains(mouseX,mouseY)){
                    autoPlay=false;
                    showAutoPlay();

                }else if (startButton.getFrame()==55 && startButton.contains(mouseX,mouseY)){
                    wifiHelper.start();
                    broadcastMessage(1);
                    startButton.setFrame(57);
                    // zOrder 4 matches no touch branch, so further taps are ignored until
                    // enterPlayState or a scene switch.
                    this.zOrder =4;
                }else{
                    ListItem item=playerList.findItemAt(mouseX,mouseY);
                    if (item!=null){
                        NetworkProfile profile= wifi.createProfile(item);
                        game.setSettings(profile);
                        game.getHandler().sendEmptyMessage(10);
                    }
                }
            }
            // The list receives every state-1 event, including presses that a button already used.
            playerList.onTouch(event,mouseX,mouseY);
        }else if (this.zOrder ==2){
            if (event.getAction()== MotionEvent.ACTION_DOWN){
                if (backButton.contains(mouseX,mouseY)){
                    game.getHandler().sendEmptyMessage(9);
                }else if (yesButton.contains(mouseX,mouseY)){
                    // Only Wi-Fi is switched on here; the move to state 1 happens in onLeave once
                    // the controller reports Wi-Fi as enabled.
                    wifi.setWifiEnabled(true);
                    yesButton.setFrame(49);
                    progressBar.setFrame(0);
                }
            }
        } else if (this.zOrder ==3){
            if (event.getAction()== MotionEvent.ACTION_DOWN){
                if (backButton.contains(mouseX,mouseY)){
                    game.getHandler().sendEmptyMessage(9);
                }else if (yesButton.contains(mouseX,mouseY)){
                    wifi.setApEnabled(false,null);
                }
            }
        }
    }
    @Override
    public void update(long difTime) {
        // States 2 and 3 animate the progress bar, and state 1 animates the network list.
        if (this.zOrder ==2 ||this.zOrder ==3) progressBar.load();
        else if (this.zOrder ==1) playerList.load();
    }
    @Override
    public void draw(Canvas g) {
        background.draw(g);
        yesButton.draw(g);
        backButton.draw(g);
        optionAButton.draw(g);
        optionBButton.draw(g);
        statusLabel.draw(g);
        playerList.draw(g);
        progressBar.draw(g);
        startButton.draw(g);
    }
    @Override
    public void notifyChanged() {}
    @Override
    public void notifyChangedAt(int pos) {
        // Positions 0 and 1 post different handler messages but both return the scene to state 1
        // with the helper stopped.
        if (pos==0){
            game.getHandler().sendEmptyMessage(13);
            enterPlayState();
        }else if (pos==1){
            game.getHandler().sendEmptyMessage(14);
            enterPlayState();
        }
    }
    @Override
    public PendingRequest suspend(PendingRequest pack) {
        int cmd=pack.getType();
        Message2 msg=pack.getMessage();
        // Only outgoing message 1 gets the player name and colour filled in.
        switch (cmd){
            case 1:
                msg.setName(game.getSavedName());
                msg.setColor(game.getPlayerColor());
                break;
        }
        return pack;
    }
    @Override
    public void onLeave() {
        // The first call picks the starting state: Wi-Fi on gives 1, access point on gives 3,
        // otherwise 2.
        if (zOrder ==0){
            if (wifi.isWifiEnabled()){
                yesButton.setFrame(43);
                playerList.setFrame(1);
                optionBButton.setFrame(45);
                optionAButton.setFrame(48);
                game.getHandler().sendEmptyMessage(8);
                zOrder =1;
            }
            else if (wifi.isApEnabled()){
                statusLabel.setFrame(5);
                yesButton.setFrame(51);
                progressBar.setFrame(2);
                zOrder =3;
            }
            else{
                statusLabel.setFrame(4);
                yesButton.setFrame(44);
                progressBar.setFrame(2);
                zOrder =2;
            }
        }else if (zOrder ==1){
            // Losing Wi-Fi drops the scene to state 2, but the message and scan steps below still
            // run in this same call.
            if (!wifi.isWifiEnabled()){
                yesButton.setFrame(44);
                statusLabel.setFrame(4);
                progressBar.setFrame(2);
                playerList.setFrame(0);
                optionBButton.setFrame(0);
                optionAButton.setFrame(0);
                zOrder =2;
            }
            game.getHandler().sendEmptyMessage(5);

            // A missing network list always triggers a scan. In auto mode the counter runs from 0,
            // so the first scan comes on the 11th call and later scans every 10 calls, since the
            // reset is followed by an increment to 1.
            if (wifi.getNetworks()==null) wifi.startScan();
            else if (autoPlay){
                if (autoTicks==10){
                    wifi.startScan();
                    autoTicks=0;
                }
                autoTicks++;
            }
        }else if (zOrder ==2){
            if (wifi.isWifiEnabled()){
                yesButton.setFrame(43);
                statusLabel.setFrame(0);
                progressBar.setFrame(0);
                playerList.setFrame(1);
                optionBButton.setFrame(45);
                optionAButton.setFrame(48);
                game.getHandler().sendEmptyMessage(8);
                zOrder =1;
            }
        }else if (zOrder ==3){
            // State 3 returns to 2 when the access point goes off; the progress bar already shows
            // frame 2 from entering state 3.
            if (!wifi.isApEnabled()){
                statusLabel.setFrame(4);
                yesButton.setFrame(44);
                zOrder =2;
            }
        }
        // These loads run on every call, whatever the zOrder.
        startButton.load();
        playerList.startAnimation();
        yesButton.load();
        optionBButton.load();
    }
    @Override
    public void onResume() {
        game.setNextState(2);
    }
    @Override
    public void onTimer(int what) {
        // Timer 1 refreshes the list from the latest scan, re-checks the connection for the start
        // button, and clears the scanning frame in manual mode.
        if (what==1){
            playerList.setItems(wifi.getNetworks());
            if (wifi.isConnected()) startButton.setFrame(55);
            else startButton.setFrame(56);
            if (!autoPlay && optionBButton.getFrame()==50) optionBButton.setFrame(45);
        }
    }
}
