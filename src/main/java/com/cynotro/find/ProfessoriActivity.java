/*
 * Screen for finding professors: onCreate binds the views, starts an analytics session and hands
 * user actions (department tap, result tap, search button, Enter key, clear, report link) to
 * ProfessoriActivityController. The controller answers through the public methods here:
 * listaDipartimenti fills the department list, visualizzaRisultati shows search results,
 * ricercaNulla resets the page and visualizzaMenuProfessore opens the action dialog for one
 * professor. The page toggles between a department-browsing state and a results state by switching
 * view visibility. The tracker is shared with the controller, started in onCreate and stopped in
 * onDestroy.
 */
package com.cynotro.find;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.cynotro.controllers.ProfessoriActivityController;
import com.cynotro.controllers.UFActivityController;

import java.util.ArrayList;
import java.util.HashMap;

public class ProfessoriActivity extends Activity implements View.OnClickListener,
		View.OnKeyListener {

	/**
	 * The Activity itself, used as the context for the AlertDialog builders, unlike the
	 * application context given to the adapters and the controller.
	 */
	Context context = this;
	
	/**
	 * Created in onCreate and passed to the controller too, so both log into the same session.
	 */
	private GoogleAnalyticsTracker tracker;	
	
	//Nomi colonne facolta
	public static String DIPARTIMENTO_ID = "_id";
	/**
	 * Map keys for a department row; the same strings are the SimpleAdapter "from" keys in
	 * listaDipartimenti.
	 */
	public static String DIPARTIMENTO_PREFISSO = "prefisso";
	public static String DIPARTIMENTO_NOME = "nome";
	
	//Nomi colonne professore
	public static String PROFESSORE_ID = "_id";
	/**
	 * Map keys for a professor row built in visualizzaRisultati and bound by position to the views
	 * of R.layout.prof.
	 */
	public static String PROFESSORE_NOME = "nome";
	public static String PROFESSORE_DIPARTIMENTO = "dipartimento";
	public static String PROFESSORE_UFFICIO = "ufficio";
	public static String PROFESSORE_TELEFONO = "telefono";
	public static String PROFESSORE_EMAIL = "email";
	public static String PROFESSORE_ID_LUOGO = "id_luogo_prof";
	
	/**
	 * Equals DIPARTIMENTO_NOME ("nome"), so a department tap reads back the name stored by
	 * listaDipartimenti.
	 */
	public static String FACOLTA_NOME = "nome";
	/**
	 * Equals PROFESSORE_ID ("_id"), so a result tap reads back the id stored by
	 * visualizzaRisultati.
	 */
	public static String PROF_ID = "_id";


	/**
	 * lvFacoltaU and lvRisultatiU are never both visible after a state change: each state shows
	 * one and hides the other.
	 */
	ListView lvRisultatiU, lvFacoltaU;
	EditText etRicercaU;
	Button btCercaU, btSvuotaU;
	TextView tvRisultatiU, tvCercaManualeU, tvSegnala;
	Intent intent;
	AdView ad;
	
	ProfessoriActivityController controller;

	@Override
	protected void onResume() {
		super.onResume();
		// Guarded by the same flag that decides whether ad was looked up in onCreate; otherwise ad
		// stays null.
		if(UFActivityController.APP_VERSIONE_CONPUBBLICITA) ad.loadAd(new AdRequest());
		
		tracker.trackPageView("/"+getLocalClassName());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.uffici);
		if(UFActivityController.APP_VERSIONE_CONPUBBLICITA) ad = (AdView) findViewById(R.id.ad2);
		
		tracker=GoogleAnalyticsTracker.getInstance();
		
		tracker.startNewSession(getString(R.string.ga_api_key), 15, getApplicationContext());
		
		// Built after the tracker so it can receive it, and before any listener or list request
		// that calls into it.
		controller = new ProfessoriActivityController(getApplicationContext(), this, tracker);
		
		etRicercaU = (EditText) findViewById(R.id.etCercaU);
		btCercaU = (Button) findViewById(R.id.btCercaU);
		btSvuotaU = (Button) findViewById(R.id.btSvuotaU);
		lvFacoltaU = (ListView) findViewById(R.id.lvFacoltaU);
		lvRisultatiU = (ListView) findViewById(R.id.lvRisultatiU);
		tvRisultatiU = (TextView) findViewById(R.id.tvRisU);
		tvCercaManualeU = (TextView) findViewById(R.id.tvCercaManualeU);
		tvSegnala = (TextView) findViewById(R.id.tvSegnala2);
		
		// The page opens in browsing state: results list and results header hidden, department
		// list shown.
		lvRisultatiU.setVisibility(View.GONE);		
		tvRisultatiU.setVisibility(View.GONE);
		
		//OnClick LISTVIEW FACOLTA
		lvFacoltaU.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				
				
				// The unchecked cast holds because the adapter's data are the HashMaps built in
				// listaDipartimenti, where the name value is a String.
				@SuppressWarnings("unchecked")
				HashMap<String, String> hs = (HashMap<String, String>) lvFacoltaU
				.getItemAtPosition(position);
				
				String facoltà = hs.get(FACOLTA_NOME);
				
				controller.dipartimentoCliccato(facoltà);

			}
		});
		
		//OnClick LISTVIEW RISULTATIRICERCA
		lvRisultatiU.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				
				@SuppressWarnings("unchecked")
				HashMap<String, String> hs = (HashMap<String, String>) lvRisultatiU
				.getItemAtPosition(position);
				
				// The id was stored as a String, so this returns it without conversion.
				String id = hs.get(PROF_ID);
				
				controller.professoreCliccato(id);
				
				
			}
		});
		
		btSvuotaU.setOnClickListener(this);
		btCercaU.setOnClickListener(this);
		tvSegnala.setOnClickListener(this);
		
			
		// Requests the department rows; listaDipartimenti is the method here that turns such a
		// cursor into lvFacoltaU's adapter.
		controller.creazioneListaDipartimenti();
		
		etRicercaU.setOnKeyListener(this);

	}
	
	/**
	 * The tapped label is matched against localized string resources, so items must contain those
	 * exact texts for an action to run. When the call option is offered, telefoni must hold at
	 * least one number: one number dials at once, more than one opens a second chooser dialog.
	 */
	public void visualizzaMenuProfessore(final String[]items, final String nome, final String[] telefoni,
			final String email, final String web, final String id_luogo, final String id_prof){
		
		tracker.trackEvent("ui_interactions", "Prof cliccato", "ProfessoriActivity", 0);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(nome);
		
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {

		    	String s = items[item];

		    	//CHIAMATA PROFESSORE - TELEFONO
		    	if(s.equalsIgnoreCase(getString(R.string.chiama_professore))){
		    		
		    		//Dialog scelta telefono
		    		if(telefoni.length > 1){
		    			
		    			AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
						builder2.setTitle(getString(R.string.scegli_numero));
						builder2.setItems(telefoni, new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int item) {
						    			String tel = telefoni[item];
						    			tracker.trackEvent("menu_professore", "Chiamata", "ProfessoriActivity", 0);
						    			
						    			controller.chiamataRichiesta(tel);
						    			
								    }
								});
						AlertDialog alert2 = builder2.create();
						alert2.show();
		    			
		    		} else {
		    			String tel = telefoni[0];
						tracker.trackEvent("menu_professore", "Chiamata", "ProfessoriActivity", 0);
						controller.chiamataRichiesta(tel);
		    		}
	
		    		
		    	}
				
				//INVIO EMAIL PROFESSORE
				if(s.equalsIgnoreCase(getString(R.string.invia_email))){
					
					tracker.trackEvent("menu_professore", "Invio email", "ProfessoriActivity", 0);
					
					controller.invioEmailRichiesto(email);
					
				}
				
				// SITO WEB PROFESSORE
				if(s.equalsIgnoreCase(getString(R.string.visita_sito_web))){
					
					tracker.trackEvent("menu_professore", "Sito web", "ProfessoriActivity", 0);
					
					controller.navigazioneWebRichiesta(web);
					
				}
				
				//INVIO EMAIL MANCANZA INFORMAZIONI
				if(s.equalsIgnoreCase(getString(R.string.invia_info))){
					
					tracker.trackEvent("menu_professore", "Email Segnalazione", "ProfessoriActivity", 0);
					// Report code 2 separates this report from the one sent from tvSegnala, which
					// uses 3.
					controller.segnalazione(2);
					
				}
				//VISUALIZZA UFFICIO SULLA MAPPA
				if(s.equalsIgnoreCase(getString(R.string.visualizza_ufficio_sulla_mappa))){
					
					tracker.trackEvent("menu_professore", "Visualizza ufficio su mappa", "ProfessoriActivity", 0);
					
					controller.navigaUfficioSullaMappa(id_prof, id_luogo);
					
				}
		    }
		});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Mostra la lista cursore dei dipartimenti
	 * @param c - Cursor
	 */
	public void listaDipartimenti(Cursor c) {	
		
		ArrayList<HashMap<String, Object>> dati = new ArrayList<HashMap<String, Object>>();
		
		//Variabili supporto
		String prefisso, nome;
		int id;
		
		// moveToNext starts before the first row, so every row is read; column 0 is the id and
		// column 1 the name.
		while(c.moveToNext()) {
			
			HashMap<String, Object> dipartimentoMap = new HashMap<String, Object>();

			id = c.getInt(0);
			nome = c.getString(1);
			// A name equal to farmaco_biologico gets the dipartimento prefix; every other name
			// gets dipartimento_di.
			prefisso = ((nome.equalsIgnoreCase(getString(R.string.farmaco_biologico))) ? 
					getString(R.string.dipartimento) : getString(R.string.dipartimento_di));
			
			dipartimentoMap.put(DIPARTIMENTO_ID, id);
			dipartimentoMap.put(DIPARTIMENTO_PREFISSO, prefisso);
			dipartimentoMap.put(DIPARTIMENTO_NOME, nome);
			
			dati.add(dipartimentoMap);

		}
		
		//Configurazione dati in ListView
		String[] from = { DIPARTIMENTO_ID, DIPARTIMENTO_PREFISSO, DIPARTIMENTO_NOME};
		// from and the int array pair by position: id to tvIdFacolta, prefix to tvPrefisso, name
		// to tvNome.
		SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), dati, R.layout.facolta,
				from, new int[] {R.id.tvIdFacolta, R.id.tvPrefisso, R.id.tvNome});
	
		lvFacoltaU.setAdapter(adapter);

		
	}

	@Override
	public void onClick(View v) {
		//SVUOTA RICERCA
		if(v.equals(btSvuotaU)){
			// Same reset as ricercaNulla: clears the text and returns to browsing state.
			etRicercaU.setText("");
			lvRisultatiU.setVisibility(View.GONE);
				
			tvRisultatiU.setVisibility(View.GONE);
			tvCercaManualeU.setVisibility(View.VISIBLE);
			
			lvFacoltaU.setVisibility(View.VISIBLE);
		}
		
		if(v.equals(tvSegnala)){
			
			tracker.trackEvent("ui_interactions", "Email di Segnalazione", "ProfessoriActivity", 0);
			controller.segnalazione(3);
			
		}
		if(v.equals(btCercaU)){

			// The raw text goes to the controller unchanged, empty text included; ricercaNulla is
			// the reset it can call back.
			String ric = etRicercaU.getText().toString();
			controller.ricerca(ric);
			
		}
		
	}
	
	/**
	 * Resetta la pagina si utilizza in caso di ricerca nulla o ricerca non possibile (es. cella vuota)
	 */
	public void ricercaNulla(){
		
		etRicercaU.setText("");
		lvRisultatiU.setVisibility(View.GONE);
		
		tvRisultatiU.setVisibility(View.GONE);
		tvCercaManualeU.setVisibility(View.VISIBLE);
		
		lvFacoltaU.setVisibility(View.VISIBLE);
		
	}
	
	
	/**
	 * visualizza i risultati di ricerca
	 * @param c
	 */
	public void visualizzaRisultati(Cursor c){
		
		// Switches to results state before filling the list.
		lvRisultatiU.setVisibility(View.VISIBLE);
		
		tvRisultatiU.setVisibility(View.VISIBLE);
		tvCercaManualeU.setVisibility(View.GONE);
		
		lvFacoltaU.setVisibility(View.GONE);
		
		//ARRAYLIST DI HASHMAP DOVE INSERIRE I PROFESSORI TROVATI
		ArrayList<HashMap<String, Object>> listRis = new ArrayList<HashMap<String, Object>>();
		
		//CICLO PER CREARE L'HASHMAP RELATIVA AL PROFESSORE ANALIZZATO
		while(c.moveToNext()){
			
			//HASHMAP CHE VERRA AGGIUNTA ALLA LISTA
			HashMap<String, Object> professoreMap = new HashMap<String, Object>();
			
			int id = c.getInt(0);
			// First and last name (columns 1 and 2) joined by a space and trimmed, so "Mario" and
			// "" give "Mario" rather than "Mario ".
			String nome = c.getString(1) + ' ' + c.getString(2);
			nome = nome.trim();

			String dipartimento = c.getString(3);
			if(dipartimento.equalsIgnoreCase(getString(R.string.farmaco_biologico))){
				dipartimento = getString(R.string.dip) + " " + dipartimento;
			} else {
				dipartimento = getString(R.string.dip_di) + " " + dipartimento;
			}
			String ufficio = c.getString(4);
			// Null or empty office, phone and email each fall back to the nd string, so the row
			// never shows a bare label.
			if(ufficio==null||ufficio.length()==0) ufficio=getString(R.string.nd);
			String telefono = c.getString(5);
			if(telefono==null||telefono.length()==0) telefono=getString(R.string.nd);
			String email = c.getString(6);
			if(email==null||email.length()==0) email=getString(R.string.nd);
			
			int idl;
			String id_luogo = "";

			// A failed read of column 9 is treated like 0, and 0 means no location: id_luogo stays
			// "", while 12 gives "12".
			try{
				idl = c.getInt(9);
			} catch (Exception e){
				idl = 0;
			}

			if(idl!=0) id_luogo = idl+"";

			// Stored as a String so the result click handler can read it without a cast.
			professoreMap.put(PROFESSORE_ID, id+""); //Forzo il valore a stringa
			professoreMap.put(PROFESSORE_NOME, nome);
			professoreMap.put(PROFESSORE_DIPARTIMENTO, dipartimento);
			professoreMap.put(PROFESSORE_UFFICIO, getString(R.string.ufficio) + " " + ufficio);
			professoreMap.put(PROFESSORE_TELEFONO, getString(R.string.tel) + " " + telefono);
			professoreMap.put(PROFESSORE_EMAIL, getString(R.string.email) + " " + email);
			professoreMap.put(PROFESSORE_ID_LUOGO, id_luogo);
			
			//AGGIUNGERE ALLA LISTA L'HASHMAP CONCATENANDO I DATI
			listRis.add(professoreMap);
			
		}
		
		//CONFIGURARE LISTVIEW E IMPOSTARLO IN UNA LISTVIEW
		String [] from = {PROFESSORE_ID, PROFESSORE_NOME, PROFESSORE_DIPARTIMENTO, PROFESSORE_UFFICIO, PROFESSORE_TELEFONO, PROFESSORE_EMAIL, PROFESSORE_ID_LUOGO};
		
		// Same positional pairing of keys to view ids as in listaDipartimenti, through
		// ProfessoriAdapter and R.layout.prof.
		ProfessoriAdapter adapter = new ProfessoriAdapter(getApplicationContext(), listRis, R.layout.prof, 
				from, new int[]{R.id.tvIdProfessore, R.id.tvNomeProf, R.id.tvDip, 
				R.id.tvUfficio, R.id.tvTel, R.id.tvEmail, R.id.tvIdLuogoProf});

		lvRisultatiU.setAdapter(adapter);
		
	}

	@Override
	public boolean onKey(View v, int codiceTastoPremuto, KeyEvent event) {
		//CASO ENTER
		if(codiceTastoPremuto==KeyEvent.KEYCODE_ENTER){
			
			if(event.getAction()==KeyEvent.ACTION_DOWN){
				String ric = etRicercaU.getText().toString();
				controller.ricerca(ric);
			}
				return true;
		}

		return false;
	}
	
	@Override
	protected void onDestroy() {

		super.onDestroy();
		
		// Closes the session started in onCreate; ad is null when the ad flag was off.
		tracker.stopSession();
		if(ad!=null) ad.destroy();
	}
	
}
