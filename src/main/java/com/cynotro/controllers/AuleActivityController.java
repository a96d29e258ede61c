/*
 * Drives the classroom screen: it reads faculties and search results from a DbAule, hands the
 * cursors to the activity, and turns taps into new activities or send intents, logging each action
 * to the analytics tracker. Every database use follows the same order: open, query, pass the
 * cursor to the activity, then close. A tapped classroom opens the map screen when it has a place
 * id, and otherwise shares its name and location as plain text.
 */
package com.cynotro.controllers;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.cynotro.database.DbAule;
import com.cynotro.find.AuleActivity;
import com.cynotro.find.FacoltaActivity;
import com.cynotro.find.GoogleMapsActivity;
import com.cynotro.find.R;

public class AuleActivityController {
	AuleActivity auleActivity;
	DbAule db;
	Context context;
	private GoogleAnalyticsTracker tracker;
	
	public static final String INTENT_FACOLTA="facoltà";
	
	public AuleActivityController(Context cxt, AuleActivity activity, GoogleAnalyticsTracker tracker) {
		this.auleActivity=activity;
		this.db=new DbAule(cxt);
		this.context=cxt;
		this.tracker=tracker;
	}

	/**
	 * The database is closed only after the activity has received the cursor from getFacoltà.
	 */
	public void creazioneSchermataIniziale(){
		db.open();
		Cursor cursor=db.getFacoltà();
		auleActivity.schermataIniziale(cursor);
		db.close();		
	}
	/**
	 * Addresses the email to the UFActivityController address with the app version in the subject,
	 * logs the event, then lets the user pick a mail app through a chooser.
	 */
	public void segnalazione() {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		String[] aEmailList = { UFActivityController.UNICALFIND_EMAIL };
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				"CynotroFind "+UFActivityController.APP_VERSIONE+" - 5 Segnalazione Aula");
		tracker.trackEvent("ui_interactions",
				"Email di Segnalazione", "AuleActivity", 0); 
		auleActivity.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.invia_email_con)));
	}
	
	/**
	 * ric must not be null, since it is trimmed first; a blank input such as three spaces becomes
	 * an empty term and only calls ricercaNulla, without touching the database or the tracker.
	 */
	public void ricerca(String ric){
		String termine=ric.trim();
		if(termine.length()==0){
			auleActivity.ricercaNulla();
		}
		else{
			db.open();
			Cursor cursor=db.search(termine);	
			String termineMaiuscolo=termine.toUpperCase();
			// A freshly returned cursor is after its last row only when it has no rows; both
			// branches show the cursor and close the database, and differ only in logging the
			// failed or success event.
			if (cursor.isAfterLast() ) { // risultato vuoto
				auleActivity.visualizzaRisultati(cursor);
				db.close();
				tracker.trackEvent("ui_ricerca_aula_failed", termineMaiuscolo, "AuleActivity", 0);
				tracker.trackEvent("ui_interactions",
						"Ricerca Aula Effettuata", "AuleActivity", 0);
			}	
			else{
				auleActivity.visualizzaRisultati(cursor);		
				db.close();
				tracker.trackEvent("ui_ricerca_aula_success", termineMaiuscolo, "AuleActivity", 0);
				tracker.trackEvent("ui_interactions",
						"Ricerca Aula Effettuata", "AuleActivity", 0);
			}
		}
	}

	public void facoltàCliccata(String facolta) {
		Intent intent=new Intent(context,FacoltaActivity.class);
		intent.putExtra(INTENT_FACOLTA, facolta);
		auleActivity.startActivity(intent);

	}

	public void aulaCliccata(String nomeAula, String ubicazioneAula, String id_aula, String id_luogo_aula) {
		tracker.trackEvent("ui_interactions", "Aula Cliccata", "AuleActivity", 0);
		// For example, classroom "A1" at "Cubo 30" with an empty place id shares "A1, Cubo 30"
		// followed by a line "by CynotroFind".
		if (id_luogo_aula.length()==0) { // luogo non presente: si condividono solo le info
			Intent invia=new Intent(Intent.ACTION_SEND);
			invia.setType("text/plain");
			invia.putExtra(Intent.EXTRA_TEXT,
					nomeAula+", "+ubicazioneAula+"\nby CynotroFind");
			tracker.trackEvent("ui_interactions",
					"Invia info Aula a...", "AuleActivity", 0);
			auleActivity.startActivity(Intent.createChooser(
							invia,context.getString(R.string.condividi_info_aula)));
		}
		else{
			Intent intent=new Intent(context,GoogleMapsActivity.class);
			tracker.trackEvent("ui_interactions",
					"Visualizza aula sulla mappa", "AuleActivity", 0);
			intent.putExtra(GoogleMapsActivity.ID_AULA,id_aula);
			intent.putExtra(GoogleMapsActivity.ID_LUOGO_AULA,id_luogo_aula);
			auleActivity.startActivity(intent);
		}

	}

}
