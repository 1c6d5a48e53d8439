/*
 * Drives the whole host with values from system properties and prints results instead of asserting
 * them. The photo step feeds its success message back into PhotoModuleBindTexture. The permission
 * step sends the answer through MainActivity, as the system would.
 */
package com.Bramerel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.Calsato.Permissions;
import com.lanbenex.StrawberryShortcakeBakeShare.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/**
 * Plays the Unity game's part on Robolectric's Android: starts the app, picks a photo and binds it,
 * then checks and requests a permission. Run it with the README's start command; it prints what
 * the game receives and what each call returns.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	@Test
	public void play() {
		ShadowLog.stream = System.out;

		// Android starts the app's launcher activity
		MainActivity app = null;
		// -Dstarts sets how many launches are made (1 by default). Comparing the toast count
		// before and after each one shows whether that start showed the toast.
		for (int start = 1; start <= Integer.getInteger("starts", 1); start++) {
			int toasts = ShadowToast.shownToastCount();
			app = Robolectric.setupActivity(MainActivity.class);
			System.out.println("start " + start + ": region toast shown: " + (ShadowToast.shownToastCount() > toasts));
		}

		// The game asks for a photo; the chooser answers with -Dphoto, or cancels without it
		PhotoPicker.RegisterPhotoPickerCallbacks("PhotoReceiver");
		PhotoPicker.ChoosePhoto();
		PhotoPicker picker = Robolectric.buildActivity(PhotoPicker.class, shadowOf(app).getNextStartedActivity()).setup().get();
		String photo = System.getProperty("photo");
		// With no -Dphoto the chooser cancels with null data; otherwise it returns a file Uri.
		shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent,
				photo == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
				photo == null ? null : new Intent().setData(Uri.fromFile(new File(photo))));
		List<ShadowLog.LogItem> received = ShadowLog.getLogsForTag(UnityPlayer.TAG);
		// Only the newest message matters; it is either a success with the size or a cancel.
		String last = received.get(received.size() - 1).msg;
		if (last.contains("ChoosePhotoSucceed")) {
			// The engine's render thread binds the photo to a texture of the reported size
			String[] size = last.substring(last.indexOf('(') + 1, last.indexOf(')')).split(";");
			PhotoPicker.PhotoModuleBindTexture(1, Integer.parseInt(size[0]), Integer.parseInt(size[1]));
			System.out.println("PhotoModuleBindTexture(1, " + size[0] + ", " + size[1] + ")");
		}

		// The game checks and requests -Dpermission; the system's dialog answers -Dgrant
		int code = Integer.getInteger("permission", 0);
		System.out.println("CheckPermission(" + code + ") = " + Permissions.CheckPermission(code));
		System.out.println("ShouldShowAnExplination(" + code + ") = " + Permissions.ShouldShowAnExplination(code));
		Permissions.RequestPermission(code, "PermissionReceiver", "OnPermissionResult");
		PermissionsRequest asked = shadowOf(app).getLastRequestedPermission();
		// Boolean.getBoolean is true only when -Dgrant is set to "true", so a missing property
		// means denied.
		boolean grant = Boolean.getBoolean("grant");
		if (grant) {
			// The system's grant is recorded before the answer arrives, so later checks report the
			// permission as held.
			shadowOf(app.getApplication()).grantPermissions(asked.requestedPermissions);
		}
		app.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[] {grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
		System.out.println("AreRequiredPermissionsGranted() = " + Permissions.AreRequiredPermissionsGranted());
	}
}
