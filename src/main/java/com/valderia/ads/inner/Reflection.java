package com.valderia.ads.inner;

import java.lang.reflect.Constructor;

/**
 * Makes ad adapters and mediation configurations from their class names.
 */
public class Reflection {

    /**
     * Loads className, checks that it is a superclass subtype and calls its empty constructor,
     * private ones included.
     */
    public static <T> T instantiateClassWithEmptyConstructor(String className, Class<? extends T> superclass) throws Exception {
        Class<? extends T> subclass = Class.forName(className).asSubclass(superclass);
        Constructor<? extends T> constructor = subclass.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }
}
