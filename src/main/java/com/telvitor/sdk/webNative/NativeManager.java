package com.telvitor.sdk.webNative;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the bridge of each open page by its id, so that the SDK can send notices to a page that may
 * or may not be open.
 */
public class NativeManager {

    private static NativeManager sInstance;

    private final Map<String, Native> mNatives = new HashMap<>();

    public static NativeManager Ins() {
        if (sInstance == null) {
            sInstance = new NativeManager();
        }
        return sInstance;
    }

    private NativeManager() {
    }

    /**
     * Binds a bridge to the web view under the id, keeps it and loads the url.
     */
    public Native newNative(Activity activity, UIWeb web, String id, String url) {
        Native value = new Native(activity, web, id);
        mNatives.put(id, value);
        web.loadUrl(url);
        return value;
    }

    public void removeNative(Native value) {
        if (value != null && mNatives.get(value.getId()) == value) {
            mNatives.remove(value.getId());
        }
    }

    /**
     * Does nothing when no page with that id is open.
     */
    public void notice(String id, String event) {
        notice(id, event, null);
    }

    public void notice(String id, String event, Object arg) {
        notice(mNatives.get(id), event, arg);
    }

    public void notice(Native value, String event) {
        notice(value, event, null);
    }

    public void notice(Native value, String event, Object arg) {
        if (value != null) {
            value.notice(event, arg);
        }
    }

    public void enableDebug(Native value) {
        if (value != null) {
            value.enableDebug();
        }
    }
}
