package com.norvetro.geekhabr;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as the tests run it (robolectric.properties). Robolectric posts a service connection and delivers it
 * even when the screen has unbound meanwhile, which Android doesn't; here a bind connects at once, so a list
 * that is left before its billing service answers gets no answer once it is gone.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        shadowOf(this).setBindServiceCallsOnServiceConnectedDirectly(true);
        super.onCreate();
    }
}
