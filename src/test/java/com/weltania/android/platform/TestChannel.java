package com.weltania.android.platform;

import com.weltania.android.bean.LdVip;
import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.event.BRSdkListener;
import com.weltania.android.ui.UserSession;

import java.util.ArrayList;
import java.util.List;

/**
 * The library caller's part in the tests: a channel whose hooks log that they ran.
 */
public class TestChannel extends WeltaNiaChannel {
    // the hooks that ran and the reports that the game got, in order
    static final List<String> log = new ArrayList<>();

    @Override
    protected void onInit(WeltaNiaState state) {
        log.add("onInit");
    }

    @Override
    protected void onLogin(boolean autoLogin) {
        log.add("onLogin " + autoLogin);
    }

    @Override
    protected void onPay(WeltaNiaState state, WeltaNiaPay pay) {
        log.add("onPay " + pay.orderId);
    }

    @Override
    protected void onLogout(WeltaNiaState state) {
        log.add("onLogout");
    }

    @Override
    protected void onUpRole(WeltaNiaState state, WeltaNiaRole role) {
        log.add("onUpRole " + role.roleId);
    }

    @Override
    protected void onFloating(boolean show) {
        log.add("onFloating " + show);
    }

    /**
     * The game's listener: each report becomes one line.
     */
    static class Game implements BRSdkListener {
        @Override
        public void onInit(WeltaNiaState state) {
            log.add("init " + state);
        }

        @Override
        public void onLogin(WeltaNiaState state, UserSession user) {
            log.add("login " + state + " " + (user == null ? null : user.openid));
        }

        @Override
        public void onLogout(WeltaNiaState state) {
            log.add("logout " + state);
        }

        @Override
        public void onUpRole(WeltaNiaState state, WeltaNiaRole role) {
            log.add("role " + state + " " + role.roleId);
        }

        @Override
        public void onPayment(WeltaNiaState state, WeltaNiaPay pay) {
            log.add("pay " + state + " " + pay.orderId);
        }

        @Override
        public void onLdvip(WeltaNiaState state, LdVip vip) {
            log.add("vip " + state + " " + vip.openId);
        }

        @Override
        public void onExit(WeltaNiaState state) {
            log.add("exit " + state);
        }
    }
}
