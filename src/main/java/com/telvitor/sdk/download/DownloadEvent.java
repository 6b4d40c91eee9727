package com.telvitor.sdk.download;

/**
 * 下载事件
 * <ul>
 * <li>onWait 任务等待</li>
 * <li>onPre 任务预处理</li>
 * <li>onTaskPre 任务预受理</li>
 * <li>onTaskResume 任务恢复</li>
 * <li>onTaskStart 任务开始</li>
 * <li>onTaskStop 任务停止</li>
 * <li>onTaskCancel 任务取消</li>
 * <li>onTaskFail 任务失败</li>
 * <li>onTaskComplete 任务完成</li>
 * <li>onTaskRunning 任务进度</li>
 * <li>onNoSupportBreakPoint 任务不支持断点</li>
 * </ul>
 **/
public enum DownloadEvent {
    /**
     * Each constant matches a DownloadTaskListener callback in DownloadManager, and that callback
     * forwards the constant of the same name to listeners.
     */
    onWait,
    onPre,
    onTaskPre,
    onTaskResume,
    onTaskStart,
    onTaskStop,
    onTaskCancel,
    onTaskFail,
    onTaskComplete,
    onTaskRunning,
    onNoSupportBreakPoint,
}
