package com.telvitor.sdk.webNative;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.telvitor.sdk.SDK;
import com.telvitor.sdk.save.SaveData;
import com.telvitor.sdk.task.task;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * One page's bridge: the page reads through it what the notices announce (the user, the tasks and
 * the language), and notices reach the page's JavaScript function of the event's name.
 */
public class Native {

    /**
     * The name under which every page finds its bridge.
     */
    public static final String JS_NAME = SDK.WEB_NATIVE;

    private final Activity mActivity;
    private final String mId;
    private UIWeb mWeb;

    Native(Activity activity, UIWeb web, String id) {
        mActivity = activity;
        mWeb = web;
        mId = id;
        mWeb.addJavascriptInterface(this, JS_NAME);
    }

    public String getId() {
        return mId;
    }

    /**
     * Calls the page's function named after the event, on the UI thread. A JSONObject goes as JSON, a
     * number as a number and anything else as a quoted string.
     */
    void notice(String event, Object arg) {
        String value = "";
        if (arg instanceof JSONObject || arg instanceof Number) {
            value = arg.toString();
        } else if (arg != null) {
            value = JSONObject.quote(arg.toString());
        }
        final String script = "window." + event + " && window." + event + "(" + value + ")";
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWeb != null) {
                    mWeb.evaluateJavascript(script, null);
                }
            }
        });
    }

    void enableDebug() {
        UIWeb.setWebContentsDebuggingEnabled(true);
    }

    /**
     * Releases the web view.
     */
    public void finish() {
        if (mWeb != null) {
            mWeb.removeJavascriptInterface(JS_NAME);
            mWeb.destroy();
            mWeb = null;
        }
    }

    @JavascriptInterface
    public String getUser() throws JSONException {
        SaveData user = SDK.getInstance().getUser();
        JSONObject object = new JSONObject();
        object.put("user_id", user.User_userID);
        object.put("name", user.User_name);
        object.put("phone", user.User_phone);
        object.put("portrait", user.User_portrait);
        return object.toString();
    }

    @JavascriptInterface
    public String getTask() throws JSONException {
        JSONArray array = new JSONArray();
        List<task> tasks = SDK.getInstance().getTask();
        if (tasks != null) {
            for (task t : tasks) {
                JSONObject object = new JSONObject();
                object.put("type", t.type);
                object.put("available", t.available);
                object.put("fontsize", t.fontsize);
                object.put("name", t.name == null ? new JSONArray() : new JSONArray(t.name));
                array.put(object);
            }
        }
        return array.toString();
    }

    @JavascriptInterface
    public String getLanguage() {
        return SDK.getInstance().getLanguage();
    }
}
