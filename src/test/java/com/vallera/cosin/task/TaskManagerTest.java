/*
 * Checks that task definitions reach the SDK's task list and that triggering a target marks the
 * matching tasks available and writes a per-player JSON file in the files dir. Static singletons
 * are cleared between phases, so a later init has to rebuild its state from that file. Each init
 * takes a player id, so switching players resets the flags.
 */
package com.vallera.cosin.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telvitor.sdk.SDK;
import com.telvitor.sdk.SdkTestBase;
import com.telvitor.sdk.task.task;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

public class TaskManagerTest extends SdkTestBase {

    /**
     * Encodes each task's available flag as '1' or '0' in list order, so "010010" means only the
     * tasks at indexes 1 and 4 are available.
     */
    static String availability() {
        StringBuilder out = new StringBuilder();
        for (task t : SDK.getInstance().getTask()) {
            out.append(t.available ? '1' : '0');
        }
        return out.toString();
    }

    /**
     * Nulls the static sInstance field of TaskData and TaskManager through reflection, so the next
     * init finds no objects left in memory, as after a fresh process start.
     */
    static void restart() throws Exception {
        for (Class<?> cls : new Class<?>[]{TaskData.class, TaskManager.class}) {
            Field field = cls.getDeclaredField("sInstance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Test
    public void tasksComeFromTheConfigAndTriggersAreSavedPerPlayer() throws Exception {
        init(new SDK.initParam());
        TaskManager.getInstance().init(game, "u1", false);
        List<task> tasks = SDK.getInstance().getTask();
        assertEquals(6, tasks.size());
        assertEquals("观看一次广告", tasks.get(1).name.get(0));
        assertEquals(1, tasks.get(3).type);
        assertEquals("000000", availability());

        // "watch_ad" and "level_5" each match one task (indexes 1 and 4), and a target that
        // matches no task is ignored without error.
        TaskManager.getInstance().triggerTask("watch_ad");
        TaskManager.getInstance().triggerTask("level_5");
        TaskManager.getInstance().triggerTask("no_such_target");
        assertEquals("010010", availability());
        assertTrue(new File(game.getFilesDir(), "u1_taskdata.json").exists());
        // The target was already triggered above, so a second trigger through TaskData gives -1.
        assertEquals(-1, TaskData.getInstance().triggerTask("watch_ad"));

        restart();
        TaskManager.getInstance().init(game, "u1", true);
        // The saved triggers come back after the restart. With the third argument true, index 3 is
        // also available and the first name of task 1 reads differently than before.
        assertEquals("010110", availability());
        assertEquals("بىر قېتىم ئېلان كۆرۈڭ", SDK.getInstance().getTask().get(1).name.get(0));

        // Another player logs in without a restart.
        TaskManager.getInstance().init(game, "u2", false);
        // u2 has no saved data, so all its flags start at 0 even though u1's state was loaded in
        // this process.
        assertEquals("000000", availability());
    }

    @Test
    public void anUnknownSavedStepTargetRestoresNoLevel() throws Exception {
        init(new SDK.initParam());
        TaskManager.getInstance().init(game, "u3", false);
        // A step target that no task knows is saved with level 3. On reload it is dropped: the
        // level falls back to 0, the target to "", and triggering it fails.
        TaskData.getInstance().stepTarget = "gone";
        TaskData.getInstance().stepLevel = 3;
        TaskData.getInstance().saveData();

        restart();
        TaskManager.getInstance().init(game, "u3", false);
        assertEquals(0, TaskData.getInstance().stepLevel);
        assertEquals("", TaskData.getInstance().stepTarget);
        assertFalse(TaskData.getInstance().triggerStepTask("gone"));
    }
}
