package com.game.net;

import com.game.core.PacketBuffer;
import com.game.wifiavalon.RoundState;

import android.util.SparseArray;

import java.util.Vector;

public class Message2 {

    private int id;

    private int sender;

    private int target;

    //selects which fields follow in the payload
    private int kind;

    private int code;

    private String text;
    private int flagA;
    private int flagB;

    private SparseArray<Item> items;
    private int slot;
    private int mode;
    private Vector<Item> itemList;

    private RoundState round;


    private void writeRound(PacketBuffer out) {
        out.writeInt(round.getTeamSize());
        out.writeInt(round.getFailCount());
        out.writeInt(round.getQuestIndex());
        out.writeInt(round.getSuccessCount());
        out.writeInt(round.getVoteCount());
        out.writeInt(round.getMissionResult());
        out.writeInt(round.getPlayerCount());
        out.writeInt(round.getRoundIndex());
        out.writeInt(round.getLeaderIndex());
        out.writeInt(round.getPhase());
        writeIntVector(out, round.getVotes());
        writeItemVector(out, round.getPlayers());
    }

    private void writeIntVector(PacketBuffer out, Vector<Integer> votes) {
        int size = votes.size();
        out.writeInt(size);
        for (int i = 0; i < size; i++) {
            Integer i2 = votes.get(i);
            out.writeInt(i2);
        }
    }

    private void writeItemMap(PacketBuffer out) {
        int size = items.size();
        out.writeInt(size);
        for (int i = 0; i < size; i++) {
            Item item = items.valueAt(i);
            int id = item.getId();
            int value = item.getValue();
            String name = item.getName();
            String description = item.getDescription();
            out.writeInt(id);
            out.writeInt(value);
            out.writeString(name);
            out.writeString(description);
        }
    }

    private void writeItemVector(PacketBuffer out, Vector<Item> votes) {
        int size = votes.size();
        out.writeInt(size);
        for (int i = 0; i < size; i++) {
            Item item = votes.get(i);

            int id = item.getId();
            int cost = item.getCost();
            int tier = item.getTier();
            int value = item.getValue();
            int count = item.getCount();
            int posX = item.getPosX();
            int posY = item.getPosY();
            int posZ = item.getPosZ();
            String description = item.getDescription();

            out.writeInt(id);
            out.writeInt(cost);
            out.writeInt(tier);
            out.writeInt(value);
            out.writeInt(count);
            out.writeInt(posX);
            out.writeInt(posY);
            out.writeInt(posZ);
            out.writeString(description);
        }
    }

    private void writeItemList(PacketBuffer out) {
        int size = itemList.size();
        out.writeInt(size);
        for (int i = 0; i < size; i++) {
            Item item = itemList.get(i);
            int id = item.getId();
            int cost = item.getCost();
            int tier = item.getTier();
            int value = item.getValue();
            String description = item.getDescription();
            out.writeInt(id);
            out.writeInt(cost);
            out.writeInt(tier);
            out.writeInt(value);
            out.writeString(description);
        }
    }

    private void parse(byte[] data) {
        PacketBuffer in = new PacketBuffer(data);
        id = in.readInt();
        sender = in.readInt();
        target = in.readInt();

        kind = in.readInt();

        if (kind == 1) {
            code = in.readInt();
            text = in.readString();
        } else if (kind == 2) {
            slot = in.readInt();
            mode = in.readInt();
            readItemMap(in);
            readItemList(in);

        } else if (kind == 3) {
            readItemMap(in);
            readRound(in);
        } else if (kind == 4) {
            code = in.readInt();
            text = in.readString();
            flagA = in.readInt();
        } else if (kind == 5) {
            code = in.readInt();
            text = in.readString();
            flagB = in.readInt();
        }
    }

