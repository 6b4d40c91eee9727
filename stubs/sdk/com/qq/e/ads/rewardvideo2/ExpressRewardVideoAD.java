// Stand-in for the GDT ad SDK (an ad service, not served by any registry): lets the code run, draws nothing.
package com.qq.e.ads.rewardvideo2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.VideoAdValidity;

import java.util.Collections;

public class ExpressRewardVideoAD {
    private final String mPlacementId;
    private final ExpressRewardVideoAdListener mListener;
    private boolean mCached, mShown;

    public ExpressRewardVideoAD(Context context, String placementId, ExpressRewardVideoAdListener listener) {
        mPlacementId = placementId;
        mListener = listener;
    }

    /** An empty placement id fails; otherwise the ad loads, then is cached. Results come on the main looper. */
    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mPlacementId == null || mPlacementId.isEmpty()) {
                    mListener.onError(new AdError(5002, "placement id is empty"));
                    return;
                }
                mListener.onAdLoaded();
                mCached = true;
                mListener.onVideoCached();
            }
        });
    }

    public VideoAdValidity checkValidity() {
        if (mShown) {
            return VideoAdValidity.SHOWED;
        }
        return mCached ? VideoAdValidity.VALID : VideoAdValidity.NONE_CACHE;
    }

    /** Plays through: shown, video complete, reward, closed. */
    public void showAD(Activity activity) {
        mShown = true;
        mListener.onShow();
        mListener.onExpose();
        mListener.onVideoComplete();
        mListener.onReward(Collections.<String, Object>singletonMap("transId", "stub-" + System.nanoTime()));
        mListener.onClose();
    }
}
