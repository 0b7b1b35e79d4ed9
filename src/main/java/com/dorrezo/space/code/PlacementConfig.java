package com.dorrezo.space.code;

public class PlacementConfig {
    public String placementId;
    public int interval;
    public int maxCount;
    public int showCount;
    public int ecpmFloor;
    public String message;
    public boolean loaded;
    public String sdkName;
    public String title;
    public int weight;
    public int priority;

    public boolean enabled;
    public String extraInfo;

    public PlacementConfig() {
        this.loaded = false;
    }
}
