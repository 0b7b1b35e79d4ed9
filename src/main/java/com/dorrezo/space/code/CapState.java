package com.dorrezo.space.code;

import org.json.JSONObject;

public class CapState {
    public long nowDay;
    public long nowDayShowNumber;
    public long unitFirstShowTime;
    public long unitTimeShowNumber;
    public long lastLoadTime;

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            object.put("NowDay", this.nowDay);
            object.put("NowDayShowNumber", this.nowDayShowNumber);
            object.put("UnitFirstShowTime", this.unitFirstShowTime);
            object.put("UnitTimeShowNumber", this.unitTimeShowNumber);
            object.put("LastLoadTime", this.lastLoadTime);
        } catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder().append("CAP toString failed: "));
        }

        return object.toString();
    }
}
