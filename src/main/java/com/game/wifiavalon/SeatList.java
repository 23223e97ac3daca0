/*
 * Holds the ordered seat items of a game and derives per-viewer views of them. load pads missing
 * players with numbered AI placeholders and computes knownRole from seat 0's view. reload instead
 * assigns role ids by position and appends plain AI items for surplus roles. ids is the caller's
 * role list kept by reference, and the role lookups by index read it, so load or reload must run
 * before them. The remaining methods read or reset mark, vote and quest card fields by seat index.
 */
package com.game.wifiavalon;

import android.graphics.Color;
import android.util.SparseArray;

import com.game.config.LayoutConfig;
import com.game.net.Item;
import com.game.panel.HudPanel;

import java.util.Vector;

/**
 * Seat card list logic.
 */
public class SeatList {

    /**
     * Seat items in seat order; items taken from the caller's SparseArray are the same objects, so
     * setRole and setSeat here change them for the caller too.
     */
    private Vector<Item> items = new Vector<Item>();
    /**
     * The caller's role vector itself, not a copy; null until load or reload is called.
     */
    private Vector<Integer> ids;

    /**
     * The item count equals the role count, so players beyond the number of roles are left out.
     * Roles are stored as 0 here and visibility comes from ids instead.
     */
    public void load(SparseArray<Item> seats, Vector<Integer> roles) {
        ids = roles;
        items.clear();
        for (int i = 0; i < roles.size(); i++) {
            if (i < seats.size()) {
                Item item = seats.valueAt(i);
                item.setRole(0);
                item.setSeat(i);
                items.add(item);
            } else {
                Item item = new Item();
                item.setId(-1);
                item.setName("A.I" + "(" + i + ")");
                item.setColor(Color.argb(255, 0, 0, 0));
                item.setType(3);
                item.setRole(0);
                item.setSeat(i);
                items.add(item);
            }
        }
        refreshStates(items, 0);
    }

    public Vector<Item> getItems() {
        return items;
    }

    /**
     * Works on copies so the per-viewer type and knownRole never touch the stored items. The
     * viewer seat gets type 1, others 2, and AI items keep 3.
     */
    public Vector<Item> copyWithSelection(int selectedIndex) {
        Vector<Item> result = new Vector<Item>();
        for (int i = 0; i < items.size(); i++) {
            Item equ = items.get(i);
            Item item = new Item();
            item.setId(equ.getId());
            item.setName(equ.getName());
            item.setColor(equ.getColor());
            item.setRole(equ.getRole());
            item.setMark(equ.getMark());
            item.setVote(equ.getVote());
            item.setQuestCard(equ.getQuestCard());
            if (equ.getType() == 3) {
                item.setType(3);
            } else if (selectedIndex == i) {
                item.setType(1);
            } else {
                item.setType(2);
            }
            result.add(item);
        }
        refreshStates(result, selectedIndex);
        return result;
    }

    /**
     * midx -1 hides every role. Otherwise the viewer sees its own role id and, for each other
     * seat, what calcRelation allows; seats beyond ids count as role 0. ids must hold index midx.
     */
    private void refreshStates(Vector<Item> items, int midx) {
        if (midx == -1) {
            for (int i = 0; i < items.size(); i++) {
                items.get(i).setKnownRole(0);
            }
        } else {
            for (int i = 0; i < items.size(); i++) {
                Item item = items.get(i);
                if (i == midx) {
                    item.setKnownRole(ids.get(midx));
                } else {
                    int flag = calcRelation(ids.get(midx), i < ids.size() ? ids.get(i) : 0);
                    item.setKnownRole(flag);
                }
            }
        }
    }

