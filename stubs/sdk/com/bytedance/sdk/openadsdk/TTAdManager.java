// Stand-in for the Pangle ad SDK (an ad service, not served by any registry): lets the code run, draws nothing.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public void requestPermissionIfNecessary(Context context) {
        if (context instanceof android.app.Activity) {
            ((android.app.Activity) context).requestPermissions(new String[]{
                    android.Manifest.permission.READ_PHONE_STATE}, 0);
        }
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
