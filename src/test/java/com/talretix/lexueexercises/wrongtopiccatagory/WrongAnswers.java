/*
 * A test helper that commits a practice set through ExerciseApi. It posts one answer per question,
 * in the order given, and then saves progress. It also collects every TextView text under a view
 * tree, depth first, root before children. Each API call is awaited with value() before the next
 * one is made.
 */
package com.talretix.lexueexercises.wrongtopiccatagory;

import static com.talretix.lexueexercises.ExercisesTestEnv.value;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talretix.lexueexercises.exercises.ExerciseApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Wrong answers given as the app gives them: one answer POST per question (ExerciseApi), then the commit. */
public final class WrongAnswers {
    /**
     * Arguments alternate: a question id as a Number, then its answer as a long[] of option ids or
     * a String[] of blank texts. An odd count fails at i + 1 with an index error.
     */
    public static void commit(long setId, long courseUnitId, Object... questionsAndAnswers) {
        ExerciseApi api = new ExerciseApi();
        for (int i = 0; i < questionsAndAnswers.length; i += 2) {
            Map<String, Object> params = new LinkedHashMap<>();
            Object answer = questionsAndAnswers[i + 1];
            // A String[] goes out as "fillAnswer" and anything else as "optionAnswer". The
            // LinkedHashMap keeps the parameters in insertion order.
            params.put(answer instanceof String[] ? "fillAnswer" : "optionAnswer", list(answer));
            params.put("examinationId", setId);
            params.put("courseUnitId", courseUnitId);
            params.put("questionId", ((Number) questionsAndAnswers[i]).longValue());
            value(api.fetchAnswers(params));
        }
        // Progress is saved only after every answer has been posted, and it is what commits the
        // set.
        value(api.saveProgress(setId, courseUnitId, 60));
    }

    private static List<Object> list(Object answer) {
        List<Object> list = new ArrayList<>();
        // A long[] is boxed element by element. Any other type must be a String[], or the cast
        // throws.
        if (answer instanceof long[]) for (long id : (long[]) answer) list.add(id);
        else list.addAll(Arrays.asList((String[]) answer));
        return list;
    }

    /** The texts of all TextViews under root. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (root instanceof TextView) out.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(texts(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }
}
