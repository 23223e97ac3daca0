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
import com.game.resource.ResourceManager;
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
     * Rebuilt wholesale by refreshCards, so panels never outlive a change to seats or roles.
     */
    private Vector<HudPanel> cardViews;
    private LabelView confirmButton;
    private ModePanel backButton;
    private LabelView[] optionButtons;
    private ModePanel[] counterLabels;
    private ProgressBar scroller;

    private SeatList seats;
    /**
     * The shared role list from the game; edits here are what reload reads as roles.
     */
    private Vector<Integer> selected;
    private SparseArray<Item> slotItems;
    private WifiController stageInfo;

    private int goodCount, evilCount, selectedIndex;
    /**
     * dragStart 0 means no drag is in progress, so a press exactly at x 0 never starts one.
     */
    private int dragStart, dragCurrent, scrollOffset, maxScroll;

    public BoardScreen(GameBean game) {
        super(game);
    }

    @Override
    public void onEnter() {
        stageInfo = game.getWifiController();
        setStateListener(this);
        ResourceManager rm = game.getResourceManager();
        backdrop = new FrameView(game);
        backdrop.setStyle(0);
        menuPanel = new PlayerPanel(game);

        selected = game.getSelectedRoles();
        seats = new SeatList();
        slotItems = wifiHelper.getPlayers();

        confirmButton = new LabelView(game);
        confirmButton.setBounds(LayoutConfig.addButtonBounds);
        confirmButton.setImage(LayoutConfig.addButtonImage);
        confirmButton.setStyle(14);
        backButton = rm.createLabel(0);
        backButton.setBounds(LayoutConfig.backButtonBounds);
        backButton.setText(LayoutConfig.backButtonText);

        optionButtons = new LabelView[LayoutConfig.headerBounds.length];
        for (int i = 0; i < optionButtons.length; i++) {
            optionButtons[i] = new LabelView(game);
            optionButtons[i].setBounds(LayoutConfig.headerBounds[i]);
            optionButtons[i].setStyle(LayoutConfig.headerBounds[i][2]);
        }
        counterLabels = new ModePanel[LayoutConfig.counterBounds.length];
        for (int i = 0; i < counterLabels.length; i++) {
            counterLabels[i] = rm.createLabel(6);
            counterLabels[i].setBounds(LayoutConfig.counterBounds[i]);
            counterLabels[i].setText("0");
            counterLabels[i].setStyle(1);
        }
        scroller = new ProgressBar(game);
        scroller.setBounds(LayoutConfig.scrollBarBounds);
        scroller.setThumbWidth(LayoutConfig.scrollBarBounds[2]);
        scroller.setThumbHeight(LayoutConfig.scrollBarBounds[3]);
        scroller.setImage(LayoutConfig.scrollBarImage);
        scroller.setStyle(1);

        updateCounts();
        cardViews = new Vector<HudPanel>();

        hintLabel = rm.createLabel(4);
        hintLabel.setText(LayoutConfig.hintText);
    }

    @Override
    public void onLeave() {
        // Step 0 runs once: starts the wifi helper if needed, builds the first cards, then moves
        // to step 1.
        if (zOrder == 0) {
            if (!wifiHelper.isStarted()) {
                wifiHelper.start(game.getPlayerName(), game.getPlayerColor());
            }
            refreshCards();
            notifyChanged();
            this.zOrder = 1;
        } else if (zOrder == 1) {
            for (HudPanel panel : cardViews) {
                panel.update();
            }
        } else if (zOrder == 4) {
            // Step 4 waits for the broadcast sent from onTimer before step 5 stops the network and
            // switches screen.
            if (isBroadcastDone()) {
                zOrder = 5;
            }
        } else if (zOrder == 5) {
            wifiHelper.stop();
            if (game.isHosting()) {
                game.getWifiController().shutdown();
            }
            switchScreen(2);
        }
    }

    @Override
    public void onResume() {
        // Steps 2 and 3 are the edit and add menus; resuming closes the menu instead of leaving
        // the screen.
        if (zOrder == 2 || zOrder == 3) {
            menuPanel.setMode(0);
            zOrder = 1;
        } else if (zOrder == 4) {
            zOrder = 5;
        } else {
            game.getHandler().sendEmptyMessage(2);
        }
    }

    @Override
    public void onTimer(long time) {
        for (HudPanel panel : cardViews) {
            panel.setScrollOffset(scrollOffset);
        }
        scroller.setOffset(scrollOffset);
    }

    @Override
    public void onTimer(int flag) {
        if (flag == 2) {
            hintLabel.setText(LayoutConfig.waitText);
            hintLabel.setStyle(1);
            broadcast(3);
            zOrder = 4;
        }
    }

    @Override
    public void onTouch(float fx, float fy, MotionEvent event, int action) {
        int x = (int) fx, y = (int) fy;
        if (zOrder == 1) {
            // Stays true only when no button or card took the press, so scrolling handles the
            // rest.
            boolean used = true;
            if (event.getAction() == 0) {
                if (confirmButton.contains(x, y)) {
                    menuPanel.clearSelection();
                    menuPanel.setChosenRoles(RoleUtils.toRoleArray(selected));
                    menuPanel.setTeamCounts(goodCount, evilCount);
                    menuPanel.selectRole(0);
                    menuPanel.setMode(-5);
                    zOrder = 3;
                    used = false;
                } else if (backButton.contains(x, y)) {
                    switchScreen(5);
                    used = true;
                } else {
                    for (HudPanel panel : cardViews) {
                        // Panels are hit-tested in content space, so the touch x is shifted by
                        // that panel's scroll offset.
                        if (panel.contains(panel.getScrollOffset() + x, y)) {
                            selectedIndex = panel.getSeatIndex();
                            menuPanel.selectRole(panel.getRoleId());
                            if (panel.getRoleId() == 0) {
                                menuPanel.setRemovable(false);
                            } else if (cardViews.size() > 5) {
                                menuPanel.setRemovable(true);
                            } else {
                                menuPanel.setRemovable(false);
                            }
                            menuPanel.setChosenRoles(RoleUtils.toRoleArray(selected));
                            menuPanel.setTeamCounts(goodCount, evilCount);
                            menuPanel.setMode(1);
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
                        scrollOffset = scroller.offsetAt(x);
                    } else {
                        dragStart = x;
                        dragCurrent = x;
                    }
                } else if (event.getAction() == 2) {
                    if (scroller.contains(x, y)) {
                        scrollOffset = scroller.offsetAt(x);
                        dragStart = 0;
                    } else if (dragStart > 0) {
                        dragCurrent = x;
                        scrollOffset = pollDevices();
                    }
                } else if (event.getAction() == 1) {
                    if (dragStart > 0) {
                        dragCurrent = x;
                        scrollOffset = pollDevices();
                        dragStart = 0;
                        dragCurrent = 0;
                    }
                }
            }
        } else if (zOrder == 2) {
            if (event.getAction() == 0) {
                int mRet = menuPanel.hitTest(x, y);
                if (mRet == -1) {
                    // selectedIndex is a seat index; when it is at or past selected.size() this
                    // remove throws, because such seats hold a player with no role.
                    selected.remove(selectedIndex);
                    updateCounts();
                    refreshCards();
                    menuPanel.setMode(0);
                    zOrder = 1;
                } else if (mRet == -4) {
                    // A seat beyond the role list gets the role appended; otherwise it replaces
                    // the existing one.
                    if (selectedIndex >= selected.size()) {
                        selected.add(menuPanel.getSelectedRole());
                    } else {
                        selected.set(selectedIndex, menuPanel.getSelectedRole());
                    }
                    updateCounts();
                    refreshCards();
                    menuPanel.setMode(0);
                    zOrder = 1;
                } else if (mRet == -2) {
                    menuPanel.setMode(0);
                    zOrder = 1;
                } else if (mRet != -3) {
                    menuPanel.selectRole(mRet);
                    menuPanel.refreshEdit();
                }
            }
        } else if (zOrder == 3) {
            if (event.getAction() == 0) {
                int mRet = menuPanel.hitTest(x, y);
                if (mRet == -2) {
                    menuPanel.setMode(0);
                    zOrder = 1;
                } else if (mRet == -5) {
                    selected.add(menuPanel.getSelectedRole());
                    updateCounts();
                    refreshCards();
                    // Newly added role lands at the end, so jump to the far right.
                    scrollOffset = maxScroll;
                    menuPanel.setMode(0);
                    zOrder = 1;
                } else if (mRet != -3) {
                    menuPanel.selectRole(mRet);
                    menuPanel.refreshAdd();
                }
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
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
    }

    @Override
    public void notifyChanged() {
        for (int i = 0; i < cardViews.size(); i++) {
            HudPanel panel = cardViews.get(i);
            panel.setSkin(panelSkin);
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
        // Type 1 adds a joining player and replies with type 2; type 3 drops a leaving player.
        // Both rebuild the cards, which re-broadcast the seats.
        int type = info.getType();
        if (type == 1) {
            com.game.net.Message2 msg = info.getMessage();
            int i1 = msg.getId();
            String s1 = msg.getName();
            int v1 = msg.getColor();
            wifiHelper.addPlayer(i1, s1, v1);
            refreshCards();
            info.setReply(com.game.net.Replies.create(2));
        } else if (type == 3) {
            int i1 = info.getPlayerId();
            slotItems.remove(i1);
            removeClient(i1);
            refreshCards();
        }
        return info;
    }

    @Override
    public com.game.net.PendingRequest suspend(com.game.net.PendingRequest info) {
        int type = info.getType();
        com.game.net.Message2 msg = info.getMessage();
        // Type 4 fills a per-player view: the team counts, the player list, and seat copies typed
        // for that player.
        if (type == 4) {
            int i1 = info.getPlayerId();
            SparseArray<Item> list = wifiHelper.getPlayersFor(i1);
            Vector<Item> items = buildItemCopies(i1);
            msg.setEvilCount(evilCount);
            msg.setGoodCount(goodCount);
            msg.setPlayers(list);
            msg.setSeats(items);
        }
        return info;
    }

    /**
     * midx is compared with player ids, not seat indexes, to mark the requesting player's own card
     * as type 1.
     */
    private Vector<Item> buildItemCopies(int midx) {
        Vector<Item> rList = new Vector<Item>();
        Vector<Item> items = seats.getItems();
        for (int i = 0; i < items.size(); i++) {
            Item equ = items.get(i);
            int id = equ.getId();
            int rid = equ.getColor();
            int idx = equ.getRole();
            String name = equ.getName();
            Item good = new Item();
            good.setId(id);
            good.setColor(rid);
            good.setRole(idx);
            good.setName(name);
            if (equ.getType() == 3) {
                good.setType(3);
            } else if (midx == id) {
                good.setType(1);
            } else {
                good.setType(2);
            }
            rList.add(good);
        }
        return rList;
    }

    /**
     * Groups other than 1 and 2 are counted in neither total; counterLabels needs at least two
     * entries.
     */
    private void updateCounts() {
        goodCount = 0;
        evilCount = 0;
        for (int i = 0; i < selected.size(); i++) {
            int roleId = selected.get(i);
            int typeId = LayoutConfig.roleGroups[roleId];
            if (typeId == 1) goodCount++;
            else if (typeId == 2) evilCount++;
        }
        counterLabels[0].setText(goodCount + "");
        counterLabels[1].setText(evilCount + "");
    }

    private void refreshCards() {
        // Rebuilding reassigns seats from the current players and roles; panels are then laid out
        // left to right at fixed spacing.
        seats.reload(slotItems, selected);
        Vector<Item> items = seats.getItems();
        Vector<HudPanel> rList = new Vector<HudPanel>();
        for (int i = 0; i < items.size(); i++) {
            Item equ = items.get(i);
            HudPanel panel = new HudPanel(game);
            panel.setItem(equ);
            panel.setFrame(LayoutConfig.trayRect);
            panel.setPosition(LayoutConfig.badgeSize[0] + LayoutConfig.badgeSize[2] * i, LayoutConfig.badgeSize[1]);
            panel.setScrollOffset(scrollOffset);
            panel.setVisible(true);
            panel.setSkin(panelSkin);
            rList.add(panel);
        }
        cardViews = rList;
        updateScrollLimit();
        scroller.setMax(maxScroll);
        // Clamp after the content shrinks so the view never scrolls past the last card.
        if (scrollOffset > maxScroll) scrollOffset = maxScroll;
        broadcast(4);
    }

    private void updateScrollLimit() {
        // Assumes 270-pixel cards in a 1280-wide view: 6 cards give 1620 - 1280 = 340; five or
        // fewer give 0.
        maxScroll = seats.count() * 270 - 1280;
        if (maxScroll < 0) maxScroll = 0;
    }

    /**
     * Dragging left increases the offset: offset 100, start 500, current 400 gives 200, clamped to
     * 0..maxScroll.
     */
    public int pollDevices() {
        int dOff = (scrollOffset + dragStart - dragCurrent);
        if (dOff > maxScroll) {
            dOff = maxScroll;
        } else if (dOff < 0) {
            dOff = 0;
        }
        return dOff;
    }
}
