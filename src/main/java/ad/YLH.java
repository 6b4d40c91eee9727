/*
 * Plays a rewarded video ad through the com.qq.e ad SDK and reports the outcome to an
 * SDKManager.PlayCallBack. init must run first: it initializes the SDK with the app id and stores
 * the single YLH bound to that activity, and get throws until then. Each playVideoAd call builds
 * and loads a new ad. When its video is cached, the listener checks whether it is valid and either
 * shows it or fails with a code. A reward calls success, and an SDK error fails with 4001.
 */
package ad;

import android.app.Activity;

import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAD;
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAdListener;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.VideoAdValidity;

import java.util.Map;

import rewardad.SDKManager;

public class YLH {

    /**
     * Passed to every new ad and to showAD, so ads appear over the activity given to init.
     */
    private Activity activity;
    private static YLH instance;
    /**
     * Latest ad requested; each request replaces it, and the close of any ad, old or new, sets it
     * to null.
     */
    private ExpressRewardVideoAD expressAd;

    private YLH(Activity activity){
        this.activity = activity;
    }

    /**
     * Calling init again reinitializes the SDK and replaces the instance, while objects already
     * fetched through get keep the old activity.
     */
    public static void init(Activity activity, String appId){
        GDTADManager.getInstance().initWith(activity, appId);
        instance = new YLH(activity);
    }

    /**
     * Throws until init has run at least once.
     */
    public static YLH get(){
        if (instance == null){
            throw  new RuntimeException("YLH is not init, please check.");
        }
        return instance;
    }

    /**
     * 请求激励视频广告，缓存成功后直接展示。
     */
    private void requestRewardAd(String placeId,  boolean isFullScreen, final SDKManager.PlayCallBack callBack){
        // Each request builds a new ad and overwrites expressAd. The callbacks check and show their
        // own ad, held in ad[0], so a later request or an earlier ad's close does not change it.
        final ExpressRewardVideoAD[] ad = new ExpressRewardVideoAD[1];
        ad[0] = expressAd = new ExpressRewardVideoAD(activity, placeId, new ExpressRewardVideoAdListener() {
            @Override
            public void onAdLoaded() {
                SDKManager.getManger().Log("YLH 广告拉取成功");
            }

            @Override
            public void onVideoCached() {
                SDKManager.getManger().Log("YLH 广告缓存成功");
                /**
                 * 广告缓存成功，可以展示广告。
                 */
                VideoAdValidity validity = ad[0].checkValidity();

                // Only VALID shows the ad; SHOWED, NONE_CACHE and OVERDUE each end the request
                // through callBack.fail, with codes 4002, 4003 and 4004.
                switch (validity){
                    case SHOWED:
                        SDKManager.getManger().Log("YLH 广告已经展示过");
                        callBack.fail(4002, "YLH 广告已经展示过");
                        break;
                    case NONE_CACHE:
                        SDKManager.getManger().Log("YLH 广告素材未缓存成功");
                        callBack.fail(4003, "YLH 广告素材未缓存成功");
                        break;
                    case OVERDUE:
                        SDKManager.getManger().Log("YLH 广告已经过期");
                        callBack.fail(4004, "YLH 广告已经过期");
                        break;
                    case VALID:
                        SDKManager.getManger().Log("YLH 有效广告");
                        ad[0].showAD(activity);
                        break;
                }

            }

            @Override
            public void onShow() {
                SDKManager.getManger().Log("YLH 视频广告页面展示");
            }

            @Override
            public void onExpose() {
                SDKManager.getManger().Log("YLH 视频广告曝光");

            }

            @Override
            public void onReward(Map<String, Object> map) {
                // transId is only logged; if the map lacks that key, the log line ends in null.
                Object transId = map.get("transId");
                SDKManager.getManger().Log("YLH 激励视频触发激励" + transId);
                callBack.success();
            }

            @Override
            public void onClick() {
                SDKManager.getManger().Log("YLH 激励视频点击");
            }

            @Override
            public void onVideoComplete() {
                SDKManager.getManger().Log("YLH 广告视频素材播放完毕");
            }

            @Override
            public void onClose() {
                // Dropped on close, so the field no longer refers to a finished ad.
                expressAd = null;
                SDKManager.getManger().Log("YLH 激励视频广告被关闭");
            }

            @Override
            public void onError(AdError error) {
                SDKManager.getManger().Log("YLH 广告流程出错，code：" + error.getErrorCode() + "，msg：" + error.getErrorMsg());
                // The callback receives only the error code, while the error message goes to the
                // log alone.
                callBack.fail(4001, "YLH 广告流程出错，code：" + error.getErrorCode());
            }
        });

        // Returns right after starting the load; display and the callback come later, through
        // onVideoCached, onReward or onError.
        expressAd.loadAD();
    }


    /**
     * Public entry point that delegates to requestRewardAd, starting a fresh load on every call.
     */
    public void playVideoAd(String placeId, boolean isFullScreen,final SDKManager.PlayCallBack callBack) {
        requestRewardAd(placeId, isFullScreen, callBack);
    }
}
