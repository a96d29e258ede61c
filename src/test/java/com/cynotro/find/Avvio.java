/*
 * Starts the app under Robolectric with every stub server running, the network connected and the
 * SD card mounted. It prints the page count of the home pager and then the visible texts of the
 * screen. Other tests also call telefono to put the device back online.
 */
package com.cynotro.find;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynotro.stubs.WebServer;
import com.cynotro.stubs.SosServer;
import com.cynotro.stubs.FtpServer;
import com.cynotro.stubs.PelraLorServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The app's start (see README): CynotroFindActivity launched under Robolectric as on a phone
 * with network and an SD card; prints what its home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Avvio {

	/** Puts the device online with its SD card mounted, as a phone would be. */
	public static void telefono() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Makes a connected Wi-Fi network the active one; tests set it to null to go offline.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void avvia() {
		// All four stubs are started before the activity is built.
		WebServer.avvia();
		FtpServer.avvia();
		telefono();
		SosServer.avvia();
		PelraLorServer.avvia();
		CynotroFindActivity a = Robolectric.buildActivity(CynotroFindActivity.class).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// Runs the work posted to the main looper before the screen is read.
		ShadowLooper.idleMainLooper();
		System.out.println("== " + a.getString(R.string.app_name) + ": " + pager.getAdapter().getCount() + " pagine");
		stampa(a.getWindow().getDecorView());
	}

	private static void stampa(View v) {
		// Invisible views are skipped along with their children, and empty texts are not printed.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				stampa(((ViewGroup) v).getChildAt(i));
	}
}
