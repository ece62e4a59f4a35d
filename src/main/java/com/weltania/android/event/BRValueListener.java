/*
 * One-method callback that hands back a single result, such as the granted permissions.
 */
package com.weltania.android.event;

import android.support.annotation.Keep;

@Keep
public interface BRValueListener<T> {
    void onValue(T value);
}
