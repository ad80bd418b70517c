/*
 * Exposes device helpers to the Unity player activity: it builds and creates the expansion-file
 * folder under external storage, checks whether a file exists, reads the installed version code,
 * detects low storage and reads or writes plain text on the clipboard. The methods share no state;
 * CreateObbPath is the only one that calls another, building its folder from GetObbExpansionPath.
 */
package com.melvibex.Cardinal;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

import java.io.File;

public class MainActivity extends UnityPlayerActivity {

    
	/**
	 * mkdirs also creates any missing parent folders, and its boolean result is ignored, so
	 * calling this when the folder already exists does no harm.
	 */
	public void CreateObbPath()
	{
		Log.d("Unity", "Creating obb path");

		File file = new File(GetObbExpansionPath());
		file.mkdirs();
	}

	public boolean DoesObbExist(String obbPath)
	{
		Log.d("Unity", "does obb exist: " + obbPath);

		File file = new File(obbPath);
		return file.exists();
	}

	/**
	 * The path is the external storage root followed by /Android/obb/ and the package name, so a
	 * package named a.b gives a path ending in /Android/obb/a.b.
	 */
	public String GetObbExpansionPath()
	{
		String expPath = Environment.getExternalStorageDirectory() + "/Android/obb/" + this.getPackageName(); 

		Log.d("Unity", "GetObbExpansionPath: " + expPath);

		return expPath;
	}

	/**
	 * Returns the versionCode from the PackageManager, or 0 if the lookup throws, so a result of 0
	 * cannot be told apart from a failure.
	 */
	public int GetBundleVersionNumber()
	{
		int verNum = 0;

		Log.d("Unity", "BuildConfig.VERSION_CODE is -1");
		PackageInfo pinfo;
		try {
		    pinfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
		    verNum = pinfo.versionCode;
		    Log.d("Unity", "PackageInfo version is " + verNum);
		} catch (Exception e) {
		    verNum = 0;
		    Log.e("Unity", "PackageInfo could not get version" + e.getStackTrace());
		}

		return verNum;
	}

	public boolean hasLowStorage() {
		
		
		// With a null receiver, registerReceiver registers nothing and only returns the current
		// sticky broadcast for the filter, which exists only while the device reports low storage.
		Intent storageStatus = registerReceiver(null,
          new IntentFilter(android.content.Intent.ACTION_DEVICE_STORAGE_LOW));
		
		boolean hasFlag = storageStatus != null;

		Log.d("Unity", "checking for low storage, the device has : " + hasFlag );
		
		return hasFlag;
	
	}

	/**
	 * The first argument to newPlainText is the clip's label; the MIME type text/plain is set by
	 * newPlainText itself.
	 */
	public void setText(final String str) {
	    ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
	    clipboard.setPrimaryClip(ClipData.newPlainText("text/plain", str));
	}

	public String getText() {
	    ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
	    // Returns an empty string when there is no clip or it is not plain text; only the first
	    // item is read, and if that item holds no text, String.valueOf turns the null into the
	    // string null.
	    if(clipboard.hasPrimaryClip() && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
	        return String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText());
	    }
	    return "";
	}
    


}
