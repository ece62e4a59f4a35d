/*
 * Base class for channel plugins. It holds one channel's init, login, role and payment state and
 * sends results to the SdkChannelBase callbacks as WeltaNiaState values. The public final entry
 * points (initialize, doLogin, logout, attachRole, attachPay) update flags, then call the onInit,
 * onLogin and onLogout hooks. The subclass reports back through the protected success and failure
 * methods. Static helpers wrap HTTP calls for identity reporting and for a relay that
 * Base64-encodes a request and decodes the reply. attachRole and attachPay must run before their
 * success or failure reports, because those reports read the stored role and pay.
 */
package com.weltania.android.platform;

import android.app.Activity;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.brplug.base64.Base64;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.bean.LdVip;
import com.weltania.android.core.CoreManager;
import com.weltania.android.core.PermissionManager;
import com.weltania.android.core.UrlBuilder;
import com.weltania.android.event.BRHttpListener;
import com.weltania.android.event.BRLifecycleListener;
import com.weltania.android.event.BRValueListener;
import com.weltania.android.ui.BRUIPermission;
import com.weltania.android.ui.UserSession;
import com.weltania.android.utils.BRHashMap;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONObject;

/**
 * 渠道插件基类
 */
@Keep
public abstract class WeltaNiaChannel extends SdkChannelBase {
    /**
     * 当前活动的Activity
     */
    @Keep
    protected Activity activity;

    /**
     * Set by the first initialize call; later calls skip onInit and report success straight away.
     */
    private boolean initialized = false;

    /**
     * Marks a login as started or done. doLogin uses it to tell a first call from a repeat, and
     * logout uses it to decide whether to call onLogout.
     */
    private boolean loggedIn = false;
    /**
     * Set by onLoginSuccess and onSwitchSuccess, and cleared by onLogoutSuccess and by a repeated
     * doLogin. While it is non-empty, doLogin reports success again without calling onLogin.
     */
    private String openId = null;
    private String pendingOpenId = null;

    /**
     * Stored by attachRole so the role-upload reports can pass it back without the subclass
     * supplying it.
     */
    private WeltaNiaRole role;
    /**
     * Stored by attachPay so the payment reports can pass it back without the subclass supplying
     * it.
     */
    private WeltaNiaPay pay;
    private LdVip ldVip;

    private OkHttpClient httpClient;

    public WeltaNiaChannel() {
        // Built once per instance with 15-second connect and read timeouts and handed out by
        // getOkHttp. Hostname checks go to the platform default verifier.
        httpClient = new OkHttpClient.Builder().hostnameVerifier(WeltaNiaChannel::verifyHostname)
                .connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();
    }

    private static boolean verifyHostname(String hostname, SSLSession session) {
        // A certificate whose names do not match the host fails here, as it would for a plain
        // HttpsURLConnection.
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }

    /**
     * 获取当前活动的Activity
     */
    @Keep
    protected static Activity getActivity() {
        // Static, so it works before the instance field is set; initialize copies this value into
        // activity on every call.
        return CoreManager.currentActivity();
    }

    @Keep
    protected void addOnLifecycleListener(BRLifecycleListener listener) {
        CoreManager.getInstance().addLifecycleListener(listener);
    }

    @Keep
    protected void removeLifecycleListener(BRLifecycleListener listener) {
        CoreManager.getInstance().removeLifecycleListener(listener);
    }

    @Keep
    protected static void httpGet(String url, BRHashMap params, BRHttpListener listener) {
        BRUtils.httpGet(url, params, listener);
    }

    @Keep
    protected static void httpPost(String url, BRHashMap params, BRHttpListener listener) {
        BRUtils.httpPost(url, params, listener);
    }

