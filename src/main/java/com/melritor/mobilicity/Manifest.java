/*
 * Holds the permission name as a compile-time string constant.
 */
package com.melritor.mobilicity;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.zenderio.mobile.android.tioclient.permission.MAPS_RECEIVE";
    }
}
