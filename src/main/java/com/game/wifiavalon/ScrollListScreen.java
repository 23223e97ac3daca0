/*
 * Shows the seats as a horizontally scrolling row of HudPanels, with good and evil counts in two
 * labels and a header on top. restore acts on requests by type: type 4 replaces the players,
 * counts and seats, type 3 marks the header and enters state 3, and type 5 starts a fresh round
 * history and switches to screen 6. suspend writes the saved name and player color into type 1
 * requests. zOrder drives a state step in onLeave: 0 builds the row, 1 loads the panels, 4 waits
 * for idle, and 2 shuts down and switches to screen 2. onTouch scrolls only in state 1, and update
 * then pushes scrollOffset to every panel and the scroll bar.
 */
package com.game.wifiavalon;

import android.graphics.Canvas;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.game.config.LayoutConfig;
import com.game.core.GameBean;
import com.game.net.Item;
import com.game.net.Message2;
import com.game.net.MessageFactory;
import com.game.net.PendingRequest;
import com.game.net.PingMonitor;
import com.game.net.StateListener;
import com.game.panel.FrameView;
import com.game.panel.HudPanel;
import com.game.panel.LabelView;
import com.game.panel.ModePanel;
import com.game.panel.ProgressBar;
import com.game.resource.PaintFactory;

import java.util.Vector;

public class ScrollListScreen extends PingMonitor implements StateListener {
    /**
     * maxScroll is the largest allowed scrollOffset; touchStartX is the x of the last applied drag
     * point and is 0 when no drag is in progress; touchLastX is the newest point.
     */
    private int maxScroll, touchStartX, scrollOffset, touchLastX;
    /**
     * valueText holds the good count and countText the evil count, shown in labels[0] and
     * labels[1].
     */
    private String valueText, countText;
    private FrameView background;
    private ModePanel[] labels;
    private LabelView[] cells;
    private ModePanel header;
    private Vector<HudPanel> items;
    private ProgressBar scrollBar;

    public ScrollListScreen(GameBean g) {
        super(g);
    }

    /**
     * Builds one new panel per seat in list order and then swaps the whole list in; the new count
     * fixes maxScroll, the scroll bar's range and a clamp on scrollOffset, so a shorter list never
     * leaves the row scrolled past its end.
     */
    private void setItems(Vector<Item> l) {
        Vector<HudPanel> list = new Vector<HudPanel>();
        for (int i = 0; i < l.size(); i++) {
            Item mi = l.get(i);
            HudPanel b = new HudPanel(game);
            b.bindState(mi);
            b.setBounds(LayoutConfig.trayRect);
            // Panels sit in one row: x = textLayout[0] + textLayout[2] * i, and all share
            // textLayout[1] as y.
            b.setPosition(LayoutConfig.textLayout[0] + LayoutConfig.textLayout[2]
                    * i, LayoutConfig.textLayout[1]);
            // Panels get the offset from before the clamp below; update re-applies scrollOffset to
            // every panel while in state 1.
            b.setOffset(scrollOffset);
            b.updateMode(devices);
            list.add(b);
        }
        items = list;
        updateMaxScroll();
        scrollBar.setMax(maxScroll);
        if (scrollOffset > maxScroll)
            scrollOffset = maxScroll;
    }

    private void updateMaxScroll() {
        // Each panel adds 270 to the scroll range beyond the first 1280: 6 seats give 1620 - 1280
        // = 340, while 4 seats give -200, clamped to 0 so the row cannot scroll.
        maxScroll = items.size() * 270 - 1280;
        if (maxScroll < 0)
            maxScroll = 0;
    }

