package com.weltania.android.utils;

import android.support.annotation.Keep;

import java.util.HashMap;

/**
 * Request parameters with a chaining put.
 */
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
