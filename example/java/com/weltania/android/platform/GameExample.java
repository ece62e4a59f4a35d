// The game's part, against the stubs/ server on this machine (README)
package com.weltania.android.platform;

import static android.Manifest.permission.CAMERA;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.weltania.android.bean.*;
import com.weltania.android.core.CoreManager;
import com.weltania.android.event.BRSdkListener;
import com.weltania.android.platform.WeltaNiaChannel.*;
import com.weltania.android.ui.BRUIPermission.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.*;
import java.util.function.Consumer;

import okhttp3.mockwebserver.*;

@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * ChannelTest replaces this with its log list, so a whole run can be compared line by line.
     */
    Consumer<String> out = System.out::println;

    // the game's listener: each report, its state and the user, role, pay or VIP id
    static BRSdkListener game(Consumer<String> out) {
        // A dynamic proxy answers every BRSdkListener method with the one handler below, so each
        // report becomes one printed line.
        return (BRSdkListener) Proxy.newProxyInstance(BRSdkListener.class.getClassLoader(), new Class<?>[]{BRSdkListener.class},
                (proxy, method, args) -> {
                    // Prints the method name, the state's toString and the first public field of
                    // the second argument: onLogin(success("success"), a session for "user-1")
                    // gives "onLogin SUCCESS success user-1", one-argument onInit gives "onInit
                    // SUCCESS success", and a null user prints "null".
                    out.accept(method.getName() + " " + args[0] + (args.length < 2 ? ""
                            : " " + (args[1] == null ? null : args[1].getClass().getFields()[0].get(args[1]))));
                    // Each listener method returns void, so null is all the handler needs to give
                    // back.
                    return null;
                });
    }

    @Test
    public void play() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        DemoChannel channel = new DemoChannel();
        CoreManager.getInstance().init(game, channel, game(out));
        channel.doLogin(false);
        // Runs anything posted to the main looper before the next step.
        ShadowLooper.idleMainLooper();
        WeltaNiaRole role = new WeltaNiaRole();
        role.roleId = "role-1";
        channel.attachRole(WeltaNiaState.success("level 10"), role);
        WeltaNiaPay pay = new WeltaNiaPay();
        pay.orderId = "order-1";
        // The state goes to DemoChannel's onPay, which reports its own success, so ChannelTest
        // expects "onPayment SUCCESS success order-1" and no "6.00".
        channel.attachPay(WeltaNiaState.success("6.00"), pay);
        LdVip vip = new LdVip();
        vip.openId = "user-1";
        channel.onLdvipSuccess(vip);
        ShadowLooper.idleMainLooper();
        channel.doFloating(game, true);

        BlockingQueue<Object> got = new LinkedBlockingQueue<>();
        for (String name : new String[]{"Li Lei", ""}) {
            // The second round sends an empty real name; ChannelTest expects true for the first
            // and false for this one.
            WeltaNiaChannel.onIdentify("user-1", name, "110101", "pi-1", PiStatus.success, got::add);
            // Waits up to 20 seconds for the callback's value and prints null if none came.
            out.accept("identify '" + name + "' " + got.poll(20, SECONDS));
        }
        MockWebServer target = new MockWebServer();
        target.enqueue(new MockResponse().setBody("news page 1"));
        // Success and failure both feed the queue, so whichever arrives is printed.
        WeltaNiaChannel.onRedirect(target.url("/news").toString(), ReqMode.get, null, Map.of("page", "1"), got::add, got::add);
        // takeRequest waits until the target got the relayed call; the page param arrives as its
        // query, "/news?page=1".
        out.accept("relay " + got.poll(20, SECONDS) + " for " + target.takeRequest().getPath());

        channel.onPermissions(new Permission[]{new Permission(CAMERA)}, p -> out.accept("granted " + p[0].name), true);
        // the player allows the camera in the dialog
        shadowOf(game.getApplication()).grantPermissions(CAMERA);
        // Answers the pending request, so the Fragment's result callback runs and reports the
        // camera as granted.
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        channel.logout(WeltaNiaState.success("player"));
        // the platform's exit dialog
        channel.onExitSuccess();
    }

    // a demo channel: each hook reports success at once
    class DemoChannel extends WeltaNiaChannel {
        @Override
        protected void onLogin(boolean autoLogin) {
            onLoginSuccess("user-1");
        }

        @Override
        protected void onPay(WeltaNiaState state, WeltaNiaPay pay) {
            onPaymentSuccess();
        }

        @Override
        protected void onLogout(WeltaNiaState state) {
            onLogoutSuccess();
        }

        @Override
        protected void onFloating(boolean show) {
            // Prints instead of showing a view, so a run can see that doFloating reached the hook.
            out.accept("floating view " + show);
        }
    }
}
