// Stand-in for the cocos2d-x engine's Cocos2dxActivity: a plain Activity that loads the game's
// native library and shows a GLSurfaceView, which renders nothing.
package org.cocos2dx.lib;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity
{
	private GLSurfaceView mGLSurfaceView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		System.loadLibrary("cocos2dcpp");
		mGLSurfaceView = new GLSurfaceView(this);
		setContentView(mGLSurfaceView);
	}

	public GLSurfaceView getGLSurfaceView()
	{
		return mGLSurfaceView;
	}
}
