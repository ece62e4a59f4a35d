/*
 * The game's side of the SDK: one report per step, each with a WeltaNiaState and, where the step
 * has one, its result object. SdkChannelBase forwards its on* reports here, and UserSession.start
 * calls onLogin directly.
 */
package com.weltania.android.event;

import android.support.annotation.Keep;

import com.weltania.android.bean.LdVip;
import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.ui.UserSession;

@Keep
public interface BRSdkListener {
    void onInit(WeltaNiaState state);

    // user is null on failure
    void onLogin(WeltaNiaState state, UserSession user);

    void onLogout(WeltaNiaState state);

    void onUpRole(WeltaNiaState state, WeltaNiaRole role);

    void onPayment(WeltaNiaState state, WeltaNiaPay pay);

    void onLdvip(WeltaNiaState state, LdVip vip);

    void onExit(WeltaNiaState state);
}
