/*
 * Holds the app's custom permission name as a string constant.
 */
package com.ralleria.app.demo;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.ralleria.app.permission.JPUSH_MESSAGE";
    }
}
