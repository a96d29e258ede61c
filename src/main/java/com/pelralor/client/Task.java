/*
 * Base class for background jobs that show a non-cancelable progress dialog while doInBackground
 * runs. onPreExecute locks the activity to its current orientation and shows the dialog.
 * onPostExecute dismisses the dialog and restores the orientation requested before.
 */
package com.pelralor.client;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;

public abstract class Task extends AsyncTask<Void, Void, Void>{
	ProgressDialog pd;
	Activity activity;
	int prevOrientation;
	String messaggio;
	
	public Task(Activity act, String message){
		this.activity = act;
		this.messaggio = message;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Locking stops a rotation from recreating the activity while the dialog is up. The old
		// request is saved so it can be restored afterwards.
		this.prevOrientation = activity.getRequestedOrientation();
		if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		pd = ProgressDialog.show(activity, "", messaggio, true);
		pd.setCancelable(false);
	}
	
	@Override
	abstract protected Void doInBackground(Void... arg0);
	
	@Override
	protected void onPostExecute(Void result) {
	    super.onPostExecute(result);
	    pd.dismiss();
	    this.activity.setRequestedOrientation(prevOrientation);
	}
}
