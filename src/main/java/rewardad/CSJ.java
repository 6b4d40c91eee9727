/*
 * Loads and plays one rewarded video per request through the imported ad SDK, and reports the
 * outcome to an SDKManager.PlayCallBack. init starts the SDK and creates the single instance that
 * get returns; get throws until init has run. playVideoAd creates a fresh loader. When the load
 * callback delivers an ad, the code stores it, attaches play and download listeners, and shows it
 * at once. The instance fields carry state between those callbacks: the loaded ad until it is
 * shown, whether a reward was verified, and whether the download-progress message was already
 * logged.
 */
package rewardad;

import android.app.Activity;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

public class CSJ {

    /**
     * Replaced on every init call; get reads it and throws while it is still null.
     */
    private static CSJ _ins = null;
    /**
     * Taken from the SDK in the constructor and used to create a new loader for each request.
     */
    private TTAdManager _sdk;
    private Activity _activity;
    /**
     * Holds a loaded ad only from its load callback until show, which clears it, so show displays
     * a loaded ad at most once.
     */
    private TTRewardVideoAd _ad;
    /**
     * Reset to false on each load and set true by a verified reward; onSkippedVideo reads it so
     * that a skip after the reward sends no failure.
     */
    private Boolean _get_reward;
    /**
     * Limits the in-progress download message to one log per active run: the first
     * onDownloadActive sets it, later ones skip the message, and onIdle clears it so the next run
     * logs again.
     */
    private Boolean _hasShowDownloadActive = false;
    private CSJ(Activity activity)
    {
        _activity = activity;
        _sdk = TTAdSdk.getAdManager();
    }

    /**
     * Uses the SDK's manager directly, so it does not depend on init having created the instance.
     */
    public static void requestPermission(Activity activity)
    {

        TTAdManager ttAdManager = TTAdSdk.getAdManager();
        ttAdManager.requestPermissionIfNecessary(activity);
    }

    public static void init(Activity activity, String appid) {

        // The InitCallback is empty and the instance below is created right after this call
        // returns, so get works once init has run, whatever the SDK later reports.
        TTAdSdk.init(activity, new TTAdConfig.Builder()
                .appId(appid)
                .useTextureView(true) //使用TextureView控件播放视频
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .debug(SDKManager.getManger().getDebug())
                .directDownloadNetworkType(4, 5, 3) //允许直接下载的网络状态集合
                .supportMultiProcess(false) //是否支持多进程
                .needClearTaskReset()
                .build(),
                new TTAdSdk.InitCallback() {
                    @Override
                    public void success() {
                    }

                    @Override
                    public void fail(int code, String msg) {
                    }
                });
        _ins = new CSJ(activity);
    }

    public static CSJ get(){
        //如果忘记初始化则抛异常 有利于排查问题
        if(_ins == null){
            throw new RuntimeException("CSJ is not init, please check.");
        }
        return _ins;
    }