    @Override
    public PendingRequest restore(PendingRequest request) {
        // This local shadows the devices field that setItems and notifyChanged pass to updateMode;
        // the local only feeds wifiHelper.
        SparseArray<Item> devices;
        switch (request.getType()) {
        case 4:
            devices = request.getMessage().getPlayers();
            // The counts are also stored on the game, and onLeave reads them back into the labels
            // in state 0.
            countText = request.getMessage().getEvilCount() + "";

            valueText = request.getMessage().getGoodCount() + "";
            labels[0].setText(valueText);
            labels[1].setText(countText);
            setItems(request.getMessage().getSeats());
            game.setGoodCountText(request.getMessage().getGoodCount());
            game.setEvilCountText(request.getMessage().getEvilCount());
            game.setSeats(request.getMessage().getSeats());
            wifiHelper.setPlayers(devices);

            // Runs after setPlayers, so every panel re-runs updateMode once the players are handed
            // to wifiHelper.
            notifyChanged();
            break;
        case 3:
            header.setFrame(3);
            // In state 3, update loads the header each time and onResume posts message 15.
            zOrder = 3;
            break;
        case 5:
            devices = request.getMessage().getPlayers();
            wifiHelper.setPlayers(devices);
            RoundState state = request.getMessage().getRound();
            RoundHistory list = game.getRoundHistory();
            // The history is cleared before the new round is added, so it holds only that round
            // when screen 6 starts.
            list.reset();
            list.add(state);
            switchTo(6);
            break;
        default:
            break;
        }

        return request;
    }

    @Override
    public void onEnter() {
        PaintFactory builder = game.getDrawConfig();
        start(this);
        background = new FrameView(game);
        background.setFrame(0);
        items = new Vector<HudPanel>();

        header = builder.getSprite(4);
        header.setPosition(LayoutConfig.bannerPos);

        // Each seatSlots row gives a cell's position and, at index 2, its frame.
        cells = new LabelView[LayoutConfig.seatSlots.length];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = new LabelView(game);
            cells[i].setPosition(LayoutConfig.seatSlots[i]);
            cells[i].setFrame(LayoutConfig.seatSlots[i][2]);
        }

        // voteSlots needs at least two entries, since restore and onLeave write labels[0] and
        // labels[1].
        labels = new ModePanel[LayoutConfig.voteSlots.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = builder.getSprite(6);
            labels[i].setPosition(LayoutConfig.voteSlots[i]);
            labels[i].setText("0");

            labels[i].setFrame(1);
        }
        valueText = "0";
        countText = "0";

