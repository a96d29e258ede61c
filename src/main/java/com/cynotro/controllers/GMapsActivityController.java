/*
 * Connects the Google Maps screen to the local professor, place and classroom databases. When a
 * professor is tapped, the controller reads one row, turns its non-empty contact fields into menu
 * labels and hands them to the activity to display. The place methods turn rows into map pins or
 * single points. The search methods return cursors and log whether the search found anything to
 * the analytics tracker. Each method that opens a database helper closes it again on every path
 * before returning.
 */
package com.cynotro.controllers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.maps.GeoPoint;
import com.cynotro.database.DbAule;
import com.cynotro.database.DbMappa;
import com.cynotro.database.DbProfessori;
import com.cynotro.find.GoogleMapsActivity;
import com.cynotro.find.R;
import com.cynotro.find.mappa.CustomItem;
import com.cynotro.find.mappa.Pinpoint;

import java.util.ArrayList;

public class GMapsActivityController extends GenericProfController {
	GoogleMapsActivity activity;
	private GoogleAnalyticsTracker tracker; 
	DbProfessori dbProfessori;
	DbMappa dbMappa;
	DbAule dbAule;
	
	public GMapsActivityController(GoogleMapsActivity a, Context c, GoogleAnalyticsTracker tr) {
		this.activity=a;
		// Fills the inherited context field, which the base class reads for resource strings when
		// it builds menus and intents.
		this.context=c;
		this.tracker=tr;
		this.dbProfessori=new DbProfessori(context);
		this.dbMappa=new DbMappa(context);
		this.dbAule=new DbAule(context);
	}
	
	/**
	 * Overload used by the map screen. When dialogCerca is null, the office-on-map entry is left
	 * out even if the row has a place. Column positions read below: 0 is the id, 1 and 2 are the
	 * name parts, 5 is the phone, 6 the email, 7 the web address and 9 the place id.
	 */
	public void professoreCliccato(String id,AlertDialog dialogCerca) {
		tracker.trackEvent(
				"ui_interactions",
				"Prof cliccato",
				"GoogleMapsActivity",
				0
				);
		dbProfessori.open();
		Cursor c=dbProfessori.getProfessoreById(id);
		c.moveToNext();
		String id_prof=""+c.getInt(0);
		String nome=(c.getString(1) + ' '+c.getString(2)).trim();
		String telefono=c.getString(5);
		String email=c.getString(6);
		String web=c.getString(7);
		String id_luogo_temp = "";
		try{
			// A place id of 0 counts as no place and leaves the empty string. Any exception while
			// reading column 9 also leaves it empty.
			int id_int=c.getInt(9);
			if(id_int==0)
				id_luogo_temp="";
			else
				id_luogo_temp=""+id_int;
		}catch(Exception e){
			//Situazione nella quale l'id_Luogo non esiste nel db, stringa vuota
			
		}
		final String id_luogo=id_luogo_temp;
		c.close();
		dbProfessori.close();
	
		
	// Labels are added in a fixed order: call, email, web, office, then report. The report label
	// is always added last, so the list is never empty. For example, a row with only an email and
	// a null dialogCerca gives two entries, email and report.
	ArrayList<String> tmp=new ArrayList<String>();
	if(telefono!=null&&telefono.length()>0) 
		tmp.add(context.getString(R.string.chiama_professore));
	if(email!=null&&email.length()>0)
		tmp.add(context.getString(R.string.invia_email));
	if(web!=null&&web.length()>0)
		tmp.add(context.getString(R.string.visita_sito_web_professore));
	if(dialogCerca!=null){
		if(id_luogo!=null&&id_luogo.length()>0)
			tmp.add(context.getString(R.string.visualizza_ufficio_sulla_mappa));
	}tmp.add(context.getString(R.string.inviaci_nuove_info_professore));

	
	String[] items=new String[tmp.size()];
	for(int i=0;i<items.length;i++)
		items[i]=tmp.get(i);
	
	// telefono may be null: getArrayTelefoni then gives no numbers.
	String[] telefoni=getArrayTelefoni(telefono);
	
	visualizzaMenuProfessoreConID(items, nome, telefoni, email, web, id_luogo,id_prof,dialogCerca);
	}

