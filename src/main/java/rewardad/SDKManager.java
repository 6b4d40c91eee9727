/*
 * Runs a reward-video advert layer for a game. init fetches an advert configuration from the
 * backend, keeps a per-day compel counter in SharedPreferences, then starts the CSJ and XGXY
 * wrappers on the UI thread. showAdvert asks getNextAdinfo for an entry, which either plays the
 * next compel advert or draws a normal one by weight, and routes it to selfAD or csjAD. Those
 * record the start time in _play_time, and their PlayCallBack closes the loading view, reports
 * watch time and result to the backend, and forwards to the game's GameCallBack with the advert
 * type. csjAD, selfAD and showAdvert fail with code 1001 until init's request has succeeded with
 * code 1.
 */
package rewardad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Used as a process-wide instance through getManger. init must run before getDebug or
 * isApplicationAvilible, which read _config and _activity without a null check.
 */
public class SDKManager {

    private static SDKManager _ins = null;

    private SDKConfig _config = null;
    private Activity _activity = null;
    /**
     * Becomes true only after the config response parses and carries code 1, and is set false on
     * every init failure path; it gates Log's Toast and each play method.
     */
    private boolean _init = false;
    private SharedPreferences _shared_preferences = null;
    /**
     * Assigned in the same step as _init = true, so while _init is true getNextAdinfo and csjAD
     * can read it.
     */
    private AdvertConfig _adcfg = null;
    /**
     * In-memory copy of the highest compel_value already handed out in the current period;
     * setCompel keeps it and the stored "compel" value in step.
     */
    private int _compel = 0;
    /**
     * Start time in milliseconds of the latest play request from either csjAD or selfAD;
     * advertPlayReport subtracts it from the current time.
     */
    private long _play_time = 0;
    /**
     * Before init succeeds it always writes to logcat, because _config and _activity may still be
     * null. Afterwards it logs only in debug mode and also shows a Toast, posted with
     * runOnUiThread so Log can be called from any thread.
     */
    public void Log(String msg) {

        if(this._init) {

            if(this._config.getDebug()) {

                android.util.Log.d("AD_SDK", msg);

                this._activity.runOnUiThread(() -> {

                    Toast.makeText(this._activity, msg, Toast.LENGTH_LONG).show();
                });
            }
        }
        else {

            android.util.Log.d("AD_SDK", msg);
        }

    }

    /**
     * Scans every installed package for an exact name match and returns false when the package
     * manager gives a null list; getNextAdinfo uses it to drop type 1 adverts that are already
     * installed.
     */
    public boolean isApplicationAvilible(String appPackageName){
        PackageManager packageManager = _activity.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if(pinfo != null){
            for(int i=0; i<pinfo.size(); i++){
                String pn = pinfo.get(i).packageName;
                if(appPackageName.equals(pn)){

                    return true;
                }
            }
        }

        return false;
    }

    public boolean getDebug() { return  this._config.getDebug(); }

    public static SDKManager getManger() {

        if(_ins == null) {

            _ins = new SDKManager();
        }

        return _ins;
    }

