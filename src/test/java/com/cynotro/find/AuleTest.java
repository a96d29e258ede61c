/*
 * Checks the Aule and Facoltà screens through what their lists display. righe flattens each row's
 * visible texts into one line, cerca types a query and taps search, and inviato unwraps the
 * chooser intent that a share or report tap starts. The tests cover clearing, reporting, searching
 * with Enter, row taps that share or open the map, and the rules of the search.
 */
package com.cynotro.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Aule, Facoltà. */
@RunWith(RobolectricTestRunner.class)
public class AuleTest {

	/**
	 * The home screen opens with a dialog, which is dismissed before the Aule icon is tapped; the
	 * recorded intent is then built into a real AuleActivity.
	 */
	private AuleActivity aule() {
		CynotroFindActivity home = Robolectric.buildActivity(CynotroFindActivity.class).setup().get();
		ShadowAlertDialog.getLatestDialog().dismiss();
		home.findViewById(R.id.ivAule).performClick();
		return Robolectric.buildActivity(AuleActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	/** The texts shown by each row of the list, joined with " | ". */
	static String righe(ListView lv) {
		StringBuilder s = new StringBuilder();
		// The newline is appended before testi runs, so every row after the first starts a fresh
		// line and gets no leading separator.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			testi(lv.getAdapter().getView(i, null, lv), s.append(i > 0 ? "\n" : ""));
		return s.toString();
	}

	private static void testi(View v, StringBuilder s) {
		// A hidden view is skipped together with all its children.
		if (v.getVisibility() != View.VISIBLE)
			return;
		// ' | ' goes only between texts of the same row, never at the very start or after a
		// newline; for example 'Facoltà di' then 'Economia' gives 'Facoltà di | Economia'.
		if (v instanceof TextView)
			s.append(s.length() == 0 || s.charAt(s.length() - 1) == '\n' ? "" : " | ").append(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				testi(((ViewGroup) v).getChildAt(i), s);
	}

	static Intent inviato(Activity a) {
		Intent scelta = shadowOf(a).getNextStartedActivity();
		// Fails unless the next started activity is a chooser, and returns the intent wrapped
		// inside it.
		assertEquals(Intent.ACTION_CHOOSER, scelta.getAction());
		return scelta.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	private String cerca(AuleActivity a, String testo) {
		a.etRicerca.setText(testo);
		a.btCerca.performClick();
		// null means the results list is hidden, as after a blank query; an empty string means the
		// list is shown with no rows.
		return a.lvRisultati.getVisibility() == View.VISIBLE ? righe(a.lvRisultati) : null;
	}

	@Test
	public void auleCercaSvuotaSegnalaETocco() {
		AuleActivity a = aule();
		assertEquals("Facoltà di | Economia\nFacoltà di | Farmacia\nFacoltà di | Ingegneria\nFacoltà di | Lettere e Filosofia\n"
				+ "Facoltà di | Lingue e Scienze dell'Educazione\nFacoltà di | Scienze Matematiche Fisiche e Naturali", righe(a.lvFacolta));

		assertEquals("Aula 12 | Ubicazione: Aulario Nord, piano terra | Posti: 120\n"
				+ "Aula 12 (Polo di Ingegneria) | Ubicazione: Polo di Ingegneria, primo piano | Posti: 80\n"
				+ "Aula L12 (laboratorio informatico) | Ubicazione: Aulario Nord, seminterrato | Posti: 30", cerca(a, "aula 12"));
		// Results replace the faculty list, and Svuota swaps them back and empties the field.
		assertEquals(View.GONE, a.lvFacolta.getVisibility());
		a.btSvuota.performClick();
		assertEquals(View.VISIBLE, a.lvFacolta.getVisibility());
		assertEquals(View.GONE, a.lvRisultati.getVisibility());
		assertEquals("", a.etRicerca.getText().toString());

		a.tvSegnala.performClick();
		assertTrue(inviato(a).getStringExtra(Intent.EXTRA_SUBJECT).endsWith("Segnalazione Aula"));

		a.etRicerca.setText("B3");
		// Pressing Enter in the field searches just as the button does.
		a.etRicerca.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("Aula B3 (laboratorio) | Ubicazione: Prefabbricato vicino al parcheggio est | Posti: N.D", righe(a.lvRisultati));
		// Tapping the B3 row shares its name and place as text, while tapping the C5 row below
		// opens the map with its room and place ids.
		shadowOf(a.lvRisultati).performItemClick(0);
		assertEquals("Aula B3 (laboratorio), Ubicazione: Prefabbricato vicino al parcheggio est\nby CynotroFind",
				inviato(a).getStringExtra(Intent.EXTRA_TEXT));
		cerca(a, "C5");
		shadowOf(a.lvRisultati).performItemClick(0);
		Intent mappa = shadowOf(a).getNextStartedActivity();
		assertEquals(GoogleMapsActivity.class.getName(), mappa.getComponent().getClassName());
		assertEquals("9", mappa.getStringExtra(GoogleMapsActivity.ID_AULA));
		assertEquals("4", mappa.getStringExtra(GoogleMapsActivity.ID_LUOGO_AULA));
		// A query of spaces only hides the results and shows the faculties again.
		assertEquals(null, cerca(a, "  "));
		assertEquals(View.VISIBLE, a.lvFacolta.getVisibility());
	}

	@Test
	public void facoltaMostraLeSueAule() {
		AuleActivity a = aule();
		// Row 2 is Ingegneria; its screen lists the rooms by name with its own labels, 'Aula:' and
		// 'N.Posti:'.
		shadowOf(a.lvFacolta).performItemClick(2);
		FacoltaActivity f = Robolectric.buildActivity(FacoltaActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("Facoltà di Ingegneria", f.tvNome.getText().toString());
		assertEquals("Aula: 12 (Polo di Ingegneria) | Ubicazione: Polo di Ingegneria, primo piano | N.Posti: 80\n"
				+ "Aula: A1 | Ubicazione: Aulario Sud, ingresso principale | N.Posti: 200\n"
				+ "Aula: L12 (laboratorio informatico) | Ubicazione: Aulario Nord, seminterrato | N.Posti: 30\n"
				+ "Aula: Magna | Ubicazione: Polo di Ingegneria, piano terra | N.Posti: 400", righe(f.lvAule));

		// Row 2 (L12) shares while row 3 (Magna) opens the map; the report subject on this screen
		// has a lowercase 'aula'.
		shadowOf(f.lvAule).performItemClick(2);
		assertEquals("Aula: L12 (laboratorio informatico), Ubicazione: Aulario Nord, seminterrato\nby CynotroFind",
				inviato(f).getStringExtra(Intent.EXTRA_TEXT));
		shadowOf(f.lvAule).performItemClick(3);
		Intent mappa = shadowOf(f).getNextStartedActivity();
		assertEquals("7", mappa.getStringExtra(GoogleMapsActivity.ID_AULA));
		assertEquals("2", mappa.getStringExtra(GoogleMapsActivity.ID_LUOGO_AULA));

		f.tvSegnala.performClick();
		assertTrue(inviato(f).getStringExtra(Intent.EXTRA_SUBJECT).endsWith("Segnalazione aula"));
	}

	@Test
	public void regoleDellaRicercaAule() {
		AuleActivity a = aule();
		// "aula" is dropped only as a prefix of something longer, in any case
		assertEquals(cerca(a, "12"), cerca(a, "AULA12"));
		assertEquals("", cerca(a, "aula"));
		// one character must be the whole name
		assertEquals("", cerca(a, "2"));
		assertEquals("Aula 7 | Ubicazione: Aulario Nord, secondo piano | Posti: 45", cerca(a, "7"));
		// numbers and letters are matched apart, in any order
		assertEquals(cerca(a, "C5"), cerca(a, "5 c"));
		assertTrue(cerca(a, "magna").startsWith("Aula Magna |"));
	}
}
