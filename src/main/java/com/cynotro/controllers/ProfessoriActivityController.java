/*
 * Backs the professor-search screen. It gives the parent class a DbProfessori database, forwards
 * professor menus and intents to the ProfessoriActivity, lists departments and runs text searches.
 * It also opens the department and map screens. Each method that reads the database opens it,
 * hands the cursor to the activity, then closes it.
 */
package com.cynotro.controllers;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.cynotro.database.DbProfessori;
import com.cynotro.find.DipartimentoActivity;
import com.cynotro.find.GoogleMapsActivity;
import com.cynotro.find.ProfessoriActivity;

public class ProfessoriActivityController extends GenericProfController{
	
	/**
	 * Extra key under which dipartimentoCliccato passes the chosen faculty name.
	 */
	public static final String INTENT_FACOLTA = "facolt\u00e0";
	
	private GoogleAnalyticsTracker tracker;
	
	ProfessoriActivity activity;
	
	public ProfessoriActivityController(Context cxt, ProfessoriActivity professoriActivity, GoogleAnalyticsTracker tracker){
		this.activity = professoriActivity;
		// The database is handed to the parent through setDatabase and read back through
		// getDatabase in the methods below.
		this.setDatabase(new DbProfessori(cxt));
		this.context = cxt;
		this.tracker = tracker;
	}
	
	@Override
	public void launchIntent(Intent intent){
		activity.startActivity(intent);
	}
	
	@Override
	public void visualizzaMenuProfessore(String[] items, String nome, String[] telefoni, String email, String web, String id_luogo, String id_prof){
		activity.visualizzaMenuProfessore(items, nome, telefoni, email, web, id_luogo, id_prof);
	}
	
	public void creazioneListaDipartimenti(){
		getDatabase().open();
		Cursor c = getDatabase().getDipartimenti();
		activity.listaDipartimenti(c);
		getDatabase().close();
	}
	
	public void dipartimentoCliccato(String facoltà){
		
		Intent intent = new Intent(context, DipartimentoActivity.class);
		intent.putExtra(INTENT_FACOLTA, facoltà);
		activity.startActivity(intent);
		
	}
	
	public void ricerca(String ric){
		// Input that is empty or only blanks, e.g. "  ", trims to length 0 and goes to
		// ricercaNulla without opening the database.
		String s=ric.trim();
		if (s.length()==0){
			activity.ricercaNulla();
		} else {
			getDatabase().open();
			Cursor c = getDatabase().search(s);
			// The upper-cased query is the analytics label, so "rossi" and "Rossi" are logged
			// alike.
			String s1 = s.toUpperCase();
			// Both branches show the cursor and close the database. They differ only in the failed
			// or success event name, and the "Ricerca Professore Effettuata" event is logged
			// either way.
			if (c.isAfterLast()) {
				activity.visualizzaRisultati(c);
				getDatabase().close();
				tracker.trackEvent("ui_ricerca_prof_failed", s1, "ProfessoriActivity", 0);
				tracker.trackEvent("ui_interactions", "Ricerca Professore Effettuata", "ProfessoriActivity", 0);
			} else{
				activity.visualizzaRisultati(c);
				getDatabase().close();
				tracker.trackEvent("ui_ricerca_prof_success", s1, "ProfessoriActivity", 0);
				tracker.trackEvent("ui_interactions", "Ricerca Professore Effettuata", "ProfessoriActivity", 0);
			}
		}
	}
	
	@Override
	public void navigaUfficioSullaMappa(String id_prof, String id_luogo){
		// The map screen gets both the professor id and the place id under GoogleMapsActivity's
		// own extra keys.
		Intent intent = new Intent(context, GoogleMapsActivity.class);
		intent.putExtra(GoogleMapsActivity.ID_PROF, id_prof);
		intent.putExtra(GoogleMapsActivity.ID_LUOGO_PROF, id_luogo);
		activity.startActivity(intent);
	}
	
}
