/*
 * Checks essay photo answers end to end. setUp points OSS uploads at the ExercisesTestEnv server
 * through system properties, starts OssManager with a federation credential provider and grants
 * the storage and camera permissions. The test opens set 1007 in unit 503, whose first page is an
 * essay with an EssayPhotoView. It picks two photo files through the activity-result path, then
 * waits until the server's stored essay answer lists one URL per photo. Each URL is then
 * downloaded and must return exactly that file's bytes.
 */
package com.talretix.lexueexercises.view.essay;

import static com.talretix.lexueexercises.ExercisesTestEnv.find;
import static com.talretix.lexueexercises.ExercisesTestEnv.value;
import static com.talretix.lexueexercises.ExercisesTestEnv.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.talretix.lexueexercises.ExercisesTestEnv;
import com.talretix.lexueexercises.R;
import com.talretix.lexueexercises.exercises.ExerciseApi;
import com.talretix.lexueexercises.exercises.ExercisesActivity;
import com.talretix.lexuelibrary.oss.OssManager;
import com.talretix.lexueui.vo.exercise.AnswerBean;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class EssayPhotoViewTest {
    private ExercisesTestEnv env;

    @Before
    public void setUp() {
        env = new ExercisesTestEnv();
        // Plays the app's start: OSS uploads go to the stand-in.
        System.setProperty("lexue.ossEndpoint", "http://127.0.0.1:" + env.server.port());
        System.setProperty("lexue.ossImageBaseUrl", env.server.baseUrl() + "public-pic-gz/");
        OssManager.init(RuntimeEnvironment.getApplication(), new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                // The token expires 3600 seconds after now, which is longer than any test run.
                return new OSSFederationToken("STS.key", "secret", "token", System.currentTimeMillis() / 1000 + 3600);
            }
        }, "lexue");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        env.stop();
        // System properties live for the whole JVM; clearing them keeps the next test from
        // inheriting this server's address.
        System.clearProperty("lexue.ossEndpoint");
        System.clearProperty("lexue.ossImageBaseUrl");
    }

    /** The photo URLs the server keeps as the essay answer (question 5 of set 1007). */
    private static List<String> sentUrls() throws Exception {
        List<String> urls = new ArrayList<>();
        // The essay answer is a JSON string whose material object holds image_1, image_2 and so
        // on, each with a url. A null answer or essay means nothing was sent yet, giving an empty
        // list.
        AnswerBean answer = value(new ExerciseApi().fetchQuestion(1007, 5, 503)).getData().getAnswer();
        String essay = answer == null ? null : answer.getEssayAnswer();
        if (essay == null) return urls;
        JSONObject material = new JSONObject(essay).getJSONObject("material");
        // Stops at the first missing index, so a gap in the numbering ends the list there.
        for (int i = 1; material.has("image_" + i); i++) urls.add(material.getJSONObject("image_" + i).getString("url"));
        return urls;
    }

    /**
     * Any failure becomes an AssertionError, so callers need not handle the checked exception.
     */
    private static int sentCount() {
        try {
            return sentUrls().size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void pickPhoto(ExercisesActivity activity, EssayPhotoView essay, File photo) {
        RecyclerView grid = find(essay, RecyclerView.class);
        // Waits until every tile is laid out, so the last child really is the take-photo tile.
        waitUntil(() -> grid.getChildCount() == grid.getAdapter().getItemCount());
        // The last tile takes photos.
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.iv_take_photo).performClick();
        // Clicking the tile starts an activity for a result. Robolectric records it, and the test
        // answers that same intent with RESULT_OK.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        Intent picked = new Intent();
        // The picked photo comes back as ClipData holding the file URI.
        picked.setClipData(ClipData.newRawUri("photo", Uri.fromFile(photo)));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, picked);
    }

    @Test
    public void photosAreUploadedAndTheirUrlsSent() throws Exception {
        File[] photos = new File[2];
        for (int i = 0; i < 2; i++) {
            photos[i] = new File(RuntimeEnvironment.getApplication().getCacheDir(), "answer" + i + ".png");
            // The last byte is the loop index, so the two files differ and a swapped upload would
            // fail the byte comparison.
            Files.write(photos[i].toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', (byte) i});
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExercisesActivity.class)
                .putExtra("INTENT_EXAMINATIONID", 1007L).putExtra("INTENT_COURSEUNITID", 503L);
        ExercisesActivity activity = Robolectric.buildActivity(ExercisesActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        android.view.View page = ((ExercisesActivity.Adapter) pager.getAdapter()).getFragments().get(0).getView();
        waitUntil(() -> find(page, EssayPhotoView.class) != null);
        EssayPhotoView essay = find(page, EssayPhotoView.class);

        pickPhoto(activity, essay, photos[0]);
        // Waits for the first URL to be stored before picking the second. The count of 2 then
        // proves both uploads were sent.
        waitUntil(() -> sentCount() == 1);
        pickPhoto(activity, essay, photos[1]);
        waitUntil(() -> sentCount() == 2);

        List<String> urls = sentUrls();
        OkHttpClient http = new OkHttpClient();
        for (int i = 0; i < 2; i++) {
            // try-with-resources closes each response; the body is fully read before that happens.
            try (Response response = http.newCall(new Request.Builder().url(urls.get(i)).build()).execute()) {
                assertEquals(200, response.code());
                assertArrayEquals(Files.readAllBytes(photos[i].toPath()), response.body().bytes());
            }
        }
    }
}
