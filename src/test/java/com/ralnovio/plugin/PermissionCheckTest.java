/*
 * Robolectric tests of PermissionCheck, which reports back to Unity through UnityPlayer messages;
 * the tests read those messages from the "Unity" log tag. When the write-storage permission is
 * granted, or SDK_INT is below 23, CheckWriteExternalStorage is expected to answer at once;
 * otherwise it requests the permission and stays silent. SendShare is expected to start a "Share"
 * chooser around an image/jpeg ACTION_SEND, with a content URI from Nougat on and a file URI
 * before it. Tests that overwrite SDK_INT by reflection rely on restoreSdk to undo it.
 */
package com.ralnovio.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PermissionCheckTest {
  private static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";
  /**
   * Read when JUnit builds the instance for each test, before any test body changes it, so it
   * holds the runner's own level.
   */
  private final int sdk = Build.VERSION.SDK_INT;
  private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
  private final PermissionCheck check = new PermissionCheck(activity);

  @After
  public void restoreSdk() {
    // SDK_INT is static, so without this a lowered value would carry into the next test run in the
    // same process.
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
  }

  /**
   * The stub logs each message as object.method(message), so assertions compare whole strings such
   * as "PermissionCheck.CallbackShare(1)".
   */
  private static List<String> unityMessages() {
    List<String> messages = new ArrayList<>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
      messages.add(item.msg);
    }
    return messages;
  }

  /**
   * Checks the chooser wrapper every share must have and returns the inner SEND intent, so callers
   * check only the stream.
   */
  private Intent share(String path, String text) {
    check.SendShare(path, text);
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("image/jpeg", send.getType());
    assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
    return send;
  }

  @Test
  public void grantedAnswersTheCallbackOfEachRequestType() {
    shadowOf(activity.getApplication()).grantPermissions(WRITE);
    check.CheckWriteExternalStorage(0);
    check.CheckWriteExternalStorage(1);
    check.CheckWriteExternalStorage(2);
    // Types 0, 1 and 2 map in order to CallbackPicture, CallbackMoive and CallbackShare, each
    // given 1.
    assertEquals(List.of("PermissionCheck.CallbackPicture(1)", "PermissionCheck.CallbackMoive(1)",
        "PermissionCheck.CallbackShare(1)"), unityMessages());
    assertNull(shadowOf(activity).getLastRequestedPermission());
  }

  @Test
  public void notGrantedRequestsThePermissionWithoutMessage() {
    check.CheckWriteExternalStorage(0);
    assertArrayEquals(new String[] {WRITE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    // The test pins request code 1 for type 0, and no callback is sent until a result arrives.
    assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
    assertTrue(unityMessages().isEmpty());
  }

  @Test
  public void belowApi23AnswersAtOnce() {
    // 22 is below the runtime-permission level, so the answer is expected without a grant or a
    // request.
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
    check.CheckWriteExternalStorage(1);
    assertEquals(List.of("PermissionCheck.CallbackMoive(1)"), unityMessages());
    assertNull(shadowOf(activity).getLastRequestedPermission());
  }

  // One test for both: FileProvider keeps the roots it first read for the whole process, while
  // Robolectric gives each test another external storage folder.
  @Test
  public void shareGivesTheProviderUriOnlyWithinItsPaths() {
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N);
    File picture = new File(Environment.getExternalStorageDirectory(), "picture.jpg");
    Intent send = share(picture.getPath(), "Look");
    // The "external" segment stands for the external storage root that the provider maps.
    assertEquals("content://com.ralnovio.lilystory.provider/external/picture.jpg",
        send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    // A file under the app's files folder lies outside the provider's paths, so FileProvider
    // refuses it.
    assertThrows(IllegalArgumentException.class,
        () -> check.SendShare(new File(activity.getFilesDir(), "picture.jpg").getPath(), "Look"));
  }

  @Test
  public void shareBelowNougatSendsAFileUri() {
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
    Intent send = share("/sdcard/picture.jpg", "Look");
    // At 23, below N, the path is wrapped as a file URI unchanged; the file need not exist.
    assertEquals("file:///sdcard/picture.jpg", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
  }
}
