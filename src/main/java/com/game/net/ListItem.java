package com.game.net;

import android.net.wifi.SupplicantState;

public class ListItem {
    private String ssid;
    private String bssid;
    private int level;
    private SupplicantState state;

    public String getSsid() {
        return ssid;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setState(SupplicantState state) {
        this.state = state;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public int getLevel() {
        return level;
    }

    public SupplicantState getState() {
        return state;
    }
}
