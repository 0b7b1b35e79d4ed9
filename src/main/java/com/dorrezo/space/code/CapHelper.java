/*
 * Tracks show caps per placement in shared preferences, stored as a JSON record under the
 * placement id plus "CAP". The record holds two counts: one for a rolling window of
 * capWindowHours, and one for the current day. getCapInfo reads the record, and isCapped compares
 * the window count with maxCount. recordShow moves both counts forward and writes them back
 * through saveCapInfo. PlacementLauncher calls isCapped and only then, if the placement is not
 * capped, calls recordShow.
 */
package com.dorrezo.space.code;

import android.text.TextUtils;

import com.dorrezo.space.common.util.ContextUtils;
import com.dorrezo.space.common.util.SPUtil;

import java.util.TimeZone;

import org.json.JSONObject;

public class CapHelper {

    // Days since the epoch, shifted by the default time zone's raw offset
    public static long currentDay() {
        long seconds = (System.currentTimeMillis() + TimeZone.getDefault().getRawOffset()) / 1000L;
        // Taking away the remainder before dividing gives the same floor as plain division for
        // non-negative values; for example, 90000 seconds gives day 1.
        return (seconds - seconds % 86400L) / 86400L;
    }

    public static CapState getCapInfo(String placementId) {
        String string = SPUtil.getPreferences(ContextUtils.getApplication()).getString(placementId + "CAP", null);
        CapState capState = new CapState();
        // With no stored record, the newly built CapState is returned untouched, and any key
        // missing from the JSON reads as 0.
        if (!TextUtils.isEmpty(string)) {
            try {
                JSONObject jSONObject = new JSONObject(string);
                capState.nowDay = jSONObject.optLong("NowDay", 0);
                capState.nowDayShowNumber = jSONObject.optLong("NowDayShowNumber", 0);
                capState.unitFirstShowTime = jSONObject.optLong("UnitFirstShowTime", 0);
                capState.unitTimeShowNumber = jSONObject.optLong("UnitTimeShowNumber", 0);
                capState.lastLoadTime = jSONObject.optLong("LastLoadTime", 0);
            } catch (Exception e) {
                // A parse failure is only logged, and the CapState is still returned.
                ErrorLogger.logError(e, StringBuilders.concat("\u02bb\u02bd", " getCAPInfo error: "));
            }
        }
        return capState;
    }

    /**
     * capWindowHours is the window length in hours and maxCount the shows allowed per window;
     * either at 0 disables the cap. An expired window is reset and saved here.
     */
    public static boolean isCapped(PlacementConfig config) {
        CapState cap = getCapInfo(config.placementId);
        if (config.maxCount != 0 && config.capWindowHours != 0) {
            // Example: capWindowHours 24, first show 25 hours ago gives 25 >= 24, so the window
            // resets.
            if ((System.currentTimeMillis() - cap.unitFirstShowTime) / 3600000L >= config.capWindowHours) {
                // A start time of 0 also makes the next recordShow see an expired window, so that
                // show opens a fresh window.
                cap.unitFirstShowTime = 0;
                cap.unitTimeShowNumber = 0;
                saveCapInfo(config.placementId, cap);
            } else if (cap.unitTimeShowNumber >= config.maxCount) {
                // The cap applies only inside an unexpired window; for example, with maxCount 3
                // and 3 recorded shows this returns true.
                return true;
            }
        }

        return false;
    }

    public static void recordShow(PlacementConfig config) {
        CapState capInfo = getCapInfo(config.placementId);
        // A new window starts only when the cap is enabled and the window has expired, which
        // includes the first show ever, when the start time is 0. With the cap disabled, the start
        // time is never set and the count just keeps growing.
        if (!(config.maxCount == 0 || config.capWindowHours == 0 || ((System.currentTimeMillis() - capInfo.unitFirstShowTime) / 3600000L) < config.capWindowHours)) {
            capInfo.unitFirstShowTime = System.currentTimeMillis();
            capInfo.unitTimeShowNumber = 0;
        }
        // The count goes up after any reset, so a fresh window starts at 1.
        capInfo.unitTimeShowNumber++;
        // A missing stored day or a change of day resets the daily count.
        if (capInfo.nowDay == 0 || capInfo.nowDay != currentDay()) {
            capInfo.nowDay = currentDay();
            capInfo.nowDayShowNumber = 0;
        } else {
            capInfo.nowDayShowNumber += 1;
        }
        saveCapInfo(config.placementId, capInfo);
    }

    public static void saveCapInfo(String placementId, CapState capState) {
        // getCapInfo reads this string back as JSON with the keys NowDay, NowDayShowNumber,
        // UnitFirstShowTime, UnitTimeShowNumber and LastLoadTime. apply() writes to disk in the
        // background.
        SPUtil.getPreferences(ContextUtils.getApplication()).edit().putString(placementId + "CAP", capState.toString()).apply();
    }
}
