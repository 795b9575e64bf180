/*
 * Declares the app's custom permission name as a string constant.
 */
package com.renvitix.dow.tap;

public final class Manifest {
    public static final class permission {
        public static final String TT_PANGOLIN = "com.renvitix.dow.tap.openadsdk.permission.TT_PANGOLIN";
    }
}
