/*
 * Immutable outcome of one SDK step: one of three statuses plus a message, built only through the
 * success, failure and cancel factories because the constructor is private. toString joins both
 * with a space, so success("level 10") prints "SUCCESS level 10" and a null msg prints "null".
 */
package com.weltania.android.bean;

import android.support.annotation.Keep;

@Keep
public final class WeltaNiaState {
    @Keep
    public enum Status {SUCCESS, FAILURE, CANCEL}

    @Keep
    public final Status status;
    @Keep
    public final String msg;

    private WeltaNiaState(Status status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    @Keep
    public static WeltaNiaState success(String msg) {
        return new WeltaNiaState(Status.SUCCESS, msg);
    }

    @Keep
    public static WeltaNiaState failure(String msg) {
        return new WeltaNiaState(Status.FAILURE, msg);
    }

    @Keep
    public static WeltaNiaState cancel(String msg) {
        return new WeltaNiaState(Status.CANCEL, msg);
    }

    @Override
    public String toString() {
        return status + " " + msg;
    }
}
