/*
 * Checks the offices screen (ProfessoriActivity) and the department screen opened from it, driving
 * each one as a user would under Robolectric. The uffici helper starts the home screen, taps the
 * offices icon and builds the next activity from the intent that tap started. The cerca, menu and
 * voce helpers type a search, tap a professor row and pick an entry from the resulting dialog. The
 * tests check that the dialog offers only actions the professor's data supports, then read the
 * intent each entry starts. One test rewrites the app's SQLite database file directly so that a
 * phone value can become NULL.
 */
package com.cynotro.find;

import static com.cynotro.find.AuleTest.inviato;
import static com.cynotro.find.AuleTest.righe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Uffici, Dipartimento, with the professor menu. */
@RunWith(RobolectricTestRunner.class)
public class ProfessoriTest {

	private ProfessoriActivity uffici() {
		CynotroFindActivity home = Robolectric.buildActivity(CynotroFindActivity.class).setup().get();
		// Setting up the home screen leaves a dialog open, so it is closed before the offices icon
		// is tapped.
		ShadowAlertDialog.getLatestDialog().dismiss();
		home.findViewById(R.id.ivUffici).performClick();
		// The offices activity is built from the exact intent the home screen started, so it
		// receives whatever extras that tap put on it.
		return Robolectric.buildActivity(ProfessoriActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	private String cerca(ProfessoriActivity p, String testo) {
		p.etRicercaU.setText(testo);
		p.btCercaU.performClick();
		return p.lvRisultatiU.getVisibility() == View.VISIBLE ? righe(p.lvRisultatiU) : null;
	}

	/** Leaves the professor with no phone at all (NULL): the column is rebuilt without the bundled file's NOT NULL. */
	static void senzaTelefono(int id) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("dbuniv.db3").getPath(),
				null, SQLiteDatabase.OPEN_READWRITE);
		// SQLite's CREATE TABLE ... AS SELECT copies the columns and rows but not their
		// constraints. Copying, dropping the original and renaming the copy back therefore keeps
		// the table name the app queries.
		db.execSQL("CREATE TABLE p AS SELECT * FROM professori");
		db.execSQL("DROP TABLE professori");
		db.execSQL("ALTER TABLE p RENAME TO professori");
		db.execSQL("UPDATE professori SET telefono = NULL WHERE _id = ?", new Object[] {id});
		db.close();
	}

	/** Taps the professor at that row and returns the menu's items. */
	private static String menu(ListView lv, int riga) {
		shadowOf(lv).performItemClick(riga);
		// The items are joined with ", " so expected menus can be compared as one string. voce
		// splits on the same separator to get the items back.
		return String.join(", ", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getItems());
	}

	/** Taps the professor at that row and then that item of the menu. */
	private static void voce(ListView lv, int riga, String voce) {
		// Each call opens the menu afresh by tapping the row. If the entry is not on the menu,
		// indexOf gives -1.
		int i = Arrays.asList(menu(lv, riga).split(", ")).indexOf(voce);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(i);
	}

	@Test
	public void ufficiCercaEMenuDelProfessore() {
		ProfessoriActivity p = uffici();
		// Department rows are joined with "\n" and their fields with " | ", so one string holds
		// the whole list in display order.
		assertEquals("Dipartimento di | Chimica\nDipartimento | Farmaco-Biologico\nDipartimento di | Fisica\n"
				+ "Dipartimento di | Ingegneria Civile\nDipartimento di | Matematica\nDipartimento di | Studi Umanistici", righe(p.lvFacoltaU));

		// Fields with no data show as "N.D".
		assertEquals("Sciarrone Teodora | Dip. di Studi Umanistici | Ufficio: N.D | Tel: 0984000501 | Email: N.D", cerca(p, "sciarrone"));
		p.btSvuotaU.performClick();
		assertEquals(View.VISIBLE, p.lvFacoltaU.getVisibility());
		assertEquals(View.GONE, p.lvRisultatiU.getVisibility());
		p.etRicercaU.setText("carbonaro");
		// Pressing Enter on the search field runs the same search as the button.
		p.etRicercaU.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("Carbonaro Elvira | Dip. Farmaco-Biologico | Ufficio: Palazzina Scienze, stanza 14 | Tel: 0984000101 | "
				+ "Email: e.carbonaro@cynotro.example", righe(p.lvRisultatiU));

		ListView lv = p.lvRisultatiU;
		// Carbonaro has every field filled, so all five entries appear in their fixed order.
		assertEquals("Chiama il professore, Invia email, Visita sito web, Visualizza ufficio sulla mappa, "
				+ "Inviaci nuove info sul professore", menu(lv, 0));
		voce(lv, 0, "Chiama il professore");
		Intent chiama = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, chiama.getAction());
		assertEquals("tel:0984000101", chiama.getDataString());
		voce(lv, 0, "Invia email");
		// The email entry puts the professor's address first in the EXTRA_EMAIL array.
		assertEquals("e.carbonaro@cynotro.example", inviato(p).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		voce(lv, 0, "Visita sito web");
		Intent web = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://docenti.cynotro.example/carbonaro", web.getDataString());
		voce(lv, 0, "Visualizza ufficio sulla mappa");
		Intent mappa = shadowOf(p).getNextStartedActivity();
		assertEquals(GoogleMapsActivity.class.getName(), mappa.getComponent().getClassName());
		// The map screen receives the professor id and the place id as strings.
		assertEquals("1", mappa.getStringExtra(GoogleMapsActivity.ID_PROF));
		assertEquals("3", mappa.getStringExtra(GoogleMapsActivity.ID_LUOGO_PROF));
		voce(lv, 0, "Inviaci nuove info sul professore");
		assertTrue(inviato(p).getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" - 2 Segnalazione professore"));

