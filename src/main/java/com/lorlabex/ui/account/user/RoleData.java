/*
 * Plain holder for one game role's details, filled through setters; the two int flags are read
 * back as booleans.
 */
package com.lorlabex.ui.account.user;

public class RoleData {

    private String fpid;
    private String kingdom;
    private String playerName;
    private String playerIcon;
    private String cityLevel;
    private int isNow;
    private int isSelect;

    public void setFpid(String fpid) {
        this.fpid = fpid;
    }

    public void setKingdom(String kingdom) {
        this.kingdom = kingdom;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public void setPlayerIcon(String playerIcon) {
        this.playerIcon = playerIcon;
    }

    public void setCityLevel(String cityLevel) {
        this.cityLevel = cityLevel;
    }

    public void setIsNow(int isNow) {
        this.isNow = isNow;
    }

    public void setIsSelect(int isSelect) {
        this.isSelect = isSelect;
    }

    public String getFpid() {
        return fpid;
    }

    public String getKingdom() {
        return kingdom;
    }

    public String getPlayerName() {
        return playerName;
    }

    public String getPlayerIcon() {
        return playerIcon;
    }

    public String getCityLevel() {
        return cityLevel;
    }

    public boolean isNow() {
        // True only for exactly 1; 0, 2 or any other value reads as false.
        return isNow == 1;
    }

    public boolean IsSelect() {
        // Same rule as isNow: only 1 counts as selected.
        return isSelect == 1;
    }
}
