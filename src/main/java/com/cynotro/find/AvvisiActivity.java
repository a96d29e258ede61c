package com.cynotro.find;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.cynotro.controllers.AvvisiActivityController;
import com.cynotro.controllers.UFActivityController;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the notice boards; which board was picked is left to the controller by row position.
 */
public class AvvisiActivity extends Activity{
	ListView lvBacheche;
	AvvisiActivityController controller;
	private GoogleAnalyticsTracker tracker;
	AdView ad;


	//La chiave che indicante il prefisso nella ListView in formato SimpleAdapter
	public static String BACHECA_PREFISSO = "prefisso", BACHECA_BACHECA = "bacheca";
	@Override
	protected void onResume() {
		super.onResume();
		// The ad view is only looked up in onCreate when the ad flag is set, so this call has to
		// stay behind the same flag.
		if(UFActivityController.APP_VERSIONE_CONPUBBLICITA)ad.loadAd(new AdRequest());

		tracker.trackPageView("/" + this.getLocalClassName());
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bacheca);
		if(UFActivityController.APP_VERSIONE_CONPUBBLICITA)ad=(AdView)findViewById(R.id.adBacheca);
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession(this.getString(R.string.ga_api_key), 15, this.getApplicationContext());
		controller = new AvvisiActivityController(getApplicationContext(), this,tracker);
		lvBacheche = (ListView)findViewById(R.id.lvAvvisi);

		lvBacheche.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,final int position, final long id) {
				// Only the position is handed over, so the controller must keep the same order it
				// passed to creaListView.
				controller.bachecaCliccata(position);

			}
		});

		controller.creazioneSchermata();
	}

	//Se la connessione è assente fornisci un messaggio informativo
	public void connessioneAssente(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(this.getString(R.string.nessuna_connessione_bacheche));
		// The button listener does nothing; the dialog just closes.
		builder.setPositiveButton(this.getString(R.string.capito), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		@SuppressWarnings("unused")
		AlertDialog dialog = builder.show();
	}

	/**
	 * Crea la ListView delle bacheche a partire dai prefissi e dai nomi delle bacheche
	 * @param prefix
	 * @param facoltà
	 */
	public void creaListView(final String[] prefix, final String[] facoltà){
		//Creo la collezione degli elementi della lista
		final ArrayList<HashMap<String, Object>> listRis = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> bachecaMap;

		//Per ogni facoltà 
		for (int i = 0; i < facoltà.length; i++) {
			bachecaMap = new HashMap<String, Object>();

			bachecaMap.put(BACHECA_PREFISSO, prefix[i]);
			bachecaMap.put(BACHECA_BACHECA, facoltà[i]);

			listRis.add(bachecaMap);
		}

		//La stampo nella ListView.
		final String[] from = new String[] {BACHECA_PREFISSO, BACHECA_BACHECA};
		// ...e le associo alle TextView corrispondenti:
		final int[] to = { R.id.tvPrefisso, R.id.tvNome };
		final SimpleAdapter adapter = new SimpleAdapter(this.getApplicationContext(), listRis, R.layout.facolta, from, to);
		lvBacheche.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		tracker.stopSession();
		if(ad!=null)ad.destroy();
	}
}
