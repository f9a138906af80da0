/*
 * Lets a Unity game check write-storage permission and share a JPEG image with text.
 * CheckWriteExternalStorage reports success to the Unity object "PermissionCheck" through
 * UnitySendMessage when access is already held or the platform predates runtime permissions;
 * otherwise it only requests the permission. SendShare opens a share chooser for the image at a
 * given path.
 */
package com.ralnovio.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import java.io.File;

public class PermissionCheck {
  private Activity mActivity;
  
  public PermissionCheck(Activity activity) {
    this.mActivity = activity;
  }
  
  /**
   * requestType 0 sends CallbackPicture, 1 sends CallbackMoive and any other value sends
   * CallbackShare, each with the argument "1".
   */
  public void CheckWriteExternalStorage(int requestType) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (this.mActivity.getApplicationContext().checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
        if (requestType == 0) {
          UnityPlayer.UnitySendMessage("PermissionCheck", "CallbackPicture", "1");
        } else if (requestType == 1) {
          UnityPlayer.UnitySendMessage("PermissionCheck", "CallbackMoive", "1");
        } else {
          UnityPlayer.UnitySendMessage("PermissionCheck", "CallbackShare", "1");
        } 
      } else {
        // No Unity message is sent on this path; request code 1 identifies this request in the
        // activity's result callback.
        ActivityCompat.requestPermissions(this.mActivity, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, 1);
      } 
    } else {
      // Below API 23 permissions are granted at install, so success is reported directly.
      if (requestType == 0) {
        UnityPlayer.UnitySendMessage("PermissionCheck", "CallbackPicture", "1");
      } else if (requestType == 1) {
        UnityPlayer.UnitySendMessage("PermissionCheck", "CallbackMoive", "1");
      } else {
        UnityPlayer.UnitySendMessage("PermissionCheck", "CallbackShare", "1");
      } 
    } 
  }
  
  public void SendShare(String path, String text) {
	  // Newer platforms share the image through the FileProvider instead of a file:// URI
	  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
      {
		  Intent intent = new Intent("android.intent.action.SEND");
		  File file = new File(path);
		  // The authority must match a provider declared in the manifest, and the file must lie
		  // under its configured paths, or getUriForFile throws.
		  Uri contentUri = FileProvider.getUriForFile(this.mActivity, "com.ralnovio.lilystory.provider", file);
		  intent.setType("image/jpeg");
		  intent.putExtra("android.intent.extra.STREAM", contentUri);
		  intent.putExtra("android.intent.extra.TEXT", text);
		  // Without this flag the receiving app cannot read the content URI.
		  intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		  this.mActivity.startActivity(Intent.createChooser(intent, "Share"));
      }
	  else
      {
		  Intent intent = new Intent("android.intent.action.SEND");
		  intent.setType("image/jpeg");
		  intent.putExtra("android.intent.extra.STREAM", Uri.parse("file://" + path));
		  intent.putExtra("android.intent.extra.TEXT", text);
		  this.mActivity.startActivity(Intent.createChooser(intent, "Share"));
      }
  }
}
