/*
 * Loads and plays one rewarded video per request through the imported ad SDK, and reports to an
 * SDKManager.PlayCallBack. init starts the SDK and creates the single instance that get returns;
 * get throws until then. playVideoAd sends a load request for a position id. When ads arrive, the
 * first one is kept in _ad and shown in portrait or landscape. Its listener forwards play errors
 * and the reward to the callback.
 */
package rewardad;

import android.app.Activity;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.kwad.sdk.api.SdkConfig;

import java.util.List;

public class KS {

    /**
     * Replaced on every init call; get throws while it is null.
     */
    private static KS _ins = null;
    private KsLoadManager _sdk;
    private Activity _activity;
    /**
     * Set only from a load result and cleared when the next request starts; unlike in CSJ, it is
     * not cleared after showing.
     */
    private KsRewardVideoAd _ad;
    private KS(Activity activity)
    {
        _activity = activity;
        _sdk = KsAdSDK.getLoadManager();
    }


    public static void init(Activity activity, String appid) {

        KsAdSDK.init(activity, new SdkConfig.Builder()
                .appId(appid)
                .showNotification(true)
                .debug(SDKManager.getManger().getDebug())
                .build());

        _ins = new KS(activity);
    }

    public static KS get(){
        //如果忘记初始化则抛异常 有利于排查问题
        if(_ins == null){
            throw new RuntimeException("KS is not init, please check.");
        }
        return _ins;
    }


    private void requestRewardAd(final long posId,final boolean vertical,final SDKManager.PlayCallBack callBack){
        // Drops any ad from an earlier request before the new load starts.
        _ad = null;

        // The scene carries only posId; orientation is chosen later, at show time, through the
        // play config.
        KsScene scene = new KsScene.Builder(posId).build();

        _sdk.loadRewardVideoAd(scene, new KsLoadManager.RewardVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                SDKManager.getManger().Log("KS onError: 激励视频⼴告请求失败" + code + msg);
                callBack.fail(2001, "KS 激励视频⼴告请求失败onError: " + code);
            }

            @Override
            public void onRequestResult(int adNumber) {

                SDKManager.getManger().Log("KS onRequestResult: 激励视频⼴告请求填充" + adNumber);
            }

            @Override
            public void onRewardVideoAdLoad(List<KsRewardVideoAd> list) {

                // A null or empty list gives 2002; with several ads only the first is used.
                if (list != null && list.size() > 0) {
                    SDKManager.getManger().Log("KS onRewardVideoAdLoad: 激励视频⼴告请求成功" + list.size());
                    _ad = list.get(0);

                    // 竖屏播放
                    if (vertical) {
                        showPortrait(callBack);
                    }
                    // 横屏播放
                    else {
                        showLandscape(callBack);
                    }
                } else {

                    callBack.fail(2002, "KS 激励视频⼴告请求成功，无广告内容");
                }
            }
        });
    }

    private void showPortrait(SDKManager.PlayCallBack back)
    {
        // Passes no play config, while the landscape path passes one with showLandscape set.
        showRewardVideoAd(null, back);
    }

    private void showLandscape(SDKManager.PlayCallBack back)
    {
        showRewardVideoAd(new KsVideoPlayConfig.Builder().showLandscape(true).build(), back);
    }

    private boolean isAdEnable()
    {
        // Needs both a held ad and the ad's own isAdEnable; otherwise showRewardVideoAd reports
        // 2003.
        return _ad != null && _ad.isAdEnable();
    }

    private void showRewardVideoAd(KsVideoPlayConfig config, final SDKManager.PlayCallBack callBack)
    {
        if (isAdEnable()) {

            // The listener is set before showing so that events from this playback reach this
            // request's callBack.
            _ad.setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {
                @Override
                public void onAdClicked() {

                    SDKManager.getManger().Log("KS onAdClicked: 激励视频⼴告点击");
                }

                @Override
                public void onPageDismiss() {

                    SDKManager.getManger().Log("KS onPageDismiss: 激励视频⼴告关闭");
                }

                @Override
                public void onVideoPlayError(int code, int extra) {

                    SDKManager.getManger().Log("KS onVideoPlayError: 激励视频⼴告播放出错");
                    callBack.fail(2004, "KS 激励视频⼴告播放出错");
                }

                @Override
                public void onVideoPlayEnd() {

                    SDKManager.getManger().Log("KS onVideoPlayEnd: 激励视频⼴告播放完成");
                }

                @Override
                public void onVideoPlayStart() {

                    SDKManager.getManger().Log("KS onVideoPlayStart: 激励视频⼴告播放开始");
                }

                @Override
                public void onRewardVerify() {

                    SDKManager.getManger().Log("KS onRewardVerify: 激励视频⼴告获取激励");
                    // Reward verification is the only event here that reports success.
                    callBack.success();

                }
            });

            _ad.showRewardVideoAd(_activity, config);

        } else {

            SDKManager.getManger().Log("KS 暂⽆可⽤激励视频⼴告，请等待缓存加载或者重新刷新");
            callBack.fail(2003, "KS 暂⽆可⽤激励视频⼴告，请等待缓存加载或者重新刷新");
        }
    }

    /**
     * True plays in portrait.
     */
    public void playVideoAd(final long posId,final boolean vertical,final SDKManager.PlayCallBack back)
    {
        // Returns at once; the outcome arrives later through back from the SDK callbacks.
        requestRewardAd(posId,vertical,back);
    }

}
