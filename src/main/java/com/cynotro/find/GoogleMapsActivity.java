/*
 * Shows places on a Google map and lets the user search rooms and professors, open a place's
 * details, and toggle satellite view, GPS tracking and an offline map. onCreate binds the views,
 * routes every click to onClick and starts CaricamentoMappaTask, which takes overlayList and
 * mapController from the map and, going by the intent extras, puts either every place or one place
 * on it. A search hit or a professor's office replaces the shared overlays tuttiLuoghi and
 * singoloLuogo with a single place and zooms in. btVisualizzaTutto then runs
 * CaricamentoPinpointTask to bring all places back. Queries and place overlays come from
 * GMapsActivityController, and the public methods mostraDatiLuogo and visualizzaMenuProfessore
 * build dialogs from the cursors and arrays they are given.
 */
package com.cynotro.find;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.cynotro.controllers.GMapsActivityController;
import com.cynotro.controllers.UFActivityController;
import com.cynotro.database.DbMappa;
import com.cynotro.find.mappa.Pinpoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is its own GPS LocationListener and the click listener for all five map controls,
 * so onLocationChanged and onClick receive those events directly.
 */
public class GoogleMapsActivity extends MapActivity implements LocationListener, View.OnClickListener {
	
	// CONTROLLER
	GMapsActivityController controller;
	
	// VARIABILI GENERALI
	GoogleAnalyticsTracker tracker;
	/**
	 * Assigned only in CaricamentoMappaTask.doInBackground, together with overlayList; every
	 * camera move in the click and menu handlers uses the value set there, so that task must have
	 * run first.
	 */
	MapController mapController;
	Vibrator vibe;
	/**
	 * Intent extra keys read in CaricamentoMappaTask: a non-empty professor or room id makes the
	 * map open on that one place, found through the matching place id key below, instead of on
	 * every place.
	 */
	public static String ID_PROF = "id_prof";
	public static String ID_LUOGO_PROF = "id_luogo_prof";
	public static String ID_AULA = "id_aula";
	public static String ID_LUOGO_AULA = "id_luogo_aula";
	
	// BASE DI DATI
	DbMappa dbMappa;
	
	// GRAFICA
	MapView map;
	/**
	 * Visible only while a single place is shown in place of all places; its click restores the
	 * full set and shows the advert again.
	 */
	Button btVisualizzaTutto;
	Drawable d;
	AdView ad;
	ImageView ivCerca, ivMappaOffline, ivMiaPosizione, ivVisuale;
	/**
	 * Draws the compass and, while GPS is on, the device position; it is added as the last overlay
	 * when the map loads.
	 */
	MyLocationOverlay compass;
	/**
	 * The two place overlays: tuttiLuoghi holds every place, singoloLuogo one searched or
	 * requested place. Handlers that show a single place remove both first, so the new pin
	 * replaces whatever was shown.
	 */
	Pinpoint tuttiLuoghi, singoloLuogo;
	/**
	 * The map's own overlay list from map.getOverlays(), so adding or removing here changes what
	 * is drawn; every add and remove in this class runs on the UI thread.
	 */
	List<Overlay> overlayList;
	
	// GPS
	LocationManager locationManager;
	/**
	 * The user's GPS choice, kept across pauses: onPause stops updates without clearing it, so
	 * onResume can turn tracking back on. It only becomes true after onClick has set
	 * locationManager.
	 */
	boolean statoGPS = false;
	SharedPreferences pref;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    setContentView(R.layout.google_maps);
	    
	    // ADVERTISEMENT
	    ad = (AdView) findViewById(R.id.adMap);
	    
	    // TRACKER
	    tracker = GoogleAnalyticsTracker.getInstance();
	    // The tracker session starts before the controller is built, since the controller is given
	    // the tracker; 15 is the dispatch interval in seconds the analytics library uses to send
	    // queued data.
	    tracker.startNewSession(getString(R.string.ga_api_key), 15, getApplicationContext());
	    // CONTROLLER
	    controller = new GMapsActivityController(this,	this, tracker);
	    
	    // GRAFICA
	    map = (MapView) findViewById(R.id.gMap);
    	// The location overlay needs the MapView it draws on; it is enabled in onResume and
    	// disabled in onPause rather than here.
    	compass = new MyLocationOverlay(this, map);
    	vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    	map.setBuiltInZoomControls(true);
	    ivCerca = (ImageView) findViewById(R.id.ivCercaMappa);
	    btVisualizzaTutto = (Button) findViewById(R.id.btVisualizzaTutto);
	    ivVisuale = (ImageView) findViewById(R.id.ivVisuale);
	    ivMiaPosizione = (ImageView) findViewById(R.id.ivMiaPosizione);
	    ivMappaOffline = (ImageView) findViewById(R.id.ivMappaOffline);
	    
	    // GPS
	    pref = getSharedPreferences(UFActivityController.APP_PREFERENZE, MODE_PRIVATE);

	    // ImageView, Button e Menu
	    ivCerca.setOnClickListener(this);
	    // All five controls share onClick, which tells them apart by view id.
	    ivVisuale.setOnClickListener(this);
	    ivMiaPosizione.setOnClickListener(this);
	    ivMappaOffline.setOnClickListener(this);
	    btVisualizzaTutto.setOnClickListener(this);

	    // Immagine di Copertura
	    if (map.isSatellite())
	    	ivVisuale.setImageResource(R.drawable.satellite_view_100);
	    else 
	    	ivVisuale.setImageResource(R.drawable.road_view_100);
	    
