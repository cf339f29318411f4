/*
 * Factory helpers for rebound springs, each built in its own new SpringSystem. Springs are
 * configured either by origami tension and friction or by bounciness and speed.
 * createDefaultSpring and createSpringWithListener both use tension 30 and friction 8.
 * animateSpring makes a default spring and hands it, along with its listener, end value and
 * velocity arguments, to configureSpring.
 */
package com.talretix.lexuelibrary.utils;

public class SpringHelper {
    public static com.facebook.rebound.Spring createSpring(double tension, double friction) {
        // A fresh SpringSystem per call means springs from different calls do not share one
        // animation loop.
        com.facebook.rebound.Spring newSpring = com.facebook.rebound.SpringSystem.create().createSpring();
        com.facebook.rebound.SpringConfig springConfig =
                com.facebook.rebound.SpringConfig.fromOrigamiTensionAndFriction(tension, friction);
        newSpring.setSpringConfig(springConfig);
        return newSpring;
    }

    private static com.facebook.rebound.Spring createDefaultSpring() {
        return createSpring(30d, 8d);
    }

    public static com.facebook.rebound.Spring createBouncySpring(double bounciness, double speed) {
        com.facebook.rebound.Spring newSpring = com.facebook.rebound.SpringSystem.create().createSpring();
        com.facebook.rebound.SpringConfig springConfig =
                com.facebook.rebound.SpringConfig.fromBouncinessAndSpeed(bounciness, speed);
        newSpring.setSpringConfig(springConfig);
        return newSpring;
    }

    public static com.facebook.rebound.Spring createSpringWithListener(com.facebook.rebound.SimpleSpringListener listener) {
        com.facebook.rebound.Spring newSpring = com.facebook.rebound.SpringSystem.create().createSpring();
        com.facebook.rebound.SpringConfig springConfig =
                com.facebook.rebound.SpringConfig.fromOrigamiTensionAndFriction(30d, 8d);
        newSpring.setSpringConfig(springConfig);
        // The listener is attached before the spring is returned, so it receives every update the
        // caller triggers.
        newSpring.addListener(listener);
        return newSpring;
    }

    public static void animateSpring(com.facebook.rebound.SimpleSpringListener listener, double endValue, double velocity) {
        configureSpring(createDefaultSpring(), listener, endValue, velocity);
    }

    public static void configureSpring(com.facebook.rebound.Spring spring, com.facebook.rebound.SimpleSpringListener listener, double endValue, double
            velocity) {
        // The listener is added before the values are set, so it sees the updates that follow.
        spring.addListener(listener);
        spring.setCurrentValue(endValue);
        spring.setEndValue(velocity);
    }
}
