/*
 * Serializes one game message to bytes and back through PacketBuffer. Every message starts with
 * four ints, id, type, target and kind, and kind then picks the body: 1 is color and name; 2 is
 * good and evil counts, the player map and the seat list; 3 is the player map and a RoundState; 4
 * is color, name and vote; 5 is color, name and quest card; any other kind has no body. toBytes
 * and parse mirror each other field for field, so a change to one side's order must be made on the
 * other. Each list is sent as an int count followed by its entries.
 */
package com.game.net;

import com.game.core.PacketBuffer;
import com.game.wifiavalon.RoundState;

import android.util.SparseArray;

import java.util.Vector;

public class Message2 {

    /**
     * Doubles as a status: decode sets 1 for an empty payload, WifiHelper.sendMessage sets 1 on a
     * failed exchange, and WifiHelper's server loop sends the listener's message only when its id
     * is 0.
     */
    private int id;

    private int type;

    /**
     * Id of the receiving device; PendingRequest fills it from the device, and the server loop
     * copies it from each request into its reply.
     */
    private int target;

    //selects which fields follow in the payload
    private int kind;

    private int color;

    private String name;
    private int vote;
    private int questCard;

    /**
     * Keyed by player id; only id, type, address and name travel over the wire.
     */
    private SparseArray<Item> players;
    private int goodCount;
    private int evilCount;
    /**
     * Kept as a list, so seats arrive in the order they were written.
     */
    private Vector<Item> seats;

    private RoundState round;


    /**
     * Ten ints in a fixed order, then the roles list and the round's player list; readRound reads
     * them in exactly this order.
     */
    private void writeRound(PacketBuffer out) {
        out.writeInt(round.getScreenState());
        out.writeInt(round.getRejectedTeams());
        out.writeInt(round.getQuestNumber());
        out.writeInt(round.getEvilWins());
        out.writeInt(round.getGoodWins());
        out.writeInt(round.getApproves());
        out.writeInt(round.getRejects());
        out.writeInt(round.getSide());
        out.writeInt(round.getSuccesses());
        out.writeInt(round.getFails());
        writeIntVector(out, round.getRoles());
        writeItemVector(out, round.getPlayers());
    }

    private void writeIntVector(PacketBuffer out, Vector<Integer> values) {
        int size = values.size();
        out.writeInt(size);
        for (int i = 0; i < size; i++) {
            out.writeInt(values.get(i));
        }
    }

    /**
     * Sends only id, type, address and name, so on the receiving side every other field of a
     * player stays at the Item default of 0 or null.
     */
    private void writePlayers(PacketBuffer out) {
        int size = players.size();
        out.writeInt(size);
        for (int i = 0; i < size; i++) {
            Item item = players.valueAt(i);
            out.writeInt(item.getId());
            out.writeInt(item.getType());
            out.writeString(item.getAddress());
            out.writeString(item.getName());
        }
    }

    /**
     * Writes every Item int except seat, then the name; address is not sent.
     */
    private void writeItemVector(PacketBuffer out, Vector<Item> list) {
        int size = list.size();
        out.writeInt(size);
        for (int i = 0; i < size; i++) {
            Item item = list.get(i);

            out.writeInt(item.getId());
            out.writeInt(item.getColor());
            out.writeInt(item.getRole());
            out.writeInt(item.getType());
            out.writeInt(item.getMark());
            out.writeInt(item.getVote());
            out.writeInt(item.getQuestCard());
            out.writeInt(item.getKnownRole());
            out.writeString(item.getName());
        }
    }

    /**
     * Writes id, color, role and type, then the name; readSeats mirrors this order.
     */
    private void writeSeats(PacketBuffer out) {
        int size = seats.size();
        out.writeInt(size);
        for (int i = 0; i < size; i++) {
            Item item = seats.get(i);
            out.writeInt(item.getId());
            out.writeInt(item.getColor());
            out.writeInt(item.getRole());
            out.writeInt(item.getType());
            out.writeString(item.getName());
        }
    }

    /**
     * Reads the same header and body layout that toBytes writes; for a kind outside 1 to 5 it
     * stops after the header and leaves the body fields as they were.
     */
    private void parse(byte[] data) {
        PacketBuffer in = new PacketBuffer(data);
        id = in.readInt();
        type = in.readInt();
        target = in.readInt();

        kind = in.readInt();

        // Kinds 1, 4 and 5 share a color-then-name prefix, so their first two body fields line up.
        if (kind == 1) {
            color = in.readInt();
            name = in.readString();
        } else if (kind == 2) {
            goodCount = in.readInt();
            evilCount = in.readInt();
            readPlayers(in);
            readSeats(in);

        } else if (kind == 3) {
            readPlayers(in);
            readRound(in);
        } else if (kind == 4) {
            color = in.readInt();
            name = in.readString();
            vote = in.readInt();
        } else if (kind == 5) {
            color = in.readInt();
            name = in.readString();
            questCard = in.readInt();
        }
    }

