/*
 * Checks enrollment on the PelraLor side of MainActivity, using the login, tap and lookup helpers
 * shared from PelraLorControllerTest. The tests walk the category tree from three root categories
 * down to the courses of Ingegneria Informatica. They then tap courses that are already joined,
 * locked, free or protected by a key, and check the toast, dialog or email that results. The tests
 * also cover going back up a level, keyword search (blank, matching and empty results), the home
 * list, and choosing a category by its code through the controller held in a private field.
 */
package com.pelralor.controllers;

import static com.pelralor.controllers.PelraLorControllerTest.apri;
import static com.pelralor.controllers.PelraLorControllerTest.corsi;
import static com.pelralor.controllers.PelraLorControllerTest.dialogo;
import static com.pelralor.controllers.PelraLorControllerTest.entra;
import static com.pelralor.controllers.PelraLorControllerTest.testo;
import static com.pelralor.controllers.PelraLorControllerTest.tocca;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.cynotro.find.MainActivity;
import com.cynotro.find.R;
import com.pelralor.model.Corso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Enrollment by category and by search: free, protected and locked courses. */
@RunWith(RobolectricTestRunner.class)
public class IscrizioneControllerTest {

	@Before
	public void telefono() {
		// JUnit runs only this class's own @Before methods, so the shared setup is called on a
		// fresh instance of the other test class.
		new PelraLorControllerTest().telefono();
	}

	private static ListView lista(MainActivity a) {
		return (ListView) a.findViewById(R.id.lvCategoriePelralor);
	}

	private static void scegli(MainActivity a, int i) {
		lista(a).performItemClick(null, i, 0);
		// Running the main looper lets the work posted by the tap finish before the list is read
		// again.
		ShadowLooper.idleMainLooper();
	}

	private static void cerca(MainActivity a, String parole) {
		// The search form is opened before the field and button are used.
		tocca(a.findViewById(R.id.tvCercaCorso));
		((EditText) a.findViewById(R.id.etRicercaCorsiPelraLor)).setText(parole);
		tocca(a.findViewById(R.id.btCercaCorsiPelraLor));
	}

	private static void chiave(String chiave) {
		AlertDialog d = dialogo();
		((EditText) d.findViewById(R.id.etCodiceIscrizione)).setText(chiave);
		tocca(d.findViewById(R.id.btConfermaIscrizioneCorsoPelraLor));
	}

