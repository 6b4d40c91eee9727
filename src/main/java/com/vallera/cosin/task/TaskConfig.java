/*
 * Loads the task definitions from the bundled resource /assets/tasks.json the first time
 * getInstance is called, and keeps them in a singleton. loadConfig reads the resource line by
 * line, parses it with fastjson into a temporary TaskConfig and copies its Tasks and StepTasks
 * lists into the singleton. If reading throws an IOException, both lists stay null.
 */
package com.vallera.cosin.task;

import com.alibaba.fastjson.JSON;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class TaskConfig {
    public static class ConfigItem {
        public List<String> name; // 任务名
        public List<String> name_ug;
        public String target; // 触发任务名
    }

    private static TaskConfig sInstance = null;

    public static TaskConfig getInstance() {
        if(sInstance == null) {
            sInstance = new TaskConfig();
            sInstance.loadConfig();
        }
        return sInstance;
    }

    public void loadConfig() {
        // Uses sInstance rather than this, so it relies on getInstance assigning sInstance before
        // calling loadConfig.
        InputStream is = sInstance.getClass().getResourceAsStream("/assets/tasks.json");
        try {
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            StringBuffer sb = new StringBuffer();
            String temp;
            while((temp = br.readLine()) != null) {
                // Line breaks are dropped, which JSON parsing tolerates.
                sb.append(temp);
            }
            br.close();
            isr.close();
            TaskConfig config = JSON.parseObject(sb.toString(), TaskConfig.class);
            sInstance.Tasks = config.Tasks;
            sInstance.StepTasks = config.StepTasks;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private TaskConfig() {}
    public List<ConfigItem> Tasks;
    public List<ConfigItem> StepTasks;
}
