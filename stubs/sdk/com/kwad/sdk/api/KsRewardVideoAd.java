// Stand-in for the Kuaishou ad SDK (an ad service, not served by any registry): lets the code run, draws nothing.
package com.kwad.sdk.api;

import android.app.Activity;

public class KsRewardVideoAd {
    private RewardAdInteractionListener mListener;
    private boolean mShown;

    public interface RewardAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onRewardVerify();
    }

    public boolean isAdEnable() {
        return !mShown;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        mListener = listener;
    }

    /** Plays through: shown, video complete, reward, closed. */
    public void showRewardVideoAd(Activity activity, KsVideoPlayConfig config) {
        mShown = true;
        if (mListener != null) {
            mListener.onVideoPlayStart();
            mListener.onVideoPlayEnd();
            mListener.onRewardVerify();
            mListener.onPageDismiss();
        }
    }
}