    /**
     * What the holder of role1 may learn about role2: -1, -2 or 0 for nothing.
     */
    private int calcRelation(int role1, int role2) {
        // Worked cases: type1 5 with type2 4 gives -1; type1 2 with type2 7 gives -2; type1 6 with
        // type2 4 gives 0.
        int flag = 0;
        int type1 = typeOf(role1);
        if (type1 == 5) {
            int type2 = typeOf(role2);
            if (type2 == 3 || type2 == 4 || type2 == 7) {
                flag = -1;
            }
        } else if (type1 == 2) {
            int type2 = typeOf(role2);
            if (type2 == 5 || type2 == 7) {
                flag = -2;
            }
        } else if (type1 == 3 || type1 == 6 || type1 == 7) {
            int type2 = typeOf(role2);
            if (type2 == 3 || type2 == 6 || type2 == 7) {
                flag = -1;
            }
        }
        return flag;
    }

    private int typeOf(int role) {
        // iconIndex is indexed by role id, so any role passed in must be a valid index of that
        // table.
        return HudPanel.iconIndex[role];
    }

    public void setMark(int index, int mark) {
        items.get(index).setMark(mark);
    }

    public void setVote(int index, int vote) {
        items.get(index).setVote(vote);
    }

    public void setQuestCard(int index, int card) {
        items.get(index).setQuestCard(card);
    }

    /**
     * Yields max(players, roles) items. Surplus roles become AI items of type 3 with no id set,
     * and knownRole is left unchanged since no refreshStates runs.
     */
    public void reload(SparseArray<Item> seats, Vector<Integer> roles) {
        ids = roles;
        items.clear();
        for (int i = 0; i < seats.size(); i++) {
            Item item = seats.valueAt(i);
            if (i < roles.size()) {
                item.setRole(roles.get(i));
            } else {
                item.setRole(0);
            }
            item.setSeat(i);
            items.add(item);
        }
        if (roles.size() > seats.size()) {
            for (int i = seats.size(); i < roles.size(); i++) {
                Item item = new Item();
                item.setName("A.I");
                item.setColor(Color.argb(255, 0, 0, 0));
                item.setType(3);
                item.setRole(roles.get(i));
                item.setSeat(i);
                items.add(item);
            }
        }
    }

    public int count() {
        return items.size();
    }

    /**
     * Removes only the first item with that id and does nothing when none matches.
     */
    public void removeById(int playerId) {
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            if (item.getId() == playerId) {
                items.remove(i);
                break;
            }
        }
    }

    public int indexOf(int playerId) {
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            if (item.getId() == playerId) {
                return i;
            }
        }
        return -1;
    }

    public Item getItem(int index) {
        return items.get(index);
    }

    public void resetMarks() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setMark(0);
        }
    }

    public void resetVotes() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setVote(0);
        }
    }

    public boolean isAssassinTarget(int index) {
        return items.get(index).getMark() == 2;
    }

    public int getVoteAt(int index) {
        return items.get(index).getVote();
    }

    /**
     * A vote of 0 means not yet voted; an empty list counts as all voted.
     */
    public boolean allVoted() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getVote() == 0) {
                return false;
            }
        }
        return true;
    }

    public void resetQuestCards() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setQuestCard(0);
        }
    }

    public boolean hasQuestCardAt(int index) {
        return items.get(index).getQuestCard() != 0;
    }

    public int getQuestCardAt(int index) {
        return items.get(index).getQuestCard();
    }

    public Vector<Integer> getIds() {
        return ids;
    }

    public boolean hasAssassin() {
        boolean contains = false;
        for (int i = 0; i < ids.size(); i++) {
            // Role id 13 is the one this check looks for; the scan stops at the first match.
            if (ids.get(i) == 13) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    public void setDefaultCard(int index) {
        // Side 1 gets quest card 1, every other side gets card 2.
        int typeId = LayoutConfig.roleGroups[ids.get(index)];
        if (typeId == 1) {
            items.get(index).setQuestCard(1);
        } else {
            items.get(index).setQuestCard(2);
        }
    }

    public int getSide(int index) {
        // -1 stands for no seat and returns -1; any other index reads ids, and groups other than 1
        // report side 2.
        if (index != -1) {
            int typeId = LayoutConfig.roleGroups[ids.get(index)];
            if (typeId == 1) {
                return 1;
            } else {
                return 2;
            }
        }
        return -1;
    }
}
