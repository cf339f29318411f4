/*
 * Checks the file downloader against the local backend: a served file, a missing one, and an
 * existing target with overwriting off. Each download is awaited on the main looper, and the test
 * then checks the emitted progress, the error type and the file left on disk.
 */
package com.talretix.lexuelibrary.utils;

import static com.talretix.lexuelibrary.MainThreadWait.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.talretix.backend.BackendServer;

import io.reactivex.observers.TestObserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
    private BackendServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server = BackendServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void downloadsWithProgressThenCompletes() throws IOException {
        File target = new File(StorageDirs.getDownloadDir(context), "lexue-1.1.0.apk");
        // The last argument allows replacing the target. The third test passes false to keep an
        // existing file.
        TestObserver<Integer> observer = await(FileDownloader.create()
                .download(context, server.baseUrl() + "files/lexue-1.1.0.apk", target, true));

        observer.assertComplete().assertNoErrors();
        List<Integer> progress = observer.values();
        // Progress is emitted as a percentage and ends at 100.
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertArrayEquals("乐学 1.1.0 安装包（替身）\n".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(target.toPath()));
    }

    @Test
    public void missingFileEndsInTheErrorCallback() {
        File target = new File(StorageDirs.getDownloadDir(context), "missing.pdf");
        // The missing file ends in an IOException with no progress values, and no target file is
        // left behind.
        await(FileDownloader.create().download(context, server.baseUrl() + "files/missing.pdf", target, true))
                .assertNoValues().assertError(IOException.class);
        assertFalse(target.exists());
    }

    @Test
    public void existingFileIsKeptWhenNotOverwriting() throws IOException {
        File target = new File(StorageDirs.getDownloadDir(context), "kept.pdf");
        Files.write(target.toPath(), new byte[]{1, 2, 3});
        // The URL points at a missing file, yet the stream emits just 100 and completes, so with
        // overwriting off an existing target is kept and nothing is fetched.
        await(FileDownloader.create().download(context, server.baseUrl() + "files/missing.pdf", target, false))
                .assertValues(100).assertComplete();
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(target.toPath()));
    }
}
