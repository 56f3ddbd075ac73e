/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.obdaro.android.mln;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.example.newsapp.android.permission.C2D_MESSAGE";
    }
}