		// A search of only a space shows no results and keeps the department list visible.
		assertEquals(null, cerca(p, " "));
		assertEquals(View.VISIBLE, p.lvFacoltaU.getVisibility());
		p.tvSegnala.performClick();
		assertTrue(inviato(p).getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" - 3 Segnalazione professore"));
	}

	private DipartimentoActivity dipartimento(ProfessoriActivity p, int riga) {
		shadowOf(p.lvFacoltaU).performItemClick(riga);
		return Robolectric.buildActivity(DipartimentoActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
	}

	@Test
	public void dipartimentoMostraISuoiProfessori() {
		ProfessoriActivity p = uffici();
		DipartimentoActivity d = dipartimento(p, 1);
		assertEquals("Dip. Farmaco-Biologico", d.tvNome.getText().toString());
		assertEquals("Carbonaro Elvira | Dip. Farmaco-Biologico | Ufficio: Palazzina Scienze, stanza 14 | Tel: 0984000101 | "
				+ "Email: e.carbonaro@cynotro.example\nGallucci Nives | Dip. Farmaco-Biologico | Ufficio: Aulario Nord, stanza 8 | "
				+ "Tel: 0984000701 | Email: n.gallucci@cynotro.example", righe(d.lvProf));

		voce(d.lvProf, 1, "Visita sito web");
		assertEquals("http://docenti.cynotro.example/gallucci", shadowOf(d).getNextStartedActivity().getDataString());
		voce(d.lvProf, 1, "Visualizza ufficio sulla mappa");
		// Gallucci's professor id reaches the map screen as "7".
		assertEquals("7", shadowOf(d).getNextStartedActivity().getStringExtra(GoogleMapsActivity.ID_PROF));
		voce(d.lvProf, 1, "Inviaci nuove info sul professore");
		assertTrue(inviato(d).getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" - 2 Segnalazione professore"));
		d.tvSegnala.performClick();
		assertTrue(inviato(d).getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" - 0 Segnalazione professore"));

		// The offices screen stays usable after opening a department, so a second department opens
		// from the same screen.
		assertEquals("Dip. di Fisica", dipartimento(p, 2).tvNome.getText().toString());
	}

	@Test
	public void ilMenuMostraCioCheIDatiPermettono() {
		ProfessoriActivity p = uffici();
		// Row 2 of the department list is Fisica.
		DipartimentoActivity fisica = dipartimento(p, 2);
		// several numbers: a choice first, then the chosen one is called
		assertEquals("Chiama il professore, Invia email, Visualizza ufficio sulla mappa, Inviaci nuove info sul professore",
				menu(fisica.lvProf, 0));
		// Choosing to call opens a second dialog listing the numbers rather than dialling straight
		// away.
		voce(fisica.lvProf, 0, "Chiama il professore");
		AlertDialog scelta = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("0984000201, 0984000202, 3330000203", String.join(", ", shadowOf(scelta).getItems()));
		// Item 1 is the second number, 0984000202, which becomes the tel: URI.
		shadowOf(scelta).clickOnItem(1);
		assertEquals("tel:0984000202", shadowOf(fisica).getNextStartedActivity().getDataString());
		// nothing but the report when every field is empty, the phone even NULL
		assertEquals("Marzullo | Dip. di Fisica | Ufficio: N.D | Tel: N.D | Email: N.D", righe(fisica.lvProf).split("\n")[1]);
		senzaTelefono(6);
		// With no phone at all, no email and no website, only the report entry is left.
		assertEquals("Inviaci nuove info sul professore", menu(fisica.lvProf, 1));

		// The menus below lack the entries for missing data. Pezzullo's menu has no call entry.
		// Lombardelli's has neither email nor website.
		cerca(p, "pezzullo");
		assertEquals("Invia email, Visita sito web, Visualizza ufficio sulla mappa, Inviaci nuove info sul professore",
				menu(p.lvRisultatiU, 0));
		cerca(p, "lombardelli");
		assertEquals("Chiama il professore, Visualizza ufficio sulla mappa, Inviaci nuove info sul professore", menu(p.lvRisultatiU, 0));
	}

	@Test
	public void ogniParolaDellaRicercaTrovaCognomeONome() {
		ProfessoriActivity p = uffici();
		// Matching ignores case: "FERRANDINO" finds two professors.
		assertEquals(2, cerca(p, "FERRANDINO").split("\n").length);
		assertTrue(cerca(p, "lucia ferrandino").startsWith("Ferrandino Lucia | Dip. di Matematica"));
		// "ferr," and "luc" together narrow the result to one row, so partial words match and the
		// comma does not stop the search.
		assertEquals(1, cerca(p, "ferr, luc").split("\n").length);
		// Each word may match part of a surname or the first name. This lets "Lo Feudo", a surname
		// of two words, be found with the first name typed before it.
		assertTrue(cerca(p, "Niccolò Lo Feudo").startsWith("Lo Feudo Niccolò |"));
		// Words that each match a different professor give an empty list, because every word must
		// match the same person.
		assertEquals("", cerca(p, "ferrandino elvira"));
	}
}
