package com.talretix.lexuelibrary.utils;

public class SpringHelper {
    public static com.facebook.e.f createSpring(double tension, double friction) {
        com.facebook.e.f newSpring = com.facebook.e.j.c().b();
        com.facebook.e.g springConfig =
                com.facebook.e.g.a(tension, friction);
        newSpring.a(springConfig);
        return newSpring;
    }

    private static com.facebook.e.f createDefaultSpring() {
        return createSpring(30d, 8d);
    }

    public static com.facebook.e.f createBouncySpring(double bounciness, double speed) {
        com.facebook.e.f newSpring = com.facebook.e.j.c().b();
        com.facebook.e.g springConfig =
                com.facebook.e.g.b(bounciness, speed);
        newSpring.a(springConfig);
        return newSpring;
    }

    public static com.facebook.e.f createSpringWithListener(com.facebook.e.e listener) {
        com.facebook.e.f newSpring = com.facebook.e.j.c().b();
        com.facebook.e.g springConfig =
                com.facebook.e.g.a(30d, 8d);
        newSpring.a(springConfig);
        newSpring.a(listener);
        return newSpring;
    }

    public static void animateSpring(com.facebook.e.e listener, double endValue, double velocity) {
        configureSpring(createDefaultSpring(), listener, endValue, velocity);
    }

    public static void configureSpring(com.facebook.e.f spring, com.facebook.e.e listener, double endValue, double
            velocity) {
        spring.a(listener);
        spring.a(endValue);
        spring.b(velocity);
    }
}
