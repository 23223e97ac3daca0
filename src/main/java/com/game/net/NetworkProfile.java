package com.game.net;

public class NetworkProfile {
    private String ssid;
    private boolean hidden;
    private String password;
    private boolean secured;
    private String keyManagement;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSecured(boolean secured) {
        this.secured = secured;
    }

    public void setKeyManagement(String keyManagement) {
        this.keyManagement = keyManagement;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isSecured() {
        return secured;
    }

    public String getKeyManagement() {
        return keyManagement;
    }
}
