/*
 * Starts the Unity game activity and then lets RegionNotice decide on its toast. The system's
 * permission answers go straight to Permissions, which matches them to requests the game made.
 */
package com.lanbenex.StrawberryShortcakeBakeShare;

import android.os.Bundle;

import com.Calsato.Permissions;
import com.norrira.RegionNotice;
import com.unity3d.player.UnityPlayerActivity;

//The app's launcher activity: the game runs in it, and it hands the system's answers to the plug-ins
public class MainActivity extends UnityPlayerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RegionNotice.showRegionToast(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Forwarded without calling super, so every answer is handled by Permissions alone.
		Permissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
