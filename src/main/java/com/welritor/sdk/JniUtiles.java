/*
 * Collects input events as static flags and exposes them through getters that other code polls.
 * MainActivity's key handlers and broadcast receiver set the flags. Most getters use
 * read-and-clear, so each press is reported once; ClickStatue is read without clearing. Also
 * declares the native entry points of the avr_api library and adds small helpers for the current
 * volume and for checking whether a package is installed.
 */
package com.welritor.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.welritor.sdk.tools.Utils;

public class JniUtiles {
	/**
	 * This flag is set on key down and cleared on key up. It reports whether the key is held now,
	 * so its getter does not clear it.
	 */
	static volatile boolean ClickStatue = false;
	/**
	 * The flags are volatile because the UI thread writes them while a different thread may poll
	 * them.
	 */
	static volatile boolean VolumeUpKeyDown = false;
	static volatile boolean VolumeDownKeyDown = false;
	static volatile boolean VolumeUpKeyUp = false;
	static volatile boolean VolumeDownKeyUp = false;
	static volatile boolean homeclicked = false;
	static volatile boolean recenteed = false;

	/**
	 * MainActivity.onCreate sets this to true when the controller service v1 package is not
	 * installed.
	 */
	static boolean svrControllerv2 = false;
	/**
	 * Only VR9-family devices create this. Elsewhere it stays null and GetVolume returns 0.
	 */
	static   public VolumeUtils volumeUtils=null;
	public static native void SetAssetManager(AssetManager assetManager);
	
	public static boolean SvrControllerV2(){
		return svrControllerv2;
	}
	
	public static boolean nativeClickStatue() {
		return ClickStatue;
	};

	/**
	 * Read-and-clear: each flag is reported to one poll only. Several presses between two polls
	 * collapse into a single true. A flag read as false is not cleared, so a press that lands
	 * between the read and the clear is not lost.
	 */
	public static boolean nativeVolumeUpKeyDown() {
		boolean key=VolumeUpKeyDown;
		if(key) VolumeUpKeyDown=false;
		return key;
	}
	public static boolean nativeVolumeDownKeyDown() {
		boolean key=VolumeDownKeyDown;
		if(key) VolumeDownKeyDown=false;
		return key;
	}
	public static boolean nativeVolumeUpKeyUp() {
		boolean key=VolumeUpKeyUp;
		if(key) VolumeUpKeyUp=false;
		return key;
	}
	public static boolean nativeVolumeDownKeyUp() {
		boolean key=VolumeDownKeyUp;
		if(key) VolumeDownKeyUp=false;
		return key;
	}
	public static boolean nativeHomeButtonClick() {
		boolean key=homeclicked;
		if(key) homeclicked=false;
		return  key;
	}
	public static boolean nativeRecentClick() {
		boolean key=recenteed;
		if(key) recenteed=false;
		return  key;
	}



	/**
	 * Loads hand_tips.png from the app assets and passes the bitmap to the native side.
	 */
	public static void SetHandBitmap(Context context) {
		SetHandTipsImage(Utils.loadBitmapFromAssets(context, "hand_tips.png"));
	}

	public static int GetVolume(){

		int v=0;
		if(volumeUtils!=null)
			v=volumeUtils.getCurrentVolume();
		Log.d("JniUtiles", "GetVolume:"+v);
		return v;
	}

	public static native int nativeDisableDevice();
	public static native int nativeEnableDevice();
	public static native int nativeAtwInit(int mode);
	public static native void SetHandTipsImage(Bitmap bitmap);
	public static native int nativeGetTid();

	static {
		// Runs when the class is first initialised, so the library is loaded before any native
		// method here can be called.
		System.loadLibrary("avr_api");
	}


	/**
	 * Null or empty names return false. A missing package shows up as NameNotFoundException and
	 * also returns false. This version reads through UnityPlayer.currentActivity, so that activity
	 * must already be set.
	 */
	public static boolean checkAppExist(String packageName){

		if(TextUtils.isEmpty(packageName)){
			return false;
		}

		try {
			UnityPlayer.currentActivity.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}

	}

}
