/*
 * Process-wide singleton that ties the game to one channel. init stores the game's listener and
 * activity, hooks this object into the Application's activity lifecycle, then starts the channel.
 * After that, the resume and destroy callbacks keep track of the activity in front, which
 * currentActivity hands out. getSdkListener is where channel reports find the game.
 */
package com.weltania.android.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.Keep;

import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.event.BRLifecycleListener;
import com.weltania.android.event.BRSdkListener;
import com.weltania.android.platform.SdkChannelBase;

@Keep
public final class CoreManager implements BRLifecycleListener {
    private static final CoreManager INSTANCE = new CoreManager();

    private Application application;
    private Activity current;
    private BRSdkListener sdkListener;

    @Keep
    public static CoreManager getInstance() {
        return INSTANCE;
    }

    @Keep
    public void init(Activity activity, SdkChannelBase channel, BRSdkListener listener) {
        sdkListener = listener;
        current = activity;
        // Comparing Applications keeps a repeated init in the same app, such as each test's setUp,
        // from registering this object again.
        if (application != activity.getApplication()) {
            application = activity.getApplication();
            application.registerActivityLifecycleCallbacks(this);
        }
        // The channel starts last, so its onInit report already finds the listener set above.
        channel.initialize(WeltaNiaState.success("success"));
    }

    @Keep
    public static Activity currentActivity() {
        return INSTANCE.current;
    }

    @Keep
    public BRSdkListener getSdkListener() {
        return sdkListener;
    }

    @Keep
    public Application getApplication() {
        return application;
    }

    @Keep
    public void addLifecycleListener(BRLifecycleListener listener) {
        // Requires init first; before it the application field is null.
        application.registerActivityLifecycleCallbacks(listener);
    }

    @Keep
    public void removeLifecycleListener(BRLifecycleListener listener) {
        application.unregisterActivityLifecycleCallbacks(listener);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = activity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (current == activity) {
            current = null;
        }
    }
}
