/*
 * String-keyed HashMap whose put returns the map itself, so parameters chain as new BRHashMap("a",
 * 1).put("b", 2) for httpGet and httpPost.
 */
package com.weltania.android.utils;

import android.support.annotation.Keep;

import java.util.HashMap;

@Keep
public class BRHashMap extends HashMap<String, Object> {
    @Keep
    public BRHashMap(String key, Object value) {
        super.put(key, value);
    }

    @Override
    public BRHashMap put(String key, Object value) {
        super.put(key, value);
        return this;
    }
}
