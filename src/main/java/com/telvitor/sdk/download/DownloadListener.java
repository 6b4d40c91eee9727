package com.telvitor.sdk.download;

import com.arialyy.aria.core.task.DownloadTask;

/**
 * 下载监听事件
 */
public interface DownloadListener {

    /**
     * 下载监听事件回调
     *
     * @param event 事件对象
     * @param task  下载任务
     */
    void onEvent(DownloadEvent event, DownloadTask task);
}