    /**
     * Matches on era, year and day of year in each calendar's zone, so 23:59 and 00:01 of the next
     * day differ; a null argument gives false.
     */
    private static boolean isSameDay(Calendar cal1, Calendar cal2) {
        if (cal1 == null || cal2 == null) {
            return false;
        }
        return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA)
                && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1
                .get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }

    /*
     * 判断是否是同一天
     */
    private static boolean isSameDate(Long update_time,Long time) {
        // Each millisecond value is formatted to a second-resolution string and parsed back before
        // the day comparison, and any exception gives false, which init treats as a new day.
        // Example: on a first launch the stored default 0 is the epoch, decades before today, so
        // the daily reset runs.
        try {
            // 获得一个日历
            Calendar calNow = Calendar.getInstance();
            Calendar calSet = Calendar.getInstance();
            // 指定一个日期
            SimpleDateFormat sTimeFormat = new SimpleDateFormat(
                    "yyyy-MM-dd  HH:mm:ss");
            SimpleDateFormat eTimeFormat = new SimpleDateFormat(
                    "yyyy-MM-dd  HH:mm:ss");
            String ustime = sTimeFormat.format(update_time);
            String etime = eTimeFormat.format(time);
            Date date = sTimeFormat.parse(ustime);
            Date date1 = eTimeFormat.parse(etime);
            calNow.setTime(date);
            calSet.setTime(date1);
            return isSameDay(calNow, calSet);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the local time of the last daily reset, stored as a string; a missing key yields 0,
     * and a non-numeric stored value makes parseLong throw NumberFormatException.
     */
    private long getUpdateTime() {

        String time = this._shared_preferences.getString("update_time", "0");
        return Long.parseLong(time);
    }

    /**
     * commit writes synchronously and returns only after the write, so the value has been stored
     * before init continues.
     */
    private void setUpdateTime(long time) {

        SharedPreferences.Editor editor = this._shared_preferences.edit();
        editor.putString("update_time", String.valueOf(time));
        editor.commit();
    }

    /**
     * Holds the server's update_time recorded at the last reset or version change; init compares
     * it with the fresh config to detect a new server version within the same day.
     */
    private long getSUpdateTime() {

        String time = this._shared_preferences.getString("server_update_time", "0");
        return Long.parseLong(time);
    }

    private void setSUpdateTime(long time) {

        SharedPreferences.Editor editor = this._shared_preferences.edit();
        editor.putString("server_update_time", String.valueOf(time));
        editor.commit();
    }

    /**
     * Only init reads it, to restore _compel on a later start in the same day with an unchanged
     * server version.
     */
    private int getCompel() {
        String value = this._shared_preferences.getString("compel", "0");
        return Integer.parseInt(value);
    }

    /**
     * Updating the field and the stored value together lets a restart on the same day resume after
     * the last compel advert handed out.
     */
    private void setCompel(int compel) {

        this._compel = compel;

        SharedPreferences.Editor editor = this._shared_preferences.edit();
        editor.putString("compel", String.valueOf(compel));
        editor.commit();
    }

    /**
     * Picks the next advert. Compel adverts come first, in ascending compel_value. Only one whose
     * value is above the stored _compel can be chosen, and that value is then persisted, so each
     * one plays once until the value is reset. When no compel advert is left, a normal advert of
     * a type other than 3 to 5 is drawn at random by weight. Returns null when there are no normal
     * adverts or their weights sum to 0.
     */
    private AdvertConfig.advert getNextAdinfo() {

        //强制信息
        List<AdvertConfig.advert> compel = new ArrayList<AdvertConfig.advert>();
        //普通信息
        List<AdvertConfig.advert> normal = new ArrayList<AdvertConfig.advert>();

        //总权重
        int sum_weight = 0;

        for(int i =0; i < this._adcfg.data.advert.size();i++) {

            AdvertConfig.advert item = this._adcfg.data.advert.get(i);

            //安装情况,如果广告信息已安装,则直接滤过去
            if(item.getAdvert_type() == 1 && this.isApplicationAvilible(item.getPackage_name())) {

                continue;
            }

            // Compel entries go to the compel list whatever their type, so the 3-to-5 exclusion
            // below applies only to normal entries.
            if(item.getCompel() == 1) {

                compel.add(item);
            }
            // showAdvert draws again for types 3 to 5, so they are left out of the normal draw:
            // with only them left, nothing is eligible instead of drawing without end.
            else if(item.getAdvert_type() < 3 || item.getAdvert_type() > 5) {

                normal.add(item);

                //增大总权重
                sum_weight = sum_weight + item.getWeight();
            }
        }

        //根据触发值,进行排序
        Collections.sort(compel, (AdvertConfig.advert t1, AdvertConfig.advert t2) -> {
            return (t1.getCompel_value() - t2.getCompel_value());
        });

        //对强制排序后的数据进行滤过，如果找到比当前大的,则记下后返回;

        for(int i =0; i < compel.size(); i++ ) {

            AdvertConfig.advert item = compel.get(i);

            // Example: compel values 5, 10 and 20 with _compel 5 return the 10 advert and store
            // 10; the next call returns 20; after that no value exceeds _compel and the weighted
            // draw runs.
            if(item.getCompel_value() > this._compel) {

                // The value is stored before the advert plays, so a playback that later fails
                // still counts as used.
                this.setCompel(item.getCompel_value());
                return item;
            }
        }

        Random random = new Random(); // 定义随机类

        //普通信息长度
        int normal_size = normal.size();

        if(normal_size == 0) {
            return null;
        }

        if(sum_weight == 0) {
            return null;
        }

        // nextInt throws for a bound of 0, which the check above rules out.
        int random_value = random.nextInt(sum_weight); // 返回[0,sum_weight）集合中的整数，不包括sum_weight

        //权重滤过
        for(int i = 0; i < normal_size; i++) {

            AdvertConfig.advert item = normal.get(i);

            // Example: weights 2, 3 and 5 (sum 10) with a draw of 4: 2 > 4 fails and leaves 2,
            // then 3 > 2 succeeds and the second advert is returned, as it is for any draw from 2
            // to 4, giving it 3 chances in 10.
            if (item.getWeight() > random_value) {
                return item;
            }
            else {

                random_value = random_value - item.getWeight();
            }
        }

        return normal.get(0);
    }

    /**
     * Inner class, so an instance needs an enclosing SDKManager, as init's callback provides. It
     * holds the parsed config response, with code and msg inherited from BaseBean.
     */
    public class AdvertConfig extends BaseBean {

        /**
         * Response payload: csj_appid feeds CSJ.init, csj_posid feeds csjAD, and update_time
         * drives the compel reset in init.
         */
        class data {

            //SDK名称
            private String name;

            //穿山甲
            private String csj_appid;
            private String csj_posid;

            //快手联盟
            private String kslm_appid;
            private String kslm_posid;

            //优量汇
            private String ylh_appid;
            private String ylh_posid;

            //oppo
            private String oppo_appid;
            private String oppo_posid;

            //服务器更新时间
            private long update_time;

            //广告信息
            private List<advert> advert;

            public String getName() {
                return name;
            }

            public String getCsj_appid() {
                return csj_appid;
            }

            public String getCsj_posid() {
                return csj_posid;
            }

            public String getKslm_appid() {
                return kslm_appid;
            }

            public String getKslm_posid() {
                return kslm_posid;
            }

            public String getYlh_appid() {
                return ylh_appid;
            }

            public String getYlh_posid() {
                return ylh_posid;
            }

            public String getOppo_appid() {
                return oppo_appid;
            }

            public String getOppo_posid() {
                return oppo_posid;
            }

            public long getUpdate_time() {
                return update_time;
            }

            public List<advert> getAdvert() {
                return advert;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setCsj_appid(String csj_appid) {
                this.csj_appid = csj_appid;
            }

            public void setCsj_posid(String csj_posid) {
                this.csj_posid = csj_posid;
            }

            public void setKslm_appid(String kslm_appid) {
                this.kslm_appid = kslm_appid;
            }

            public void setKslm_posid(String kslm_posid) {
                this.kslm_posid = kslm_posid;
            }

            public void setYlh_appid(String ylh_appid) {
                this.ylh_appid = ylh_appid;
            }

            public void setYlh_posid(String ylh_posid) {
                this.ylh_posid = ylh_posid;
            }

            public void setOppo_appid(String oppo_appid) {
                this.oppo_appid = oppo_appid;
            }

            public void setOppo_posid(String oppo_posid) {
                this.oppo_posid = oppo_posid;
            }

            public void setUpdate_time(long update_time) {
                this.update_time = update_time;
            }

            public void setAdvert(List<advert> advert) {
                this.advert = advert;
            }

            @Override
            public String toString() {
                String value = "name:" + this.name +",csj_appid:" + this.csj_appid + ",csj_posid:" + this.csj_posid
                        +",kslm_appid:" + this.kslm_appid + ",kslm_posid:" + this.kslm_posid
                        +",ylh_appid:" + this.ylh_appid + ",ylh_posid:" + this.ylh_posid
                        +",oppo_appid:" + this.oppo_appid + ",oppo_posid:" + this.oppo_posid
                        +",update_time:" + this.update_time;

                if(this.advert == null) {
                    value = value + ",advert:null";
                }
                else {
                    value = value + ",advert:" + this.advert.size();
                }

                return value;

            }
        }

        /**
         * advert_type selects the route in showAdvert (1 own advert by advert_id, 2 CSJ, 3 to 5
         * draw again), compel 1 places the entry in the ordered compel list, and weight counts
         * only for normal entries.
         */
        class advert {

            //广告类型
            private int advert_type;

            //广告Id
            private int advert_id;

            //是否强制
            private int compel;

            //触发值
            private int compel_value;

            //权重
            private int weight;

            //获取包名（安装情况）
            private String package_name;

            public int getAdvert_id() {
                return advert_id;
            }

            public int getAdvert_type() {
                return advert_type;
            }

            public int getCompel() {
                return compel;
            }

            public int getCompel_value() {
                return compel_value;
            }

            public int getWeight() {
                return weight;
            }

            public String getPackage_name() {
                return package_name;
            }
        }

        private AdvertConfig.data data;

        public data getData() {

          return this.data;
        }

        public void setData(data data_value) {

            this.data = data_value;
        }

        /**
         * A missing key or a wrong value type throws inside the try and yields false, possibly
         * after code, msg and some data fields were already set. true means only that parsing
         * succeeded, so callers still check getCode() == 1.
         */
        public boolean CreateByJson(String json) {

            try {

                JSONObject bdata = new JSONObject(json);
                JSONObject data_obj = bdata.getJSONObject("data");

                this.setCode(bdata.getInt("code"));
                this.setMsg(bdata.getString("msg"));

                this.data = new AdvertConfig.data();
                this.data.name = data_obj.getString("name");
                //穿山甲
                this.data.csj_appid = data_obj.getString("csj_appid");
                this.data.csj_posid = data_obj.getString("csj_posid");

                //快手联盟
                this.data.kslm_appid = data_obj.getString("kslm_appid");
                this.data.kslm_posid = data_obj.getString("kslm_posid");

                //优量汇
                this.data.ylh_appid = data_obj.getString("ylh_appid");
                this.data.ylh_posid = data_obj.getString("ylh_posid");

                //oppo
                this.data.oppo_appid = data_obj.getString("oppo_appid");
                this.data.oppo_posid = data_obj.getString("oppo_posid");

                //更新时间
                this.data.update_time = data_obj.getLong("update_time");

                //广告信息
                JSONArray advert_array = data_obj.getJSONArray("advert");

                //广告信息分析
                this.data.advert = new ArrayList<advert>();
                int length = advert_array.length();

                for (int i = 0; i < length; i++) {

                    advert item = new advert();

                    JSONObject obj = advert_array.getJSONObject(i);

                    item.advert_type = obj.getInt("advert_type");
                    item.advert_id = obj.getInt("advert_id");
                    item.compel = obj.getInt("compel");
                    item.compel_value = obj.getInt("compel_value");
                    item.weight = obj.getInt("weight");
                    item.package_name = obj.getString("package_name");

                    this.data.advert.add(item);
                }

                return true;
            } catch (Exception e) {

                return false;
            }
        }


    }

    /**
     * Base for backend responses: code and msg come from the top-level JSON, and the callers in
     * both wrappers treat code 1 as success.
     */
    public static class BaseBean {

        private int code;
        private String msg;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }

    public static void requestPermission(Activity activity) { CSJ.requestPermission(activity); }

    /**
     * Outcome of one playback from a network wrapper; csjAD and selfAD wrap it to add reporting
     * and the advert type.
     */
    public interface PlayCallBack {

        void success();

        void fail(int code, String msg);
    }
    
    /**
     * advert_type is 1 for own adverts, 2 for CSJ and -1 when nothing was chosen; codes 1001 to
     * 1003 are raised in this class, and other codes pass through from the wrappers.
     */
    public interface GameCallBack {

        void success(int advert_type);

        void fail(int advert_type, int code, String msg);
    }

    /**
     * Setters return this so calls can be chained. _appId becomes the app_key of every backend
     * request, and _vertical picks the orientation for playback and the loading view.
     */
    public static class SDKConfig {

        //调试选项
        private boolean _debug = false;

        //游戏App Id
        private String _appId;

        //游戏名称
        private String _appName;

        //设置游戏为竖屏
        private boolean _vertical = false;

        public SDKConfig setDebug(boolean debug) {

            this._debug = debug;
            return this;
        }

        public boolean getDebug() {

            return this._debug;
        }

        public SDKConfig setAppId(String appId) {

            this._appId = appId;
            return this;
        }

        public String getAppId() {

            return this._appId;
        }

        public SDKConfig setAppName(String appName) {

            this._appName = appName;
            return this;
        }

        public String getAppName() {

            return this._appName;
        }

        public SDKConfig setVertical(boolean vertical) {

            this._vertical = vertical;
            return this;
        }

        public boolean getVertical() { return this._vertical; }
    }

    /**
     * Activity, config and the "xgxy" preferences are stored at once, but _init and _adcfg change
     * only inside the request callback, so play methods fail with 1001 until a good response
     * arrives.
     */
    public void init(Activity activity, SDKConfig config) {

        this._activity = activity;
        this._config = config;
        this._shared_preferences = activity.getSharedPreferences("xgxy", Context.MODE_PRIVATE);

        Http.get("https://api.adservice.example/api/advert_config?app_key=" + this._config.getAppId(),  new Http.Callback() {

            @Override
            public void success(String data) {

                AdvertConfig adcfg = new AdvertConfig();

                if(!adcfg.CreateByJson(data)) {

                    _init = false;
                    Log("SDK初始失败，Json数据解析错误");
                    return;
                }

                if (adcfg.getCode() == 1) {

                    _init = true;
                    _adcfg = adcfg;

                    long t = System.currentTimeMillis();

                    //这个比较用于本地存储上次初始化时间，验证是否为同一天
                    //再比较服务器版本更新时间。确定是否重置强制触发值。
                    long prev_update_time = getUpdateTime();

                    if(!isSameDate(prev_update_time, t)) {

                        setUpdateTime(t);
                        // The server's update_time is kept too, so a later start the same day
                        // keeps the progress.
                        setSUpdateTime(_adcfg.data.update_time);
                        setCompel(0);
                    }
                    else {

                        //获取服务器的版本更新时间
                        long v = getSUpdateTime();

                        // Example: a stored 100 against a fresh 100 restores the stored counter,
                        // while a fresh 200 stores 200 and resets the counter to 0, so the compel
                        // adverts play again.
                        if(v != _adcfg.data.update_time) {

                            setSUpdateTime(_adcfg.data.update_time);
                            setCompel(0);
                        }
                        else {

                            _compel = getCompel();
                        }
                    }

                    // XGXY.get() throws until XGXY.init has run here, and both csjAD (through
                    // showLoad) and selfAD call it.
                    _activity.runOnUiThread(() -> {

                        CSJ.init(activity, _adcfg.data.csj_appid);

                        XGXY.init(activity, _config.getAppId());

                        Log("SDK初始完成");
                    });

                } else {

                    _init = false;
                    Log("SDK初始失败，后台数据错误");
                }
            }

            @Override
            public void fail(Http.ErrorCode code) {

                _init = false;

                if (code == Http.ErrorCode.HttpFail) {

                    Log("SDK初始失败，后台请求失败");
                } else if (code == Http.ErrorCode.HttpBackFail) {

                    Log("SDK初始失败，后台数据错误");
                }
            }
        });
    }

    /**
     * Shows the loading view, records the start time and asks CSJ to play csj_posid. Whichever
     * callback fires closes the loading view, reports with type 2 (code 0 on success) and forwards
     * the result to the game.
     */
    public void csjAD(GameCallBack cb) {

        if(this._init) {

            PlayCallBack callBack = new PlayCallBack() {
                @Override
                public void success() {

                    closeLoad();
                    advertPlayReport(2,0);
                    cb.success(2);
                }

                @Override
                public void fail(int code, String msg) {

                    closeLoad();
                    advertPlayReport(2,code);
                    cb.fail(2,code, msg);
                }
            };

            this.showLoad();

            this._play_time = System.currentTimeMillis();

            String csj_posid = this._adcfg.data.csj_posid;

            CSJ.get().playVideoAd(csj_posid, _config.getVertical(), callBack);
        }
        else {

            this.Log("尚未初始化");
            cb.fail(2, 1001, "尚未初始化");
        }
    }

    /**
     * Plays an own advert by id through XGXY, which fetches its details from the backend first;
     * results are reported as type 1, and failures carry XGXY's codes.
     */
    public void selfAD(int advert_id, GameCallBack cb) {

        if(this._init) {

            PlayCallBack callBack  = new PlayCallBack() {

                @Override
                public void success() {

                    closeLoad();
                    advertPlayReport(1,0);
                    cb.success(1);
                }

                @Override
                public void fail(int code, String msg) {

                    closeLoad();
                    advertPlayReport(1,code);
                    cb.fail(1,code, msg);
                }
            };

            this._play_time = System.currentTimeMillis();

            XGXY.get().playVideoAd(advert_id, _config.getVertical(), callBack);
        }
        else {

            this.Log("尚未初始化");
            cb.fail(1,1001, "尚未初始化");
        }
    }

    private void closeLoad() {

        XGXY.get().closeLoad();
    }

    private void showLoad() {

        XGXY.get().showLoad(this._config.getVertical());
    }

    /**
     * watch is milliseconds since the latest play request; for example, a request at 1000 ending
     * at 31000 gives watch=30000. The report's own success or failure is only logged and never
     * reaches the game callback.
     */
    private void advertPlayReport(int advert_type, int code) {

        long watch = System.currentTimeMillis() - this._play_time;

        String url = "https://api.adservice.example/api/advert_play_report?app_key=" + this._config.getAppId() +
                "&watch=" + watch + "&type=" + advert_type + "&code=" + code;

        Http.get(url,  new Http.Callback() {
            @Override
            public void success(String data) {

                SDKManager.this.Log("广告上报数据成功");
            }

            @Override
            public void fail(Http.ErrorCode code) {

                SDKManager.this.Log("广告上报数据失败");
            }
        });
    }

    /**
     * Types 3 to 5 call showAdvert again for a new pick. They are left out of the normal draw, so
     * a repeat comes only from compel entries, and each one raises _compel; the repeats end once
     * no compel value lies above it.
     */
    public void showAdvert(GameCallBack cb) {

        if(this._init) {

            AdvertConfig.advert info = this.getNextAdinfo();

            if(info != null) {

                this.Log("需要播放的广告advert_id:" + info.advert_id + " advert_type:" + info.advert_type + " compel:" +
                        info.compel + " compel_value:" + info.compel_value + " weight:" + info.weight);

                if (info.advert_type == 1) {
                    this.selfAD(info.advert_id, cb);
                } else if (info.advert_type == 2) {
                    this.csjAD(cb);
                } else if (info.advert_type == 3) {
                     this.showAdvert(cb);
                } else if (info.advert_type == 4) {
                    this.showAdvert(cb);
                } else if (info.advert_type == 5) {
                    this.showAdvert(cb);
                } else {
                    this.Log("未知广告类型");
                    cb.fail(info.advert_type, 1003,"未知广告类型");
                }
            }
            else {

                this.Log("没有可用广告");
                cb.fail(-1, 1002, "没有可用广告");
            }
        }
        else {

            this.Log("尚未初始化");
            cb.fail(-1, 1001, "尚未初始化");
        }
    }
}
