/*
 * Drives the database update against the FTP stub. Each test starts the home screen online, opens
 * the update dialog, taps Aggiorna and reads the outcome dialog, then checks dbuniv.db3 directly
 * or through an Aule search. The second test sets the file's user_version by hand to choose which
 * numbered update files get applied.
 */
package com.cynotro.find;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cynotro.stubs.FtpServer;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The database update from the update server. */
@RunWith(RobolectricTestRunner.class)
public class AggiornamentoTest {

	private CynotroFindActivity home;

	private CynotroFindActivity avvia() throws Exception {
		FtpServer.avvia();
		Avvio.telefono();
		home = Robolectric.buildActivity(CynotroFindActivity.class).setup().get();
		return home;
	}

	/** Aggiorna in the update dialog; returns the message shown. */
	private String aggiorna() throws Exception {
		home.finestraAggiornamento();
		ShadowAlertDialog.getLatestDialog().findViewById(R.id.btAggiorna).performClick();
		MappaTest.attendi();
		// After MappaTest.attendi the newest dialog is the outcome, not the update dialog.
		AlertDialog esito = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		return ((TextView) esito.findViewById(android.R.id.message)).getText().toString();
	}

	private SQLiteDatabase db() {
		// Opens the app's database file directly, outside the app's helpers, so a test can read or
		// set its user_version.
		return SQLiteDatabase.openDatabase(home.getDatabasePath("dbuniv.db3").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
	}

	private String leggi(String sql) {
		SQLiteDatabase db = db();
		Cursor c = db.rawQuery(sql, null);
		// Returns the first column of the first row, or null when the query has no rows.
		String s = c.moveToNext() ? c.getString(0) : null;
		db.close();
		return s;
	}

	/** The Aule search's rows for the text. */
	private ListView cercaAula(String testo) {
		home.findViewById(R.id.ivAule).performClick();
		// The tap only records the intent, and building AuleActivity from it is what brings up the
		// search screen.
		AuleActivity aule = Robolectric.buildActivity(AuleActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		((EditText) aule.findViewById(R.id.editText1)).setText(testo);
		aule.findViewById(R.id.button1).performClick();
		return (ListView) aule.findViewById(R.id.lvRisultati);
	}

	@Test
	public void aggiornaIlDatabaseEPoiEGiaAllUltimaVersione() throws Exception {
		avvia();
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the update stops at the no-internet message.
		shadowOf(cm).setActiveNetworkInfo(null);
		home.finestraAggiornamento();
		ShadowAlertDialog.getLatestDialog().findViewById(R.id.btAggiorna).performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(home.getString(R.string.no_internet), ((TextView) d.findViewById(android.R.id.message)).getText().toString());

		// Back online, the first update succeeds and adds Aula 21, and a second run finds nothing
		// newer.
		Avvio.telefono();
		assertEquals(home.getString(R.string.aggiornamento_con_successo), aggiorna());
		ListView ris = cercaAula("aula 21");
		assertEquals(1, ris.getAdapter().getCount());
		assertEquals("Aula 21 (nuova)", ((Map<?, ?>) ris.getAdapter().getItem(0)).get(AuleActivity.AULE_AULA));
		assertEquals(home.getString(R.string.ultima_versione_database), aggiorna());
	}

	@Test
	public void soloIFileNuoviInOrdineDiNumeroEUnErroreLasciaIlDatabase() throws Exception {
		avvia();
		SQLiteDatabase db = db();
		db.setVersion(2);
		db.close();
		assertEquals(home.getString(R.string.aggiornamento_con_successo), aggiorna());
		// From version 2 only file 10 runs: the version becomes 10 and place 4 changes, but Aula
		// 21 (id 10) is not added.
		assertEquals("10", leggi("pragma user_version"));
		assertEquals("Aule A1, A2, C5 e 21", leggi("select info from luoghi where _id = 4"));
		assertEquals(null, leggi("select nome from aule where _id = 10"));

		// 2.txt poi 10.txt: la 21 aggiunta dal primo ha i posti del secondo
		db = db();
		db.setVersion(1);
		db.close();
		assertEquals(home.getString(R.string.aggiornamento_con_successo), aggiorna());
		// 150 places shows that 10.txt ran after 2.txt had created the row; sorting the names as
		// text would put 10.txt first.
		assertEquals("150", leggi("select posti from aule where _id = 10"));

		// 2.txt non si applica più: errore, la versione resta e il database risponde
		db = db();
		db.setVersion(1);
		db.close();
		assertEquals(home.getString(R.string.errore_aggiornamento), aggiorna());
		assertEquals("1", leggi("pragma user_version"));
		// The search still finds exactly one Aula 21, so the failed run left the rows as they
		// were.
		assertEquals(1, cercaAula("aula 21").getAdapter().getCount());
	}
}
