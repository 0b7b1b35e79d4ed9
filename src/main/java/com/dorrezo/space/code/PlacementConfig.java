/*
 * Data holder for one placement's settings; WebPageDelegate reads placementType and
 * showCloseButton from it, and the constructor only sets loaded to false.
 */
package com.dorrezo.space.code;

public class PlacementConfig {
    public String placementId;
    public int placementType;
    public int maxCount;
    public int capWindowHours;
    public int preload;
    public String altUrl;
    public boolean loaded;
    public String clickUrl;
    public String url;
    public int weight;
    public int pageType;

    public boolean showCloseButton;
    public String json;

    public PlacementConfig() {
        this.loaded = false;
    }
}
