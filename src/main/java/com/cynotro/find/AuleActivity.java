package com.cynotro.find;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.cynotro.controllers.AuleActivityController;
import com.cynotro.controllers.UFActivityController;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Screen for searching classrooms: shows the faculty list at start and swaps it for the search
 * results when the controller calls visualizzaRisultati, and back again on clear or empty search.
 */
public final class AuleActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnKeyListener {
	EditText etRicerca;
	Button btCerca, btSvuota;
	ListView lvFacolta, lvRisultati;
	TextView tvRisultati, tvCercaManuale, tvSegnala;
	AdView ad;
	private GoogleAnalyticsTracker tracker;

	AuleActivityController controller;

	//La chiave da usare nella listview
	public static String AULE_AULA = "aule", AULE_UBICAZIONE = "ubicazione", AULE_ID = "_id", AULE_PREFISSO = "prefisso", AULE_NOME = "nome",
			AULE_POSTI = "posti", AULE_ID_LUOGO = "id_luogo", FACOLTA_ID = "_id", FACOLTA_PREFISSO = "prefisso", FACOLTA_NOME = "nome";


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
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.aule);
		if(UFActivityController.APP_VERSIONE_CONPUBBLICITA)ad=(AdView)findViewById(R.id.ad1);
		tracker = GoogleAnalyticsTracker.getInstance();
		// Each activity opens its own tracker session here and closes it in onDestroy, so these
		// two calls must stay paired.
		tracker.startNewSession(this.getString(R.string.ga_api_key), 15, this.getApplicationContext());
		// The controller gets this activity and calls back into schermataIniziale, ricercaNulla
		// and visualizzaRisultati, so the views must be bound before creazioneSchermataIniziale
		// runs.
		controller = new AuleActivityController(getApplicationContext(),this,tracker);

		tvCercaManuale = (TextView) findViewById(R.id.textView1);
		etRicerca = (EditText) findViewById(R.id.editText1);
		//Pulsante che avvia la ricerca
		btCerca = (Button) findViewById(R.id.button1);
		btSvuota = (Button) findViewById(R.id.button2);
		lvFacolta = (ListView) findViewById(R.id.lvFacolta);
		//ListView con i risultati della ricerca
		lvRisultati = (ListView) findViewById(R.id.lvRisultati);
		tvRisultati = (TextView) findViewById(R.id.tvRis);
		// This replaces the view bound from textView1 a few lines up, so only R.id.tvCercaManuale
		// is the one shown and hidden later.
		tvCercaManuale = (TextView) findViewById(R.id.tvCercaManuale);
		tvSegnala = (TextView)findViewById(R.id.tvSegnala);
		lvRisultati.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			//Se viene cliccata un'aula passo i suoi dati al controller
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Rows are the maps built in visualizzaRisultati; AULE_ID_LUOGO is always present
				// there, as an empty string when the place is unknown.
				HashMap<String, String> hs = (HashMap<String, String>) lvRisultati.getItemAtPosition(position);
				String nomeAula = hs.get(AULE_AULA);
				String ubicazioneAula = hs.get(AULE_UBICAZIONE);
				String id_aula = hs.get(AULE_ID);
				String id_luogo_aula = hs.get(AULE_ID_LUOGO);
				controller.aulaCliccata(nomeAula, ubicazioneAula, id_aula, id_luogo_aula);
			}
		});

		lvFacolta.setOnItemClickListener(this);
		btSvuota.setOnClickListener(this);
		btCerca.setOnClickListener(this);
		tvSegnala.setOnClickListener(this);

		//Nascondo le liste risultati e la scritta risultati
		lvRisultati.setVisibility(View.GONE);
		tvRisultati.setVisibility(View.GONE);

		//Aggiorno la grafica di questa schermata con le facoltà
		controller.creazioneSchermataIniziale();

		// With the enter key also starting a search, a search runs both from the button and from
		// the keyboard.
		etRicerca.setOnKeyListener(this);
	}

	@Override
	public void onClick(View v) {
		//Se viene cliccato è il pulsante svuota allora svuoto la casella di ricerca e nascondo i risultati con visibile le facoltà
		if (v.equals(btSvuota)){
			etRicerca.setText("");
			lvRisultati.setVisibility(View.GONE);
			tvRisultati.setVisibility(View.GONE);
			tvCercaManuale.setVisibility(View.VISIBLE);
			lvFacolta.setVisibility(View.VISIBLE);
		}

		else if (v.equals(tvSegnala)){
			controller.segnalazione();
		}

		//Se invece clicco su cerca allora faccio partire la ricerca
		final String ric;
		// This is a separate if, not part of the chain above, so a click is checked against
		// btCerca even after matching another view.
		if(v.equals(btCerca)) {
			ric = etRicerca.getText().toString();
			controller.ricerca(ric);
		}
	}

	/**
	 * View delle facoltà iniziale
	 * @param c
	 */
	public void schermataIniziale(Cursor c){
		// Reads column 0 as the faculty id and column 1 as its name; the cursor is read from its
		// current position onward and is not closed here.
		ArrayList<HashMap<String, Object>> dati = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> facoltaMap;

		//Scorro le facoltà e le inserisco nella lista
		while (c.moveToNext()) {
			facoltaMap = new HashMap<String, Object>();

			// FACOLTA_ID and AULE_ID share the key "_id" and the two name keys share "nome", so
			// these maps and the result maps use the same keys.
			facoltaMap.put(FACOLTA_ID, c.getInt(0));
			facoltaMap.put(FACOLTA_PREFISSO, getString(R.string.prefisso_facolta));
			facoltaMap.put(FACOLTA_NOME, c.getString(1));

			dati.add(facoltaMap);
		}
		final String[] from = new String[] {FACOLTA_ID, FACOLTA_PREFISSO, FACOLTA_NOME};
		final int[] to = { R.id.tvIdFacolta, R.id.tvPrefisso, R.id.tvNome };
		final SimpleAdapter adapter = new SimpleAdapter(this.getApplicationContext(), dati, R.layout.facolta, from, to);
		lvFacolta.setAdapter(adapter);
	}

	/**
	 * View quando la ricerca da i risultati nulli!
	 */
	public void ricercaNulla(){
		//svuota la casella di ricerca e nascondo i risultati con visibile le facoltà
		etRicerca.setText("");
		lvRisultati.setVisibility(View.GONE);
		tvRisultati.setVisibility(View.GONE);
		tvCercaManuale.setVisibility(View.VISIBLE);
		lvFacolta.setVisibility(View.VISIBLE);
	}

	/**
	 * View dei risultati
	 * @param c
	 */
	public void visualizzaRisultati(Cursor c){
		//Visualizza i risultati
		lvRisultati.setVisibility(View.VISIBLE);
		tvRisultati.setVisibility(View.VISIBLE);
		tvCercaManuale.setVisibility(View.GONE);
		lvFacolta.setVisibility(View.GONE);

		String posti,aula,disambiguazione;

		ArrayList<HashMap<String, Object>> listRis = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> aulaMap;

		// Columns: 0 id, 1 name, 2 optional disambiguation, 3 seat count, 4 location, 5 place id.
		while (c.moveToNext()) {
			aulaMap = new HashMap<String, Object>();

			// The id is stored as a String because the click listener casts each row to
			// HashMap<String, String>.
			aulaMap.put(AULE_ID, c.getInt(0) + "");
			aula = c.getString(1);
			disambiguazione = c.getString(2);
			// A name "A1" with disambiguation "ponte" is shown as "A1 (ponte)"; a null or empty
			// value leaves the name as it is.
			if (disambiguazione != null && disambiguazione.length()>0) 
				aula = aula + " (" + disambiguazione + ')';

			aulaMap.put(AULE_AULA, getString(R.string.aula) + " " + aula);

			int numeroPosti = c.getInt(3);
			// A seat count of 0 is shown as not available, not as zero seats.
			if (numeroPosti == 0) posti = getString(R.string.nd); //Se 0 metti "Non disponibili"
			else posti = numeroPosti + "";
			aulaMap.put(AULE_POSTI, getString(R.string.nposti) + " " + posti);

			aulaMap.put(AULE_UBICAZIONE, getString(R.string.ubicazione) + " " + c.getString(4));

			//AGGIUNTA GESTIONE ID LUOGO
			int idLuogo = 0;
			// Any failure reading column 5 is swallowed and leaves idLuogo at 0.
			try {
				idLuogo = c.getInt(5);
			}
			catch(Exception e) {}

			// An id of 0 is treated as no place, so the key gets an empty string instead.
			if (idLuogo != 0) aulaMap.put(AULE_ID_LUOGO, "" + idLuogo); //se idLuogo è diverso da 0, cioè non null, lo metto in aulaMap
			else aulaMap.put(AULE_ID_LUOGO, "");

			listRis.add(aulaMap);
		}

		final String[] from = new String[] {AULE_ID, AULE_AULA, AULE_UBICAZIONE, AULE_POSTI, AULE_ID_LUOGO };
		// ...e le associo alle TextView corrispondenti:
		final int[] to = { R.id.tvIdAula, R.id.tvNomeAula, R.id.tvUbicazione, R.id.tvPosti, R.id.tvIdLuogo };

		final AuleAdapter adapter = new AuleAdapter(this.getApplicationContext(), listRis, R.layout.risultato, from, to);
		lvRisultati.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
		//Se ho cliccato una facoltà la passo al controller
		@SuppressWarnings("unchecked")

		final HashMap<String, String> hs = (HashMap<String, String>) lvFacolta.getItemAtPosition(position);
		final String fac = hs.get(FACOLTA_NOME);
		controller.facoltàCliccata(fac);
	}

	@Override
	public boolean onKey(View v, int codiceTastoPremuto, KeyEvent event) {
		boolean handled = false;
		String ric;

		// Both the down and the up event of the same press are handled; the search starts on the
		// down event only.
		if (codiceTastoPremuto == KeyEvent.KEYCODE_ENTER) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				ric = etRicerca.getText().toString();
				controller.ricerca(ric);
			}
			handled = true;
		}
		return handled;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		tracker.stopSession();
		if(ad!=null)ad.destroy();
	}
}