	@Override
	public void launchIntent(Intent d) {
		activity.startActivity(d);
		
	}

	

	public void visualizzaMenuProfessoreConID(String[] items, String nome,
			String[] telefoni, String email, String web,String id,String id_prof,AlertDialog dialogCerca) {
		// Forwards everything, including dialogCerca, to the activity, which builds and shows the
		// menu.
		activity.visualizzaMenuProfessore(items, nome, telefoni, email, web,id,id_prof,dialogCerca);
	}
	
	/**
	 * Builds one overlay with a red pin for every row of the place table. It reads the id (column
	 * 0), the name (1) and the latitude and longitude (3 and 4) as integer microdegrees for
	 * GeoPoint. A single inflated marker layout is shared by all items.
	 */
	public Pinpoint inserisciTuttiLuoghi(){
		dbMappa.open();
		Cursor luoghi=dbMappa.getLuoghi();
		Drawable d=context.getResources().getDrawable(R.drawable.pin_red);
		Pinpoint punti=new Pinpoint(d,context,activity);
		final FrameLayout markerLayout=(FrameLayout) activity.getLayoutInflater().inflate(R.layout.marker, null);
		
		while(luoghi.moveToNext()){
			GeoPoint luogo=new GeoPoint(luoghi.getInt(3), luoghi.getInt(4));
			CustomItem overlayItem=new CustomItem(luogo, luoghi.getString(1), String.valueOf(luoghi.getInt(0)),markerLayout,context.getApplicationContext());
		punti.insertPinpoint(overlayItem);
		}
		luoghi.close();
		dbMappa.close();
		return punti;
	}

	/**
	 * Builds the same kind of pin for one place only. Returns null when the id matches no row, so
	 * callers must check for null before using the overlay.
	 */
	public Pinpoint inserisciSingoloLuogo(String id_luogo) {
	
		dbMappa.open();
		Cursor cur=dbMappa.getLuogo(id_luogo);
		Drawable d=context.getResources().getDrawable(R.drawable.pin_red);
		Pinpoint punto=new Pinpoint(d,context,activity);
		final FrameLayout markerLayout=(FrameLayout) activity.getLayoutInflater().inflate(R.layout.marker, null);
		
		if(cur.moveToNext()){
			GeoPoint luogo=new GeoPoint(cur.getInt(3), cur.getInt(4));
			CustomItem overlayItem=new CustomItem(luogo, cur.getString(1), String.valueOf(cur.getInt(0)),markerLayout,context.getApplicationContext());
			punto.insertPinpoint(overlayItem);
			cur.close();
			dbMappa.close();
		
			}else{
			// called from CaricamentoMappaTask.doInBackground too: the toast goes to the UI thread
			activity.runOnUiThread(new Runnable() { public void run() {
			Toast.makeText(context, "Il luogo scelto non è sulla mappa, "+
					"segnalarlo problema ai creatori dell'applicazione!", Toast.LENGTH_LONG).show();
			}});
			cur.close();
			dbMappa.close();
			punto=null;
		}
		return punto;
	}

	
	/**
	 * Returns the place's coordinates, or shows a toast and returns null when no row matches.
	 * Unlike inserisciSingoloLuogo, it shows the toast directly on the calling thread.
	 */
	public GeoPoint geoPointDaId(String id_luogo) {
		dbMappa.open();
		Cursor cur=dbMappa.getLuogo(id_luogo);
		if(cur.moveToNext()){
		int lat=cur.getInt(3);
		int longi=cur.getInt(4);
		cur.close();
		dbMappa.close();
		return new GeoPoint(lat,longi);
		}
		else{
			Toast.makeText(context, "Il luogo scelto non è sulla mappa, "+
					"segnalarlo ai creatori dell'applicazione!", Toast.LENGTH_LONG).show();
			cur.close();
			dbMappa.close();
			return null;
		}
		
	}

