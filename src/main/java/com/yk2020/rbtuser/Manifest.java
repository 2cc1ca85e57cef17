/*
 * Exposes the app's custom push-message permission name as a compile-time string constant.
 */
package com.yk2020.rbtuser;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.yk2020.rbtuser.permission.JPUSH_MESSAGE";
    }
}
