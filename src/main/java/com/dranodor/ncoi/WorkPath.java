/*
 * Builds storage paths under a COIS folder at the external storage root.
 */
package com.dranodor.ncoi;

import android.os.Environment;

public class WorkPath {
    public static String ROOT_PATH = Environment.getExternalStorageDirectory().getPath();
    public static String COIS = ROOT_PATH + "/COIS/";
    public static String PHOTO_PATH = COIS + "photo/";
    public static String LOGO_PATH = COIS + "logo/";
    public static String SIGNATURE = COIS + "signature/";

    public static String getPhotoPath() {
        // The result is COIS + "Photo_" + Timer.getMillisecond() + ".jpg", so the file sits
        // directly under COIS, not in PHOTO_PATH.
        return String.format("%sPhoto_%s.jpg", COIS, Timer.getMillisecond());
    }
}
