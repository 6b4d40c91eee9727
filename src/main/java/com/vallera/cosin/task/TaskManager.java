package com.vallera.cosin.task;

import android.app.Activity;
import android.util.Log;

import com.telvitor.sdk.SDK;
import com.telvitor.sdk.task.task;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TaskManager {
    private static TaskManager sInstance = null;
    public static TaskManager getInstance() {
        if(sInstance == null) {
            sInstance = new TaskManager();
        }
        return sInstance;
    }
    private TaskManager() {}

    private Activity mActivity;
    private String mUserID;
    private boolean mIsWY;

    public Activity getActivity() { return mActivity; }
    public String getUserID() { return mUserID; }
    public boolean isWY() {return mIsWY; }

    public void init(Activity activity, String userID, boolean isWY) {
        // Set before TaskData.getInstance below, whose first load builds its file name from the
        // activity and user ID. A new user ID drops the loaded data, so that user's own file is read.
        if (!Objects.equals(userID, mUserID)) {
            TaskData.sInstance = null;
        }
        mActivity = activity;
        mUserID = userID;
        mIsWY = isWY;
        List<TaskConfig.ConfigItem> list = TaskConfig.getInstance().Tasks;
        TaskData data = TaskData.getInstance();
        List<task> tasks = new ArrayList<>();

        // initialize general tasks
        for(int i=0;i<list.size();i++) {
            task t = new task();
            t.type = 0; // general task
            t.name = mIsWY? list.get(i).name_ug : list.get(i).name;
            t.available = data.triggers.indexOf(list.get(i).target) != -1;
            tasks.add(t);
        }

        // initialize step tasks
        List<TaskConfig.ConfigItem> stepList = TaskConfig.getInstance().StepTasks;
        Log.i("initTask", data.stepTarget + " " + data.stepLevel);
        // With stepLevel 2, the first two step tasks are available.
        for (int i = 0; i < stepList.size(); i++) {
            task t = new task();
            t.type = 1; // step task
            t.name = mIsWY? stepList.get(i).name_ug : stepList.get(i).name;
            t.available = data.stepLevel > i; // step task's available depends on the step level
            tasks.add(t);
            Log.i("initTask", i + " " + t.available);
        }

        SDK.getInstance().setTask(tasks);
    }

    public void triggerTask(String target) {
        List<TaskConfig.ConfigItem> list = TaskConfig.getInstance().Tasks;
        TaskData data = TaskData.getInstance();
        int index = data.triggerTask(target);
        if(index != -1) {
            SDK.getInstance().setTaskAvailable(index);
        } else { // trigger step task
            // Also reached for general targets that were already triggered.
            if (data.triggerStepTask(target)) {
                // Step task i sits at index Tasks.size() + i, and stepLevel is i+1. With 4 general
                // tasks and stepLevel 2, this gives index 5.
                SDK.getInstance().setTaskAvailable(list.size() + data.stepLevel - 1);
            }
        }
    }
}
