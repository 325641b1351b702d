/*
 * Exposes one permission name string, C2D_MESSAGE, as a constant for code to reference.
 */
package com.jalvatix.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.android.pls.permission.C2D_MESSAGE";
    }
}
