/*
 * Makes each of Android's activity lifecycle callbacks a no-op default, so an implementer such as
 * CoreManager overrides only the events it needs. Listeners register through CoreManager's
 * addLifecycleListener and removeLifecycleListener.
 */
package com.weltania.android.event;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.Keep;

@Keep
public interface BRLifecycleListener extends Application.ActivityLifecycleCallbacks {
    default void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    default void onActivityStarted(Activity activity) {
    }

    default void onActivityResumed(Activity activity) {
    }

    default void onActivityPaused(Activity activity) {
    }

    default void onActivityStopped(Activity activity) {
    }

    default void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    default void onActivityDestroyed(Activity activity) {
    }
}
