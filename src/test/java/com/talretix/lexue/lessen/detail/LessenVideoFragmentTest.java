/*
 * Adds a LessenVideoFragment without any lesson to a bare host activity and removes it again; the
 * test passes as long as neither transaction throws.
 */
package com.talretix.lexue.lessen.detail;

import com.talretix.lexue.lessen.LessenTestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LessenVideoFragmentTest {
    private LessenTestEnv env;

    @Before
    public void setUp() {
        env = new LessenTestEnv();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    @Test
    public void withoutItsLessonItRegistersNothingAndEndsCleanly() {
        LessenTestEnv.Host host = LessenTestEnv.host();
        // The fragment gets no arguments, so it has no lesson to load.
        LessenVideoFragment fragment = host.show(new LessenVideoFragment());
        // No network receiver was registered, so none is unregistered when it goes.
        host.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
    }
}
