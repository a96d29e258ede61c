/*
 * Static helper that reports whether the device has an active network that is connected or still
 * connecting.
 */
package com.pelralor.client;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utilities{
	
	private Utilities(){
		
	}
	
	public static boolean isConnected(Activity activity){
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        // When there is no active network at all, the device counts as disconnected.
        if(net == null)
        	return false;
        else
        	return net.isConnectedOrConnecting();
	}

}
