/*
 * Runs the screen where the hosting device assigns roles to seats for a Wi-Fi game and keeps
 * connected devices updated on the seat list. The inherited zOrder value drives everything. State
 * 0 starts hosting and builds the cards, 1 is browsing with horizontal scrolling, 2 edits one
 * seat's role in menuPanel, and 3 adds a new role. State 4 waits for quitting to settle, and 5
 * stops networking and switches screen. Each role edit changes the selected list, then
 * updateCounts and refreshCards rebuild the counters, the SeatList and one card per seat, and
 * broadcast an update. restore and suspend add or drop players and fill outgoing type 4 requests
 * with per-device seat copies.
 */
package com.game.wifiavalon;

import android.graphics.Canvas;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.game.config.LayoutConfig;
import com.game.core.GameBean;
import com.game.core.RoleUtils;
import com.game.net.Item;
import com.game.net.PingMonitor;
import com.game.net.StateListener;
import com.game.net.WifiController;
import com.game.net.MessageFactory;
import com.game.resource.PaintFactory;
import com.game.panel.FrameView;
import com.game.panel.HudPanel;
import com.game.panel.LabelView;
import com.game.panel.ModePanel;
import com.game.panel.PlayerPanel;
import com.game.panel.ProgressBar;

import java.util.Vector;

/**
 * Board screen.
 */
public class BoardScreen extends PingMonitor implements StateListener {

    private FrameView backdrop;
    private PlayerPanel menuPanel;
    private ModePanel hintLabel;
    /**
     * One HudPanel per seat item, replaced wholesale by refreshCards, so it stays empty until
     * state 0 runs in onLeave.
     */
    private Vector<HudPanel> cardViews;
    private LabelView confirmButton;
    private ModePanel backButton;
    private LabelView[] optionButtons;
    private ModePanel[] counterLabels;
    private ProgressBar scroller;

    private SeatList seats;
    /**
     * Role ids in seat order, taken from game and handed to SeatList as its ids, so both see every
     * edit.
     */
    private Vector<Integer> selected;
    /**
     * Players keyed by device id; restore removes entries by the id of the device that left.
     */
    private SparseArray<Item> slotItems;
    private WifiController stageInfo;

    /**
     * selectedIndex is the seat whose role menu is open in state 2; goodCount and evilCount are
     * recomputed by updateCounts.
     */
    private int goodCount, evilCount, selectedIndex;
    /**
     * dragStart of 0 means no finger drag is active; scrollOffset is kept within 0..maxScroll by
     * dragOffset and refreshCards.
     */
    private int dragStart, dragCurrent, scrollOffset, maxScroll;

    public BoardScreen(GameBean game) {
        super(game);
    }

    /**
     * Builds every widget, so it must run before update, draw or onTouch, which dereference these
     * fields without null checks.
     */
    @Override
    public void onEnter() {
        stageInfo = game.getWifiController();
        start(this);
        PaintFactory rm = game.getDrawConfig();
        backdrop = new FrameView(game);
        backdrop.setFrame(0);
        menuPanel = new PlayerPanel(game);

        selected = game.getSelectedRoles();
        seats = new SeatList();
        slotItems = wifiHelper.getPlayers();

        confirmButton = new LabelView(game);
        confirmButton.setPosition(LayoutConfig.actionPos);
        confirmButton.setBounds(LayoutConfig.actionRect);
        confirmButton.setFrame(14);
        backButton = rm.getSprite(0);
        backButton.setPosition(LayoutConfig.startPos);
        backButton.setText(LayoutConfig.startLabel);

        // One button per seat slot; the third entry of each slot row selects the button's frame.
        optionButtons = new LabelView[LayoutConfig.seatSlots.length];
        for (int i = 0; i < optionButtons.length; i++) {
            optionButtons[i] = new LabelView(game);
            optionButtons[i].setPosition(LayoutConfig.seatSlots[i]);
            optionButtons[i].setFrame(LayoutConfig.seatSlots[i][2]);
        }
        counterLabels = new ModePanel[LayoutConfig.voteSlots.length];
        for (int i = 0; i < counterLabels.length; i++) {
            counterLabels[i] = rm.getSprite(6);
            counterLabels[i].setPosition(LayoutConfig.voteSlots[i]);
            counterLabels[i].setText("0");
            counterLabels[i].setFrame(1);
        }
        scroller = new ProgressBar(game);
        scroller.setPosition(LayoutConfig.topBarRect);
        scroller.setWidth(LayoutConfig.topBarRect[2]);
        scroller.setHeight(LayoutConfig.topBarRect[3]);
        scroller.setBounds(LayoutConfig.bottomBarRect);
        scroller.setFrame(1);

        // Needs selected and counterLabels set first, since it reads the one and writes texts into
        // the other.
        updateCounts();
        cardViews = new Vector<HudPanel>();

        hintLabel = rm.getSprite(4);
        hintLabel.setText(LayoutConfig.quitLabel);
        hintLabel.setPosition(LayoutConfig.bannerPos);
    }

