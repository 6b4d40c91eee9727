/*
 * Runs one shared ad manager. A host activity is registered with init. showAdvert or showLoad then
 * store the ad, orientation and callback in fields and start a full-screen play or splash
 * activity. onPlayResult compares the milliseconds watched with the ad's effective time in seconds
 * and reports to the optional callback. A click is routed by the ad's operate string: it opens a
 * link, launches an installed app, or downloads an APK in the background and then starts the
 * package installer on it. init must run before any method that uses the activity field.
 */
package com.telvitor.adsdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The per-ad state lives in instance fields, so a second showAdvert call replaces the ad,
 * orientation and callback that the first one set.
 */
public class SDK {
    /**
     * Set by showAdvert. onPlayResult and onADClick read it without a null check, so one of those
     * overloads must run first.
     */
    private ADInfo adInfo;
    /**
     * Host activity from init. It is the context for every intent, package lookup and the files
     * directory.
     */
    private Activity activity;
    private static SDK instance;
    /**
     * Recorded through setPlayActivity. It is used only as the window for the download progress
     * dialog.
     */
    private Activity adPlayActivity;
    /**
     * Recorded through setLoadActivity. closeLoad finishes it and clears it.
     */
    private Activity adLoadActivity;
    private SDKPlayCallback callback;
    private Orientation orientation;
    /**
     * Starts false, so no progress dialog is shown until setDownloadDialog(true).
     */
    private boolean downloadDialog;

