/*
 * Carries one player's data between the game and the network layer, and which fields are filled
 * depends on the path. Player maps sent over the network carry id, type, address and name. Seat
 * lists add color and role. Round player lists carry every int except seat, plus the name. The
 * only logic is getPaint, which derives a paint from color.
 */
package com.game.net;

import com.game.core.StylePaint;
import com.game.resource.PaintFactory;

public class Item {
    private int id;
    private int role;
    private int type;
    private int color;
    private int mark;
    private int seat;
    private int vote, questCard, knownRole;
    private String name;
    private String address;

    private StylePaint paint;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getName() {
        return name;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getRole() {
        return role;
    }

    public void setSeat(int seat) {
        this.seat = seat;
    }

    public int getColor() {
        return color;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    /**
     * Built on the first call from the color at that moment and cached in paint; a later setColor
     * leaves the cached paint unchanged.
     */
    public StylePaint getPaint() {
        if(paint==null){
            paint = PaintFactory.createPaint(color);
        }
        return paint;
    }

    public void setVote(int vote) {
        this.vote = vote;
    }

    public int getSeat() {
        return seat;
    }

    public void setQuestCard(int questCard) {
        this.questCard = questCard;
    }

    public int getMark() {
        return mark;
    }

    public void setKnownRole(int knownRole) {
        this.knownRole = knownRole;
    }

    public int getVote() {
        return vote;
    }

    public int getQuestCard() {
        return questCard;
    }

    public int getKnownRole() {
        return knownRole;
    }
}
