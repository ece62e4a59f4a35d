/*
 * The public methods are what the game calls. The protected abstract hooks are where a concrete
 * channel does the platform work. The protected on* methods pass outcomes to the listener given to
 * CoreManager.init, looking it up at each call, so reporting before init throws
 * NullPointerException.
 */
package com.weltania.android.platform;

import android.app.Activity;
import android.support.annotation.Keep;

import com.weltania.android.bean.LdVip;
import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.core.CoreManager;
import com.weltania.android.event.BRSdkListener;
import com.weltania.android.ui.UserSession;

// 渠道接口: the game's calls and its reports
@Keep
public abstract class SdkChannelBase {
    @Keep
    public abstract void initialize(WeltaNiaState state);

    @Keep
    public abstract void doLogin(boolean autoLogin);

    @Keep
    public abstract void doFloating(Activity activity, boolean showState);

    @Keep
    public abstract void logout(WeltaNiaState state);

    @Keep
    public void attachRole(WeltaNiaState state, WeltaNiaRole role) {
        // With no override, the role is reported with the state as given, which is how the game
        // sees "onUpRole SUCCESS level 10 role-1".
        onUpRole(state, role);
    }

    @Keep
    public void attachPay(WeltaNiaState state, WeltaNiaPay pay) {
        // Unlike attachRole, this goes through the abstract onPay hook, so the channel decides
        // when and how onPayment is reported.
        onPay(state, pay);
    }

    @Keep
    public void onProtocol() {
    }

    /**
     * The channel's login work; the onLogin(state, user) below is the report to the game, an
     * overload with other parameters.
     */
    @Keep
    protected abstract void onLogin(boolean autoLogin);

    @Keep
    protected abstract void onPay(WeltaNiaState state, WeltaNiaPay pay);

    private static BRSdkListener game() {
        return CoreManager.getInstance().getSdkListener();
    }

    @Keep
    protected void onInit(WeltaNiaState state) {
        game().onInit(state);
    }

    @Keep
    protected void onLogin(WeltaNiaState state, UserSession user) {
        game().onLogin(state, user);
    }

    @Keep
    protected void onLogout(WeltaNiaState state) {
        game().onLogout(state);
    }

    @Keep
    protected void onUpRole(WeltaNiaState state, WeltaNiaRole role) {
        game().onUpRole(state, role);
    }

    @Keep
    protected void onPayment(WeltaNiaState state, WeltaNiaPay pay) {
        game().onPayment(state, pay);
    }

    @Keep
    protected void onLdvip(WeltaNiaState state, LdVip vip) {
        game().onLdvip(state, vip);
    }

    @Keep
    protected void onExit(WeltaNiaState state) {
        game().onExit(state);
    }
}
