/*
 * Asks for runtime permissions through a BRUIPermission Fragment on CoreManager's current
 * activity. The private "weltania_permission" preferences record that an ask happened, and the
 * onlyFirstRun check reads that record. getContext is the stored Application, so it is null until
 * CoreManager.init has run.
 */
package com.weltania.android.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Keep;

import com.weltania.android.event.BRValueListener;
import com.weltania.android.ui.BRUIPermission;

@Keep
public final class PermissionManager {
    private static final PermissionManager INSTANCE = new PermissionManager();

    @Keep
    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    @Keep
    public static Context getContext() {
        return CoreManager.getInstance().getApplication();
    }

    // onlyFirstRun: later calls get what is granted, unasked
    @Keep
    public void requestPermissions(BRUIPermission.Permission[] permissions, BRValueListener<BRUIPermission.Permission[]> listener, boolean onlyFirstRun) {
        SharedPreferences prefs = getContext().getSharedPreferences("weltania_permission", Context.MODE_PRIVATE);
        if (onlyFirstRun && prefs.getBoolean("asked", false)) {
            listener.onValue(BRUIPermission.granted(getContext(), permissions));
            return;
        }
        // Written before the dialog opens, so the ask counts even if the user never answers.
        prefs.edit().putBoolean("asked", true).apply();
        BRUIPermission.request(CoreManager.currentActivity(), permissions, listener);
    }
}
