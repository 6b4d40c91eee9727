/*
 * Runs as an Android started service that wraps Aria's DownloadReceiver. onCreate registers it
 * with Aria and publishes the instance through get(), and onDestroy unregisters it and clears the
 * instance. Callers start it with startServer, then use get() to queue, stop, resume, cancel and
 * list downloads by task id. Aria reports task progress through the DownloadTaskListener methods,
 * and each one forwards the matching DownloadEvent and the task to every listener added with
 * setListener. get() returns null until onCreate has run and again after onDestroy.
 */
package com.telvitor.sdk.download;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.download.DownloadReceiver;
import com.arialyy.aria.core.download.DownloadTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载服务
 */
public class DownloadManager extends Service implements DownloadTaskListener {

    /**
     * 单例对象
     */
    private static DownloadManager _instance;

    /**
     * 下载接受器
     */
    private DownloadReceiver _download_receiver;

    /**
     * 下载监听器集合
     */
    private List<DownloadListener> _listener;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding yields no binder; the service is reached through startService and the static
        // get().
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        _download_receiver = Aria.download(this); // 获取下载实例
        _download_receiver.register();// 注册Aria
        _listener = new ArrayList<>();
        // The instance is published last, so get() only ever returns a service whose receiver and
        // listener list are already set.
        _instance = this;
    }

    @Override
    public void onDestroy() {
        // Leaves Aria, so neither it nor get() keeps a destroyed service.
        _download_receiver.unRegister();
        _instance = null;
        super.onDestroy();
    }

    /**
     * 启动下载服务
     *
     * @param context 上下文
     */
    public static void startServer(Activity context) {
        // Starting a service that is already running does not create a second instance; onCreate
        // runs once per service lifetime.
        Intent i = new Intent(context, DownloadManager.class);
        context.startService(i);
    }

    /**
     * Callers must check for null, since the field is set in onCreate and cleared in onDestroy.
     */
    public static DownloadManager get() {
        return _instance;
    }

    /**
     * 绑定监听器
     *
     * @param listen 监听器
     */
    public void setListener(DownloadListener listen) {
        // Duplicates are allowed: adding the same listener twice delivers each event twice, and
        // one cancelListener call removes only one copy.
        _listener.add(listen);
    }

    /**
     * 取消绑定监听器
     *
     * @param listen 监听器
     */
    public void cancelListener(DownloadListener listen) {
        _listener.remove(listen);
    }

    /**
     * 任务下载
     *
     * @param path     下载路径
     * @param filename 文件名称
     * @return 任务id
     */
    public long download(String path, String filename) {
        // 下载的文件保存在应用内部文件目录下
        long taskID = _download_receiver.load(path).setFilePath(this.getFilesDir().getPath() + "/" + filename).ignoreCheckPermissions().create();
        // The id from create() is the one that stop, resume, cancel and getDownloadById expect;
        // two downloads with the same file name write to the same path.
        return taskID;
    }

    /**
     * 任务下载
     *
     * @param path 下载路径
     * @return 任务id
     */
    public long download(String path) {
        int index = path.indexOf("?");
        if (index == -1) {
            return this.download(path, path.substring(path.lastIndexOf("/") + 1));
        }
        // The name is the last path segment before the query, which may hold slashes itself.
        return this.download(path, path.substring(path.lastIndexOf("/", index) + 1, index));
    }

    /**
     * 停止下载任务
     *
     * @param id 任务id
     */
    public void stop(long id) {
        // The task is looked up by the id returned from download(), with Aria's permission check
        // skipped as it is when the task is created.
        _download_receiver.load(id).ignoreCheckPermissions().stop();
    }

    /**
     * 恢复下载任务
     *
     * @param id 任务id
     */
    public void resume(long id) {
        // Same lookup as stop, but the task is resumed.
        _download_receiver.load(id).ignoreCheckPermissions().resume();
    }

    /**
     * 取消下载任务
     *
     * @param id 任务id
     */
    public void cancel(long id) {
        // Same lookup as stop, but the task is cancelled.
        _download_receiver.load(id).ignoreCheckPermissions().cancel();
    }

    /**
     * 获取下载的任务
     *
     * @param type 任务状态（1-完成 2-未完成 其他-全部）
     * @return 任务实例集合
     */
    public List<DownloadEntity> getDownloadList(int type) {
        // Example: 1 returns completed tasks, 2 returns unfinished ones, and 0 or any other value
        // returns every task.
        switch (type) {
            case 1:
                return _download_receiver.getAllCompleteTask();
            case 2:
                return _download_receiver.getAllNotCompleteTask();
            default:
                return _download_receiver.getTaskList();
        }
    }

    /**
     * 获取下载的任务
     *
     * @return 任务实例集合
     */
    public List<DownloadEntity> getDownloadList() {
        // 0 falls through to the default branch, so all tasks are returned.
        return this.getDownloadList(0);
    }

    /**
     * 通过任务ID获取任务详情
     *
     * @param id 任务ID
     * @return 任务实例
     */
    public DownloadEntity getDownloadById(long id) {
        // A linear scan; null comes back both when Aria has no task list and when no entity has
        // the given id.
        List<DownloadEntity> tasks = _download_receiver.getTaskList();
        if (tasks == null) {
            return null;
        }
        for (DownloadEntity entity : tasks) {
            if (entity.getId() == id) return entity;
        }
        return null;
    }

    @Override
    public void onWait(DownloadTask task) {
        // Listeners run in the order they were added; adding or removing a listener from inside
        // onEvent changes the ArrayList during iteration and throws
        // ConcurrentModificationException.
        for (DownloadListener listen : _listener) {
            listen.onEvent(DownloadEvent.onWait, task);
        }
    }

    @Override
    public void onPre(DownloadTask task) {
        for (DownloadListener listen : _listener) {
            listen.onEvent(DownloadEvent.onPre, task);
        }
    }

    @Override
    public void onTaskPre(DownloadTask task) {
        for (DownloadListener listen : _listener) {
            listen.onEvent(DownloadEvent.onTaskPre, task);
        }
    }

    @Override
    public void onTaskResume(DownloadTask task) {
        for (DownloadListener listen : _listener) {
            listen.onEvent(DownloadEvent.onTaskResume, task);
        }
    }

    @Override
    public void onTaskStart(DownloadTask task) {
        for (DownloadListener listen : _listener) {
            listen.onEvent(DownloadEvent.onTaskStart, task);
        }
    }

    @Override
    public void onTaskStop(DownloadTask task) {
        for (DownloadListener listen : _listener) {
            listen.onEvent(DownloadEvent.onTaskStop, task);
        }
    }

    @Override
    public void onTaskCancel(DownloadTask task) {
        for (DownloadListener listen : _listener) {
            listen.onEvent(DownloadEvent.onTaskCancel, task);
        }
    }


    @Override
    public void onTaskFail(DownloadTask task, Exception e) {
        for (DownloadListener listen : _listener) {
            // The exception is not passed on; listeners receive only the fail event and the task.
            listen.onEvent(DownloadEvent.onTaskFail, task);
        }
    }

    @Override
    public void onTaskComplete(DownloadTask task) {
        for (DownloadListener listen : _listener) {
            listen.onEvent(DownloadEvent.onTaskComplete, task);
        }
    }


    @Override
    public void onTaskRunning(DownloadTask task) {
        for (DownloadListener listen : _listener) {
            listen.onEvent(DownloadEvent.onTaskRunning, task);
        }
    }

    @Override
    public void onNoSupportBreakPoint(DownloadTask task) {
        for (DownloadListener listen : _listener) {
            listen.onEvent(DownloadEvent.onNoSupportBreakPoint, task);
        }
    }
}
