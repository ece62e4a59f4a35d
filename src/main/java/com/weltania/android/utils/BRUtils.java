/*
 * Sends SDK requests through one shared OkHttp client, and results arrive on OkHttp's background
 * threads through a BRHttpListener. UI work such as toasts is moved to the main looper inside a
 * Worker, whose run logs any throw instead of letting it escape. Meta-data comes from the app's
 * own manifest entry, or null when the package lookup fails.
 */
package com.weltania.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.widget.Toast;

import com.weltania.android.core.PermissionManager;
import com.weltania.android.event.BRHttpListener;

import org.json.JSONObject;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

@Keep
public final class BRUtils {
    /**
     * One client for all calls, so its connection pool and threads are reused.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();

    @Keep
    public static void httpGet(String url, BRHashMap params, BRHttpListener listener) {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        // Values go through String.valueOf, so null becomes "null"; the builder percent-encodes
        // them, turning "1 2" into "1%202".
        params.forEach((key, value) -> builder.addQueryParameter(key, String.valueOf(value)));
        // enqueue returns at once; the listener runs later on an OkHttp thread, not the main
        // thread.
        HTTP.newCall(new Request.Builder().url(builder.build()).build()).enqueue(listener);
    }

    @Keep
    public static void httpPost(String url, BRHashMap params, BRHttpListener listener) {
        // The params become a JSON object body, e.g. {"a":"1"} for new BRHashMap("a", "1").
        RequestBody body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), new JSONObject(params).toString());
        HTTP.newCall(new Request.Builder().url(url).post(body).build()).enqueue(listener);
    }

    @Keep
    public static boolean isEmpty(Object value) {
        // Only zero-length text, an empty map or null count as empty; any other object, even an
        // empty list or array, is non-empty.
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        return value == null;
    }

    @Keep
    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }

    @Keep
    public static void mainThread(Worker worker) {
        // Posting works from any thread; the worker runs after the work already queued on the main
        // looper.
        new Handler(Looper.getMainLooper()).post(worker);
    }

    @Keep
    public static Bundle metaData(Context context) {
        try {
            // metaData is null when the manifest declares none, so callers handle null either way.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Keep
    public static String getMetaData(Context context, String name, String defVal) {
        Bundle meta = metaData(context);
        Object value = meta == null ? null : meta.get(name);
        // Non-text values come back through String.valueOf, e.g. an integer 3 as "3".
        return value == null ? defVal : String.valueOf(value);
    }

    @Keep
    public static void shortToast(String text) {
        mainThread(new Worker() {
            @Override
            protected void onRunning() {
                // Needs CoreManager.init first, since the context is the stored Application.
                Toast.makeText(PermissionManager.getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // a task for mainThread; a throw from onRunning is logged
    @Keep
    public abstract static class Worker implements Runnable {
        @Keep
        protected abstract void onRunning() throws Throwable;

        @Override
        public final void run() {
            // Catching Throwable stops a failing task from escaping into the main looper; the
            // error is only logged with the message "mainThread".
            try {
                onRunning();
            } catch (Throwable e) {
                BRLogger.w(e, "mainThread");
            }
        }
    }
}