    private void readRound(PacketBuffer in) {
        round = new RoundState();
        round.setTeamSize(in.readInt());
        round.setFailCount(in.readInt());
        round.setQuestIndex(in.readInt());
        round.setSuccessCount(in.readInt());
        round.setVoteCount(in.readInt());
        round.setMissionResult(in.readInt());
        round.setPlayerCount(in.readInt());
        round.setRoundIndex(in.readInt());
        round.setLeaderIndex(in.readInt());
        round.setPhase(in.readInt());
        round.setVotes(readIntVector(in));
        round.setPlayers(readItemVector(in));
    }

    private Vector<Integer> readIntVector(PacketBuffer in) {
        Vector<Integer> v = new Vector<>();
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            int e = in.readInt();
            v.add(e);
        }
        return v;
    }

    private Vector<Item> readItemVector(PacketBuffer in) {
        Vector<Item> v = new Vector<>();
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            Item e = new Item();
            e.setId(in.readInt());
            e.setCost(in.readInt());
            e.setTier(in.readInt());
            e.setValue(in.readInt());
            e.setCount(in.readInt());
            e.setPosX(in.readInt());
            e.setPosY(in.readInt());
            e.setPosZ(in.readInt());
            e.setDescription(in.readString());
            v.add(e);
        }
        return v;
    }

    private void readItemMap(PacketBuffer in) {
        items = new SparseArray<>();
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            int id = in.readInt();
            int value = in.readInt();
            String name = in.readString();
            String description = in.readString();

            Item item = new Item();
            item.setId(id);
            item.setValue(value);
            item.setName(name);
            item.setDescription(description);
            items.put(id, item);

        }
    }

    private void readItemList(PacketBuffer in) {
        itemList = new Vector<>();
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            int id = in.readInt();
            int cost = in.readInt();
            int tier = in.readInt();
            int value = in.readInt();
            String description = in.readString();
            Item item = new Item();
            item.setId(id);
            item.setCost(cost);
            item.setTier(tier);
            item.setValue(value);
            item.setDescription(description);
            itemList.add(item);
        }
    }

    public Message2() {
    }

    public Message2(int sender, int id, int kind) {
        this.id = id;
        this.sender = sender;
        this.kind = kind;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setItemMap(SparseArray<Item> items) {
        this.items = items;
    }

    public void setRound(RoundState round) {
        this.round = round;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setItemList(Vector<Item> itemList) {
        this.itemList = itemList;
    }

    public void decode(byte[] data) {
        //an empty payload marks the message with id 1
        if (data.length <= 0) {
            id = 1;
            return;
        }
        parse(data);
    }

    public String getText() {
        return text;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public int getTarget() {
        return target;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getSender() {
        return sender;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public byte[] toBytes() {
        PacketBuffer out = new PacketBuffer();
        out.writeInt(id);
        out.writeInt(sender);
        out.writeInt(target);
        out.writeInt(kind);
        if (kind == 1) {
            out.writeInt(code);
            out.writeString(text);
        } else if (kind == 2) {
            out.writeInt(slot);
            out.writeInt(mode);
            writeItemMap(out);
            writeItemList(out);
        } else if (kind == 3) {
            writeItemMap(out);
            writeRound(out);
        } else if (kind == 4) {
            out.writeInt(code);
            out.writeString(text);
            out.writeInt(flagA);
        } else if (kind == 5) {
            out.writeInt(code);
            out.writeString(text);
            out.writeInt(flagB);
        }
        return out.toBytes();
    }

    public SparseArray<Item> getItemMap() {
        return items;
    }

    public void setFlagA(int flagA) {
        this.flagA = flagA;
    }

    public int getCode() {
        return code;
    }

    public void setFlagB(int flagB) {
        this.flagB = flagB;
    }

    public Vector<Item> getItemList() {
        return itemList;
    }

    public int getSlot() {
        return slot;
    }

    public int getMode() {
        return mode;
    }

    public RoundState getRound() {
        return round;
    }

    public int getFlagA() {
        return flagA;
    }

    public int getFlagB() {
        return flagB;
    }
}
