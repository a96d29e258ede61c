/*
 * Backs the faculty screen with the classroom database. It lists the classrooms for the "facoltà"
 * intent extra. A clicked classroom is either shared as text or shown on the map, depending on
 * whether it has a building id. It can also start an email report addressed to the app's contact
 * address, with each action tracked in analytics.
 */
package com.cynotro.controllers;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.cynotro.database.DbAule;
import com.cynotro.find.FacoltaActivity;
import com.cynotro.find.GoogleMapsActivity;
import com.cynotro.find.R;

public class FacoltaActivityController {
	FacoltaActivity facoltaActivity;
	DbAule db;
	Context context;
	private GoogleAnalyticsTracker tracker;

	public FacoltaActivityController(Context cxt, FacoltaActivity facoltaActivityParam,
			GoogleAnalyticsTracker tracker) {
		facoltaActivity = facoltaActivityParam;

		db = new DbAule(cxt);
		context = cxt;
		this.tracker = tracker;
	}

	/**
	 * The query runs between open and close, and the cursor is handed to the list before the
	 * database is closed.
	 */
	public void creazioneSchermata() {
		String facoltà = (String) facoltaActivity.getIntent().getSerializableExtra(
				"facoltà");

		facoltaActivity.setLabel(facoltà);

		db.open();

		Cursor cursor = db.getAule(facoltà);

		facoltaActivity.creaListView(cursor);

		db.close();
	}

	/**
	 * An empty building id selects sharing; for example, name "A" and description "B" send "A,
	 * B\nby CynotroFind". A non-empty id opens the map with both ids.
	 */
	public void aulaCliccata(String _nome, String _breveDescrizione, String _id_aule,
			String _id_edifici) {
		tracker.trackEvent("ui_interactions", "Aula Cliccata", "FacoltaActivity", 0);

		if (_id_edifici.length() == 0) {
			Intent invia = new Intent(Intent.ACTION_SEND);

			invia.setType("text/plain");

			invia.putExtra(Intent.EXTRA_TEXT, _nome + ", " + _breveDescrizione
					+ "\nby CynotroFind");

			tracker.trackEvent("ui_interactions", "Invia info Aula a...", "FacoltaActivity",
					0);

			facoltaActivity
					.startActivity(Intent.createChooser(invia,
							context.getString(R.string.condividi_info_aula)));
		} else {
			Intent intent = new Intent(context, GoogleMapsActivity.class);

			tracker.trackEvent("ui_interactions", "Visualizza aula sulla mappa",
					"FacoltaActivity", 0);

			intent.putExtra(GoogleMapsActivity.ID_AULA, _id_aule);
			intent.putExtra(GoogleMapsActivity.ID_LUOGO_AULA, _id_edifici);

			facoltaActivity.startActivity(intent);
		}
	}

	/**
	 * The subject joins the app name, the version, " - 4 " and a localized label. The address list
	 * has a single entry.
	 */
	public void segnalazione() {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

		emailIntent.setType("plain/text");
		String[] aEmailList = { UFActivityController.UNICALFIND_EMAIL };


		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);

		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context
				.getString(R.string.app_name) + UFActivityController.APP_VERSIONE + " - 4 "
				+ context.getString(R.string.segnalazione_aula));

		tracker.trackEvent("ui_interactions", "Email di Segnalazione", "FacoltaActivity",
				0);

		facoltaActivity.startActivity(Intent.createChooser(emailIntent,
				context.getString(R.string.invia_email_con)));
	}

}
