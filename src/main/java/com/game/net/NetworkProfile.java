/*
 * Plain record of one Wi-Fi network configuration: SSID, password, key-management string, and
 * connected and saved flags, each set and read through accessors with no checks or derived values.
 */
package com.game.net;

public class NetworkProfile {
    private String ssid;
    private boolean connected;
    /**
     * Stored as given and returned unchanged by getPassword.
     */
    private String password;
    private boolean saved;
    private String keyManagement;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public void setKeyManagement(String keyManagement) {
        this.keyManagement = keyManagement;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isSaved() {
        return saved;
    }

    public String getKeyManagement() {
        return keyManagement;
    }
}
