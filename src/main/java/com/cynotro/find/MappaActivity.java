/*
 * Shows an HTML page bundled in the app assets in a zoomable WebView. The ad and analytics follow
 * the same lifecycle as the other screens: the session starts in onCreate, onResume loads the ad
 * and logs a page view, and onDestroy tears both down.
 */
package com.cynotro.find;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.cynotro.controllers.UFActivityController;

public class MappaActivity extends Activity{

	AdView ad;
	
	//Gestione Google Analytics
	private GoogleAnalyticsTracker tracker;

	protected void onResume() 
	{
		super.onResume();
		
		if(UFActivityController.APP_VERSIONE_CONPUBBLICITA)
			ad.loadAd(new AdRequest());
		
		//Google Analytics
		tracker.trackPageView("/"+this.getLocalClassName());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mappa);
		
		if(UFActivityController.APP_VERSIONE_CONPUBBLICITA)
			ad = (AdView)findViewById(R.id.ad6);

		//Google Analytics
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession(getString(R.string.ga_api_key), 15,getApplicationContext());//Key, intervallo di dispatch, context

		WebView webview = (WebView)findViewById(R.id.webview);
		webview.loadUrl("file:///android_asset/file.html");
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setSupportZoom(true);
		// Overview mode together with a wide viewport opens the page zoomed out to fit the screen
		// width, and built-in zoom lets the user enlarge it.
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setUseWideViewPort(true); 
	}

	protected void onDestroy() 
	{
		super.onDestroy();
		tracker.stopSession();
		if (ad != null) {
			ad.destroy();
		}	
	}
}
