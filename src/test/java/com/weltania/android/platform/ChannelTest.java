package com.weltania.android.platform;

import static android.Manifest.permission.*;
import static android.content.pm.PackageManager.*;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.weltania.android.bean.*;
import com.weltania.android.core.*;
import com.weltania.android.event.*;
import com.weltania.android.platform.WeltaNiaChannel.ReqMode;
import com.weltania.android.ui.BRUIPermission.Permission;
import com.weltania.android.utils.BRHashMap;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.*;
import java.util.concurrent.*;

import okhttp3.Response;
import okhttp3.mockwebserver.*;
import server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    private static final WeltaNiaState OK = WeltaNiaState.success("");
    // the hooks that ran and the reports that the game got
    private static final List<String> log = new ArrayList<>();
    // the game: a report logs its name, state and the id that it carries
    private static final BRSdkListener GAME = (BRSdkListener) Proxy.newProxyInstance(BRSdkListener.class.getClassLoader(),
            new Class<?>[]{BRSdkListener.class}, (proxy, method, args) -> log.add(method.getName() + " " + args[0]
                    + (args.length < 2 ? "" : " " + (args[1] == null ? null : args[1].getClass().getFields()[0].get(args[1])))));
    private Activity activity;
    private TestChannel channel;
    private final BlockingQueue<Object> got = new LinkedBlockingQueue<>();
    private final MockWebServer target = new MockWebServer();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        channel = new TestChannel();
        log.clear();
        CoreManager.getInstance().init(activity, channel, GAME);
    }

    @Test
    public void initRunsOnInitOnceThenReportsSuccess() {
        channel.onInitFailure("no network");
        channel.initialize(WeltaNiaState.success("again"));
        assertEquals(List.of("onInit SUCCESS success", "onInit FAILURE no network", "onInit SUCCESS success"), log);
    }

    @Test
    public void loginAndLogoutBranchOnTheOpenidAndThePendingLogin() {
        channel.logout(OK);
        channel.doLogin(true);
        channel.logout(OK);
        channel.onLogoutFailure();
        channel.doLogin(true);
        channel.doLogin(false);
        channel.doLogin(false);
        channel.showMessage("请登录", 1);
        channel.doLogin(true);
        channel.onLoginFailure(WeltaNiaState.cancel("back"));
        channel.onLoginSuccess("u1");
        channel.doLogin(false);
        channel.onSwitchSuccess("u2");
        ShadowLooper.idleMainLooper();
        channel.doLogin(true);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("onInit SUCCESS success", "onLogout SUCCESS success", "onLogin true", "onLogout SUCCESS ",
                "onLogout FAILURE failure", "onLogin true", "onLogout SUCCESS success", "onLogin false", "onLogin true",
                "onLogin CANCEL back null", "onLogout SUCCESS success", "onLogin SUCCESS success u1", "onLogin SUCCESS success u1",
                "onLogin SUCCESS success u2"), log);
    }

    @Test
    public void reportsReachTheGameWithTheAttachedRoleAndPay() {
        LdVip vip = new LdVip();
        vip.openId = "u1";
        WeltaNiaRole role = new WeltaNiaRole();
        role.roleId = "r1";
        WeltaNiaPay pay = new WeltaNiaPay();
        pay.orderId = "o1";
        channel.attachRole(OK, role);
        channel.onUpRoleFailure("full");
        channel.attachPay(OK, pay);
        channel.onPaymentSuccess(new WeltaNiaPay());
        channel.onLdvipSuccess(vip);
        channel.onExitCancel();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("onInit SUCCESS success", "onUpRole SUCCESS  r1", "onUpRole FAILURE full r1", "onPay o1",
                "onPayment SUCCESS success o1", "onExit CANCEL cancel", "onLdvip SUCCESS success u1"), log);
    }

    @Test
    public void floatingFollowsTheInitActivityAndLifecycleListenersTheOthers() {
        List<Activity> resumed = new ArrayList<>();
        channel.addOnLifecycleListener(new BRLifecycleListener() {
            @Override
            public void onActivityResumed(Activity a) {
                resumed.add(a);
            }
        });
        var other = Robolectric.buildActivity(Activity.class).setup();
        assertSame(other.get(), WeltaNiaChannel.getActivity());
        channel.doFloating(null, true);
        channel.doFloating(activity, false);
        channel.doFloating(other.get(), true);
        other.destroy();
        assertNull(WeltaNiaChannel.getActivity());
        assertEquals(List.of(other.get()), resumed);
        assertEquals(List.of("onInit SUCCESS success", "onFloating true", "onFloating false"), log);
    }

    @Test
    public void metaDataAndParamsReadTheManifest() {
        assertEquals("http://127.0.0.1:8480", channel.getMetaData(UrlBuilder.SDK_URL, "-"));
        assertEquals("-", channel.getMetaData("ABSENT", "-"));
        assertEquals(7, (int) channel.getParams(UrlBuilder.SDK_URL, 7));
        assertEquals("无", channel.fmtNull(null));
    }

    @Test
    public void permissionsAskOnTheActivityOnlyOnceWithOnlyFirstRun() {
        List<String> granted = new ArrayList<>();
        Permission[] asked = {new Permission(CAMERA), new Permission(SEND_SMS)};
        BRValueListener<Permission[]> listener = p -> granted.add(p.length + " " + p[0].name);
        channel.onPermissions(asked, listener, true);
        var shadow = shadowOf(activity);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(EXTRA_REQUEST_PERMISSIONS_NAMES,
                new String[]{CAMERA, SEND_SMS}).putExtra(EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{0, -1}));
        channel.onPermissions(asked, listener, true);
        assertNull(shadow.getNextStartedActivityForResult());
        assertEquals(List.of("1 " + CAMERA, "1 " + CAMERA), granted);
    }

    @Test
    public void identifyAndRelayGoThroughTheServer() throws Exception {
        // the meta-data points at the stand-in on a free port
        Bundle meta = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        meta.putString(UrlBuilder.SDK_URL, "http://127.0.0.1:" + SdkServer.start(0).getAddress().getPort());
        meta.putString(UrlBuilder.SERVICE_URL, meta.getString(UrlBuilder.SDK_URL));
        WeltaNiaChannel.onIdentify("u1", "Li Lei", "110101", "pi", WeltaNiaChannel.PiStatus.success, got::add);
        assertEquals(true, got.poll(5, SECONDS));
        WeltaNiaChannel.onSendIdentify("u1", "", "110101", "pi", WeltaNiaChannel.PiStatus.process, got::add);
        assertEquals(false, got.poll(5, SECONDS));
        target.enqueue(new MockResponse().setBody("好"));
        WeltaNiaChannel.onRedirect(target.url("/").toString(), ReqMode.get, Map.of("X-K", "k"), Map.of("a", "1/2"), got::add, got::add);
        assertEquals("好", got.poll(5, SECONDS));
        RecordedRequest request = target.takeRequest();
        assertEquals("/?a=1%2F2 k", request.getPath() + " " + request.getHeader("X-K"));
        // the server's code 2 throws in onSuccess, its msg reaches failure
        WeltaNiaChannel.onReqRedirect("http://127.0.0.1:1/", ReqMode.postJson, null, null, got::add, got::add);
        assertTrue(got.poll(5, SECONDS).toString().startsWith("java.net.ConnectException"));
    }

    @Test
    public void httpGetSendsItsParamsAsTheQuery() throws Exception {
        target.enqueue(new MockResponse());
        WeltaNiaChannel.httpGet(target.url("/").toString(), new BRHashMap("a", "1 2"), new BRHttpListener() {
            @Override
            protected void onSuccess(Response response) {
            }

            @Override
            protected void onFailure(Throwable throwable, String msg) {
            }
        });
        assertEquals("/?a=1%202", target.takeRequest().getPath());
    }

    // the library caller's part: a channel whose hooks log that they ran
    static class TestChannel extends WeltaNiaChannel {
        @Override
        protected void onLogin(boolean autoLogin) {
            log.add("onLogin " + autoLogin);
        }

        @Override
        protected void onPay(WeltaNiaState state, WeltaNiaPay pay) {
            log.add("onPay " + pay.orderId);
        }

        @Override
        protected void onFloating(boolean show) {
            log.add("onFloating " + show);
        }
    }
}
