/*
 * Drives PermissionCheck by hand, as a Unity build would. It first calls it before the permission
 * is granted and prints the request it makes. It then grants the permission and repeats the call,
 * so the callback shows in the log. Last, it shares a picture in external storage and prints the
 * SEND intent it built. Type, picture name and text come from system properties, with defaults.
 */
package com.ralnovio.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays Unity's part: mvn -q test -Dtest=UnityExample -Dtype=N -Dpicture=NAME "-Dtext=TEXT"
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
  @Test
  public void run() {
    // Echoes Robolectric's log, including the stub's "Unity" lines, to the console.
    ShadowLog.stream = System.out;
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    PermissionCheck check = new PermissionCheck(activity);
    // A type that isn't a whole number stops the run with NumberFormatException.
    int type = Integer.parseInt(System.getProperty("type", "0"));

    check.CheckWriteExternalStorage(type);
    PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    System.out.println("Requested " + Arrays.toString(request.requestedPermissions)
        + " with request code " + request.requestCode);

    shadowOf(activity.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
    check.CheckWriteExternalStorage(type);

    File picture = new File(Environment.getExternalStorageDirectory(), System.getProperty("picture", "picture.jpg"));
    check.SendShare(picture.getPath(), System.getProperty("text", "Look at this"));
    // The started activity is the chooser; its EXTRA_INTENT is the SEND intent.
    Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    System.out.println("Shared " + send.getType() + ", flags 0x" + Integer.toHexString(send.getFlags())
        + ", stream " + send.getParcelableExtra(Intent.EXTRA_STREAM) + ", text " + send.getStringExtra(Intent.EXTRA_TEXT));
  }
}