	/**
	 * Returns null for blank input, where blank is checked after trimming, so "   " counts as
	 * blank. Otherwise it returns the search cursor. Analytics custom-variable slot 1 marks a
	 * search with no results and slot 2 a search with results, each carrying the trimmed search
	 * text.
	 */
	public Cursor ricercaAula(String ric) {
		Cursor c=null;
		String s=ric.trim();
		if(s.length()==0) Toast.makeText(context,"Non è stato inserito nessun valore "+
				"da ricercare. Riprovare inserendo qualcosa!",Toast.LENGTH_LONG).show();	
		else{
		
		dbAule.open();
		c=dbAule.search(s);
		//Nessun risultato se il cursore è già oltre l'ultima voce
		if(c.isAfterLast()){ 
			dbAule.close();
			tracker.setCustomVar(1, "Ricerca Aula senza risultato",	s);
			tracker.trackEvent(
					"ui_interactions",
					"Ricerca Aula Effettuata",
					"GoogleMapsActivity",
					0
					);
			
		}
		else{
			dbAule.close();
			tracker.setCustomVar(2, "Ricerca Aula con risultato",s);		
			tracker.trackEvent(
					"ui_interactions",
					"Ricerca Aula Effettuata",
					"GoogleMapsActivity",
					0
					);
		}
		}
		return c;
	
	}

	/**
	 * Professor search follows the same rules as ricercaAula, using slot 3 for no results and slot
	 * 4 for results.
	 */
	public Cursor ricercaProfessore(String ric) {
		String s=ric.trim();
		Cursor c=null;
		if(s.length()==0) Toast.makeText(context,"Non è stato inserito nessun valore "+
				"da ricercare. Riprovare inserendo qualcosa!",Toast.LENGTH_LONG).show();
		else{
			dbProfessori.open();
			c=dbProfessori.search(s);
			if(c.isAfterLast()){
				dbProfessori.close();
				tracker.setCustomVar(3, "Ricerca Prof senza risultato",s);
				tracker.trackEvent(
						"ui_interactions",
						"Ricerca Professore Effettuata",
						"GoogleMapsActivity",
						0
						);
				
			}else{
				dbProfessori.close();
				tracker.setCustomVar(4, "Ricerca Prof con risultato",s);
				tracker.trackEvent(
						"ui_interactions",
						"Ricerca Professore Effettuata",
						"GoogleMapsActivity",
						0
						);
				
			}
			
		}
		return c;
	}

	/**
	 * When the place id is empty, it shares the room name and location as plain text through a
	 * chooser and returns null. Otherwise it returns the place id unchanged. id_luogo_aula must
	 * not be null, because its length is read first.
	 */
	public String aulaCliccata(String nomeAula, String ubicazioneAula,String id_aula, String id_luogo_aula) {
		tracker.trackEvent(
				"ui_interactions",
				"Aula Cliccata",
				"GoogleMapsActivity",
				0
				);
		if(id_luogo_aula.length()==0){
			Intent invia=new Intent(android.content.Intent.ACTION_SEND);
			invia.setType("text/plain");
			invia.putExtra(android.content.Intent.EXTRA_TEXT, nomeAula+", "+ubicazioneAula+"\nby CynotroFind");
			tracker.trackEvent(
					"ui_interactions",
					"Invia info Aula a...",
					"GoogleMapsActivity",
					0
					);
			activity.startActivity(Intent.createChooser(invia, context.getString(R.string.condividi_info_aula)));
			id_luogo_aula=null;
		}else{
			Intent intent=new Intent(context,GoogleMapsActivity.class);
			tracker.trackEvent(
					"ui_interactions",
					"Visualizza aula sulla mappa",
					"GoogleMapsActivity",
					0
					);
			intent.putExtra(GoogleMapsActivity.ID_AULA, id_aula);
			intent.putExtra(GoogleMapsActivity.ID_LUOGO_AULA, id_luogo_aula);
		}
		return id_luogo_aula;
	}

	@Override
	public void navigaUfficioSullaMappa(String id_prof, String id_luogo) {
		
	}



	@Override
	public void visualizzaMenuProfessore(String[] items, String nome,
			String[] telefoni, String email, String web, String id, String id_prof) {
		
	}

	

}
