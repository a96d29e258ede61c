/*
 * Builds the list of notice boards from localized resource strings and opens the board the user
 * taps. The constructor fills the public static name fields and two parallel 17-entry arrays,
 * prefissi and bacheche, where the same index gives a board and its prefix; creazioneSchermata
 * hands both arrays to the activity. A tap first checks connectivity, then writes the chosen board
 * and prefix into the app's private shared preferences and starts BachecaActivity with an intent
 * that carries no extras.
 */
package com.cynotro.controllers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.cynotro.find.AvvisiActivity;
import com.cynotro.find.BachecaActivity;
import com.cynotro.find.R;

public class AvvisiActivityController {
	AvvisiActivity activity;
	Context context;
	private GoogleAnalyticsTracker tracker;
	SharedPreferences pref;

	public static final String INTENT_PREFISSO_BACHECA = "prefisso";
	public static final String INTENT_BACHECA = "bacheca";

	/**
	 * These fields are static and public, so they stay null until a controller is first
	 * constructed, and every later construction overwrites them with the current locale's strings.
	 */
	public static String STRING_BACHECA_CYNOTRO;
	public static String STRING_BACHECA_DIMES;
	public static String STRING_BACHECA_DIMEG;
	public static String STRING_BACHECA_INGCIVILE;
	public static String STRING_BACHECA_CHIMICA;
	public static String STRING_BACHECA_INGAMB;
	public static String STRING_BACHECA_DIBEST;
	public static String STRING_BACHECA_FARMACIA;
	public static String STRING_BACHECA_SEGRETERIE;
	public static String STRING_BACHECA_ECONOMIA;
	public static String STRING_BACHECA_FISICA;
	public static String STRING_BACHECA_LETTERE;
	public static String STRING_BACHECA_LINGUEEDU;
	public static String STRING_BACHECA_MATEMATICAINF;
	public static String STRING_BACHECA_SCIAZIENDALIGIU;
	public static String STRING_BACHECA_STUUMANISTICI;
	public static String STRING_BACHECA_SMFN;
	public static String STRING_BACHECA_CENTRORES;
	public static String STRING_BACHECA_SCIPOL;

	public static String STRING_AVVISI;
	public static String STRING_NEWS_AVVISI;
	public static String STRING_NEWS_GENERALI;

		
	/**
	 * Indexed in step with bacheche; stays null until the constructor runs.
	 */
	public static String[] prefissi = null;

	private static String[] bacheche = null;

	public AvvisiActivityController(Context cxt, AvvisiActivity act,
			GoogleAnalyticsTracker tracker) {
		this.activity = act;
		this.context = cxt;
		// Opens the preferences file named by UFActivityController.APP_PREFERENZE in private mode;
		// bachecaCliccata writes the selected board here.
		this.pref = activity.getSharedPreferences(
				UFActivityController.APP_PREFERENZE, Context.MODE_PRIVATE);

		STRING_BACHECA_CYNOTRO = context.getString(R.string.cynotro);
		STRING_BACHECA_SEGRETERIE = context.getString(R.string.segreterie);
		STRING_BACHECA_ECONOMIA = context.getString(R.string.economia);

		STRING_BACHECA_FARMACIA = context.getString(R.string.farmacia);
		STRING_BACHECA_LETTERE = context.getString(R.string.lettere);
		STRING_BACHECA_SMFN = context.getString(R.string.scienzemfn);
		STRING_BACHECA_SCIPOL = context.getString(R.string.scienzepolitiche);
		STRING_BACHECA_CENTRORES = context.getString(R.string.centroresidenziale);
		STRING_NEWS_GENERALI = context.getString(R.string.news_generali);
		STRING_AVVISI = context.getString(R.string._avvisi);
		STRING_NEWS_AVVISI = context.getString(R.string.news_avvisi);
		STRING_BACHECA_DIMES = context.getString(R.string.dimes);
		STRING_BACHECA_DIMEG = context.getString(R.string.dimeg);
		STRING_BACHECA_INGCIVILE = context.getString(R.string.ingegneriacivile);
		STRING_BACHECA_CHIMICA = context.getString(R.string.chimica);
		STRING_BACHECA_INGAMB= context.getString(R.string.ingegneriaambientale);
		STRING_BACHECA_DIBEST= context.getString(R.string.dibest);
		STRING_BACHECA_FISICA= context.getString(R.string.fisica);
		STRING_BACHECA_LINGUEEDU = context.getString(R.string.lingueedu);
		STRING_BACHECA_MATEMATICAINF = context.getString(R.string.matematicainf);
		STRING_BACHECA_SCIAZIENDALIGIU = context.getString(R.string.sciaziendaligiu);
		STRING_BACHECA_STUUMANISTICI = context.getString(R.string.stuumanistici);

		
		// Index 0 (the Cynotro board) pairs with the general news prefix, index 1 (segreterie)
		// with the plain notices prefix, and indices 2 to 16 with the news-and-notices prefix;
		// this local pref shadows the preferences field only inside the constructor.
		String[] pref = { STRING_NEWS_GENERALI,
				STRING_AVVISI, STRING_NEWS_AVVISI, STRING_NEWS_AVVISI,
				STRING_NEWS_AVVISI, STRING_NEWS_AVVISI, STRING_NEWS_AVVISI,
				STRING_NEWS_AVVISI, STRING_NEWS_AVVISI, STRING_NEWS_AVVISI,
				STRING_NEWS_AVVISI, STRING_NEWS_AVVISI, STRING_NEWS_AVVISI,
				STRING_NEWS_AVVISI, STRING_NEWS_AVVISI, STRING_NEWS_AVVISI, STRING_NEWS_AVVISI};

		// The order must match pref entry for entry, so adding a board means adding its prefix at
		// the same position in both arrays.
		String[] bac = { STRING_BACHECA_CYNOTRO, STRING_BACHECA_SEGRETERIE,
				STRING_BACHECA_CENTRORES, STRING_BACHECA_ECONOMIA,
				STRING_BACHECA_DIMES, STRING_BACHECA_DIMEG,
				STRING_BACHECA_INGCIVILE, STRING_BACHECA_INGAMB,
				STRING_BACHECA_FARMACIA, STRING_BACHECA_CHIMICA,
				STRING_BACHECA_SCIPOL, STRING_BACHECA_DIBEST, STRING_BACHECA_FISICA,
				STRING_BACHECA_LINGUEEDU, STRING_BACHECA_MATEMATICAINF, STRING_BACHECA_SCIAZIENDALIGIU, STRING_BACHECA_STUUMANISTICI };
		prefissi = pref;
		bacheche = bac;
		this.tracker = tracker;
	}

	public void creazioneSchermata() {
		activity.creaListView(prefissi, bacheche);
	}

	public boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// No active network counts as offline; a connection that is still being set up counts as
		// connected.
		return net == null ? false : net.isConnectedOrConnecting();
	}

	/**
	 * ind is a position in bacheche and must be 0 to 16, otherwise the array lookup throws.
	 */
	public void bachecaCliccata(int ind) {
		if (!isConnected()) {
			activity.connessioneAssente();
		} else {
			String bac = bacheche[ind];
			Intent intent = new Intent(context, BachecaActivity.class);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(INTENT_BACHECA, bac);
			editor.putString(INTENT_PREFISSO_BACHECA, prefissi[ind]);
			// commit writes synchronously, so both values are stored before BachecaActivity
			// starts.
			editor.commit();
			activity.startActivity(intent);
		}
	}
}