	    // Loading starts only after the views and listeners exist, because the task reads map, ad
	    // and btVisualizzaTutto, and the click handlers rely on the overlays and controller it
	    // sets up.
	    new CaricamentoMappaTask().execute();
	    
	} // onCreate
	
	@Override
	protected boolean isRouteDisplayed() {
		// obbligatorio ovverride per visualizzare percorsi
		return false;
	}
	
	@Override
	protected void onPause() { 
		// Chiusura applicazione
		super.onPause();
		
		// The compass is always turned off when the activity leaves the foreground, while location
		// updates are stopped only if tracking is on. The null check covers a GPS switch that was
		// never pressed, since locationManager is first assigned there. statoGPS is left true so
		// onResume can restart tracking.
		compass.disableCompass();
		if (locationManager != null && statoGPS == true) {
			locationManager.removeUpdates(this);
			compass.disableMyLocation();
			ivMiaPosizione.setImageResource(R.drawable.gps_off);
		}
	} // onPause
	
	@Override
	protected void onResume() {
		// Apertura applicazione
		super.onResume();
		
		// TRACKER
	    tracker.trackPageView("/" + getLocalClassName());

	    // ADVERTISEMENT
	    if (UFActivityController.APP_VERSIONE_CONPUBBLICITA) {
	    	ad.loadAd(new AdRequest()); // load an advertisement each time the activity is resumed
	    }
		
		compass.enableCompass();
		// locationManager is non-null whenever statoGPS is true, because onClick assigns it just
		// before setting the flag.
		if (statoGPS == true) {
			compass.enableMyLocation();
			// A minimum time and distance of 0 ask for every fix the GPS provider produces.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
			ivMiaPosizione.setImageResource(R.drawable.gps_on);
		}
	} // onResume

	
	//###############################################################
	// GESTIONE SPOSTAMENTI 
	//###############################################################
	
	@Override
	public void onLocationChanged(Location loc) {
		// The position marker itself comes from the location overlay; redrawing the map on each
		// fix keeps it current.
		map.invalidate();
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	//###############################################################
	// LISTENER AI CLICK PER IMMAGINI E BOTTONI
	//###############################################################
	
	@Override
	public void onClick(View v) {
		// Each branch compares the clicked view with one control; the search, satellite, GPS,
		// offline map and show-all controls are distinct views, so one click runs only one branch.
		final int id = v.getId();
		
		// CERCA APRI POPUP
		if (id == ivCerca.getId()) { // button per le ricerche
			// A 30 ms vibration confirms the tap, as in the other branches.
			vibe.vibrate(30);
			
			//Inflate the custom layout/view
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The search layout is inflated fresh on each tap and becomes the dialog's view below,
			// so results from an earlier dialog are not kept.
			View layout = inflater.inflate(R.layout.mappa_cerca,  (ViewGroup) findViewById(R.id.llMappaCerca));

			// Gestione spinner, edittext e button della ricerca
			final Spinner spinLuoghi = (Spinner) layout.findViewById(R.id.sMappaCerca);
			final EditText etMappaCerca = (EditText) layout.findViewById(R.id.etMapaCerca);
			final Button btMappaCerca = (Button) layout.findViewById(R.id.btMappaCerca);
			
			final TextView tvMappaRisultati = (TextView) layout.findViewById(R.id.tvMappaRisultati);
			final ListView lvMappaRisultatiAule = (ListView) layout.findViewById(R.id.lvMappaRisultatiAule);
			final ListView lvMappaRisultatiProfessori = (ListView) layout.findViewById(R.id.lvMappaRisultatiProfessori);

			// Fills the spinner with the two labels that the search button compares against, so
			// both places must use the same string resources.
			this.setSpinnerLuoghi(spinLuoghi);
			
			btMappaCerca.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The chosen label decides which query runs; each branch below compares it
					// with a string resource.
					String tipoRicerca = spinLuoghi.getItemAtPosition(spinLuoghi.getSelectedItemPosition()).toString();
					Cursor c;
					
					tipoRicerca.trim();
					
					if (tipoRicerca.equalsIgnoreCase(getString(R.string.aule))) {
						String stringaRicerca = etMappaCerca.getText().toString();
						// A null cursor means no room matched: the else branch hides both result
						// lists and their heading.
						c = controller.ricercaAula(stringaRicerca);
						if (c != null) { // Restituita almeno una aula
							// Si pone visibile la listView con i titoli dei risultati
							lvMappaRisultatiAule.setVisibility(View.VISIBLE);
							lvMappaRisultatiProfessori.setVisibility(View.GONE);
							tvMappaRisultati.setVisibility(View.VISIBLE);
							
							ArrayList<HashMap<String,Object>> listRis = new ArrayList<HashMap<String, Object>>();
							
		            		// Cursor columns used: 0 room id, 1 name, 2 disambiguation, 3 seats, 4
		            		// location, 5 place id. Each row becomes a map of display strings
		            		// keyed by the AuleActivity constants.
		            		while (c.moveToNext()) { // inserimento di tutti i records nell'array
		            			HashMap<String, Object> aulaMap = new HashMap<String, Object>();
		            			 
		            			aulaMap.put(AuleActivity.AULE_ID, "" + c.getInt(0));
		            			String aula = c.getString(1);
		            			// aggiungo la disambiguazione
		            			String disambiguazione = c.getString(2);
		            			// The disambiguation is added in brackets only when present: name
		            			// A1 with disambiguation X gives the aula label followed by A1
		            			// (X).
		            			if (disambiguazione != null && disambiguazione.length() > 0)
		            				aula += " (" + disambiguazione + ')';
		            			aulaMap.put(AuleActivity.AULE_AULA, 
		            					getString(R.string.aula) + " "	+ aula);
		            			
		            			// numero di posti
		            			int p = c.getInt(3);
	            				String posti;
            					// Zero seats is shown as the not-available string rather than as
            					// 0.
            					if (p == 0)
            						posti = getString(R.string.nd);
            					else
            						posti =  "" + p;
		            			aulaMap.put(AuleActivity.AULE_POSTI, 
		            					getString(R.string.nposti) + " " + posti);
		            			
		            			// ubicazione
		            			aulaMap.put(AuleActivity.AULE_UBICAZIONE, 
		            					getString(R.string.ubicazione) + " " + c.getString(4));
		            			
		            			// id del luogo
		            			int idl = 0;
		            			// Any failure reading column 5 is treated like 0, and 0 is stored
		            			// as an empty place id, which later marks a room with no place on
		            			// the map.
		            			try {
		            				idl = c.getInt(5);
		            			} catch (Exception e) {
		            				idl = 0;
		            			}
		            			
		            			if (idl != 0) // se si ha un luogo
		            				aulaMap.put(AuleActivity.AULE_ID_LUOGO,	"" + idl);
		            			else // altrimenti aggiungere un record
		            				aulaMap.put(AuleActivity.AULE_ID_LUOGO,	"");
		            			
		            			listRis.add(aulaMap);
		            		}
		            		
		            		// Keys pair with view ids by position: the first key fills tvIdAula,
		            		// the second tvNomeAula and so on, so both arrays must keep the same
		            		// order and length.
		            		String[] from = new String[] {AuleActivity.AULE_ID, AuleActivity.AULE_AULA, AuleActivity.AULE_UBICAZIONE, AuleActivity.AULE_POSTI, AuleActivity.AULE_ID_LUOGO};
		            		// ids of the view's element where the information is to be inserted
		            		int[] to = new int[] {R.id.tvIdAula, R.id.tvNomeAula, R.id.tvUbicazione, R.id.tvPosti, R.id.tvIdLuogo};
		            		
		            		AuleAdapter adapter = new AuleAdapter(getApplicationContext(), listRis, R.layout.risultato, from, to);
		            		
		            		// Setting a new adapter replaces the results of any earlier search
		            		// made in the same dialog.
		            		lvMappaRisultatiAule.setAdapter(adapter);
		            	} else {
		            		lvMappaRisultatiAule.setVisibility(View.GONE);
		            		lvMappaRisultatiProfessori.setVisibility(View.GONE);
		            		tvMappaRisultati.setVisibility(View.GONE);
		            	}
					}
					if (tipoRicerca.equals(getString(R.string.professori))) {
						String stringaRicerca = etMappaCerca.getText().toString();
						// Same flow as for rooms, with columns 0 id, 1 and 2 first and last name,
						// 3 department, 4 office, 5 phone, 6 email and 9 place id.
						c = controller.ricercaProfessore(stringaRicerca);
						if (c != null) { // Restituita almeno un professore
							// Si pone visibile la listView con i titoli dei risultati
							lvMappaRisultatiProfessori.setVisibility(View.VISIBLE);
							lvMappaRisultatiAule.setVisibility(View.GONE);
							tvMappaRisultati.setVisibility(View.VISIBLE);
							
							ArrayList<HashMap<String,Object>> listRis = new ArrayList<HashMap<String, Object>>();
							
		            		while (c.moveToNext()) { // inserimento di tutti i records nell'array
		            			HashMap<String, Object> professoreMap = new HashMap<String, Object>();
		            			
		            			int id = c.getInt(0);
		            			// Trimming drops the joining space when one name part is empty, so
		            			// an empty first name and last name R give just R.
		            			String nome = (c.getString(1) + ' ' + c.getString(2)).trim();
		            			String dipartimento = c.getString(3);
		            			// The department equal to the farmaco_biologico string, ignoring
		            			// case, gets the dip prefix; every other department gets the
		            			// dip_di prefix.
		            			if (dipartimento.equalsIgnoreCase(getString(R.string.farmaco_biologico)))
		        					dipartimento = getString(R.string.dip) + ' ' + dipartimento;
		            			else
		            				dipartimento = getString(R.string.dip_di) + " " + dipartimento;
		            			String ufficio = c.getString(4);
		            			// Missing or empty office, phone and email each fall back to the
		            			// not-available string, so every row shows a value.
		            			if (ufficio == null || ufficio.length() == 0)
		            				ufficio = getString(R.string.nd);
		            			String telefono = c.getString(5);
		            			if (telefono == null || telefono.length() == 0)
		            				telefono = getString(R.string.nd);
		            			String email = c.getString(6);
		            			if (email == null || email.length() == 0)
		            				email = getString(R.string.nd);

		            			// As for rooms, an unreadable or zero place id becomes an empty
		            			// string.
		            			int idl = 0;
		            			try {
		            				idl = c.getInt(9);
		            			} catch (Exception e) {
		            				idl = 0;
		            			}
		            			String id_luogo;
		            			if (idl == 0)
		            				id_luogo = "";
		            			else
		            				id_luogo = "" + idl;

		            			professoreMap.put(ProfessoriActivity.PROFESSORE_ID, "" + id);
		            			professoreMap.put(ProfessoriActivity.PROFESSORE_NOME, nome);
		            			professoreMap.put(ProfessoriActivity.PROFESSORE_DIPARTIMENTO, dipartimento);
		            			professoreMap.put(ProfessoriActivity.PROFESSORE_UFFICIO, 
		            					getString(R.string.ufficio) + ' ' + ufficio);
		            			professoreMap.put(ProfessoriActivity.PROFESSORE_TELEFONO, 
		            					getString(R.string.tel) + " " + telefono);
		            			professoreMap.put(ProfessoriActivity.PROFESSORE_EMAIL,
		            					getString(R.string.email) + " " + email);
		            			professoreMap.put(ProfessoriActivity.PROFESSORE_ID_LUOGO, id_luogo);

		            			listRis.add(professoreMap);
		            		}
		            		
		            		String[] from = new String[] {ProfessoriActivity.PROFESSORE_ID, ProfessoriActivity.PROFESSORE_NOME,
		            				ProfessoriActivity.PROFESSORE_DIPARTIMENTO, ProfessoriActivity.PROFESSORE_UFFICIO, 
		            				ProfessoriActivity.PROFESSORE_TELEFONO, ProfessoriActivity.PROFESSORE_EMAIL, 
		            				ProfessoriActivity.PROFESSORE_ID_LUOGO};
		            		
		            		int[] to = new int[] {R.id.tvIdProfessore, R.id.tvNomeProf, 
		            				R.id.tvDip, R.id.tvUfficio, R.id.tvTel, R.id.tvEmail, 
		            				R.id.tvIdLuogoProf};
		            		
		            		ProfessoriAdapter adapter = new ProfessoriAdapter(getApplicationContext(), listRis, R.layout.prof, from, to);

		            		lvMappaRisultatiProfessori.setAdapter(adapter);
		            	} else {
		            		lvMappaRisultatiAule.setVisibility(View.GONE);
		            		lvMappaRisultatiProfessori.setVisibility(View.GONE);
		            		tvMappaRisultati.setVisibility(View.GONE);
		            	}
					}
					if (tipoRicerca.equals(getString(R.string.uffici))) {
						
					}
					if (tipoRicerca.equals(getString(R.string.negozi))) {
						
					}
									
				} // onClick (btMappaCerca)
			}); // setOnClickListener (btMappaCerca)
						
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout);
			builder.setTitle(getString(R.string.cerca));
			builder.setPositiveButton(getString(R.string.chiudi), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {}
			});
			
			// show returns the dialog, kept final so the result click handlers below can dismiss
			// it or pass it on.
			final AlertDialog dialogCerca = builder.show();	
			
			lvMappaRisultatiAule.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
					// The row maps were filled with String values only, so the cast to
					// HashMap<String,String> holds for every item.
					@SuppressWarnings("unchecked")
					HashMap<String,String> hs = (HashMap<String,String>) lvMappaRisultatiAule.getItemAtPosition(position);
	                
		            // These values carry the label prefixes added when the rows were built, and
		            // the place id may be empty.
		            String nomeAula = hs.get(AuleActivity.AULE_AULA);			
		            String ubicazioneAula = hs.get(AuleActivity.AULE_UBICAZIONE);
		            String id_aula = hs.get(AuleActivity.AULE_ID);
		            String id_luogo_aula = hs.get(AuleActivity.AULE_ID_LUOGO);
		            
		            // A non-null result means the room should be shown on the map; the map then
		            // moves to id_luogo_aula from the row, not to the returned value.
		            String id_luogo_aulacliccata = controller.aulaCliccata(nomeAula, ubicazioneAula, id_aula, id_luogo_aula);
	            	if (id_luogo_aulacliccata != null) {
	            		dialogCerca.dismiss();
	            		
	            		// Both place overlays are removed before the single one is added, so the
	            		// room's pin replaces whatever was shown.
	            		overlayList.remove(singoloLuogo);
		        		overlayList.remove(tuttiLuoghi);
		        		singoloLuogo = controller.inserisciSingoloLuogo(id_luogo_aula);
		        		if (singoloLuogo != null) {
		        			overlayList.add(singoloLuogo);
		        			// visualizza aula cliccata
		            		GeoPoint aulaCliccata = controller.geoPointDaId(id_luogo_aula);
		            		if (aulaCliccata != null) {
		            			mapController.animateTo(aulaCliccata); // Gestione auto-zoom sul luogo
		            			// Zoom 18 is closer than the overview's 16; hiding the advert and
		            			// showing btVisualizzaTutto marks the single-place view that the
		            			// show-all click later undoes.
		            			mapController.setZoom(18);
		            			ad.setVisibility(View.GONE);
		            			btVisualizzaTutto.setVisibility(View.VISIBLE);
		            		}
		        		}
					} // se aula nella mappa
				} // onItemClick
			}); // setOnItemClickListener

			
			lvMappaRisultatiProfessori.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
					@SuppressWarnings("unchecked")
					HashMap<String,String> hs = (HashMap<String,String>) lvMappaRisultatiProfessori.getItemAtPosition(position);
	                // The open search dialog goes to the controller with the professor id;
	                // visualizzaMenuProfessore, which takes such a dialog, dismisses it before
	                // moving the map.
	                String id = hs.get(ProfessoriActivity.PROF_ID);

		    		controller.professoreCliccato(id, dialogCerca);
				} // onItemClick
			}); // setOnItemClickListener
		} // if ivCerca
		
		// VISUALIZZAZIONE MAPPA SATELLITARE (O NO)
		if (id == ivVisuale.getId()) {  // immagine per la visualizzazione
			vibe.vibrate(30);
			// The icon always matches the current mode: switching to road view sets the road icon
			// and the reverse sets the satellite icon, each with its own analytics event.
			if (map.isSatellite()) {
				tracker.trackEvent("ui_interactions", "Visualizzazione Strade", "GoogleMapsActivity", 0);
				ivVisuale.setImageResource(R.drawable.road_view_100);
				map.setSatellite(false);
			}	else {
				tracker.trackEvent("ui_interactions", "Visualizzazione Satellitare", "GoogleMapsActivity", 0);
				ivVisuale.setImageResource(R.drawable.satellite_view_100);
				map.setSatellite(true);
			}
		} else { // altrimenti per la visualizzazione dell'area in cui ci si trova
			 if (id == ivMiaPosizione.getId()) {
				vibe.vibrate(30);
				// Turning tracking off clears statoGPS first, so later calls to onPause and
				// onResume leave location updates alone.
				if (statoGPS == true) {
					statoGPS = false;
					if (locationManager != null) {
						locationManager.removeUpdates(this);
						compass.disableMyLocation();
						ivMiaPosizione.setImageResource(R.drawable.gps_off);
					}
				} else {
					// The manager is fetched on every switch-on; if the GPS provider is disabled,
					// only a message is shown and statoGPS stays false.
					locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
					// se viene rilevato che il GPS è spento lo si segnala all'utente
					if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
						statoGPS = false;
						Toast.makeText(this, "GPS è attualmente disabilitato. E' possibile abilitarlo dal menu impostazioni.",Toast.LENGTH_LONG).show();
					} else { 
						ivMiaPosizione.setImageResource(R.drawable.gps_on);
						statoGPS = true;
						compass.enableMyLocation();                             // Gestione GPS
						locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
						tracker.trackEvent("ui_interactions", "GPS acceso", "GoogleMapsActivity", 0);
					}
				}
			} if (v.equals(ivMappaOffline)) {
			  	vibe.vibrate(30);
			  	tracker.trackEvent("ui_interactions", "Mappa Offline aperta", "GoogleMapsActivity", 0);
				// Opens MappaActivity, which the analytics event records as the offline map.
				Intent iMain = new Intent(this, MappaActivity.class);
		        startActivity(iMain);
			} if (id == btVisualizzaTutto.getId()) {
				vibe.vibrate(30);
				ad.setVisibility(View.VISIBLE);
				btVisualizzaTutto.setVisibility(View.GONE);
				// Reloads every place in the background; the task also swaps the overlays and
				// resets the zoom.
				new CaricamentoPinpointTask().execute();
				}
		}
	}// onclick 
	
	/**
	 * Builds the details dialog for one place from two cursors: index 0 of listCursor holds its
	 * rooms and index 1 its professors, and either may be null. Rooms and professors appear as two
	 * tabs driven by btAule and btProfessori, with the rooms tab open first when it has rows. The
	 * dialog also offers a report email and navigation to id_luogo.
	 */
	public void mostraDatiLuogo(final String nome_luogo, List<Cursor> listCursor, final String id_luogo) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.mappa_dati_luogo, (ViewGroup) findViewById(R.id.llMappaDatiLuogo));
		
		final LinearLayout llBottoni = (LinearLayout) layout.findViewById(R.id.llBottoni);
		final Button btAule = (Button) layout.findViewById(R.id.btAule);
		final Button btProfessori = (Button) layout.findViewById(R.id.btProfessori);
		TextView tvSegnalaQualcosa = (TextView) layout.findViewById(R.id.tvSegnalaQualcosa);
		
		final ListView lvAule = (ListView) layout.findViewById(R.id.lvAule);
		final ListView lvProfessori = (ListView) layout.findViewById(R.id.lvProfessori);
		
		// These flags record which tabs have rows; they decide the starting tab and whether the
		// empty-place message appears.
		boolean aulePresenti = true, professoriPresenti = true;
		
		Cursor cAule = listCursor.get(0);
		Cursor cProfessori = listCursor.get(1);
		
		// Each tab button acts only while its list is hidden: it shows its list, hides the other
		// and moves the white glow of shadow radius 8 onto itself, clearing the other button's.
		btAule.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (lvAule.getVisibility() == View.GONE) {
					lvAule.setVisibility(View.VISIBLE);
					lvProfessori.setVisibility(View.GONE);
					
					btAule.setShadowLayer(8, 0, 0, Color.WHITE);
					btProfessori.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
				}
			}
		});

		btProfessori.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (lvProfessori.getVisibility() == View.GONE) {
					lvProfessori.setVisibility(View.VISIBLE);
					lvAule.setVisibility(View.GONE);
					
					btProfessori.setShadowLayer(8, 0, 0, Color.WHITE);
					btAule.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
					
				}
			}
		});
		
		// A new empty cursor reports isAfterLast as true, so a null or empty room cursor hides the
		// rooms tab. A cursor with rows starts before its first row, which the moveToNext loop
		// relies on.
		if (cAule == null || cAule.isAfterLast()) {
			btAule.setVisibility(View.GONE);
			lvAule.setVisibility(View.GONE);
			aulePresenti = false;
		} else {
			ArrayList<HashMap<String,Object>> listRis = new ArrayList<HashMap<String, Object>>();
			
    		while (cAule.moveToNext()) { // inserimento di tutti i records nell'array
    			HashMap<String, Object> aulaMap = new HashMap<String, Object>();
    			 
    			// Same columns 1 to 4 as in the search, but no room id or place id is kept for
    			// these rows.
    			String aula = cAule.getString(1);
    			// aggiungo la disambiguazione
    			String disambiguazione = cAule.getString(2);
    			if (disambiguazione != null && disambiguazione.length() > 0)
    				aula += " (" + disambiguazione + ')';
    			aulaMap.put(AuleActivity.AULE_AULA, 
    					getString(R.string.aula) + " "	+ aula);
    			
    			// numero di posti
    			int p = cAule.getInt(3);
				String posti;
				if (p == 0)
					posti = getString(R.string.nd);
				else
					posti =  "" + p;
    			aulaMap.put(AuleActivity.AULE_POSTI, 
    					getString(R.string.nposti) + " " + posti);
    			
    			// ubicazione
    			aulaMap.put(AuleActivity.AULE_UBICAZIONE, 
    					getString(R.string.ubicazione) + " " + cAule.getString(4));
    			
    			listRis.add(aulaMap);
    		}
    		
    		// Only three keys are bound, through a plain SimpleAdapter.
    		String[] from = new String[] {AuleActivity.AULE_AULA, AuleActivity.AULE_UBICAZIONE, AuleActivity.AULE_POSTI};
    		
    		// ids of the view's element where the information is to be inserted
    		int[] to = new int[] {R.id.tvNomeAula, R.id.tvUbicazione,  R.id.tvPosti};	        		
    		SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), listRis, R.layout.risultato, from, to);
    		lvAule.setAdapter(adapter);

    		// When there are rows, the rooms tab is the one open first.
    		lvAule.setVisibility(View.VISIBLE);
    		btAule.setShadowLayer(8, 0, 0, Color.WHITE);     // applico un'ombra alla scritta per simulare il click
		}

		// Same empty test as for rooms, and the same professor columns as in the search, without
		// the place id.
		if (cProfessori == null || cProfessori.isAfterLast()) {
			btProfessori.setVisibility(View.GONE);
			lvProfessori.setVisibility(View.GONE);

			professoriPresenti = false;
		} else {
			ArrayList<HashMap<String,Object>> listRis = new ArrayList<HashMap<String, Object>>();
			
    		while (cProfessori.moveToNext()) { // inserimento di tutti i records nell'array
    			HashMap<String, Object> professoreMap = new HashMap<String, Object>();
    			
    			int id = cProfessori.getInt(0);
    			
    			String nome = (cProfessori.getString(1) + ' ' + cProfessori.getString(2)).trim();
    			String dipartimento = cProfessori.getString(3);
    			
    			if (dipartimento.equalsIgnoreCase(getString(R.string.farmaco_biologico)))
    				dipartimento = getString(R.string.dip) + ' ' + dipartimento;
    			else
    				dipartimento = getString(R.string.dip_di) + " " + dipartimento;
    			
    			String ufficio = cProfessori.getString(4);
    			if (ufficio == null || ufficio.length() == 0)
    				ufficio = getString(R.string.nd);
    			
    			String telefono = cProfessori.getString(5);
    			if (telefono == null || telefono.length() == 0)
    				telefono = getString(R.string.nd);
    			
    			String email = cProfessori.getString(6);
    			if (email == null || email.length() == 0)
    				email = getString(R.string.nd);

    			professoreMap.put(ProfessoriActivity.PROFESSORE_ID, "" + id);
    			professoreMap.put(ProfessoriActivity.PROFESSORE_NOME, nome);
    			professoreMap.put(ProfessoriActivity.PROFESSORE_DIPARTIMENTO, dipartimento);
    			professoreMap.put(ProfessoriActivity.PROFESSORE_UFFICIO, 
    					getString(R.string.ufficio) + ' ' + ufficio);
    			professoreMap.put(ProfessoriActivity.PROFESSORE_TELEFONO, 
    					getString(R.string.tel) + " " + telefono);
    			professoreMap.put(ProfessoriActivity.PROFESSORE_EMAIL,
    					getString(R.string.email) + " " + email);

    			listRis.add(professoreMap);
    		}
    		
    		String[] from = new String[] {ProfessoriActivity.PROFESSORE_ID, ProfessoriActivity.PROFESSORE_NOME, ProfessoriActivity.PROFESSORE_DIPARTIMENTO, ProfessoriActivity.PROFESSORE_UFFICIO, ProfessoriActivity.PROFESSORE_TELEFONO, ProfessoriActivity.PROFESSORE_EMAIL};

    		// ids of the view's element where the information is to be inserted
    		int[] to = new int[] {R.id.tvIdProfessore, R.id.tvNomeProf, R.id.tvDip, R.id.tvUfficio, R.id.tvTel, R.id.tvEmail};
    		
    		SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), listRis, R.layout.prof, from, to);

    		lvProfessori.setAdapter(adapter);
    		
    		// When rooms exist they are already open, so the professors list starts hidden;
    		// otherwise professors open first with the glow on their button.
    		if (aulePresenti == true)
    			lvProfessori.setVisibility(View.GONE);
    		else {
    			lvProfessori.setVisibility(View.VISIBLE);
    			btProfessori.setShadowLayer(8, 0, 0, Color.WHITE);     // applico un'ombra alla scritta per simulare il click
    		}
		}
		
		// se non ci sono ne aule, ne professori, si deve segnalare la cosa
		if (aulePresenti == false && professoriPresenti == false) {
			tvSegnalaQualcosa.setVisibility(View.VISIBLE);
			
			// With no tabs to show, the button row is hidden and only the message remains.
			llBottoni.setVisibility(View.GONE);
		}
	
		lvProfessori.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				@SuppressWarnings("unchecked")
				HashMap<String,String> hs = (HashMap<String,String>) lvProfessori.getItemAtPosition(position);
                String id = hs.get(ProfessoriActivity.PROF_ID);

	    		// No search dialog is open from this popup, so null is passed in its place.
	    		controller.professoreCliccato(id, null);
			} // onItemClick
		}); // setOnItemClickListener
		
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		builder.setTitle("Luogo: " + nome_luogo);
		builder.setIcon(R.drawable.map);
		
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {}
		});
		
		// Builds an email about this place, with the app name, version and place name in the
		// subject, and lets the user pick the app that sends it.
		builder.setNegativeButton(getString(R.string.segnala_qualcosa), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			    emailIntent.setType("plain/text");
			    String[] aEmailList = {"segnalazioni@feedback.example"};
			    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
			    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name) + ' ' + UFActivityController.APP_VERSIONE + " - " + "Pop-up Mappa: " + nome_luogo);
			    startActivity(Intent.createChooser(emailIntent, getString(R.string.invia_email_con)));
			}});
		
		builder.setNeutralButton("Naviga", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				tracker.trackEvent("ui_interactions", "Naviga Verso Luogo", "GoogleMapsActivity", 0);

				GeoPoint luogo = controller.geoPointDaId(id_luogo);
			 	// GeoPoint stores microdegrees, so dividing by 1e6 gives decimal degrees for the
			 	// navigation URI: a latitudeE6 of 45500000 becomes 45.5.
			 	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + luogo.getLatitudeE6()/1e6 +"," + luogo.getLongitudeE6()/1e6));
			 	// If no installed app handles the navigation URI, startActivity throws and a
			 	// message is shown instead.
			 	try {
					startActivity(i);
				} catch (Exception e) {
					Toast.makeText(GoogleMapsActivity.this, "Non si disponde di un'applicazione per Navigare verso il luogo", Toast.LENGTH_LONG).show();
				}

			}
		});
		
		builder.show();
	} // mostraDatiLuogo
	
	
	/**
	 * Shows the professor's action menu from the labels in items. A choice runs by comparing its
	 * label with string resources, so the order of items does not matter and a label left out of
	 * items offers no such action. Phone numbers, email, web address and place id are passed in
	 * for the matching actions.
	 */
	public void visualizzaMenuProfessore(final String[] items, String nome, final String[] telefoni, final String email, final String web, final String id_luogo, String id_prof, final AlertDialog dialogCerca) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(nome);
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		      final String s = items[item];
		      
		      // CHIAMATA A PROFESSORE 
		      if (s.equalsIgnoreCase(getString(R.string.chiama_professore))) {
		  		// With several numbers, a second list lets the user pick one; otherwise the first
		  		// number is dialled straight away.
		  		if (telefoni.length > 1) { // se ci sono più numeri di telefono 
		  			AlertDialog.Builder builder2 = new AlertDialog.Builder(GoogleMapsActivity.this);
		  			builder2.setTitle(getString(R.string.scegli_numero));
		  			builder2.setItems(telefoni, new DialogInterface.OnClickListener() {
		  				public void onClick(DialogInterface dialog, int item) {
		  					String tel = telefoni[item]; // numero scelto
		  					tracker.trackEvent("menu_professore", "Chiamata", "GoogleMapsActivity", 0);
		  					controller.chiamataRichiesta(tel);
		  				}
		  			});
		  			AlertDialog alert2 = builder2.create();
		  			alert2.show();
		  		} else {
		  			String tel = telefoni[0]; // se esiste un solo numero
		  			tracker.trackEvent("menu_professore", "Chiamata", "GoogleMapsActivity", 0);
					controller.chiamataRichiesta(tel);
		  		}
		      } // CHIAMA PROFESSORE
		      
		      // INVIO EMAIL A PROFESSORE
		      if (s.equalsIgnoreCase(getString(R.string.invia_email))) {
		    	  tracker.trackEvent("menu_professore", "Invio email", "GoogleMapsActivity", 0);
		    	  controller.invioEmailRichiesto(email);
		      } // INVIO EMAIL A PROFESSORE
		      
		      // VISITA IL SITO WEB DEL PROFESSORE
		      if (s.equalsIgnoreCase(getString(R.string.visita_sito_web))) {
		    	  tracker.trackEvent("menu_professore", "Sito web", "GoogleMapsActivity", 0);
		    	  controller.navigazioneWebRichiesta(web);
		      } // VISITA IL SITO WEB DEL PROFESSORE
		      
		      // VISUALIZZA STANZA PROFESSORE
		      if (s.equalsIgnoreCase(getString(R.string.visualizza_ufficio_sulla_mappa))) {
		    	  // The search dialog is closed before the map changes; the office's place then
		    	  // replaces the shown overlays and gets the same close-up view as a room.
		    	  dialogCerca.dismiss();
		    	  
		    	  tracker.trackEvent("menu_professore", "Visualizza ufficio su mappa", "GoogleMapsActivity", 0);
		    	  overlayList.remove(singoloLuogo);
		    	  overlayList.remove(tuttiLuoghi);
		    	  singoloLuogo = controller.inserisciSingoloLuogo(id_luogo);
		    	  if (singoloLuogo != null) {
		    		  overlayList.add(singoloLuogo);
		    		  // visualizza ufficio del professore
		    		  GeoPoint profCliccato = controller.geoPointDaId(id_luogo);
		    		  if (profCliccato != null) {
		    			  mapController.animateTo(profCliccato); // Gestione auto-zoom sul luogo
		    			  mapController.setZoom(18);
		    			  ad.setVisibility(View.GONE);
		    			  btVisualizzaTutto.setVisibility(View.VISIBLE);
		    		  }
		    	  }
		      } // VISUALIZZA STANZA PROFESSORE
		      
		      // INVIO SEGNALAZIONE
		      if (s.equalsIgnoreCase(getString(R.string.invia_info))) {
		    	  tracker.trackEvent("menu_professore", "Email Segnalazione", "GoogleMapsActivity", 0);
		    	  controller.segnalazione(2);
		      } // invio dati segnalazione
		      
		    } // onclick opzioni
		}); // setItems(opzioni)
		AlertDialog alert = builder.create();
		alert.show();
	} // visualizzaMenuProfessore
	
	/*
	*Metodo per la gestione dello spinner delle ricerche
	*/
	public void setSpinnerLuoghi(Spinner spinner) {
		// Creo l'array delle opzioni
		String[] opzioniLuoghi = {getString(R.string.aule), getString(R.string.professori)};
		// Spinner drop down elements
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this,  android.R.layout.simple_spinner_item, opzioniLuoghi);
		// The open list uses the platform's drop-down item layout, while the closed spinner uses
		// the simple item layout.
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerArrayAdapter);
	}
	
	//###############################################################
	// ASYNC TASK (CARICAMENTO MAPPA)
	//###############################################################
	class CaricamentoMappaTask extends AsyncTask<Void, Void, Void> {
		/**
		 * The progress dialog and the orientation request saved before loading, which
		 * onPostExecute restores.
		 */
		ProgressDialog pd;
		int prevOrientation;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
            // The current orientation is locked while loading, because a rotation would recreate
            // the activity while the progress dialog and task still refer to it; the earlier
            // request is saved for restoring.
            prevOrientation = getRequestedOrientation();
            if (GoogleMapsActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
	            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            else if (GoogleMapsActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            else
            	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			
			pd = ProgressDialog.show(GoogleMapsActivity.this, "", getString(R.string.caricamento_mappa),true);
			// The user cannot dismiss the dialog; only onPostExecute closes it.
			pd.setCancelable(false);
		}
		@Override
		protected Void doInBackground(Void... arg0) {
	    	// These are the first assignments of overlayList and mapController; the later click
	    	// and menu handlers use them as set here.
	    	overlayList = map.getOverlays();
	    	mapController = map.getController();
	    	
			// The start centre, in the microdegrees GeoPoint takes, shown at zoom 16 before any
			// place is added.
			final GeoPoint point = new GeoPoint(39361411, 16226206);
			// The map is drawn on the UI thread, so its overlays, centre and zoom are changed there
			// too; only the database reads stay in the background.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mapController.animateTo(point);
					mapController.setZoom(16);
				}
			}); // runOnThread
			
	    	final Intent intent = getIntent();
    		// The extras are read as Strings; a missing extra gives null, and null or empty counts
    		// as absent.
    		String id_prof = (String) intent.getSerializableExtra(ID_PROF);
	    	String id_aula = (String) intent.getSerializableExtra(ID_AULA);
	    	String id_luogo_prof = (String) intent.getSerializableExtra(ID_LUOGO_PROF);
	    	String id_luogo_aula = (String) intent.getSerializableExtra(ID_LUOGO_AULA);
			
	    	// With no professor id and no room id, every place is shown; otherwise the requested
	    	// place is shown at zoom 18.
	    	if ((id_prof == null || id_prof.length() == 0) && (id_aula == null || id_aula.length() == 0)) {
				tuttiLuoghi = controller.inserisciTuttiLuoghi();
				aggiungiSullaMappa(tuttiLuoghi);
	    	} else if (id_prof != null && id_prof.length() > 0) {
    			singoloLuogo = controller.inserisciSingoloLuogo(id_luogo_prof);
        		if (singoloLuogo != null) {
        			aggiungiSullaMappa(singoloLuogo);
        			// visualizza prof cliccato
            		final GeoPoint newPoint = controller.geoPointDaId(id_luogo_prof);
            		if (newPoint != null) {
            			// doInBackground does not run on the UI thread, so the map and view changes
            			// are posted to it.
            			runOnUiThread(new Runnable() {	    			
            				@Override
            				public void run() {
            					mapController.animateTo(newPoint); // Gestione auto-zoom sul luogo
            					mapController.setZoom(18);
		            			ad.setVisibility(View.GONE);
		            			btVisualizzaTutto.setVisibility(View.VISIBLE);
            				}
            			}); // runOnThread
            		}
        		}
    		} 
	    	// This test is separate from the professor one, so with both ids present both places
	    	// are added and the room's camera move, posted last, sets the final view.
	    	if (id_aula != null && id_aula.length() > 0) {
    			singoloLuogo = controller.inserisciSingoloLuogo(id_luogo_aula);
        	
        		if (singoloLuogo != null) {
        			aggiungiSullaMappa(singoloLuogo);
        			// visualizza aula cliccata
            		final GeoPoint newPoint = controller.geoPointDaId(id_luogo_aula);
            		if (newPoint != null) {
            			runOnUiThread(new Runnable() {	    			
            				@Override
            				public void run() {
            					mapController.animateTo(newPoint); // Gestione auto-zoom sul luogo
            					mapController.setZoom(18);
            					ad.setVisibility(View.GONE);
		            			btVisualizzaTutto.setVisibility(View.VISIBLE);
            				}
            			}); // runOnThread
            		} // se viene trovato un punto sulla mappa
        		} // se si ha una posizione rilevata
    		} // ricerca aule
			// The location overlay is added last in every case, so it is drawn above the place
			// pins.
			aggiungiSullaMappa(compass);
			return null;
		} // doInBackground();
		
		/** Adds the overlay to the map on the UI thread, which draws the map. */
		private void aggiungiSullaMappa(final Overlay overlay) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					overlayList.add(overlay);
				}
			}); // runOnThread
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);	
			pd.dismiss();
	
			// Restores the orientation request saved in onPreExecute once loading is done.
			setRequestedOrientation(prevOrientation);
		} // onPostExecute();
		
	}
	
	/**
	 * Reloads all places after a single-place view, with the same orientation lock and progress
	 * dialog as the first load.
	 */
	class CaricamentoPinpointTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog pd;
		int prevOrientation;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Store instance variables
            prevOrientation = getRequestedOrientation();
            if (GoogleMapsActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
	            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            else if (GoogleMapsActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            else
            	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			
			pd = ProgressDialog.show(GoogleMapsActivity.this, "", getString(R.string.caricamento_mappa),true);
			pd.setCancelable(false);
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			// All places are reloaded; the map changes go to the UI thread, which draws the map.
			tuttiLuoghi = controller.inserisciTuttiLuoghi();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// tuttiLuoghi is never on the map while btVisualizzaTutto is visible: the
					// handlers that show the button removed it, and the first load never adds it
					// when showing a single place. Adding the new overlay therefore does not
					// duplicate it, and the map centre stays where it is.
					overlayList.remove(singoloLuogo);
					overlayList.add(tuttiLuoghi);
					// the overview's zoom, as when the map opens
					mapController.setZoom(16);
				}
			}); // runOnThread
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			pd.dismiss();

			setRequestedOrientation(prevOrientation);
		}
	}
	
} // activity google maps
