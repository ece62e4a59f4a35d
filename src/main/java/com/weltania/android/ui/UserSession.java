package com.weltania.android.ui;

import android.support.annotation.Keep;

import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.core.CoreManager;

/**
 * 登录用户: holds the channel's openid and reports the login to the game.
 */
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
