/*
 * Bridges Unity scripts to Android runtime permissions, with each permission named by an integer
 * code that returnPermissionString maps to an Android permission name. RequestPermission asks the
 * system for one permission, using the same code as the request code, and stores the Unity object
 * and method names under that code. When onRequestPermissionsResult receives that code, it sends
 * "GRANTED" or "DENIED" to that Unity object and method and clears the stored entry. On devices
 * below Android M, the check methods report true without asking the system.
 */
package com.Calsato;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays") @TargetApi(Build.VERSION_CODES.M)
public class Permissions {

	private static final String TAG = "Permissions";
	/**
	 * Both maps are always written and removed together under the same key, so a key's presence
	 * marks a request still waiting for its result.
	 */
	private static Map<Integer, String> CallbackObjects = new HashMap<Integer, String>();
	private static Map<Integer, String> CallbackFunctions = new HashMap<Integer, String>();
	
	public Permissions(){
		
	}
	public static boolean CheckPermission(int permissionRequested) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			String requestedPermission = returnPermissionString(permissionRequested);
			// The default case returns the literal "", and equal string literals are the same
			// interned object, so this reference comparison detects unknown codes such as 8.
			if(requestedPermission == ""){
				Log.e(TAG, "The Requested Permission to be CHECKED was: " + requestedPermission + " It could not be paired up with a PERMISSION GROUP");
				return false;
			}
		  	
		    int hasPermission = UnityPlayer.currentActivity.checkSelfPermission(requestedPermission);
		    if(hasPermission != PackageManager.PERMISSION_GRANTED)
		    {
		    	return false;
		    }
		    else
		    {
		    	return true;
		    }
		}
		else
		{
			Log.e(TAG, "Not Android M, Return True");
			return true;
		}
	}
	public static boolean ShouldShowAnExplination(int permissionRequested){
		String requestedPermission = returnPermissionString(permissionRequested);
		return UnityPlayer.currentActivity.shouldShowRequestPermissionRationale(requestedPermission);
	}
	
	/**
	 * The code doubles as the request code, so RequestPermission(0, "Obj", "Fn") asks for CAMERA
	 * with request code 0 and later messages Obj.Fn.
	 */
	public static void RequestPermission(int permissionRequested, String ObjectName, String FunctionName){
		// Only one pending request per request code
		if(CallbackObjects.containsKey(permissionRequested) == false)
		{
			UnityPlayer.currentActivity.requestPermissions(new String[] { returnPermissionString(permissionRequested) }, permissionRequested);
			CallbackObjects.put(permissionRequested, ObjectName);
			CallbackFunctions.put(permissionRequested, FunctionName);
		}
	}
	
	/**
	 * A result whose code has no stored entry is ignored, and only the first grant result is read
	 * because each request asks for exactly one permission.
	 */
	public static void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
	    Log.d(TAG, "OnPermissionRequest : " + requestCode + " : Grant Results : " + grantResults.length);
	    
	    if(CallbackObjects.containsKey(requestCode)){	
		    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
		        // permission was granted
		    	//Send Unity Callback
		    	UnityPlayer.UnitySendMessage(CallbackObjects.get(requestCode), CallbackFunctions.get(requestCode), "GRANTED");
		    } else {
		        // permission denied
		    	UnityPlayer.UnitySendMessage(CallbackObjects.get(requestCode), CallbackFunctions.get(requestCode), "DENIED");
		    }

		    // Clearing both entries lets RequestPermission issue a new request for the same code.
		    CallbackObjects.remove(requestCode);
		    CallbackFunctions.remove(requestCode);
	    }
	}
	
	/**
	 * Returns false if any of the required permissions that the manifest declares is not granted,
	 * and required permissions the manifest omits are not checked. If the package lookup throws,
	 * the error is logged and result stays true.
	 */
	public static boolean AreRequiredPermissionsGranted(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

			boolean result = true;
			try{
				String packageName = UnityPlayer.currentActivity.getPackageName();
				PackageInfo packInfo = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
				String[] permissions = packInfo.requestedPermissions;
				// The loop does not stop at the first denial, so every declared permission is
				// examined.
				for(String requestedPermission:permissions){
					
					//Check if it is in the required permission
					if(isRequiredPermission(requestedPermission)){
						int hasPermission = UnityPlayer.currentActivity.checkSelfPermission(requestedPermission);
					    if(hasPermission != PackageManager.PERMISSION_GRANTED){
					    	//Is Not Granted!
					    	result = false;
					    }
					}
					
				}//end of foreach for each permission in the package.
				
			}
			catch(PackageManager.NameNotFoundException ex)
			{
				Log.e(TAG, "Could not find package " + ex);
			}
			return result;

		}
		else{
			return true;
		}
	}
	
	private static boolean isRequiredPermission(String permToCheck){
		boolean result = false;
		
		if(permToCheck.equals("android.permission.READ_PHONE_STATE")
			|| permToCheck.equals("android.permission.WRITE_EXTERNAL_STORAGE")
			|| permToCheck.equals("android.permission.READ_EXTERNAL_STORAGE")
		)
		{ 
			result = true;
		}
				
		return result;
	}
	
	/**
	 * Codes 0 to 7 map to permission names, and any other value, including negatives, yields "".
	 */
	private static String returnPermissionString(int permissionRequested)
	{
		String requestedPermission = "";
		switch(permissionRequested){
			case 0:
				requestedPermission = Manifest.permission.CAMERA;
				break;
			case 1:
				requestedPermission = Manifest.permission.RECORD_AUDIO;
				break;
			case 2:
				requestedPermission = Manifest.permission.READ_CONTACTS;
				break;
			case 3:
				requestedPermission = Manifest.permission.ACCESS_FINE_LOCATION;
				break;
			case 4:
				requestedPermission = Manifest.permission.READ_PHONE_STATE;
				break;
			case 5:
				requestedPermission = Manifest.permission.BODY_SENSORS;
				break;
			case 6:
				requestedPermission = Manifest.permission.SEND_SMS;
				break;
			case 7:
				requestedPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
				break;
			default:
				requestedPermission = "";
				break;
		}
		return requestedPermission;
	}
}
