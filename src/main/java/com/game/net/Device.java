/*
 * Record of one peer as WifiHelper tracks it: a numeric id, an address string and an int state
 * that WifiHelper sets to 1 on creation or lookup.
 */
package com.game.net;

public class Device {
    private int id;
    private String address;
    private int state;

    public void setId(int id) {
        this.id = id;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