	@Test
	public void categorieCorsiIscrizioniERicerca() {
		MainActivity a = apri();
		// Logs in as the test student, with the last flag false.
		entra("100003", "neri03", false);
		tocca(a.findViewById(R.id.tvIscrivitiCorso));
		ListView lv = lista(a);
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals(a.getString(R.string.corsi_di_laurea), testo(lv.getAdapter().getView(0, null, lv), R.id.tvNomeCategoriaPelraLor));
		scegli(a, 0);
		assertEquals("Ingegneria Informatica", testo(lista(a).getAdapter().getView(0, null, lista(a)), R.id.tvNomeCategoriaPelraLor));
		assertEquals(2, lista(a).getAdapter().getCount());
		scegli(a, 0);
		lv = lista(a);
		assertEquals(5, lv.getAdapter().getCount());
		View riga = lv.getAdapter().getView(0, null, lv);
		assertEquals("AN1", testo(riga, R.id.tvCodiceVisualizzatoCorsoPelraLor));
		assertEquals(View.VISIBLE, riga.findViewById(R.id.ivStatoIscrizioneCorso).getVisibility());
		assertEquals(View.GONE, riga.findViewById(R.id.ivNovitaCorso).getVisibility());
		assertTrue(((Corso) lv.getAdapter().getItem(4)).isBloccato());
		// getView receives the row view already built for row 0, so the locked icon must replace
		// whatever that recycled view showed.
		ImageView stato = (ImageView) lv.getAdapter().getView(4, riga, lv).findViewById(R.id.ivStatoIscrizioneCorso);
		assertEquals(R.drawable.pelralor_bloccato, shadowOf(stato.getDrawable()).getCreatedFromResId());

		scegli(a, 0);
		assertEquals(a.getString(R.string.sei_gia_iscritto_a_questo_corso), ShadowToast.getTextOfLatestToast());
		scegli(a, 4);
		// The locked message is the string resource followed by the responsible's name.
		assertEquals(a.getString(R.string.iscrizione_bloccata_contattare_responsabile) + "Costa Paola", shadowOf(dialogo()).getMessage().toString());
		tocca(dialogo().getButton(AlertDialog.BUTTON_POSITIVE));
		// The positive button sends an email to the responsible, wrapped inside EXTRA_INTENT of
		// the started intent.
		Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("paola.costa@cynotro.it", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		scegli(a, 1);
		assertEquals("Iscrizione al corso avvenuta con successo.", ShadowToast.getTextOfLatestToast());
		scegli(a, 3);
		// An empty key and a wrong key each leave only a toast. The course is then tapped again to
		// reopen the key dialog for the right key.
		chiave("");
		assertEquals("Inserire Matricola e Password.", ShadowToast.getTextOfLatestToast());
		chiave("sbagliata");
		assertEquals("Il codice di iscrizione immesso è errato.", ShadowToast.getTextOfLatestToast());
		scegli(a, 3);
		chiave("reti2013");
		assertEquals("Iscrizione al corso avvenuta con successo.", ShadowToast.getTextOfLatestToast());

		// Clearing goes back to the two sub-categories, and back then returns to the three root
		// categories.
		tocca(a.findViewById(R.id.tvSvuotaCorsiPelraLor));
		assertEquals(2, lista(a).getAdapter().getCount());
		a.onBackPressed();
		assertEquals(3, lista(a).getAdapter().getCount());
		// A search of only a space asks for keywords rather than searching.
		cerca(a, " ");
		assertEquals(a.getString(R.string.inserire_parole_chiave), ShadowToast.getTextOfLatestToast());
		cerca(a, "intelligenza");
		assertEquals("Intelligenza Artificiale", ((Corso) lista(a).getAdapter().getItem(0)).getNome());
		cerca(a, "chimica");
		// When no course matches, the "no course" text takes the list's place.
		assertEquals(View.VISIBLE, a.findViewById(R.id.tvNessunCorso).getVisibility());
		assertEquals(View.GONE, lista(a).getVisibility());

		tocca(a.findViewById(R.id.tvHomeCorso));
		lv = corsi(a);
		// The home list holds three courses, with Reti di Calcolatori at row 2. Refreshing keeps
		// the same count.
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("Reti di Calcolatori", testo(lv.getAdapter().getView(2, null, lv), R.id.tvNomeCorsoPelraLor));
		tocca(a.findViewById(R.id.tvAggiornaCorsiPelraLor));
		assertEquals(3, corsi(a).getAdapter().getCount());
	}

	/** La categoria scelta per codice, poi una sua voce e indietro. */
	@Test
	public void categoriaPerCodice() {
		MainActivity a = apri();
		entra("100003", "neri03", false);
		tocca(a.findViewById(R.id.tvIscrivitiCorso));
		// The controller is read from MainActivity's private field so that a category can be
		// chosen by its code. The code "CDL" gives the same two entries as tapping root row 0.
		IscrizioneController c = ReflectionHelpers.getField(a, "controller");
		c.categoriaCliccata("CDL");
		ShadowLooper.idleMainLooper();
		assertEquals(2, lista(a).getAdapter().getCount());
		scegli(a, 0);
		assertEquals(5, lista(a).getAdapter().getCount());
		a.onBackPressed();
		// Back from the course list returns to the sub-categories, where row 1 is Ingegneria
		// Gestionale.
		assertEquals("Ingegneria Gestionale", testo(lista(a).getAdapter().getView(1, null, lista(a)), R.id.tvNomeCategoriaPelraLor));
	}
}
