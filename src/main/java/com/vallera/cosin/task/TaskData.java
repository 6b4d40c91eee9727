/*
 * Keeps one user's task progress: the targets of triggered general tasks, plus the current step
 * target and level. It stores them as JSON in the activity's files directory, in a file named from
 * the user ID followed by "_taskdata.json". The activity and user ID come from TaskManager, so
 * TaskManager must hold them before the first getInstance load. The trigger methods match a target
 * against TaskConfig's lists and save the file after each change.
 */
package com.vallera.cosin.task;

import com.alibaba.fastjson.JSON;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TaskData {
    static TaskData sInstance = null;

    public static TaskData getInstance() {
        if(sInstance == null) {
            sInstance = new TaskData();
            sInstance.loadData();
        }
        return sInstance;
    }

    private TaskData() {}

    private static final String SAVE_FILE = "taskdata.json";
    public List<String> triggers = new ArrayList<>();
    public String stepTarget;
    public int stepLevel;

    public void loadData() {
        File file = new File(TaskManager.getInstance().getActivity().getFilesDir(), TaskManager.getInstance().getUserID() + "_" + SAVE_FILE);
        if(file.exists()) {
            try {
                FileReader fileReader = new FileReader(file);
                BufferedReader br = new BufferedReader(fileReader);
                StringBuffer sb = new StringBuffer();
                String temp;
                while((temp = br.readLine()) != null) {
                    sb.append(temp);
                }
                br.close();
                fileReader.close();
                TaskData data = JSON.parseObject(sb.toString(), TaskData.class);
                // stepLevel is not copied from the file; adjust rebuilds it from stepTarget.
                stepTarget = data.stepTarget;
                triggers = data.triggers;
                adjust();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void saveData() {
        File file = new File(TaskManager.getInstance().getActivity().getFilesDir(), TaskManager.getInstance().getUserID() + "_" + SAVE_FILE);
        try {
            if(file.exists()) {
                file.delete();
            }
            FileWriter fileWriter = new FileWriter(file);
            BufferedWriter bw = new BufferedWriter(fileWriter);
            bw.write(JSON.toJSONString(this));
            bw.close();
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets stepLevel to one plus the index of the first StepTasks entry whose target equals
     * stepTarget; a match at index 2 gives level 3. With no match, stepLevel keeps its initial 0
     * and stepTarget is cleared.
     */
    private void adjust() {
        List<TaskConfig.ConfigItem> list = TaskConfig.getInstance().StepTasks;
        for(int i=0;i<list.size();i++) {
            if(list.get(i).target.equals(stepTarget)) {
                stepLevel = i+1;
                break;
            }
        }
        if(stepLevel == 0) {
            stepTarget = "";
        }
    }

    /**
     * 触发任务
     * @param target
     * @return return -1: 没有触发 >=0: 触发
     */
    public int triggerTask(String target) {
        // A target that is already in triggers returns -1 without saving, so each target is added
        // and saved at most once. The result is the index in Tasks, which TaskManager uses
        // directly as the SDK task position.
        if(triggers.indexOf(target) == -1) {
            List<TaskConfig.ConfigItem> list = TaskConfig.getInstance().Tasks;
            for(int i=0;i<list.size();i++) {
                if(list.get(i).target.equals(target)) {
                    triggers.add(target);
                    saveData();
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Sets the level from the first matching StepTasks index plus one. For example, index 0 gives
     * level 1, which TaskManager maps to SDK position Tasks.size() + stepLevel - 1.
     */
    public boolean triggerStepTask(String target) {
        List<TaskConfig.ConfigItem> list = TaskConfig.getInstance().StepTasks;
        for(int i=0;i<list.size();i++) {
            if(list.get(i).target.equals(target)) {
                stepTarget = target;
                stepLevel = i+1;
                saveData();
                return true;
            }
        }
        return false;
    }
}
