/*
 * Tests how question stems are built from their JSON, which holds a title and a material object,
 * into a LinearLayout of TextViews. LabeledStemConverter prefixes the type label and records the
 * number of blanks on the ExerciseState. Empty or unparsable input yields an empty layout rather
 * than an exception.
 */
package com.talretix.lexueexercises.item;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.talretix.lexueexercises.bean.ExercisesType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StemConverterTest {
    @Test
    public void fillInStemCountsItsBlanksAndIsLabelled() {
        ExerciseState state = new ExerciseState(1, 2, 3);
        state.setType(ExercisesType.fill_in);
        LinearLayout stem = new LabeledStemConverter().convert(RuntimeEnvironment.getApplication(), state,
                "{\"title\":\"k 叫做[%completion%]，b 叫做[%completion%]。\",\"material\":{}}");
        // Each "[%completion%]" marker in the title counts as one blank, so two markers give 2.
        assertEquals(2, state.getBlankCount());
        assertEquals(1, stem.getChildCount());
        // The markers are kept as they are in the text, and the fill-in label goes in front.
        assertEquals("[填空题] k 叫做[%completion%]，b 叫做[%completion%]。", ((TextView) stem.getChildAt(0)).getText().toString());
    }

    @Test
    public void anEmptyTitleOrBrokenJsonGivesNoText() {
        ExerciseState state = new ExerciseState(1, 2, 3);
        assertEquals(0, new StemConverter().convert(RuntimeEnvironment.getApplication(), state, "{\"title\":\"\",\"material\":{}}").getChildCount());
        assertEquals(0, new StemConverter().convert(RuntimeEnvironment.getApplication(), state, "not json").getChildCount());
    }
}