        scrollBar = new ProgressBar(game);
        // The bar's position and size come from topBarRect, while its touch bounds come from
        // bottomBarRect.
        scrollBar.setPosition(LayoutConfig.topBarRect);
        scrollBar.setWidth(LayoutConfig.topBarRect[2]);
        scrollBar.setHeight(LayoutConfig.topBarRect[3]);
        scrollBar.setBounds(LayoutConfig.bottomBarRect);
        scrollBar.setFrame(1);
    }

    @Override
    public void onTouch(float x, float y, MotionEvent me, int actionIndex) {
        int px = (int) x;
        int py = (int) y;
        if (zOrder == 1) {
            if (me.getAction() == MotionEvent.ACTION_DOWN) {
                if (scrollBar.contains(px, py)) {
                    // A press on the bar jumps straight to the offset pixelsFor gives for that x
                    // and starts no drag.
                    scrollOffset = scrollBar.pixelsFor(px);
                } else {
                    touchStartX = px;
                    touchLastX = px;
                }
            } else if (me.getAction() == MotionEvent.ACTION_MOVE) {
                if (scrollBar.contains(px, py)) {
                    scrollOffset = scrollBar.pixelsFor(px);

                    // Moving onto the bar cancels any drag in progress.
                    touchStartX = 0;
                } else if (touchStartX > 0) {
                    touchLastX = px;
                    scrollOffset = dragOffset();
                    // The start moves up to the newest point, so each move adds only the distance
                    // since the previous one. Example: offset 100, start 500 and a move to 450
                    // give 150, then the start becomes 450.
                    touchStartX = touchLastX;
                }
            } else if (me.getAction() == MotionEvent.ACTION_UP) {
                // Lifting applies the final step and clears both x values, ending the drag.
                if (touchStartX > 0) {
                    touchLastX = px;
                    scrollOffset = dragOffset();
                    touchStartX = 0;
                    touchLastX = 0;
                }
            }
        }
    }

    @Override
    public void update(long now) {

        // Touch only changes scrollOffset; panels and the bar pick it up here, so a scroll shows
        // on the next update. States 3 and 4 only load the header.
        if (zOrder == 3 || zOrder == 4) {
            header.load();
        } else if (zOrder == 1) {
            for (HudPanel b : items) {
                b.setOffset(scrollOffset);
            }
            scrollBar.setValue(scrollOffset);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        background.draw(canvas);
        for (HudPanel b : items) {
            b.draw(canvas);
        }
        for (LabelView c : cells) {
            c.draw(canvas);
        }
        for (ModePanel l : labels) {
            l.draw(canvas);
        }
        scrollBar.draw(canvas);
        // The header is painted last, so it covers the row, cells, labels and bar.
        header.draw(canvas);
    }

    @Override
    public void notifyChanged() {
        for (int i = 0; i < items.size(); i++) {
            HudPanel button = items.get(i);
            // Re-runs updateMode on each panel against the current devices field.
            button.updateMode(devices);

        }
    }

    @Override
    public void notifyChangedAt(int id) {

    }

    @Override
    public PendingRequest suspend(PendingRequest request) {
        int arg = request.getType();
        Message2 msg = request.getMessage();
        // Only type 1 requests are changed; all others pass through unchanged.
        if (arg == 1) {
            msg.setName(game.getSavedName());
            msg.setColor(game.getPlayerColor());
        }
        return request;
    }

    @Override
    public void onLeave() {

        if (zOrder == 0) {

            // State 0 builds the row once, from the players of the current round when the history
            // has one, otherwise from the game's stored seats, then enters state 1.
            RoundState state = game.getRoundHistory().current();
            if (state != null)
                setItems(state.getPlayers());
            else
                setItems(game.getSeats());
            labels[0].setText(game.getGoodCountText());
            labels[1].setText(game.getEvilCountText());
            notifyChanged();

            zOrder = 1;
        } else if (zOrder == 1) {

            for (HudPanel b : items) {
                b.load();
            }

        } else if (zOrder == 4) {
            // State 4 waits until isIdle reports true before moving on to the state 2 shutdown.
            if (isIdle())
                zOrder = 2;
        } else if (zOrder == 2) {
            // Stops wifiHelper, stops all Wi-Fi on the controller when the game asks for that on
            // leave, then switches to screen 2.
            wifiHelper.stop();
            if (game.isWifiOffOnLeave())
                game.getWifiController().stopAll();

            switchTo(2);
        }
    }

    @Override
    public void onResume() {
        if (zOrder == 3 || zOrder == 4) {

            // 15 is the number onTimer maps to state 2; 2 is the number it uses to start quitting.
            game.getHandler().sendEmptyMessage(15);
        } else
            game.getHandler().sendEmptyMessage(2);
    }

    @Override
    public void onTimer(int arg) {
        if (arg == 2) {
            header.setText(LayoutConfig.quitLabel);
            header.setFrame(1);
            // The type 3 message, targeted at 1, is queued, and state 4 then waits in onLeave for
            // isIdle before shutting down.
            Message2 msg = MessageFactory.create(3);
            msg.setTarget(1);
            enqueue(msg);
            zOrder = 4;
        } else if (arg == 15) {
            // Argument 15 goes straight to state 2 without sending anything.
            zOrder = 2;
        }
    }

    // Scroll offset after the current drag, clamped to [0, maxScroll]
    public int dragOffset() {
        int poolOffset;
        // A drag to the left, with the newest x below the start x, gives a positive distance and
        // raises the offset. Example: maxScroll 340, offset 300 and a drag of 80 give 380, clamped
        // to 340.
        int distance = touchStartX - touchLastX;
        poolOffset = scrollOffset + distance;
        if (poolOffset > maxScroll)
            poolOffset = maxScroll;
        else if (poolOffset < 0)
            poolOffset = 0;
        return poolOffset;
    }
}