    /**
     * @param piStatus individual authentication status
     * @param listener return success(true) or failure(false)
     */
    @Keep
    protected static void onIdentify(String platformOpenId, String realName, String identify, String pi, PiStatus piStatus, BRValueListener<Boolean> listener) {
        String url = UrlBuilder.sdkUrl("/game/sdk/identify");
        // piStatus is sent as its numeric code; for example, process sends 2.
        BRHashMap params = new BRHashMap("platformOpenId", platformOpenId)
                .put("realName", realName).put("identify", identify)
                .put("pi", pi).put("piStatus", piStatus.code);
        httpPost(url, params, new BRHttpListener() {
            @Override
            protected void onSuccess(Response response) throws Throwable {
                // The body is logged; a non-zero code in it throws to onFailure, which gives false.
                ResponseBody body = response.peekBody(Long.MAX_VALUE);
                BRLogger.d(body.string());
                checkSuccess(response);
                listener.onValue(true);
            }

            @Override
            protected void onFailure(Throwable throwable, String msg) {
                listener.onValue(false);
                BRLogger.w(throwable, msg);
            }
        });
    }

    @Deprecated
    @Keep
    protected static void onSendIdentify(String platformOpenId, String realName, String identify, String pi, PiStatus piStatus, BRValueListener<Boolean> listener) {
        // Alias that forwards every argument unchanged.
        onIdentify(platformOpenId, realName, identify, pi, piStatus, listener);
    }

    /**
     * 该方法是转发渠道请求方法
     *
     * @param url     request url
     * @param mode    request mode
     * @param headers request headers
     * @param params  request data
     * @param success success(decoded response data)
     * @param failure failure(error msg)
     */
    @Keep
    protected static void onRedirect(String url, ReqMode mode, Map<String, String> headers, Map<String, String> params, BRValueListener<String> success, BRValueListener<String> failure) {
        // A null or empty map becomes an empty string rather than "{}", so the relay receives
        // empty headers or data.
        String newHeaders = BRUtils.isEmpty(headers) ? "" : new JSONObject(headers).toString();
        String newParams = BRUtils.isEmpty(params) ? "" : new JSONObject(params).toString();
        String postUrl = UrlBuilder.serviceUrl("/handle_request");

        // url, headers and data travel Base64-encoded; type carries the ReqMode string, such as
        // "postJson".
        BRHashMap json = new BRHashMap("url", Base64.encode(url))
                .put("headers", Base64.encode(newHeaders))
                .put("data", Base64.encode(newParams))
                .put("type", mode.mode);

        httpPost(postUrl, json, new BRHttpListener() {
            @Override
            protected void onSuccess(Response response) throws Throwable {
                // The relayed reply comes back Base64-encoded under urlResData in the data object,
                // and is decoded before reaching success.
                String base64 = checkSuccess(response).getData().getString("urlResData");
                String decoded = Base64.decode(base64);
                BRLogger.d(decoded);
                success.onValue(decoded);
            }

            @Override
            protected void onFailure(Throwable throwable, String msg) {
                // The failure listener gets only the message; the throwable is logged.
                failure.onValue(msg);
                BRLogger.w(throwable, msg);
            }
        });
    }

    @Deprecated
    @Keep
    protected static void onReqRedirect(String url, ReqMode mode, Map<String, String> headers, Map<String, String> params, BRValueListener<String> success, BRValueListener<String> failure) {
        onRedirect(url, mode, headers, params, success, failure);
    }

    /**
     * 动态获取权限列表
     */
    @Keep
    protected void onPermissions(BRUIPermission.Permission[] permissions, BRValueListener<BRUIPermission.Permission[]> listener, boolean onlyFirstRun) {
        // onlyFirstRun is passed through unchanged to the permission manager.
        PermissionManager.getInstance().requestPermissions(permissions, listener, onlyFirstRun);
    }

    /**
     * @see BRUtils#mainThread(BRUtils.Worker)
     */
    @Keep
    protected static void mainThread(BRUtils.Worker worker) {
        BRUtils.mainThread(worker);
    }

    @Keep
    protected String getMetaData(String name, String defVal) {
        return BRUtils.getMetaData(PermissionManager.getContext(), name, defVal);
    }

    @Keep
    protected <T> T getParams(String name, T defVal) {
        return UrlBuilder.getParam(name, defVal);
    }

