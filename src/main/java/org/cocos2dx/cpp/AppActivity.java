/*
 * Runs the Cocos2d-x activity and owns the one GPGBridge: it is created in onCreate, told to sign
 * in silently on every resume, and handed every activity result so its sign-in and picker screens
 * can report back.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.briritra.GPGBridge;
import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity
{
	public static Context cppSharedContext;
	private static GPGBridge gpgBridge;

	// The game's native code reaches the bridge through this.
	public static GPGBridge getGPGBridge()
	{
		return gpgBridge;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		cppSharedContext = this;
		// Each new activity replaces the static bridge, so getGPGBridge gives the newest one.
		gpgBridge = new GPGBridge(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		gpgBridge.signInSilently();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		gpgBridge.onActivityResult(requestCode, resultCode, data);
	}
}
