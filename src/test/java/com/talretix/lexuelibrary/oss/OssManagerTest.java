/*
 * Uploads an image through the object storage manager to the local backend, which plays the
 * storage service, and downloads it back from its public URL. setUp points the endpoint and image
 * base URL properties at that server and sets up the manager with a fixed temporary key and the
 * prefix "lexue". tearDown clears the properties again. A second test checks that a missing file
 * gives no upload at all.
 */
package com.talretix.lexuelibrary.oss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.talretix.backend.BackendServer;

import io.reactivex.observers.TestObserver;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OssManagerTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.start(0);
        // The properties are read during the upload, so they are set before init and cleared in
        // tearDown to keep other tests off this server.
        System.setProperty("lexue.ossEndpoint", "http://127.0.0.1:" + server.port());
        System.setProperty("lexue.ossImageBaseUrl", server.baseUrl() + "public-pic-gz/");
        // Plays StsCredentialProvider: a temporary key as the app's STS endpoint hands it out.
        OssManager.init(RuntimeEnvironment.getApplication(), new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                // The expiry is in seconds: the current time plus 3600, one hour ahead.
                return new OSSFederationToken("STS.key", "secret", "token", System.currentTimeMillis() / 1000 + 3600);
            }
        }, "lexue");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("lexue.ossEndpoint");
        System.clearProperty("lexue.ossImageBaseUrl");
    }

    @Test
    public void uploadedImageIsServedAtItsUrl() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4};
        Files.write(image.toPath(), bytes);

        TestObserver<ImageUploader.UploadResult> observer = OssManager.getUploader().uploadImage(image.getPath()).test();
        // Upload results arrive off the main thread, so blocking on the terminal event is enough
        // here and no looper turning is needed.
        observer.awaitTerminalEvent(15, TimeUnit.SECONDS);
        observer.assertComplete();
        List<ImageUploader.UploadResult> results = observer.values();
        // Earlier values report progress, and only the last one is checked as finished.
        ImageUploader.UploadResult done = results.get(results.size() - 1);
        assertTrue(done.isUploadFinished());
        // The key carries the prefix given to init and keeps the file's extension.
        assertTrue(done.objectKey.startsWith("lexue/") && done.objectKey.endsWith(".png"));

        String url = OssManager.getImageUrl(done.objectKey);
        // Fetching the URL with a bare client shows that the uploaded bytes are served unchanged.
        // The response is closed when the block ends.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, response.code());
            assertArrayEquals(bytes, response.body().bytes());
        }
    }

    @Test
    public void missingFileGivesNoUpload() {
        // For a missing file, uploadImage returns null instead of an observable.
        assertNull(OssManager.getUploader().uploadImage("/no/such/photo.jpg"));
    }
}
