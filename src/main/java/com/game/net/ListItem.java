/*
 * Plain record of one scanned Wi-Fi network: SSID, capabilities string, signal level and the
 * Android supplicant state, each read and written through accessors with no checks.
 */
package com.game.net;

import android.net.wifi.SupplicantState;

public class ListItem {
    private String ssid;
    private String capabilities;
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

    public String getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(String capabilities) {
        this.capabilities = capabilities;
    }

    public int getLevel() {
        return level;
    }

    public SupplicantState getState() {
        return state;
    }
}
