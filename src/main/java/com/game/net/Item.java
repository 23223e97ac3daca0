package com.game.net;

import com.game.core.StylePaint;
import com.game.resource.PaintFactory;

public class Item {
    private int id;
    private int tier;
    private int value;
    private int cost;
    private int count;
    private int rarity;
    private int posX, posY, posZ;
    private String description;
    private String name;

    private StylePaint paint;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setTier(int tier) {
        this.tier = tier;
    }

    public String getDescription() {
        return description;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public int getTier() {
        return tier;
    }

    public void setRarity(int rarity) {
        this.rarity = rarity;
    }

    public int getCost() {
        return cost;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public StylePaint getPaint() {
        if(paint==null){
            paint = PaintFactory.createPaint(cost);
        }
        return paint;
    }

    public void setPosX(int posX) {
        this.posX = posX;
    }

    public int getRarity() {
        return rarity;
    }

    public void setPosY(int posY) {
        this.posY = posY;
    }

    public int getCount() {
        return count;
    }

    public void setPosZ(int posZ) {
        this.posZ = posZ;
    }

    public int getPosX() {
        return posX;
    }

    public int getPosY() {
        return posY;
    }

    public int getPosZ() {
        return posZ;
    }
}
