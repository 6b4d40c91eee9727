/*
 * Checks the DownloadManager service, which downloads URLs into the app's files directory, using
 * Aria's DownloadEntity for its records. Progress is reported as DownloadEvents to the listeners
 * set on it. One test follows a full download, the listing and the cancel; the other stops and
 * resumes a download. StubServer serves the bytes and can hold them back on a latch.
 */
package com.telvitor.sdk.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.arialyy.aria.core.download.DownloadEntity;
import com.telvitor.sdk.SdkTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import stub.StubServer;

public class DownloadManagerTest extends SdkTestBase {

    @Test
    public void aUrlIsDownloadedIntoTheAppsFilesWithListenersHearingEachEvent() {
        // Creating the service makes it the instance that DownloadManager.get returns.
        DownloadManager service = Robolectric.buildService(DownloadManager.class).create().get();
        assertTrue(DownloadManager.get() == service);
        // Reports 100000 blocks in total, free and available for the files directory.
        ShadowStatFs.registerStats(service.getFilesDir(), 100000, 100000, 100000);
        List<DownloadEvent> events = new CopyOnWriteArrayList<>();
        DownloadListener listener = (event, task) -> events.add(event);
        service.setListener(listener);

        // The file is named from the last segment of the URL path, "level2.pak"; the query, though
        // it holds a slash, plays no part in the name.
        long id = service.download("https://api.adservice.example/media/level2.pak?version=3&from=/maps");
        await(() -> events.contains(DownloadEvent.onTaskComplete) || events.contains(DownloadEvent.onTaskFail));

        assertTrue(events.toString(), events.contains(DownloadEvent.onTaskComplete));
        assertTrue(events.indexOf(DownloadEvent.onTaskStart) < events.indexOf(DownloadEvent.onTaskComplete));
        File file = new File(service.getFilesDir(), "level2.pak");
        // The stub serves 256 KiB, and the whole of it lands in the file.
        assertEquals(256 * 1024, file.length());
        DownloadEntity entity = service.getDownloadById(id);
        assertNotNull(entity);
        assertEquals(file.getPath(), entity.getFilePath());
        // The list for 1 holds the finished download, the full list holds one entry, and the list
        // for 2 has none.
        assertEquals(1, service.getDownloadList(1).size());
        assertEquals(1, service.getDownloadList().size());
        assertTrue(service.getDownloadList(2) == null || service.getDownloadList(2).isEmpty());

        // The listener is removed before the cancel, so the event count below only sees the single
        // completion.
        service.cancelListener(listener);
        service.cancel(id);
        await(() -> service.getDownloadById(id) == null);
        assertNull(service.getDownloadById(id));
        assertEquals(1, events.stream().filter(e -> e == DownloadEvent.onTaskComplete).count());
    }

    @Test
    public void aStoppedDownloadResumes() {
        DownloadManager service = Robolectric.buildService(DownloadManager.class).create().get();
        ShadowStatFs.registerStats(service.getFilesDir(), 100000, 100000, 100000);
        List<DownloadEvent> events = new CopyOnWriteArrayList<>();
        service.setListener((event, task) -> events.add(event));

        // The server holds the file's bytes until the stop has been heard, so the download can't beat it.
        StubServer.mediaHold = new CountDownLatch(1);
        long id = service.download("https://api.adservice.example/media/music.ogg");
        await(() -> events.contains(DownloadEvent.onTaskStart));
        // The stop comes once the task has started and while the latch still holds the bytes back.
        service.stop(id);
        await(() -> events.contains(DownloadEvent.onTaskStop));
        StubServer.mediaHold.countDown();
        events.clear();

        // Resume finishes the same id, and the file reaches its full size.
        service.resume(id);
        await(() -> events.contains(DownloadEvent.onTaskComplete) && service.getDownloadById(id).isComplete());
        assertEquals(256 * 1024, new File(service.getFilesDir(), "music.ogg").length());
    }
}
