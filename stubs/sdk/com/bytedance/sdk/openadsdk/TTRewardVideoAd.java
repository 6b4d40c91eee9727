// Stand-in for the Pangle ad SDK (an ad service, not served by any registry): lets the code run, draws nothing.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTRewardVideoAd {
    private static boolean sRejectNext;
    private RewardAdInteractionListener mListener;

    /** A test may have the next reward verification fail. */
    public static void rejectNextVerify() {
        sRejectNext = true;
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean verify, int amount, String name, int errorCode, String errorMsg);

        void onSkippedVideo();
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        mListener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    /** Plays through: shown, video complete, reward (verified unless a test rejected it), closed. */
    public void showRewardVideoAd(Activity activity) {
        if (mListener != null) {
            mListener.onAdShow();
            mListener.onVideoComplete();
            boolean verify = !sRejectNext;
            sRejectNext = false;
            mListener.onRewardVerify(verify, 1, "reward", verify ? 0 : 40001, verify ? "" : "not verified");
            mListener.onAdClose();
        }
    }
}
