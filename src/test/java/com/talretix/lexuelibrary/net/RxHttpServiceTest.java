/*
 * Runs the HTTP service against a local backend to cover GET query parameters, JSON and form POST,
 * error handling and disk caching. setUp starts the server on a free port and sets up the service
 * with an OkHttp client. That client's interceptor adds the token field to each request, so a
 * login in one test authorizes later requests in that test. The only helper insists on one value
 * and completion before it returns the parsed bean.
 */
package com.talretix.lexuelibrary.net;

import static com.talretix.lexuelibrary.MainThreadWait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talretix.backend.BackendServer;
import com.talretix.lexuelibrary.base.BaseBean;
import com.talretix.lexuelibrary.net.rxhttp.DiskCache;
import com.talretix.lexuelibrary.net.rxhttp.Result;

import io.reactivex.observers.TestObserver;

import java.io.File;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RxHttpServiceTest {
    /**
     * Its fields are filled by name from the response's "data" object.
     */
    public static class VersionBean extends BaseBean {
        Info data;

        static class Info {
            String version;
            String packageUrl;
        }
    }

    public static class LoginBean extends BaseBean {
        Info data;

        static class Info {
            String token;
            String nickname;
        }
    }

    private BackendServer server;
    /**
     * Read by the interceptor on every request. It stays null until a login sets it, so requests
     * before that carry no Authorization header.
     */
    private String token;

    @Before
    public void setUp() {
        // Port 0 lets the server pick any free port, and baseUrl then carries the chosen one.
        server = BackendServer.start(0);
        // Plays the app's auth interceptor: the token of the last login goes with each request.
        OkHttpClient okHttp = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request.Builder request = chain.request().newBuilder();
            if (token != null) {
                request.header("Authorization", token);
            }
            return chain.proceed(request.build());
        }).build();
        File cacheDir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rxhttp");
        // 1 << 20 gives the disk cache a limit of 1,048,576 bytes.
        RxHttpService.init(RuntimeEnvironment.getApplication(), server.baseUrl(), okHttp,
                new DiskCache(cacheDir, 1 << 20), null, null);
    }

    @After
    public void tearDown() {
        // The cache test stops the server and sets this to null itself, so it must not be stopped
        // twice.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Fails unless exactly one result arrived and the stream completed, then unwraps the bean from
     * its Result.
     */
    private static <T> T only(TestObserver<Result<T>> observer) {
        observer.assertComplete().assertValueCount(1);
        return observer.values().get(0).getValue();
    }

    @Test
    public void getSendsQueryParamsAndParsesTheBean() {
        VersionBean older = only(await(RxHttpService.get("api/version/update")
                .addBodyParam("versioncode", 1).asClass(VersionBean.class)));
        assertTrue(older.isSuccessful());
        assertEquals("1.1.0", older.data.version);
        assertEquals(server.baseUrl() + "files/lexue-1.1.0.apk", older.data.packageUrl);

        // Version code 2 gets a successful reply with no data, while version code 1 above got
        // version 1.1.0.
        VersionBean current = only(await(RxHttpService.get("api/version/update")
                .addBodyParam("versioncode", 2).asClass(VersionBean.class)));
        assertTrue(current.isSuccessful());
        assertNull(current.data);
    }

    @Test
    public void jsonPostAndFormPostReachTheBackend() {
        LoginBean login = only(await(RxHttpService.postJson("api/student/account/login")
                .addBodyParam("username", "13800000001").addBodyParam("password", "123456")
                .asClass(LoginBean.class)));
        assertTrue(login.isSuccessful());
        assertEquals("张小明", login.data.nickname);

        // Set before the next request so the interceptor sends it with the portrait POST.
        token = login.data.token;
        BaseBean portrait = only(await(RxHttpService.post("api/student/portrait")
                .addBodyParam("portraitUrl", server.baseUrl() + "files/avatar-10002.png")
                .asClass(BaseBean.class)));
        assertTrue(portrait.isSuccessful());
    }

    @Test
    public void failingStatusAndHttpErrorsTakeTheErrorPaths() {
        // No token: the pass marks are refused with a failing status and its message.
        BaseBean refused = only(await(RxHttpService.get("api/student/standard").asClass(BaseBean.class)));
        assertFalse(refused.isSuccessful());
        assertEquals(401, refused.getStatus());
        assertFalse(refused.getMsg().isEmpty());

        // The unknown path's body does not parse as a bean, so the stream ends with a
        // JsonSyntaxException and gives no value.
        await(RxHttpService.get("api/no/such/path").asClass(BaseBean.class)).assertNoValues()
                .assertError(com.google.gson.JsonSyntaxException.class);
    }

    @Test
    public void cachedGetIsAnsweredFromDiskCache() {
        Result<VersionBean> network = await(RxHttpService.get("api/version/update").addBodyParam("versioncode", 1)
                .setCacheable(true).asClass(VersionBean.class)).values().get(0);
        assertFalse(network.isFromCache());

        // With the server stopped, the second request can only be answered from the disk cache.
        server.stop();
        server = null;
        TestObserver<Result<VersionBean>> offline = await(RxHttpService.get("api/version/update")
                .addBodyParam("versioncode", 1).setCacheable(true).asClass(VersionBean.class));
        // The cached value arrives first, then the failed network call ends the stream with an
        // IOException instead of completion.
        offline.assertValueCount(1).assertNotComplete();
        assertTrue(offline.values().get(0).isFromCache());
        assertEquals("1.1.0", offline.values().get(0).getValue().data.version);
        offline.assertError(java.io.IOException.class);
    }
}
