package com.telvitor.sdk.download;

/**
 * 下载实例对象获取
 */
public interface DownloadGet {

    /**
     * 获取得到下载实例对象
     *
     * @param instance 实例
     */
    void onGet(DownloadManager instance);
}
