/*
 * Reads manifest meta-data through LKPushMainInstance, makes order ids, and posts url-encoded
 * forms to the game server. All three request methods use postOrNull, which returns the body only
 * for status 200 and null for any other status or exception. The prepay listeners receive that
 * value as is, null included, while LoginAuth turns null into onloginFailed. Each request starts a
 * new thread and calls its listener there, so listener code that touches views has to switch to
 * the main thread itself.
 */
package com.taltevel.helper.utils;

import android.content.Context;

import com.lk.push.LKPushMainInstance;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Manifest settings, order ids and the form POSTs to the game server. Each POST runs on its own
 * thread and its listener is called there.
 */
public class Helper {

    public interface PrePayWithJavaListener {
        void onPrePayFinish(String result);
    }

    public interface PrePayListener {
        void onPrePayFinish(String result);
    }

    public interface LoginAuthListener {
        void onLoginSuccess(String login);

        void onloginFailed(String reason);
    }

    public static String getMeteDataByKey(Context context, String key) {
        return LKPushMainInstance.getMeteDataByKey(context, key);
    }

    /**
     * The same meta-data lookup; key names the entry that holds the URL.
     */
    public static String getPrePayUrl(Context context, String key) {
        return getMeteDataByKey(context, key);
    }

    public static String getOrderId() {
        // A random UUID without its four dashes: 32 lowercase hex characters, different on each
        // call.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * The map is read later on the new thread, so changing it after this call races the request.
     */
    public static void prePayRequestWithJava(final String url, final Map<String, String> payMap, final PrePayWithJavaListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onPrePayFinish(postOrNull(url, payMap));
            }
        }).start();
    }

    public static void prePayRequest(final String url, final PrePayInfo prePayInfo, final PrePayListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onPrePayFinish(postOrNull(url, prePayInfo.getPrePayInfo()));
            }
        }).start();
    }

    public static void LoginAuth(final String url, final Map<String, String> loginMap, final LoginAuthListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only a 200 answer counts as a success, and its body is passed on unparsed.
                String login = postOrNull(url, loginMap);
                if (login == null) {
                    listener.onloginFailed("no answer from " + url);
                } else {
                    listener.onLoginSuccess(login);
                }
            }
        }).start();
    }

    /**
     * The body of a 200 answer to the form POST, or null.
     */
    private static String postOrNull(String url, Map<String, String> fields) {
        try {
            // Each map entry becomes one form field. The body is encoded as UTF-8, so "Red 龙" is
            // sent as Red+%E9%BE%99.
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                params.add(new BasicNameValuePair(field.getKey(), field.getValue()));
            }
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            // A new DefaultHttpClient for each request, so no connection state carries over
            // between calls.
            HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
            Logger.d("post " + url + ": " + httpResponse.getStatusLine().getStatusCode());
            // Any other status, such as 404 or 500, is logged and ends in null.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                return EntityUtils.toString(httpResponse.getEntity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
