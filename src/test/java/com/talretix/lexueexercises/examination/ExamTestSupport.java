/*
 * Builds answer maps in the shape the examination submit call takes and submits them, blocking
 * until the request finishes. Each map holds the question id as a string plus either chosen option
 * ids or fill-in texts. hasText searches a view tree for an exact text and is used by the screen
 * tests.
 */
package com.talretix.lexueexercises.examination;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talretix.lexueexercises.ExercisesTestEnv;
import com.talretix.lexuelibrary.base.BaseBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Submits papers through the app's ExaminationApi and looks for texts on screen. */
public final class ExamTestSupport {
    /** One answered question: its id and chosen option ids. */
    public static Map<String, Object> choose(long questionId, Long... optionIds) {
        Map<String, Object> m = new HashMap<>();
        // The question id goes in as a string, while the option ids stay Long and pass to submit
        // unchanged.
        m.put("questionId", String.valueOf(questionId));
        m.put("optionAnswer", Arrays.asList(optionIds));
        return m;
    }

    public static Map<String, Object> fill(long questionId, String... texts) {
        Map<String, Object> m = new HashMap<>();
        m.put("questionId", String.valueOf(questionId));
        m.put("fillAnswer", Arrays.asList(texts));
        return m;
    }

    @SafeVarargs
    public static BaseBean submit(long examId, long seconds, Map<String, Object>... answers) {
        // The answers are copied into an ArrayList because submitExamination takes a List<Object>,
        // and the varargs array is not one.
        List<Object> list = new ArrayList<>(Arrays.asList(answers));
        return ExercisesTestEnv.value(new ExaminationApi().submitExamination(examId, seconds, list));
    }

    /** True when a shown TextView under root has exactly this text. */
    public static boolean hasText(View root, String text) {
        // A view that is not VISIBLE ends the search for its whole subtree, so text under a hidden
        // parent never counts.
        if (root == null || root.getVisibility() != View.VISIBLE) return false;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return true;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) if (hasText(g.getChildAt(i), text)) return true;
        }
        return false;
    }
}
