/*
 * Tests ExerciseKeeper's bookkeeping of which questions in a set are finished. The keeper is
 * obtained from KeeperManager for the keys 7 and 8 and handed back in tearDown; the records built
 * here carry the same two keys.
 */
package com.talretix.lexueexercises.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talretix.lexueexercises.bean.ExerciseRecord;
import com.talretix.lexueui.vo.exercise.AnalysisQuestionsBean;
import com.talretix.lexueui.vo.exercise.QuestionsBean;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExerciseKeeperTest {
    private final ExerciseKeeper keeper = ExerciseKeeper.KeeperManager.obtain(7, 8);

    @After
    public void tearDown() {
        ExerciseKeeper.KeeperManager.recycle(7, 8);
    }

    private static QuestionsBean question(long id, boolean done) {
        QuestionsBean q = new QuestionsBean();
        q.setQuestionId(id);
        q.setIsFinish(done ? 1 : 0);
        return q;
    }

    private static ExerciseRecord record(long questionId, boolean finished) {
        return new ExerciseRecord(7, 8, questionId, Collections.singletonMap("optionAnswer", Arrays.asList(1L)), finished);
    }

    @Test
    public void answersDecideWhatIsLeft() {
        keeper.setQuestions(Arrays.asList(question(1, true), question(2, false), question(3, false)));
        // Question 1 arrives already finished, so two of the three are left.
        assertEquals(2, keeper.countUnfinished());
        keeper.setAnswer(2, record(2, true));
        keeper.setAnswer(3, record(3, false));
        // Question 3's record is unfinished, so its state stays false and the set is incomplete;
        // replacing it with a finished record completes the set.
        assertArrayEquals(new boolean[]{true, true, false}, keeper.getFinishedStates());
        assertFalse(keeper.isComplete());
        keeper.setAnswer(3, record(3, true));
        assertTrue(keeper.isComplete());
    }

    @Test
    public void aMixQuestionUndoneAgainMakesTheSetIncomplete() {
        AnalysisQuestionsBean sub = new AnalysisQuestionsBean();
        sub.setId(21);
        keeper.setQuestions(Arrays.asList(question(1, true), question(2, false)));
        // Question 2 is a mix question whose only sub-question is 21, and the set's completeness
        // follows that sub-answer. Flipping 21 back to unfinished therefore makes the whole set
        // incomplete again.
        keeper.getGroupAnalysis().put(2L, Collections.singletonList(sub));
        keeper.setGroupAnswer(2, 21, record(21, true));
        assertTrue(keeper.isComplete());
        keeper.setGroupAnswer(2, 21, record(21, false));
        assertFalse(keeper.isComplete());
    }
}
