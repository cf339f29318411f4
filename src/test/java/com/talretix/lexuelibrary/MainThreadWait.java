/*
 * Blocks a test until an Rx observable ends, by turning the main looper where its results arrive.
 */
package com.talretix.lexuelibrary;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;

import org.robolectric.shadows.ShadowLooper;

/** Runs the main looper (where the library delivers results) until the observable has ended. */
public final class MainThreadWait {
    public static <T> TestObserver<T> await(Observable<T> observable) {
        return await(observable.test());
    }

    /**
     * Loops for up to 15 seconds. Each pass idles the main looper to deliver queued results, then
     * sleeps 5 ms so background work can go on. A final idle delivers callbacks posted as the
     * observer ended. The observer is returned even on timeout, so the caller's assertions report
     * the failure.
     */
    public static <T> TestObserver<T> await(TestObserver<T> observer) {
        long end = System.currentTimeMillis() + 15000;
        while (!observer.isTerminated() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
        return observer;
    }
}
