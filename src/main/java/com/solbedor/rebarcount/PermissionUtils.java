package com.solbedor.rebarcount;

import android.Manifest;
import android.os.Build;

public class PermissionUtils {

    public static final int REQUEST_PERMISSION_CODE = 100;

    /**
     * Camera for the photo, storage to pick one and save the result. From Android 13 the storage
     * permissions are no longer granted; reading images needs READ_MEDIA_IMAGES instead.
     */
    public static final String[] permissions = Build.VERSION.SDK_INT >= 33
            ? new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES}
            : new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
}
