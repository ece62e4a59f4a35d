/*
 * Prefixes a path with a base address read from the app's manifest meta-data. getParam returns the
 * meta-data value only if it has defVal's type, and otherwise returns defVal, so a missing or
 * non-string WELTANIA_SDK_URL makes sdkUrl("/x") give just "/x". defVal must not be null, since
 * its class decides the check.
 */
package com.weltania.android.core;

import android.os.Bundle;
import android.support.annotation.Keep;

import com.weltania.android.utils.BRUtils;

@Keep
public final class UrlBuilder {
    // meta-data names of the SDK and relay servers' base addresses
    public static final String SDK_URL = "WELTANIA_SDK_URL";
    public static final String SERVICE_URL = "WELTANIA_SERVICE_URL";

    @Keep
    public static String sdkUrl(String path) {
        return getParam(SDK_URL, "") + path;
    }

    @Keep
    public static String serviceUrl(String path) {
        return getParam(SERVICE_URL, "") + path;
    }

    @Keep
    @SuppressWarnings("unchecked")
    public static <T> T getParam(String name, T defVal) {
        Bundle meta = BRUtils.metaData(PermissionManager.getContext());
        Object value = meta == null ? null : meta.get(name);
        return defVal.getClass().isInstance(value) ? (T) value : defVal;
    }
}
