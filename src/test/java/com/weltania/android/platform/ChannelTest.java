package com.weltania.android.platform;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.SEND_SMS;
import static android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES;
import static android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.weltania.android.bean.LdVip;
import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.core.CoreManager;
import com.weltania.android.core.UrlBuilder;
import com.weltania.android.event.BRLifecycleListener;
import com.weltania.android.ui.BRUIPermission.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    private static final WeltaNiaState OK = WeltaNiaState.success("");
    private Activity activity;
    private TestChannel channel;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        channel = new TestChannel();
        TestChannel.log.clear();
        CoreManager.getInstance().init(activity, channel, new TestChannel.Game());
    }

    @Test
    public void initRunsOnInitOnceThenReportsSuccess() {
        channel.onInitFailure("no network");
        channel.onInitSuccess();
        channel.initialize(WeltaNiaState.success("again"));
        assertEquals(List.of("onInit", "init FAILURE no network", "init SUCCESS success", "init SUCCESS success"), TestChannel.log);
    }

    @Test
    public void loginBranchesOnTheOpenidAndThePendingLogin() {
        channel.doLogin(true);
        channel.doLogin(false);
        channel.onSetLogin(true);
        channel.doLogin(false);
        channel.doLogin(false);
        channel.showMessage("请登录", 1);
        channel.doLogin(true);
        channel.onLoginFailure("denied");
        channel.doLogin(true);
        channel.onLoginFailure(WeltaNiaState.cancel("back"));
        channel.onLoginSuccess("u1");
        channel.doLogin(false);
        channel.onSwitchSuccess("u2");
        ShadowLooper.idleMainLooper();
        channel.doLogin(true);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("onInit", "onLogin true", "logout SUCCESS success", "logout SUCCESS success", "onLogin false",
                "onLogin true", "login FAILURE denied null", "onLogin true", "login CANCEL back null", "logout SUCCESS success",
                "login SUCCESS success u1", "login SUCCESS success u1", "login SUCCESS success u2"), TestChannel.log);
    }

    @Test
    public void logoutRunsTheHookOnlyWhenLoggedIn() {
        channel.logout(OK);
        channel.doLogin(true);
        channel.logout(OK);
        channel.onLogoutFailure();
        channel.onLogoutSuccess();
        assertEquals(List.of("onInit", "logout SUCCESS success", "onLogin true", "onLogout", "logout FAILURE failure",
                "logout SUCCESS success"), TestChannel.log);
    }

    @Test
    public void roleAndPayReportTheAttachedOnes() {
        WeltaNiaRole role = new WeltaNiaRole();
        role.roleId = "r1";
        WeltaNiaPay pay = new WeltaNiaPay();
        pay.orderId = "o1";
        channel.attachRole(OK, role);
        channel.onUpRoleSuccess(new WeltaNiaRole());
        channel.onUpRoleFailure("full");
        channel.attachPay(OK, pay);
        channel.onPaymentSuccess();
        channel.onPaymentFailure(new WeltaNiaPay());
        assertEquals(List.of("onInit", "onUpRole r1", "role SUCCESS success r1", "role FAILURE full r1", "onPay o1",
                "pay SUCCESS success o1", "pay FAILURE  o1"), TestChannel.log);
    }

    @Test
    public void floatingFollowsTheInitActivityExitAndVipReport() {
        LdVip vip = new LdVip();
        vip.openId = "u1";
        channel.doFloating(null, true);
        channel.doFloating(activity, false);
        channel.doFloating(Robolectric.buildActivity(Activity.class).get(), true);
        channel.onProtocol();
        channel.onLdvipSuccess(vip);
        channel.onExitSuccess();
        channel.onExitCancel();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("onInit", "onFloating true", "onFloating false", "exit SUCCESS success", "exit CANCEL cancel",
                "vip SUCCESS success u1"), TestChannel.log);
    }

    @Test
    public void lifecycleListenersGetEventsAndGetActivityFollowsTheCurrent() {
        List<Activity> resumed = new ArrayList<>();
        channel.addOnLifecycleListener(new BRLifecycleListener() {
            @Override
            public void onActivityResumed(Activity a) {
                resumed.add(a);
            }
        });
        var other = Robolectric.buildActivity(Activity.class).setup();
        assertSame(other.get(), WeltaNiaChannel.getActivity());
        other.destroy();
        assertNull(WeltaNiaChannel.getActivity());
        assertEquals(List.of(other.get()), resumed);
    }

    @Test
    public void metaDataAndParamsReadTheManifest() {
        String sdk = "http://127.0.0.1:8480";
        assertEquals(sdk, channel.getMetaData(UrlBuilder.SDK_URL, "-"));
        assertEquals("-", channel.getMetaData("ABSENT", "-"));
        assertEquals(sdk, channel.getParams(UrlBuilder.SERVICE_URL, ""));
        assertEquals(7, (int) channel.getParams(UrlBuilder.SDK_URL, 7));
        assertEquals("-", channel.getParams("ABSENT", "-"));
        assertEquals("无", channel.fmtNull(null));
        assertEquals("a", channel.fmtNull("a", "-"));
    }

    @Test
    public void permissionsAskOnTheActivityOnlyOnceWithOnlyFirstRun() {
        List<String> granted = new ArrayList<>();
        Permission[] asked = {new Permission(CAMERA), new Permission(SEND_SMS)};
        channel.onPermissions(asked, p -> granted.add(p.length + " " + p[0].name), true);
        var shadow = shadowOf(activity);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(EXTRA_REQUEST_PERMISSIONS_NAMES,
                new String[]{CAMERA, SEND_SMS}).putExtra(EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{0, -1}));
        channel.onPermissions(asked, p -> granted.add(p.length + " " + p[0].name), true);
        assertNull(shadow.getNextStartedActivityForResult());
        assertEquals(List.of("1 " + CAMERA, "1 " + CAMERA), granted);
    }
}