    /**
     * Steps the screen by zOrder: 0 hosts and builds cards then moves to 1, 1 reloads each card, 4
     * waits for idle, 5 tears down networking and leaves.
     */
    @Override
    public void onLeave() {
        if (zOrder == 0) {
            // Hosting starts only when the helper is not already running, so passing through state
            // 0 again does not host twice.
            if (!wifiHelper.isRunning()) {
                wifiHelper.host(game.getSavedName(), game.getPlayerColor());
            }
            refreshCards();
            notifyChanged();
            this.zOrder = 1;
        } else if (zOrder == 1) {
            for (HudPanel panel : cardViews) {
                panel.load();
            }
        } else if (zOrder == 4) {
            if (isIdle()) {
                zOrder = 5;
            }
        } else if (zOrder == 5) {
            wifiHelper.stop();
            if (game.isWifiOffOnLeave()) {
                game.getWifiController().stopAll();
            }
            // Runs after the helper is stopped and, if configured, all Wi-Fi, so the next screen
            // starts with networking down.
            switchTo(2);
        }
    }

    @Override
    public void onResume() {
        // An open role menu (state 2 or 3) is closed back to browsing; state 4 jumps to 5; any
        // other state posts message 2 to the game handler.
        if (zOrder == 2 || zOrder == 3) {
            menuPanel.setFrame(0);
            zOrder = 1;
        } else if (zOrder == 4) {
            zOrder = 5;
        } else {
            game.getHandler().sendEmptyMessage(2);
        }
    }

    @Override
    public void update(long time) {
        if (zOrder == 4) hintLabel.load();
        for (HudPanel panel : cardViews) {
            panel.setOffset(scrollOffset);
        }
        scroller.setValue(scrollOffset);
    }

    @Override
    public void onTimer(int flag) {
        // Only flag 2 is handled: shows the quit banner, broadcasts message 3 and enters state 4,
        // where update keeps loading the banner.
        if (flag == 2) {
            hintLabel.setText(LayoutConfig.quitLabel);
            hintLabel.setFrame(1);
            broadcastMessage(3);
            zOrder = 4;
        }
    }

