/*
 * Shows a PDF whose address arrives in the Intent extra INTENT_URLPDF by loading it through the
 * Google Docs viewer in a WebView. onCreate starts the analytics session, sets a client that keeps
 * followed links in the WebView, and loads the viewer page. onKeyDown makes Back walk the page
 * history first, and onDestroy ends the session and frees the ad.
 */
package com.cynotro.find;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.cynotro.controllers.UFActivityController;

public class PDFViewerActivity extends Activity{

	public static String INTENT_URLPDF = "urlPDF";	
	AdView ad;
	WebView webview;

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

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pdfviewer);

		if(UFActivityController.APP_VERSIONE_CONPUBBLICITA)
			ad = (AdView)findViewById(R.id.ad21);

		//Google Analytics
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession(getString(R.string.ga_api_key), 15,getApplicationContext());//Key, intervallo di dispatch, context

		webview = (WebView) findViewById(R.id.webviewPdf);
		webview.setWebViewClient(new MyWebViewClient());
		webview.getSettings().setJavaScriptEnabled(true);

		//Recupero url
		Intent intent = getIntent();
		// Uri.encode escapes the address so it survives as a single query value, e.g. ':' and '/'
		// become %3A and %2F.
		String indirizzo = intent.getStringExtra(INTENT_URLPDF);

		//Setto l'url del file pdf
		webview.loadUrl("https://docs.google.com/viewer?url=" + Uri.encode(indirizzo));
	}


	//Apre i link all'interno della WebView
	private class MyWebViewClient extends WebViewClient 
	{
		public boolean shouldOverrideUrlLoading(WebView view, String url) 
		{
			// Loading the url here and returning true keeps navigation inside this WebView instead
			// of passing it to an external browser.
			view.loadUrl(url);
			return true;
		}
	}

	//Gestione del back
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back leaves the activity only when no page history is left; otherwise it goes back one
		// page and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	//Alla chiusura
	protected void onDestroy() 
	{
		super.onDestroy();
		tracker.stopSession();
		// ad stays null when the ad flag is off.
		if (ad != null) {
			ad.destroy();
		}
	}
}
