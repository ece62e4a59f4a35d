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
 * The library caller's part in the tests: a channel whose hooks record that they ran.
 */
public class TestChannel extends WeltaNiaChannel {
    final List<String> hooks = new ArrayList<>();

    @Override
    protected void onInit(WeltaNiaState state) {
        hooks.add("init");
    }

    @Override
    protected void onLogin(boolean autoLogin) {
        hooks.add("login " + autoLogin);
    }

    @Override
    protected void onPay(WeltaNiaState state, WeltaNiaPay pay) {
        hooks.add("pay " + pay.orderId);
    }

    @Override
    protected void onLogout(WeltaNiaState state) {
        hooks.add("logout");
    }

    @Override
    protected void onUpRole(WeltaNiaState state, WeltaNiaRole role) {
        hooks.add("role " + role.roleId);
    }

    @Override
    protected void onFloating(boolean show) {
        hooks.add("floating " + show);
    }

    /**
     * The game's listener: each report becomes one line.
     */
    static class Game implements BRSdkListener {
        final List<String> reports = new ArrayList<>();

        @Override
        public void onInit(WeltaNiaState state) {
            reports.add("init " + state);
        }

        @Override
        public void onLogin(WeltaNiaState state, UserSession user) {
            reports.add("login " + state + " " + (user == null ? null : user.openid));
        }

        @Override
        public void onLogout(WeltaNiaState state) {
            reports.add("logout " + state);
        }

        @Override
        public void onUpRole(WeltaNiaState state, WeltaNiaRole role) {
            reports.add("role " + state + " " + role.roleId);
        }

        @Override
        public void onPayment(WeltaNiaState state, WeltaNiaPay pay) {
            reports.add("pay " + state + " " + pay.orderId);
        }

        @Override
        public void onLdvip(WeltaNiaState state, LdVip vip) {
            reports.add("vip " + state + " " + vip.openId);
        }

        @Override
        public void onExit(WeltaNiaState state) {
            reports.add("exit " + state);
        }
    }
}
