/*
 * A logged-in user with the platform openid. start reports a successful login with this session
 * straight to the game's listener, so CoreManager.init must have run first.
 */
package com.weltania.android.ui;

import android.support.annotation.Keep;

import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.core.CoreManager;

@Keep
public final class UserSession {
    @Keep
    public final String openid;

    private UserSession(String openid) {
        this.openid = openid;
    }

    @Keep
    public static UserSession create(String openid) {
        return new UserSession(openid);
    }

    @Keep
    public void start() {
        CoreManager.getInstance().getSdkListener().onLogin(WeltaNiaState.success("success"), this);
    }
}
