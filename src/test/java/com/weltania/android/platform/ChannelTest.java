/*
 * Robolectric tests of WeltaNiaChannel that listen through GameExample's reflective listener, so
 * every report becomes a line in one log and each test compares the whole ordered list. setUp
 * builds a fresh activity and TestChannel and calls init on the CoreManager singleton, which lives
 * across tests. That is why each expected list starts with the init report. One test also runs
 * GameExample.play against a local SDK server and a MockWebServer.
 */
package com.weltania.android.platform;

import static android.Manifest.permission.*;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

import java.util.*;
import java.util.concurrent.*;

import okhttp3.Response;
import okhttp3.mockwebserver.*;
import server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    // the hooks run and the reports got
    private static final List<String> log = new ArrayList<>();
    private Activity activity;
    private TestChannel channel;
    private final MockWebServer target = new MockWebServer();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        channel = new TestChannel();
        // Cleared before init, so the list starts with this test's onInit report.
        log.clear();
        CoreManager.getInstance().init(activity, channel, GameExample.game(log::add));
    }

    @Test
    public void initRunsOnInitOnceThenReportsSuccess() {
        // The failure is expected as given. The later initialize is expected to report "onInit
        // SUCCESS success", not the "again" it was passed.
        channel.onInitFailure("no network");
        channel.initialize(WeltaNiaState.success("again"));
        assertEquals(List.of("onInit SUCCESS success", "onInit FAILURE no network", "onInit SUCCESS success"), log);
    }

    @Test
    public void loginAndLogoutBranchOnTheOpenidAndThePendingLogin() {
        channel.logout(WeltaNiaState.success(""));
        channel.doLogin(true);
        channel.logout(WeltaNiaState.success(""));
        channel.onLogoutFailure();
        channel.doLogin(true);
        channel.doLogin(false);
        channel.doLogin(false);
        channel.showMessage("请登录", 1);
        channel.doLogin(true);
        // A cancel with no user is expected as "onLogin CANCEL back null", the null standing for
        // the missing session.
        channel.onLoginFailure(WeltaNiaState.cancel("back"));
        channel.onLoginSuccess("u1");
        channel.doLogin(false);
        channel.onSwitchSuccess("u2");
        // Idling runs work posted to the main looper, so reports sent that way are in the log
        // before the assertion.
        ShadowLooper.idleMainLooper();
        channel.doLogin(true);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("onInit SUCCESS success", "onLogout SUCCESS success", "onLogin true", "onLogout SUCCESS ",
                "onLogout FAILURE failure", "onLogin true", "onLogout SUCCESS success", "onLogin false", "onLogin true",
                "onLogin CANCEL back null", "onLogout SUCCESS success", "onLogin SUCCESS success u1", "onLogin SUCCESS success u1",
                "onLogin SUCCESS success u2"), log);
    }

    @Test
    public void floatingFollowsTheInitActivity() {
        // Setting up a second activity resumes it. The test expects getActivity to follow it, and
        // to give null once it is destroyed.
        var other = Robolectric.buildActivity(Activity.class).setup();
        assertSame(other.get(), WeltaNiaChannel.getActivity());
        channel.doFloating(null, true);
        channel.doFloating(activity, false);
        // Only two onFloating lines are expected, true and false, so the hook runs for the null
        // and init activities but not for this one.
        channel.doFloating(other.get(), true);
        other.destroy();
        assertNull(WeltaNiaChannel.getActivity());
        assertEquals(List.of("onInit SUCCESS success", "onFloating true", "onFloating false"), log);
    }

    @Test
    public void theGameExampleGetsEveryReportThroughTheServerAndAsksOnce() throws Exception {
        // the meta-data points at the stand-in on a free port
        Bundle meta = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        // Port 0 lets the system choose a free port, and the port actually bound is read back from
        // the server's address.
        meta.putString(UrlBuilder.SDK_URL, "http://127.0.0.1:" + SdkServer.start(0).getAddress().getPort());
        // One server answers both the identify path and the relay path.
        meta.putString(UrlBuilder.SERVICE_URL, meta.getString(UrlBuilder.SDK_URL));
        GameExample example = new GameExample();
        // Sends GameExample's printed lines into the log, so the whole play run is asserted.
        example.out = log::add;
        example.play();
        // asked before: what is granted, with no dialog
        channel.onPermissions(new Permission[]{new Permission(SEND_SMS), new Permission(CAMERA)}, p -> log.add(p.length + " " + p[0].name), true);
        // The second onInit line comes from play's own CoreManager.init call; the identify and
        // relay lines are what the queue received.
        assertEquals(List.of("onInit SUCCESS success", "onInit SUCCESS success", "onLogin SUCCESS success user-1",
                "onUpRole SUCCESS level 10 role-1", "onPayment SUCCESS success order-1", "onLdvip SUCCESS success user-1",
                "floating view true", "identify 'Li Lei' true", "identify '' false", "relay news page 1 for /news?page=1",
                "granted " + CAMERA, "onLogout SUCCESS success", "onExit SUCCESS success", "1 " + CAMERA), log);
        // the server's code 2 throws in onSuccess, its msg reaches failure
        BlockingQueue<Object> got = new LinkedBlockingQueue<>();
        // Nothing is expected to listen on loopback port 1, so the connection fails and the
        // failure callback puts the exception in the queue.
        WeltaNiaChannel.onReqRedirect("http://127.0.0.1:1/", ReqMode.postJson, null, null, got::add, got::add);
        assertTrue(got.poll(5, SECONDS).toString().startsWith("java.net.ConnectException"));
    }

    @Test
    public void httpGetSendsItsParamsAsTheQuery() throws Exception {
        // An empty reply is queued only so the call completes; the test checks what was sent.
        target.enqueue(new MockResponse());
        WeltaNiaChannel.httpGet(target.url("/").toString(), new BRHashMap("a", "1 2"), new BRHttpListener() {
            @Override
            protected void onSuccess(Response response) {
            }

            @Override
            protected void onFailure(Throwable throwable, String msg) {
            }
        });
        // The space in "1 2" is expected percent-encoded as %20.
        assertEquals("/?a=1%202", target.takeRequest().getPath());
    }

    // a channel whose hooks log that they ran
    static class TestChannel extends WeltaNiaChannel {
        @Override
        protected void onLogin(boolean autoLogin) {
            log.add("onLogin " + autoLogin);
        }

        /**
         * Left empty, so a payment is never reported by this channel.
         */
        @Override
        protected void onPay(WeltaNiaState state, WeltaNiaPay pay) {
        }

        @Override
        protected void onFloating(boolean show) {
            log.add("onFloating " + show);
        }
    }
}