    /**
     * Replaces round with a fresh RoundState on each call rather than updating the old one.
     */
    private void readRound(PacketBuffer in) {
        round = new RoundState();
        round.setScreenState(in.readInt());
        round.setRejectedTeams(in.readInt());
        round.setQuestNumber(in.readInt());
        round.setEvilWins(in.readInt());
        round.setGoodWins(in.readInt());
        round.setApproves(in.readInt());
        round.setRejects(in.readInt());
        round.setSide(in.readInt());
        round.setSuccesses(in.readInt());
        round.setFails(in.readInt());
        round.setRoles(readIntVector(in));
        round.setPlayers(readItemVector(in));
    }

    private Vector<Integer> readIntVector(PacketBuffer in) {
        Vector<Integer> v = new Vector<>();
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            v.add(in.readInt());
        }
        return v;
    }

    private Vector<Item> readItemVector(PacketBuffer in) {
        Vector<Item> v = new Vector<>();
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            Item e = new Item();
            e.setId(in.readInt());
            e.setColor(in.readInt());
            e.setRole(in.readInt());
            e.setType(in.readInt());
            e.setMark(in.readInt());
            e.setVote(in.readInt());
            e.setQuestCard(in.readInt());
            e.setKnownRole(in.readInt());
            e.setName(in.readString());
            v.add(e);
        }
        return v;
    }

    /**
     * Builds a new map; an id that appears twice keeps only its later entry, so the map can end up
     * smaller than the count read.
     */
    private void readPlayers(PacketBuffer in) {
        players = new SparseArray<>();
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            Item item = new Item();
            item.setId(in.readInt());
            item.setType(in.readInt());
            item.setAddress(in.readString());
            item.setName(in.readString());
            players.put(item.getId(), item);

        }
    }

    private void readSeats(PacketBuffer in) {
        seats = new Vector<>();
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            Item item = new Item();
            item.setId(in.readInt());
            item.setColor(in.readInt());
            item.setRole(in.readInt());
            item.setType(in.readInt());
            item.setName(in.readString());
            seats.add(item);
        }
    }

    public Message2() {
    }

    /**
     * Arguments come in type, id, kind order, unlike the field order; target stays 0 until set.
     */
    public Message2(int type, int id, int kind) {
        this.id = id;
        this.type = type;
        this.kind = kind;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPlayers(SparseArray<Item> players) {
        this.players = players;
    }

    public void setRound(RoundState round) {
        this.round = round;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSeats(Vector<Item> seats) {
        this.seats = seats;
    }

    /**
     * Any non-empty array goes through parse, which expects the full header and body layout.
     */
    public void decode(byte[] data) {
        //an empty payload marks the message with id 1
        if (data.length <= 0) {
            id = 1;
            return;
        }
        parse(data);
    }

    public String getName() {
        return name;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public int getTarget() {
        return target;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getType() {
        return type;
    }

    public void setGoodCount(int goodCount) {
        this.goodCount = goodCount;
    }

    public void setEvilCount(int evilCount) {
        this.evilCount = evilCount;
    }

    /**
     * Kind 2 needs players and seats set, and kind 3 needs players and round set, since the write
     * helpers read their sizes directly.
     */
    public byte[] toBytes() {
        PacketBuffer out = new PacketBuffer();
        out.writeInt(id);
        out.writeInt(type);
        out.writeInt(target);
        out.writeInt(kind);
        if (kind == 1) {
            out.writeInt(color);
            out.writeString(name);
        } else if (kind == 2) {
            out.writeInt(goodCount);
            out.writeInt(evilCount);
            writePlayers(out);
            writeSeats(out);
        } else if (kind == 3) {
            writePlayers(out);
            writeRound(out);
        } else if (kind == 4) {
            out.writeInt(color);
            out.writeString(name);
            out.writeInt(vote);
        } else if (kind == 5) {
            out.writeInt(color);
            out.writeString(name);
            out.writeInt(questCard);
        }
        return out.toBytes();
    }

    public SparseArray<Item> getPlayers() {
        return players;
    }

    public void setVote(int vote) {
        this.vote = vote;
    }

    public int getColor() {
        return color;
    }

    public void setQuestCard(int questCard) {
        this.questCard = questCard;
    }

    public Vector<Item> getSeats() {
        return seats;
    }

    public int getGoodCount() {
        return goodCount;
    }

    public int getEvilCount() {
        return evilCount;
    }

    public RoundState getRound() {
        return round;
    }

    public int getVote() {
        return vote;
    }

    public int getQuestCard() {
        return questCard;
    }
}
