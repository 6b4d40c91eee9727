/*
 * Persists the SaveData fields as one JSON file in the activity's internal files directory, behind
 * a single shared instance. The first getInstance call loads the file, so
 * SDK.getInstance().getActivity() must already return an activity by then; load and save fetch the
 * activity again on each call. Changes to the inherited fields stay in memory until save()
 * rewrites the file, and clear() resets the fields and saves at once.
 */
package com.telvitor.sdk.save;

import com.telvitor.sdk.SDK;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 缓存数据存储管理类
 */
public class SaveManager extends SaveData {
    private static final String TAG = "SaveManager";

    /**
     * 单例对象
     */
    private static SaveManager mInstance = null;

    /**
     * 固化的缓存地址
     */
    private static final String SAVE_FILE = "xgxysdk.json";

    /**
     * 获取缓存类单例对象
     *
     * @return 缓存对象
     */
    public static SaveManager getInstance() {
        if (mInstance == null) {
            mInstance = new SaveManager();
        }
        return mInstance;
    }

    private SaveManager() {
        // Loading happens once at construction; call load() again to re-read the file.
        this.load();
    }

    /**
     * 手动加载
     */
    public void load() {
        File file = new File(SDK.getInstance().getActivity().getFilesDir(), SAVE_FILE);
        // With no file yet, as on first run, the fields keep their declared defaults.
        if (file.exists()) {
            FileReader reader = null;
            try {
                reader = new FileReader(file);
                BufferedReader bReader = new BufferedReader(reader);
                StringBuffer buffer = new StringBuffer();
                String line = null;
                // Lines are joined without separators; toJson writes a single line, and JSON
                // ignores line breaks between tokens anyway.
                do {
                    line = bReader.readLine();
                    if (line != null) {
                        buffer.append(line);
                    }
                } while (line != null);
                bReader.close();
                reader.close();
                // A malformed file is only reported by cloneBy and leaves the fields as they were.
                this.cloneBy(buffer.toString());
            } catch (FileNotFoundException err) {
                err.printStackTrace();
            } catch (IOException err) {
                err.printStackTrace();
            } finally {
                // Closes the file on a read error too; closing it twice does no harm.
                try {
                    if (reader != null) reader.close();
                } catch (IOException err) {
                    err.printStackTrace();
                }
            }
        }
    }

    /**
     * 缓存数据手动保存当前数据到xgxysdk.json
     */
    public void save() {
        File file = new File(SDK.getInstance().getActivity().getFilesDir(), SAVE_FILE);
        try {
            if (file.exists()) {
                file.delete();
            }
            // A FileWriter without append starts the file empty, so it ends up holding exactly the
            // current toJson output.
            FileWriter writer = new FileWriter(file);
            BufferedWriter bWriter = new BufferedWriter(writer);
            bWriter.write(this.toJson());
            // Closing the BufferedWriter flushes the buffered JSON to the file; without that step
            // the text could be lost.
            bWriter.close();
            writer.close();
        } catch (IOException err) {
            err.printStackTrace();
        }
    }

    /**
     * 清除整个数据缓存
     */
    public void clear() {
        // A fresh SaveData carries false, null, 0 and -1, which are copied in and written out;
        // because null keys are dropped, a later load reads the strings back as empty rather than
        // null.
        this.cloneBy(new SaveData());
        this.save();
    }
}
