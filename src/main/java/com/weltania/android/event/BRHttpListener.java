/*
 * Base for OkHttp callbacks that turns transport errors, non-2xx codes and any throw from the
 * subclass's handling into a single onFailure(throwable, msg) call. checkSuccess unwraps the
 * servers' {code, msg, data} JSON envelope.
 */
package com.weltania.android.event;

import android.support.annotation.Keep;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

// onSuccess on a 2xx reply, onFailure on an error or a throw from onSuccess
@Keep
public abstract class BRHttpListener implements Callback {

    @Keep
    protected abstract void onSuccess(Response response) throws Throwable;

    @Keep
    protected abstract void onFailure(Throwable throwable, String msg);

    @Override
    public final void onFailure(Call call, IOException e) {
        onFailure(e, e.getMessage());
    }

    @Override
    public final void onResponse(Call call, Response response) {
        // try-with-resources closes the response however onSuccess ends, so onSuccess must read
        // the body before returning.
        try (Response r = response) {
            if (!r.isSuccessful()) {
                // A 404, for example, becomes IOException "HTTP 404" and reaches onFailure with
                // that text.
                throw new IOException("HTTP " + r.code());
            }
            onSuccess(r);
        } catch (Throwable e) {
            onFailure(e, e.getMessage());
        }
    }

    // a non-zero code in the server's reply throws its msg
    @Keep
    protected Result checkSuccess(Response response) throws Throwable {
        JSONObject json = new JSONObject(response.body().string());
        // A reply without a code field defaults to -1 and fails as well. A missing data object
        // throws JSONException.
        if (json.optInt("code", -1) != 0) {
            throw new IOException(json.optString("msg"));
        }
        return new Result(json.getJSONObject("data"));
    }

    @Keep
    public static final class Result {
        private final JSONObject data;

        Result(JSONObject data) {
            this.data = data;
        }

        @Keep
        public JSONObject getData() {
            return data;
        }
    }
}
