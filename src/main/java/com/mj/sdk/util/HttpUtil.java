/*
 * Sends signed form POSTs and delivers the results on the main thread. post merges common device
 * and game parameters with the caller's, signs the sorted set with the game key, then enqueues the
 * request on one shared OkHttp client. OkHttp answers on its own threads; each result is parsed
 * there into an HttpResponse and handed to the caller's HttpCallback through a main-looper
 * Handler.
 */
package com.mj.sdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mj.sdk.MJSdkImpl;
import com.mj.sdk.bean.HttpResponse;
import com.mj.sdk.okhttp3.Call;
import com.mj.sdk.okhttp3.Callback;
import com.mj.sdk.okhttp3.FormBody;
import com.mj.sdk.okhttp3.OkHttpClient;
import com.mj.sdk.okhttp3.Request;
import com.mj.sdk.okhttp3.Response;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：网络请求工具，表单POST，回调在主线程
 */
public class HttpUtil {

    /**
     * Eager singleton; the private constructor keeps it the only instance.
     */
    private static final HttpUtil INSTANCE = new HttpUtil();

    /**
     * One client for every request, so connections and threads are shared; connect and read time
     * out after 15 seconds each.
     */
    private final OkHttpClient mClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    public static HttpUtil getInstance() {
        return INSTANCE;
    }

    private HttpUtil() {
    }

    /**
     * Posts params (may be null) with the common parameters and the sign. The reply
     * {"state","msg","data"} becomes an HttpResponse; a reply that is not such JSON becomes a failed
     * HttpResponse holding its text.
     */
    public void post(String url, Map<String, String> params, final HttpCallback callback) {
        // getCommonParams builds a new TreeMap per call, so a caller key with the same name
        // overwrites the common value and the whole set stays sorted for signing.
        Map<String, String> allParams = getCommonParams(MJSdkImpl.getInstance().getApplication());
        if (params != null) {
            allParams.putAll(params);
        }
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : allParams.entrySet()) {
            // A null value becomes "", exactly as getSign writes it, so the body and the signature
            // agree.
            body.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        // sign is added to the body only, after signing, so it is never part of its own digest.
        body.add("sign", getSign(allParams, ParamsUtil.getGameKey(MJSdkImpl.getInstance().getApplication())));
        LogUtil.logD("post " + url);

        Request request = new Request.Builder().url(url).post(body.build()).build();
        // Both callback methods are posted here, so they run on the UI thread whatever thread
        // OkHttp answers on.
        final Handler handler = new Handler(Looper.getMainLooper());
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An error HTTP status is not treated apart: its body is parsed like any other.
                String text = response.body().string();
                HttpResponse httpResponse;
                try {
                    JSONObject json = new JSONObject(text);
                    // A missing state reads as 0 and a missing or non-object data as null.
                    httpResponse = new HttpResponse(json.optInt("state"), json.optString("msg"), json.optJSONObject("data"), text);
                } catch (JSONException e) {
                    httpResponse = new HttpResponse(text);
                }
                final HttpResponse result = httpResponse;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(result);
                    }
                });
            }
        });
    }

    private static Map<String, String> getCommonParams(Context context) {
        Map<String, String> params = new TreeMap<>();
        params.put("game_id", ParamsUtil.getGameId(context));
        params.put("channel_id", ParamsUtil.getChannelId(context));
        params.put("package_version", ParamsUtil.getMGPackageVersion(context));
        params.put("version_code", String.valueOf(ParamsUtil.getPackageVersion(context)));
        params.put("sdk_version", ParamsUtil.getSdkVersion(context));
        params.put("uuid", ParamsUtil.getUUID(context));
        params.put("oaid", ParamsUtil.getOaid());
        params.put("imei", ParamsUtil.getIMEI(context));
        params.put("model", ParamsUtil.getModel());
        params.put("sys_version", ParamsUtil.getSysVersion());
        params.put("language", ParamsUtil.getLanguage());
        params.put("extra", ParamsUtil.getExtraData(context));
        return params;
    }

    /**
     * md5 of the parameters (a map sorted by key), joined as k1=v1&k2=v2, followed by the game key.
     */
    private static String getSign(Map<String, String> params, String gameKey) {
        // Example: {a=1, b=2} with game key K signs md5("a=1&b=2K"); the TreeMap order makes the
        // string independent of insertion order.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(entry.getKey()).append("=").append(entry.getValue() == null ? "" : entry.getValue());
        }
        return EncryptUtil.md5(sb.toString() + gameKey);
    }

    /**
     * Called on the main thread, through the Handler in post.
     */
    public interface HttpCallback {
        void onFailure(IOException e);

        void onResponse(HttpResponse response);
    }
}
