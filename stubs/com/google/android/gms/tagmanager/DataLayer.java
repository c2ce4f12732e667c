/*
 * Stand-in for Tag Manager's DataLayer (an analytics service, not served here): it logs the events
 * pushed to it.
 */
package com.google.android.gms.tagmanager;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class DataLayer {
    private static final String TAG = "DataLayer";

    /** Pairs its arguments as key, value, key, value... */
    public static Map<String, Object> mapOf(Object... objects) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i + 1 < objects.length; i += 2) {
            map.put(String.valueOf(objects[i]), objects[i + 1]);
        }
        return map;
    }

    public void pushEvent(String eventName, Map<String, Object> update) {
        Log.i(TAG, eventName + " " + update);
    }
}
