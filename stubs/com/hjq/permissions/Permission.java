// Stand-in for XXPermissions' Permission constants (com.hjq.permissions, 9.x API): the dangerous
// permission names this app asks for, equal to android.Manifest.permission's values.
package com.hjq.permissions;

public final class Permission {

    private Permission() {
    }

    public static final String READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    public static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    public static final String CAMERA = "android.permission.CAMERA";
    public static final String READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
    public static final String RECORD_AUDIO = "android.permission.RECORD_AUDIO";
}
