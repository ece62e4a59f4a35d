package com.weltania.android.utils;

import android.support.annotation.Keep;
import android.util.Log;

@Keep
public final class BRLogger {
    private static final String TAG = "WeltaNia";

    // formatted only with args, so a plain text may hold '%'
    @Keep
    public static void d(String fmt, Object... args) {
        Log.d(TAG, args.length == 0 ? String.valueOf(fmt) : String.format(fmt, args));
    }

    @Keep
    public static void w(Throwable throwable, String msg) {
        Log.w(TAG, msg, throwable);
    }
}
