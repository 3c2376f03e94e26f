/*
 * Small working replacement for the PhotoSelector library, which no registry serves: only what
 * this app calls. See README.md.
 */
package com.photoselector.util;

import android.app.Activity;
import android.content.Intent;

public class CommonUtils {

    public static void launchActivityForResult(Activity activity, Class<?> activityClass, int requestCode) {
        activity.startActivityForResult(new Intent(activity, activityClass), requestCode);
    }
}
