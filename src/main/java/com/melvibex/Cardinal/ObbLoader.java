/*
 * Defines an activity that finishes as soon as it is created, so launching it only puts it in
 * front of the caller for a moment.
 */
package com.melvibex.cardinal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class ObbLoader  extends Activity
{
	
	/**
	 * Launch starts it from any activity, while NormalLaunch starts a new instance from an
	 * existing one.
	 */
	public static void Launch(Activity context){
		
	
		Log.d("ObbLoader", "Static Starting launch" + context.getPackageName());
		context.startActivity(new Intent(context, ObbLoader.class));
		
	
	}
	
	
	public void NormalLaunch(){
		
		
		Log.d("ObbLoader", "Normal Starting launch");
		this.startActivity(new Intent(this, ObbLoader.class));
		
	
	}
		
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		
		Log.d("ObbLoader", "onCreate");
		super.onCreate(savedInstanceState);
		// finish runs right after super.onCreate and no content view is set, so the activity ends
		// in its first lifecycle step.
		this.finish();
	}
	
	
}
