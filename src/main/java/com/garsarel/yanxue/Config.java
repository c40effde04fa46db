/*
 * Builds folder paths under the external storage root: a yanxue base folder plus avatar, student
 * avatar and compressed image subfolders, each ending in a slash.
 */
package com.garsarel.yanxue;

import android.os.Environment;

import java.io.File;

public class Config {
    private static final String HOST_PATH = Environment.getExternalStorageDirectory().getPath() + File
            .separator + "yanxue/";
    public static final String SETTING_AVATAR_PATH = HOST_PATH +
            "avatar/";
    public static final String SETTING_STUDENT_AVATAR_PATH = HOST_PATH + "avatar/student/";

    public static final String SETTING_STUDENT_IMAGE_COMPRESS =  HOST_PATH + "image/compress/";
}