    @Keep
    protected OkHttpClient getOkHttp() {
        return httpClient;
    }

    @Keep
    protected String fmtNull(String val) {
        // A null or empty value becomes "无".
        return fmtNull(val, "无");
    }

    @Keep
    protected String fmtNull(String val, String defVal) {
        // TextUtils.isEmpty treats null and "" alike, so both return defVal.
        return TextUtils.isEmpty(val) ? defVal : val;
    }


    /*-------------------------------------------SDK调用方法开始-------------------------------------------*/

    @Override
    public void onProtocol() {
        super.onProtocol();
    }

    @Keep
    public final void onSetLogin(boolean isLogin){
        BRLogger.d("登录状态设置 ma343");
        // Sets the flag directly, which changes how the next doLogin or logout branches.
        loggedIn = isLogin;
    }

    @Keep
    protected void showMessage(String text, Object content){
        BRUtils.shortToast(text+":"+content);
        // A "请登录" message also clears loggedIn, so the next doLogin calls onLogin afresh instead
        // of taking the repeat branch.
        if ("请登录".equals(text)) {
            // 强制重新登录
            loggedIn = false;
        }
    }

    @Override
    public final void initialize(WeltaNiaState state) {
        BRLogger.d("%s", String.valueOf(initialized));
        // Refreshed on every call, including the repeat path.
        activity = getActivity();
        if (initialized) {
            onInitSuccess();
        } else {
            initialized = true;
            onInit(state);
        }
    }

    @Keep
    protected final void onInitSuccess() {
        // Calls the base onInit directly, so a subclass override of onInit is not run again.
        super.onInit(WeltaNiaState.success("success"));
    }

    @Keep
    protected final void onInitFailure(Object msg) {
        super.onInit(WeltaNiaState.failure(String.valueOf(msg)));
    }

    @Deprecated
    @Keep
    protected final void onInitFailure(String msg) {
        onInitFailure((Object) msg);
    }

    @Override
    @Keep
    public final void doLogin(boolean autoLogin) {
        // openid 存在，已经是登陆未登出状态
        BRLogger.d("%s", openId);
        // With an openId already held, success is reported again and onLogin is not called.
        if (BRUtils.isNotEmpty(openId)) {
            onLoginSuccess(openId);
            BRLogger.d("已登录...切换账号");
            return;
        }

        // 登录...
        if (!loggedIn) {
            // Set before onLogin, so a second doLogin made while this login is still pending takes
            // the repeat branch below.
            loggedIn = true;
            onLogin(autoLogin);
            BRLogger.d("设置已登录...");
            return;
        }

        // 重复登入
        loggedIn = false;
        // Reached when loggedIn is true but no openId arrived. For example: doLogin calls onLogin;
        // a second doLogin before onLoginSuccess resets the state and reports logout success; a
        // third doLogin calls onLogin again.
        openId = null;
        super.onLogout(WeltaNiaState.success("success"));
        BRLogger.d("登录中(重复调用)了.isLogged的值：%s", String.valueOf(loggedIn));
    }

