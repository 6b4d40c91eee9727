/*
 * Wraps the SDK library's player for the backend's own adverts. init replaces a singleton whose
 * constructor initializes the SDK with the download dialog enabled, and get() throws until init
 * has run. playVideoAd fetches one advert by id with the app key, parses it into Advert and, on
 * code 1, hands its ADInfo to the SDK in the requested orientation. Results go to the PlayCallBack
 * as success or as failure codes 5001 to 5005, and each step is logged through SDKManager.
 */
package rewardad;

import android.app.Activity;

import com.telvitor.adsdk.SDK;

import org.json.JSONObject;

public class XGXY {

    private static XGXY _ins = null;

    private Activity _activity = null;
    private SDK _sdk = null;
    private String _app_key = null;

    /**
     * Throws instead of creating an instance, because the constructor needs the activity and app
     * key that only init supplies.
     */
    public static XGXY get() {

        if(_ins == null) {

            throw new RuntimeException("XGXY is not init, please check.");
        }

        return _ins;
    }

    /**
     * Each call builds a new instance and runs the SDK's init again; SDKManager calls it from the
     * UI-thread block in its init.
     */
    public static void init(Activity activity, String app_key) {

        _ins = new XGXY(activity, app_key);
    }

    private XGXY(Activity activity, String app_key) {

        this._activity = activity;
        this._app_key = app_key;

        this._sdk = SDK.getManger();

        this._sdk.init(_activity);

        this._sdk.setDownloadDialog(true); //显示下载弹框
    }

    /**
     * Inner class, created from an XGXY instance in requestRewardAd, holding one advert's playback
     * data.
     */
    public class Advert extends SDKManager.BaseBean {

        private SDK.ADInfo data;

        public SDK.ADInfo getData() {

            return data;
        }

        public void setData(SDK.ADInfo data_value) {

            this.data = data_value;
        }

        /**
         * Fills an ADInfo created from the SDK's shared manager. A missing key or wrong type
         * yields false, and callers still check getCode() == 1.
         */
        public boolean CreateByJson(String json) {

            try {

                JSONObject bdata = new JSONObject(json);
                JSONObject data_obj = bdata.getJSONObject("data");

                this.setCode(bdata.getInt("code"));
                this.setMsg(bdata.getString("msg"));

                this.data = SDK.getManger().new ADInfo();

                this.data.setCharacteristic(data_obj.getString("characteristic"));
                this.data.setCover(data_obj.getString("cover"));
                this.data.setEffective_time(data_obj.getInt("effective_time"));
                this.data.setName(data_obj.getString("name"));
                this.data.setOperate(data_obj.getString("operate"));
                this.data.setOperate_value(data_obj.getString("operate_value"));
                this.data.setPackage_name(data_obj.getString("package_name"));
                this.data.setPlay_style(data_obj.getString("play_style"));
                this.data.setTotal_time(data_obj.getInt("total_time"));
                this.data.setUpdate_time(data_obj.getInt("update_time"));
                this.data.setVersion(data_obj.getString("version"));
                this.data.setVideo(data_obj.getString("video"));

                return true;
            } catch (Exception e) {

                return false;
            }
        }
    }

    /**
     * Failure codes: 5001 request failed, 5002 backend data error, 5003 response code not 1, 5004
     * from the SDK's playback fail callback with its time value appended, and 5005 for a response
     * that does not parse.
     */
    private void requestRewardAd(int advert_id, boolean vertical, SDKManager.PlayCallBack cb) {

        String url = "https://api.adservice.example/api/advert?app_key=" + this._app_key + "&advert_id=" + advert_id;

        Http.get(url, new Http.Callback() {

            @Override
            public void success(String data) {

                Advert ad = new Advert();

                if(!ad.CreateByJson(data)) {

                    SDKManager.getManger().Log("SDK自己广告Json解析失败");

                    cb.fail(5005, "XGXY 广告解析错误");

                } else {

                    if(ad.getCode() == 1) {

                        SDKManager.getManger().Log("SDK获取自己广告成功");

                        _sdk.showAdvert(ad.getData(), vertical ? SDK.Orientation.Vertical : SDK.Orientation.Horizontal, new SDK.SDKPlayCallback() {

                            @Override
                            public void success() {

                                SDKManager.getManger().Log("SDK自己广告播放成功");

                                cb.success();
                            }

                            @Override
                            public void fail(int time) {

                                SDKManager.getManger().Log("SDK自己广告播放失败" + time);

                                cb.fail(5004, "XGXY 播放广告关闭，time：" + time);
                            }
                        });

                    }
                    else {

                        SDKManager.getManger().Log("SDK获取自己广告错误，" + ad.getMsg());

                        cb.fail(5003, "XGXY 获取广告错误，code：" + ad.getMsg());
                    }
                }
            }

            @Override
            public void fail(Http.ErrorCode code) {

                if (code == Http.ErrorCode.HttpFail) {

                    SDKManager.getManger().Log("SDK获取自己广告，后台请求失败");

                    cb.fail(5001, "XGXY 获取广告，后台请求失败");
                }
                else if(code == Http.ErrorCode.HttpBackFail) {

                    SDKManager.getManger().Log("SDK获取自己广告，后台数据错误");

                    cb.fail(5002, "XGXY 获取广告，后台数据错误");
                }
            }
        });
    }

    /**
     * Entry point used by SDKManager.selfAD; the advert's details are fetched from the backend
     * before each playback.
     */
    public void playVideoAd(int advert_id, boolean vertical, SDKManager.PlayCallBack cb) {

        this.requestRewardAd(advert_id, vertical, cb);
    }

    public void closeLoad() {

        this._sdk.closeLoad();
    }

    public void showLoad(boolean vertical) {

        this._sdk.showLoad(vertical ? SDK.Orientation.Vertical : SDK.Orientation.Horizontal );
    }
}