    /**
     * Failure codes from this path: 3001 load error, 3002 playback error, 3003 skipped before
     * reward, 3004 no loaded ad, 3005 reward not verified. Each call creates a new loader and
     * requests a fresh ad.
     */
    private void requestRewardAd(final String codeId,final boolean vertical, final SDKManager.PlayCallBack callBack){

        // A new loader bound to the stored activity is made for each request, so nothing from an
        // earlier load is reused.
        TTAdNative mAdNative = _sdk.createAdNative(_activity);
        //创建广告请求参数AdSlot，1为竖屏，2为横屏
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setOrientation(vertical ? 1 : 2)
                .build();

        mAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {

            @Override
            public void onError(int errCode, String errMsg) {
                SDKManager.getManger().Log("CSJ onError: " + errCode + errMsg);
                callBack.fail(3001, "CSJ 加载广告错误，onError：" + errCode);
            }

            //视频资源缓存到本地的回调
            @Override
            public void onRewardVideoCached() {
                SDKManager.getManger().Log("CSJ onRewardVideoCached");
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {

                SDKManager.getManger().Log("CSJ onRewardVideoCached");
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                SDKManager.getManger().Log("CSJ onRewardVideoAdLoad");
                // The ad is stored and the reward flag reset before the listeners are attached,
                // because those listeners read and set _get_reward during playback.
                _ad = ad;
                _get_reward = false;
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        SDKManager.getManger().Log("CSJ rewardVideoAd show");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        SDKManager.getManger().Log("CSJ rewardVideoAd bar click");
                    }

                    @Override
                    public void onAdClose() {
                        SDKManager.getManger().Log("CSJ rewardVideoAd close");
                    }

                    @Override
                    public void onVideoComplete() {
                        SDKManager.getManger().Log("CSJ rewardVideoAd complete");
                    }

                    @Override
                    public void onVideoError() {
                        SDKManager.getManger().Log("CSJ rewardVideoAd error");
                        callBack.fail(3002, "CSJ 播放广告错误");
                    }

                    @Override
                    public void onRewardVerify(boolean verify, int amount, String name, int errorCode, String errorMsg) {
                        String str = "verify:" + verify + " amount:" + amount + " name:" + name + " errorCode:" + errorCode + " errorMsg:" + errorMsg;
                        SDKManager.getManger().Log("CSJ onRewardVerify:" + str);
                        // A failed verification grants nothing and is reported as 3005.
                        if (!verify) {
                            callBack.fail(3005, "CSJ 奖励验证失败，errorCode：" + errorCode);
                            return;
                        }
                        // Set before success so that a skip event arriving afterwards does not
                        // also report 3003.
                        _get_reward = true;
                        callBack.success();
                    }

                    @Override
                    public void onSkippedVideo() {
                        SDKManager.getManger().Log("CSJ rewardVideoAd has onSkippedVideo");

                        // For example, verify true followed by a skip gives only success, while a
                        // skip before any verify gives 3003.
                        if(!_get_reward){
                            callBack.fail(3003, "CSJ 播放广告跳过");
                        }
                    }
                });
                ad.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        _hasShowDownloadActive= false;
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d("DML","onDownloadActive==totalBytes="+totalBytes+",currBytes="+currBytes+",fileName="+fileName+",appName="+appName);

                        if (!_hasShowDownloadActive) {
                            _hasShowDownloadActive = true;
                            SDKManager.getManger().Log("CSJ 下载中，点击下载区域暂停");
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d("DML","onDownloadPaused===totalBytes="+totalBytes+",currBytes="+currBytes+",fileName="+fileName+",appName="+appName);
                        SDKManager.getManger().Log("CSJ 下载暂停，点击下载区域继续");

                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d("DML","onDownloadFailed==totalBytes="+totalBytes+",currBytes="+currBytes+",fileName="+fileName+",appName="+appName);
                        SDKManager.getManger().Log("CSJ 下载失败，点击下载区域重新下载");

                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        Log.d("DML","onDownloadFinished==totalBytes="+totalBytes+",fileName="+fileName+",appName="+appName);
                        SDKManager.getManger().Log("CSJ 下载完成，点击下载区域重新下载");

                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        Log.d("DML","onInstalled==,fileName="+fileName+",appName="+appName);
                        SDKManager.getManger().Log("CSJ 安装完成，点击下载区域打开");
                    }
                });
                // Showing straight from the load callback is what lets playVideoAd load and play
                // in one step.
                show(callBack);
            }
        });
    }

    private void show(SDKManager.PlayCallBack back)
    {
        // Without a held ad nothing is shown and the caller gets 3004.
        if (_ad != null) {
            _ad.showRewardVideoAd(_activity);
            // Cleared after showing, so another show without a new load would fall into the 3004
            // branch.
            _ad = null;
        } else {
            SDKManager.getManger().Log("CSJ: 请先加载广告");
            back.fail(3004, "CSJ: 请先加载广告");

        }
    }


    /**
     * Returns at once; the result reaches back later from the SDK's listener callbacks.
     */
    public void playVideoAd(final String codeId,final boolean vertical,final SDKManager.PlayCallBack back)
    {
        requestRewardAd(codeId,vertical,back);
    }

}