    @Keep
    protected final void onLoginSuccess(String openid) {
        // openId is stored at once, while the user session is started on the main thread.
        this.openId = openid;
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                UserSession.create(openid).start();
            }
        });
    }

    @Override
    public final void doFloating(Activity activity, boolean showState) {
        // A null activity always forwards the call; otherwise it forwards only when the activity
        // is the same instance stored by initialize.
        if (BRUtils.isEmpty(activity) ||
                (BRUtils.isNotEmpty(activity) && this.activity == activity)) {
            onFloating(showState);
        }
    }

    /**
     * Does nothing by default; subclasses override it to show or hide a floating view.
     */
    @Keep
    protected void onFloating(boolean showState) {
    }

    @Keep
    protected final void onSwitchSuccess(String openid) {
        // onLogoutSuccess clears loggedIn and openId and reports a logout first; only then is the
        // new openid stored, and loggedIn stays false.
        onLogoutSuccess();
        this.openId = openid;
    }

    @Keep
    protected final void onLoginFailure(WeltaNiaState msg) {
        // Reports failure with no user; this overload leaves loggedIn as it is.
        super.onLogin(msg, null);
    }

    @Keep
    protected final void onLoginFailure(String msg) {
        // Clears loggedIn so that a retry calls onLogin again instead of taking the repeat branch.
        loggedIn = false;
        onLoginFailure(WeltaNiaState.failure(msg));
    }

    @Override
    public final void attachRole(WeltaNiaState state, WeltaNiaRole role) {
        // Stored before forwarding, for the later role-upload report.
        this.role = role;
        super.attachRole(state, role);
    }

    @Deprecated
    @Keep
    protected final void onUpRoleSuccess(WeltaNiaRole role) {
        // The argument is ignored; the role stored by attachRole is reported.
        onUpRoleSuccess();
    }

    @Keep
    protected final void onUpRoleSuccess() {
        super.onUpRole(WeltaNiaState.success("success"), role);
    }

    @Deprecated
    @Keep
    protected final void onUpRoleFailure(WeltaNiaRole role) {
        // The argument is ignored, and failure is reported with an empty message.
        onUpRoleFailure("");
    }

    @Keep
    protected final void onUpRoleFailure(Object msg) {
        super.onUpRole(WeltaNiaState.failure(String.valueOf(msg)), role);
    }

    @Override
    public final void attachPay(WeltaNiaState state, WeltaNiaPay pay) {
        this.pay = pay;
        super.attachPay(state, pay);
    }

    @Deprecated
    @Keep
    protected final void onPaymentSuccess(WeltaNiaPay pay) {
        onPaymentSuccess();
    }

    @Keep
    protected final void onPaymentSuccess() {
        // Reports the pay stored by the last attachPay.
        onPayment(WeltaNiaState.success("success"), pay);
    }

    @Deprecated
    @Keep
    protected final void onPaymentFailure(WeltaNiaPay pay) {
        onPaymentFailure("");
    }

    @Keep
    protected final void onPaymentFailure(Object msg) {
        onPayment(WeltaNiaState.failure(String.valueOf(msg)), pay);
    }

    @Override
    public final void logout(WeltaNiaState state) {
        BRLogger.d("%s %s", String.valueOf(loggedIn), openId);
        // If no login was started, logout success is reported at once, which also clears openId.
        if (!loggedIn) {
            onLogoutSuccess();
            return;
        }
        // The flag is cleared before the hook, while openId stays set until onLogoutSuccess runs.
        loggedIn = false;
        onLogout(state);
    }

    @Keep
    protected final void onLogoutSuccess() {
        loggedIn = false;
        openId = null;
        super.onLogout(WeltaNiaState.success("success"));
    }

    @Keep
    protected final void onLdvipSuccess(LdVip ldVip) {
        // The callback is posted to the main thread.
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                onLdvip(WeltaNiaState.success("success"), ldVip);
            }
        });
    }

    @Keep
    protected final void onLogoutFailure() {
        // Reports failure and leaves loggedIn and openId as they are.
        super.onLogout(WeltaNiaState.failure("failure"));
    }

    @Keep
    protected final void onExitSuccess() {
        onExit(WeltaNiaState.success("success"));
    }

    @Keep
    protected final void onExitCancel() {
        onExit(WeltaNiaState.cancel("cancel"));
    }

    @Keep
    enum  PiStatus {
        unknown(0),
        // 实名认证通过
        success(1),
        // 处理中
        process(2),
        // 处理失败
        failure(3);

        /**
         * Numeric value that onIdentify sends as piStatus.
         */
        int code;

        PiStatus(int code) {
            this.code = code;
        }
    }

    @Keep
    enum ReqMode {
        postJson("postJson"),
        postForm("postForm"),
        get("get");

        /**
         * String that onRedirect sends as the relay's type field.
         */
        String mode;

        ReqMode(String mode) {
            this.mode = mode;
        }
    }
}
