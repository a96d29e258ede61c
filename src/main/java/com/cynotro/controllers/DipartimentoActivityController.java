/*
 * Backs the department screen with the professor database through the GenericProfController hooks.
 * It lists the professors for the "facoltà" intent extra and forwards menu display and intents to
 * the activity. It also opens the map activity with a professor id and a place id.
 */
package com.cynotro.controllers;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.cynotro.database.DbProfessori;
import com.cynotro.find.DipartimentoActivity;
import com.cynotro.find.GoogleMapsActivity;

public class DipartimentoActivityController extends GenericProfController {
	DipartimentoActivity activity;
	private GoogleAnalyticsTracker tracker;

	/**
	 * The context field assigned here is inherited, not declared in this class.
	 */
	public DipartimentoActivityController(Context cxt, DipartimentoActivity a,
			GoogleAnalyticsTracker tracker) {

		activity = a;

		setDatabase(new DbProfessori(cxt));
		context = cxt;
		this.tracker = tracker;
	}

	@Override
	public void launchIntent(Intent _intent) {
		activity.startActivity(_intent);
	}

	@Override
	public void visualizzaMenuProfessore(String[] _items, String _titoloProf,
			String[] _telefoni, String _email, String _web, String _id_luogo,
			String _id_prof) {
		activity.visualizzaMenuProfessore(_items, _titoloProf, _telefoni, _email, _web,
				_id_luogo, _id_prof);
	}

	/**
	 * The query runs between open and close, and the cursor is handed to the list before the
	 * database is closed.
	 */
	public void creazioneSchermata() {
		String facoltà = (String) activity.getIntent().getSerializableExtra("facoltà");

		activity.setLabel(facoltà);

		getDatabase().open();

		Cursor cursor = getDatabase().getProfessori(facoltà);

		activity.creaListView(cursor);

		getDatabase().close();
	}

	/**
	 * Passes both ids as extras under GoogleMapsActivity's keys.
	 */
	@Override
	public void navigaUfficioSullaMappa(String _id_prof, String _id_luogo) {
		Intent i = new Intent(context, GoogleMapsActivity.class);

		i.putExtra(GoogleMapsActivity.ID_PROF, _id_prof);
		i.putExtra(GoogleMapsActivity.ID_LUOGO_PROF, _id_luogo);

		activity.startActivity(i);
	}

}
