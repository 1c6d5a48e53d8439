/*
 * Robolectric tests of Permissions' code table, its checks and its request cycle. Requests go to
 * the running activity and answers come back through MainActivity.onRequestPermissionsResult. Game
 * callbacks are read from the UnityPlayer stub's log. A code with a request outstanding is not
 * asked again until its answer comes in.
 */
package com.Calsato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lanbenex.StrawberryShortcakeBakeShare.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

	private MainActivity app;
	private ShadowApplication system;

	@Before
	public void startApp() {
		app = Robolectric.setupActivity(MainActivity.class);
		system = shadowOf(app.getApplication());
	}

	private List<String> received() {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
			messages.add(item.msg);
		}
		return messages;
	}

	// The system's dialog answers the last request, through the launcher activity.
	private void answer(int granted) {
		// Answers only the most recent request, using its own request code and permission list.
		ShadowActivity.PermissionsRequest asked = shadowOf(app).getLastRequestedPermission();
		app.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {granted});
	}

	@Test
	public void checkPermissionFollowsTheGrant() {
		// Code 0 stands for CAMERA; it is reported false until the system has granted it.
		assertFalse(Permissions.CheckPermission(0));
		system.grantPermissions(Manifest.permission.CAMERA);
		assertTrue(Permissions.CheckPermission(0));
	}

	@Test
	public void codeOutsideTheTableIsNotGrantedAndLogged() {
		// 8 is past the table's end; the result is false with an error logged under "Permissions",
		// not an exception.
		assertFalse(Permissions.CheckPermission(8));
		assertEquals(Log.ERROR, ShadowLog.getLogsForTag("Permissions").get(0).type);
	}

	@Test
	public void explanationFollowsTheSystem() {
		assertFalse(Permissions.ShouldShowAnExplination(1));
		// Code 1 is RECORD_AUDIO; the result follows whatever the package manager says about
		// showing a rationale.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
		assertTrue(Permissions.ShouldShowAnExplination(1));
	}

	@Test
	public void requestAnswerReachesTheGame() {
		Permissions.RequestPermission(2, "Contacts", "OnAnswer");
		// Code 2 asks for READ_CONTACTS alone, and each answer reaches the game as GRANTED or
		// DENIED.
		assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS), Arrays.asList(shadowOf(app).getLastRequestedPermission().requestedPermissions));
		answer(PackageManager.PERMISSION_GRANTED);
		Permissions.RequestPermission(2, "Contacts", "OnAnswer");
		answer(PackageManager.PERMISSION_DENIED);
		assertEquals(Arrays.asList("Contacts.OnAnswer(GRANTED)", "Contacts.OnAnswer(DENIED)"), received());
	}

	@Test
	public void pendingCodeIsAskedOnceAndUnknownAnswersAreIgnored() {
		Permissions.RequestPermission(3, "Map", "First");
		// Made while code 3 is still waiting, so it is dropped and "First" alone gets the first
		// answer.
		Permissions.RequestPermission(3, "Map", "Second");
		answer(PackageManager.PERMISSION_GRANTED);
		// Request code 5 was never asked for, so this answer sends nothing to the game.
		app.onRequestPermissionsResult(5, new String[] {Manifest.permission.BODY_SENSORS}, new int[] {PackageManager.PERMISSION_GRANTED});
		// Once the earlier answer has cleared code 3, it can be asked for again.
		Permissions.RequestPermission(3, "Map", "Second");
		answer(PackageManager.PERMISSION_DENIED);
		assertEquals(Arrays.asList("Map.First(GRANTED)", "Map.Second(DENIED)"), received());
	}

	@Test
	public void requiredPermissionsAreTheThreeInTheManifest() {
		assertEquals("com.lanbenex.StrawberryShortcakeBakeShare", app.getPackageName());
		// Two of the three required permissions are not enough; all three must be granted.
		system.grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		assertFalse(Permissions.AreRequiredPermissionsGranted());
		system.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		assertTrue(Permissions.AreRequiredPermissionsGranted());
	}
}