    @Override
    public void onTouch(float fx, float fy, MotionEvent event, int action) {
        int x = (int) fx, y = (int) fy;
        if (zOrder == 1) {
            // Stays true unless a button or card opens a menu; when true the same event is routed
            // to scrolling below. Action codes follow MotionEvent: 0 down, 1 up, 2 move.
            boolean used = true;
            if (event.getAction() == 0) {
                if (confirmButton.contains(x, y)) {
                    menuPanel.hideMarkers();
                    menuPanel.updateCounts(RoleUtils.toRoleArray(selected));
                    menuPanel.setNumbers(goodCount, evilCount);
                    menuPanel.setSelected(0);
                    menuPanel.setFrame(-5);
                    zOrder = 3;
                    used = false;
                } else if (backButton.contains(x, y)) {
                    switchTo(5);
                    used = true;
                } else {
                    for (HudPanel panel : cardViews) {
                        // Cards are drawn shifted by the scroll offset, so the touch x is shifted
                        // by the same amount before hit testing.
                        if (panel.contains(panel.getOffset() + x, y)) {
                            selectedIndex = panel.getSeat();
                            menuPanel.setSelected(panel.getRole());
                            if (panel.getRole() == 0) {
                                menuPanel.setHighlight(false);
                            } else if (cardViews.size() > 5) {
                                menuPanel.setHighlight(true);
                            } else {
                                menuPanel.setHighlight(false);
                            }
                            menuPanel.updateCounts(RoleUtils.toRoleArray(selected));
                            menuPanel.setNumbers(goodCount, evilCount);
                            menuPanel.setFrame(1);
                            zOrder = 2;
                            used = false;
                            break;
                        }
                    }
                }
            }
            if (used) {
                if (event.getAction() == 0) {
                    if (scroller.contains(x, y)) {
                        // Pressing on the scroll bar jumps straight to the offset for that x
                        // instead of starting a drag.
                        scrollOffset = scroller.pixelsFor(x);
                    } else {
                        dragStart = x;
                        dragCurrent = x;
                    }
                } else if (event.getAction() == 2) {
                    if (scroller.contains(x, y)) {
                        scrollOffset = scroller.pixelsFor(x);
                        // Dragging onto the bar cancels the finger drag so a later move off the
                        // bar does not apply a stale start.
                        dragStart = 0;
                    } else if (dragStart > 0) {
                        dragCurrent = x;
                        scrollOffset = dragOffset();
                        // The delta is applied incrementally: after scrollOffset 100, dragStart
                        // 500 and a move to 450, the offset becomes 150 and 450 becomes the new
                        // start.
                        dragStart = dragCurrent;
                    }
                } else if (event.getAction() == 1) {
                    if (dragStart > 0) {
                        dragCurrent = x;
                        scrollOffset = dragOffset();
                        dragStart = 0;
                        dragCurrent = 0;
                    }
                }
            }
        } else if (zOrder == 2) {
            if (event.getAction() == 0) {
                int mRet = menuPanel.hitTest(x, y);
                if (mRet == -1) {
                    // selectedIndex is an int, so Vector.remove(int) removes the role at that
                    // position rather than a matching value.
                    selected.remove(selectedIndex);
                    updateCounts();
                    refreshCards();
                    menuPanel.setFrame(0);
                    zOrder = 1;
                } else if (mRet == -4) {
                    // A seat past the end of the role list has no entry to replace, so the chosen
                    // role is appended instead.
                    if (selectedIndex >= selected.size()) {
                        selected.add(menuPanel.getSelected());
                    } else {
                        selected.set(selectedIndex, menuPanel.getSelected());
                    }
                    updateCounts();
                    refreshCards();
                    menuPanel.setFrame(0);
                    zOrder = 1;
                } else if (mRet == -2) {
                    menuPanel.setFrame(0);
                    zOrder = 1;
                } else if (mRet != -3) {
                    menuPanel.setSelected(mRet);
                    menuPanel.showMarkerUp();
                }
            }
        } else if (zOrder == 3) {
            if (event.getAction() == 0) {
                int mRet = menuPanel.hitTest(x, y);
                if (mRet == -2) {
                    menuPanel.setFrame(0);
                    zOrder = 1;
                } else if (mRet == -5) {
                    selected.add(menuPanel.getSelected());
                    updateCounts();
                    refreshCards();
                    // refreshCards has just recomputed maxScroll, so this scrolls to the end where
                    // the new card sits.
                    scrollOffset = maxScroll;
                    menuPanel.setFrame(0);
                    zOrder = 1;
                } else if (mRet != -3) {
                    menuPanel.setSelected(mRet);
                    menuPanel.showMarkerDown();
                }
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawing order sets stacking: the role menu and banner come last so they cover the cards
        // and buttons.
        backdrop.draw(canvas);
        for (HudPanel panel : cardViews) {
            panel.draw(canvas);
        }
        for (LabelView equ : optionButtons) {
            equ.draw(canvas);
        }
        for (ModePanel btn : counterLabels) {
            btn.draw(canvas);
        }
        confirmButton.draw(canvas);
        backButton.draw(canvas);
        scroller.draw(canvas);
        menuPanel.draw(canvas);
        hintLabel.draw(canvas);
    }

    @Override
    public void notifyChanged() {
        for (int i = 0; i < cardViews.size(); i++) {
            HudPanel panel = cardViews.get(i);
            panel.updateMode(devices);
        }
    }

    @Override
    public void notifyChangedAt(int flag) {
        if (flag == 0) {
            game.getHandler().sendEmptyMessage(13);
        }
    }

    @Override
    public com.game.net.PendingRequest restore(com.game.net.PendingRequest info) {
        // Type 1 registers a joining device, rebuilds the cards and swaps in a type 2 reply; type
        // 3 drops a departed device from the players, the inherited device list and the cards.
        int type = info.getType();
        if (type == 1) {
            com.game.net.Message2 msg = info.getMessage();
            wifiHelper.addPlayer(info.getDeviceId(), msg.getName(), msg.getColor());
            refreshCards();
            info.setMessage(MessageFactory.create(2));
        } else if (type == 3) {
            int i1 = info.getDeviceId();
            slotItems.remove(i1);
            removeDevice(i1);
            refreshCards();
        }
        return info;
    }

    @Override
    public com.game.net.PendingRequest suspend(com.game.net.PendingRequest info) {
        int type = info.getType();
        com.game.net.Message2 msg = info.getMessage();
        // Only type 4 is filled, with counts, players and seat copies built for the receiving
        // device id.
        if (type == 4) {
            int i1 = info.getDeviceId();
            msg.setEvilCount(evilCount);
            msg.setGoodCount(goodCount);
            msg.setPlayers(wifiHelper.playersFor(i1));
            msg.setSeats(buildItemCopies(i1));
        }
        return info;
    }

    /**
     * Copies are made so the per-recipient type never alters the shared items. Type 3 stays 3, the
     * recipient's own id becomes 1 and every other seat becomes 2.
     */
    private Vector<Item> buildItemCopies(int midx) {
        Vector<Item> rList = new Vector<Item>();
        Vector<Item> items = seats.getItems();
        for (int i = 0; i < items.size(); i++) {
            Item equ = items.get(i);
            int id = equ.getId();
            Item copy = new Item();
            copy.setId(id);
            copy.setColor(equ.getColor());
            copy.setRole(equ.getRole());
            copy.setName(equ.getName());
            if (equ.getType() == 3) {
                copy.setType(3);
            } else if (midx == id) {
                copy.setType(1);
            } else {
                copy.setType(2);
            }
            rList.add(copy);
        }
        return rList;
    }

    private void updateCounts() {
        goodCount = 0;
        evilCount = 0;
        for (int i = 0; i < selected.size(); i++) {
            int roleId = selected.get(i);
            // roleGroups maps a role id to its side: 1 counts as good, 2 as evil, anything else as
            // neither. Roles in groups 1, 1, 2 give labels "2" and "1".
            int typeId = LayoutConfig.roleGroups[roleId];
            if (typeId == 1) goodCount++;
            else if (typeId == 2) evilCount++;
        }
        counterLabels[0].setText(goodCount + "");
        counterLabels[1].setText(evilCount + "");
    }

    private void refreshCards() {
        seats.reload(slotItems, selected);
        Vector<Item> items = seats.getItems();
        Vector<HudPanel> rList = new Vector<HudPanel>();
        for (int i = 0; i < items.size(); i++) {
            Item equ = items.get(i);
            HudPanel panel = new HudPanel(game);
            panel.bindState(equ);
            panel.setBounds(LayoutConfig.trayRect);
            // Cards are laid out left to right, each textLayout[2] further than the previous one.
            panel.setPosition(LayoutConfig.textLayout[0] + LayoutConfig.textLayout[2] * i, LayoutConfig.textLayout[1]);
            panel.setOffset(scrollOffset);
            panel.setShowFlag(true);
            panel.updateMode(devices);
            rList.add(panel);
        }
        cardViews = rList;
        updateScrollLimit();
        scroller.setMax(maxScroll);
        // A shrinking list lowers maxScroll, so the offset is pulled back: offset 610 with a new
        // maximum of 340 becomes 340.
        if (scrollOffset > maxScroll) scrollOffset = maxScroll;
        // Sends message 4 to connected devices after every rebuild; suspend answers type 4
        // requests with the new seat data.
        broadcastMessage(4);
    }

    private void updateScrollLimit() {
        // Each seat adds 270 to the content length: 7 seats give 1890 - 1280 = 610, while 4 seats
        // give -200, which is clamped to 0.
        maxScroll = seats.count() * 270 - 1280;
        if (maxScroll < 0) maxScroll = 0;
    }

    /**
     * Moving the finger left raises the offset. Offset 600, start 300 and current 200 give 700,
     * which is clamped to maxScroll if that is smaller.
     */
    public int dragOffset() {
        int dOff = (scrollOffset + dragStart - dragCurrent);
        if (dOff > maxScroll) {
            dOff = maxScroll;
        } else if (dOff < 0) {
            dOff = 0;
        }
        return dOff;
    }
}