    public ADInfo getAdInfo() {
        return adInfo;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public void setLoadActivity(Activity adLoadActivity) {
        this.adLoadActivity = adLoadActivity;
    }

    public void setPlayActivity(Activity adPlayActivity) {
        this.adPlayActivity = adPlayActivity;
    }

    //处理播放结果
    public void onPlayResult(int time) {
        if (callback != null) {
            // time is in milliseconds and effective_time is in seconds. With effective_time 15 the
            // threshold is 15000: a time of 14999 calls fail(14999), and 15000 calls success().
            if (time >= (adInfo.getEffective_time() * 1000)) {
                callback.success();
            } else {
                callback.fail(time);
            }
        }
    }

    public void log(String msg) {
        Log.d("AD_SDK",msg);
    }

    //点击事件
    public void onADClick() {
        // Unknown has no case, so an ad with a missing or unrecognised operate does nothing on
        // click.
        switch (adInfo.getClick()) {
            case Download:
                downloadApp();
                break;
            case Link:
                openUrl();
                break;
            case OpenApp:
                openApp();
                break;
        }
    }

    //打开链接
    private void openUrl() {
        log("打开链接：" + adInfo.getOperate_value());
        // operate_value is read as a URL here. downloadApp reads it as a download URL and openApp
        // reads it as a package name.
        Uri uri = Uri.parse(adInfo.getOperate_value());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }

    /**
     * Returns "complete" when the APK was downloaded or already present, and null otherwise. The
     * file field carries the target from doInBackground to onPostExecute.
     */
    private class DownloadAPK extends AsyncTask<ADInfo, Integer, String> {
        ProgressDialog progressDialog;
        File file;

        /**
         * A null dialog leaves the field null, so progress updates and dismiss are skipped.
         */
        public DownloadAPK(ProgressDialog progressDialog) {
            if (progressDialog != null) {
                this.progressDialog = progressDialog;
            }
        }

        @Override
        protected String doInBackground(ADInfo... params) {
            HttpURLConnection connection = null;
            InputStream in = null;
            OutputStream out = null;
            String result = null;
            try {
                ADInfo ad = params[0];
                URL urlObj = new URL(ad.getOperate_value());
                connection = (HttpURLConnection) urlObj.openConnection();
                connection.setRequestMethod("GET");
                // 50000 ms, or 50 seconds, to establish the connection.
                connection.setConnectTimeout(50000);
                // The server's declared length is the denominator for the progress percentage.
                int netFileSize = connection.getContentLength();
                in = new BufferedInputStream(connection.getInputStream());
                String dir = SDK.getManger().getPath() + "/apk";
                // For example, package "a.b" with version "3" gives ".../apk/a.b_3.apk", so each
                // package and version pair has its own file.
                String path = dir + "/" + ad.getPackage_name() + "_" + ad.getVersion() + ".apk";
                String temp = dir + "/temp.apk";
                getManger().log("存储位置：" + path);
                getManger().log("临时位置：" + temp);
                File dirTemp = new File(dir);
                if (!dirTemp.exists()) {
                    getManger().log("目录不存在：" + dirTemp);
                    dirTemp.mkdirs();
                }
                file = new File(path);
                // Canonical containment check. A package name or version holding "../" that would
                // escape the apk directory ends the task with a null result, so nothing is
                // installed.
                if (!isInside(dirTemp, file)) {
                    getManger().log("存储位置无效：" + path);
                    return result;
                }
                // A file already stored for the same package and version is reused without any
                // network read.
                if (!file.exists()) {
                    try {
                        final File tempFile = new File(temp);
                        // Every download writes to the same temp name, so the versioned file
                        // exists only after a full copy.
                        out = new FileOutputStream(tempFile);
                        byte[] buffer = new byte[4096];
                        int len;
                        long total = 0;
                        while ((len = in.read(buffer)) != -1) {
                            total += len;
                            // total is a long, so total*100 stays in range for large files. For
                            // example, 250000 of 1000000 bytes publishes 25.
                            publishProgress((int) ((total * 100) / netFileSize));
                            out.write(buffer, 0, len);
                            out.flush();
                        }
                        out.flush();
                        // This moves the finished file to its versioned name, which the exists
                        // check above finds on later clicks.
                        tempFile.renameTo(file);
                        result = "complete";
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        // Returns null, and the finally block below still closes both streams.
                        return result;
                    }
                } else {
                    result = "complete";
                }
            } catch (IOException e) {
                // Covers URL parsing, connecting and canonical-path errors. result stays null, so
                // no install is attempted.
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return result;
        }

        private boolean isInside(File base, File target) throws IOException {
            // The appended separator stops a sibling such as "/x/apkold/f" from matching the base
            // "/x/apk".
            String basePath = base.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(basePath);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (progressDialog != null) {
                progressDialog.setProgress(values[0]);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (result == "complete") {
                openApkFile(file);
            }
        }
    }

    //下载APP
    private void downloadApp() {
        log("下载APP：" + adInfo.getOperate_value());
        // The log line above runs before this check, so a missing URL is still logged as "null".
        if (adInfo.getOperate_value() == null) {
            getManger().log("没有下载地址");
            return;
        }
        ProgressDialog progressDialog = null;
        // The dialog needs both the flag and a recorded play activity to serve as its window.
        if (downloadDialog && adPlayActivity != null) {
            progressDialog = new ProgressDialog(adPlayActivity);
            progressDialog.setTitle("提示");
            progressDialog.setMessage("正在下载...");
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            // Cancelling only dismisses the dialog. The task is not cancelled and keeps
            // downloading.
            progressDialog.setCancelable(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
        }
        // adInfo becomes params[0] in doInBackground.
        new DownloadAPK(progressDialog).execute(adInfo);
    }

    //打开APP
    private void openApp() {
        log("打开应用：" + adInfo.getOperate_value());
        PackageManager packageManager = activity.getPackageManager();
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher entry.
        Intent intent = packageManager.getLaunchIntentForPackage(adInfo.getOperate_value());
        if (intent == null) {
            log("未安装应用");
        } else {
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setAction(Intent.ACTION_MAIN);
            activity.startActivity(intent);
        }
    }

    private void openApkFile(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // On Android N and later a content URI from FileProvider is used. getUriForFile looks up
        // the provider whose authority is this app's package name plus ".FileProvider".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(activity, getPackageName() + ".FileProvider", apkFile);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            // Below N a plain file URI is handed to the installer.
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        activity.startActivity(intent);
    }

    /**
     * Resolves the host app's own package name through PackageManager, and returns null if the
     * lookup throws.
     */
    private String getPackageName() {
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            return packageInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Creates the single instance lazily on the first call. Every caller that goes through it
     * shares the fields above.
     */
    public static SDK getManger() {
        if (instance == null) {
            instance = new SDK();
        }
        return instance;
    }

    //设置是否显示下载弹窗
    public void setDownloadDialog(boolean download) {
        downloadDialog = download;
    }

    /**
     * The app-private files directory plus "ad_sdk/". It needs init to have run first.
     */
    public String getPath() {
        return activity.getFilesDir() + "/ad_sdk/";
    }

    //SDK初始化
    public void init(Activity activity) {
        // Must run before showAdvert, showLoad, getPath or any click handling, since all of them
        // dereference this field.
        this.activity = activity;
    }

    //显示全屏视频
    public void showAdvert(ADInfo info, Orientation orientation, SDKPlayCallback callback) {
        // The fields are set before the play activity starts, so it can read them through
        // getAdInfo and getOrientation.
        this.adInfo = info;
        this.orientation = orientation;
        this.callback = callback;
        // runOnUiThread lets callers invoke this from a background thread.
        activity.runOnUiThread(() -> activity.startActivity(new Intent(activity, AD_PlayActivity.class)));
    }

    //显示全屏视频
    public void showAdvert(ADInfo info, Orientation orientation) {
        // Shows the ad with no callback, so onPlayResult drops the result.
        showAdvert(info, orientation, null);
    }

    //显示全屏视频
    public void showAdvert(ADInfo info, SDKPlayCallback callback) {
        // Defaults the orientation to Vertical.
        showAdvert(info, Orientation.Vertical, callback);
    }

    //显示全屏视频
    public void showAdvert(ADInfo info) {
        showAdvert(info, Orientation.Vertical);
    }

    //显示开屏
    public void showLoad(Orientation orientation) {
        // Only the orientation is changed, and adInfo keeps whatever the last showAdvert stored.
        this.orientation = orientation;
        activity.runOnUiThread(() -> activity.startActivity(new Intent(activity, AD_LoadActivity.class)));
    }

    //关闭开屏
    public void closeLoad() {
        // Clearing the reference makes repeat calls do nothing.
        if (adLoadActivity != null) {
            adLoadActivity.finish();
            adLoadActivity = null;
        }
    }

    /**
     * Maps the ad's operate strings to click actions. The index values are not used inside this
     * class.
     */
    public enum ADClick {
        Unknown("unknown", 0),
        Download("download", 1),
        Link("link", 2),
        OpenApp("open_app", 3);
        private String type;
        private int index;

        /**
         * A linear, case-sensitive match: "open_app" gives OpenApp, while "Link", null or any
         * other string gives Unknown.
         */
        public static ADClick toADClick(String type) {
            for (ADClick c : ADClick.values()) {
                if (c.type.equals(type)) {
                    return c;
                }
            }
            return Unknown;
        }

        ADClick(String type, int index) {
            this.type = type;
            this.index = index;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
        }
    }

    /**
     * success fires once the effective time was reached. Otherwise fail receives the milliseconds
     * actually watched.
     */
    public interface SDKPlayCallback {
        void success();

        void fail(int time);
    }

    /**
     * A non-static inner class, so each instance needs an enclosing SDK, for example
     * getManger().new ADInfo().
     */
    public class ADInfo {
        private String name;
        private String package_name;
        private String characteristic;
        private String cover;
        /**
         * Seconds. onPlayResult multiplies this by 1000 before comparing it with the play time.
         */
        private int effective_time; //有效观看时间，单位秒
        private String operate; //点击操作
        private String operate_value; //点击操作值
        private String play_style; //播出样式
        private int total_time; //总时间
        private int update_time;
        private String version;
        private String video; //视频地址

        public void setUpdate_time(int update_time) {
            this.update_time = update_time;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public int getEffective_time() {
            return effective_time;
        }

        public int getTotal_time() {
            return total_time;
        }

        public int getUpdate_time() {
            return update_time;
        }

        public String getPackage_name() {
            return package_name;
        }

        public String getCharacteristic() {
            return characteristic;
        }

        public String getCover() {
            return cover;
        }

        public String getOperate() {
            return operate;
        }

        public String getOperate_value() {
            return operate_value;
        }

        public String getPlay_style() {
            return play_style;
        }

        public String getVersion() {
            return version;
        }

        public String getVideo() {
            return video;
        }

        public void setPackage_name(String package_name) {
            this.package_name = package_name;
        }

        public void setCharacteristic(String characteristic) {
            this.characteristic = characteristic;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setEffective_time(int effective_time) {
            this.effective_time = effective_time;
        }

        public void setOperate(String operate) {
            this.operate = operate;
        }

        public void setOperate_value(String operate_value) {
            this.operate_value = operate_value;
        }

        public void setPlay_style(String play_style) {
            this.play_style = play_style;
        }

        public void setTotal_time(int total_time) {
            this.total_time = total_time;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public void setVideo(String video) {
            this.video = video;
        }

        /**
         * Recomputed from operate on every call, so setOperate takes effect on the next click.
         */
        public ADClick getClick() {
            return ADClick.toADClick(operate);
        }
    }

    /**
     * Vertical is the default that the shorter showAdvert overloads pass.
     */
    public enum Orientation {
        Vertical,
        Horizontal
    }
}
