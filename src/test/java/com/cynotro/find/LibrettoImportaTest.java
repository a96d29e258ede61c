/*
 * Robolectric tests of the booklet's import dialog: export and import through external storage,
 * and sync of passed exams from a career portal served by SosServer. Each action opens the dialog
 * from the import icon and presses one of its buttons. Its outcome is then read from the latest
 * toast and from the booklet's exam count and rows, using LibrettoTest's static helpers.
 */
package com.cynotro.find;

import static com.cynotro.find.LibrettoTest.aggiungi;
import static com.cynotro.find.LibrettoTest.dialogo;
import static com.cynotro.find.LibrettoTest.libretto;
import static com.cynotro.find.LibrettoTest.lista;
import static com.cynotro.find.LibrettoTest.pref;
import static com.cynotro.find.LibrettoTest.premi;
import static com.cynotro.find.LibrettoTest.scrivi;
import static com.cynotro.find.LibrettoTest.testo;
import static com.cynotro.find.LibrettoTest.tieniPremuto;
import static com.cynotro.find.LibrettoTest.vista;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.ListView;

import com.cynotro.stubs.SosServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Export/import on the SD card, sync from the career portal. */
@RunWith(RobolectricTestRunner.class)
public class LibrettoImportaTest {

	/** Importa icon, then one of its buttons. */
	private static void importa(LibrettoActivity l, int bottone) {
		// Clearing toasts first makes the later check fail if the action shows no toast, instead
		// of matching an earlier one.
		ShadowToast.reset();
		l.findViewById(R.id.ivImporta).performClick();
		// These buttons are views in the dialog's own layout, not AlertDialog buttons, so they are
		// found with vista.
		vista(dialogo(), bottone).performClick();
	}

	private static void toast(LibrettoActivity l, int stringa) {
		assertEquals(l.getString(stringa), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void esportaEImportaIlLibrettoDallaSchedaSD() {
		Avvio.telefono();
		ActivityController<LibrettoActivity> lc = libretto();
		LibrettoActivity l = lc.get();
		aggiungi(lc, "Analisi I", "Rossi", 11, "12", 2011);
		// Before any export, import reports an error; export then succeeds.
		importa(l, R.id.btImporta);
		toast(l, R.string.errore_importazione);
		importa(l, R.id.btEsporta);
		toast(l, R.string.esportazione_con_successo);
		// Long-press row 0, pick menu item 1 and confirm: the only exam is deleted, so the import
		// below must restore it with its name.
		tieniPremuto(l, 0, 1);
		premi(dialogo(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("0", testo(l, R.id.tvNEsami));
		importa(l, R.id.btImporta);
		toast(l, R.string.importazione_con_successo);
		assertEquals("1", testo(l, R.id.tvNEsami));
		assertEquals("Analisi I", testo(lista(l).getChildAt(0), R.id.tvNomeEsame));

		// With external storage reported as removed, both export and import report errors.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		importa(l, R.id.btEsporta);
		toast(l, R.string.errore_esportazione);
		importa(l, R.id.btImporta);
		toast(l, R.string.errore_importazione);
	}

	/** Sincronizza: fills the matricola and PIN dialog and confirms. */
	private static void sincronizza(LibrettoActivity l, String matricola, String pin, boolean salva) {
		importa(l, R.id.btSincronizza);
		AlertDialog d = dialogo();
		scrivi(d, R.id.etMatrSos, matricola);
		scrivi(d, R.id.etPinSos, pin);
		((CheckBox) vista(d, R.id.cbSalvaMatricolaPIN)).setChecked(salva);
		vista(d, R.id.btConfermaSync).performClick();
		// Runs whatever the sync posted to the main thread before the caller checks its toast.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void sincronizzaGliEsamiSostenutiDalPortaleCarriere() {
		SosServer.avvia();
		// InlineExecutorService runs each AsyncTask's background work on the calling thread, so a
		// sync finishes within the confirm click.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		LibrettoActivity l = libretto().get();
		// An empty matricola and PIN are rejected with a toast.
		sincronizza(l, "", "", true);
		toast(l, R.string.inserire_matricola_pin);
		// offline (Robolectric's default network reads as connected)
		shadowOf((ConnectivityManager) l.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		sincronizza(l, "123456", "2468", true);
		toast(l, R.string.no_connessione_internet_libretto);

		// After Avvio.telefono(), the following syncs get past the no-connection check, as their
		// different toasts show.
		Avvio.telefono();
		// Wrong PIN with saving off: an error toast, no exam added, and a stored matricola that is
		// an empty string, since an absent key would yield the default "?".
		sincronizza(l, "123456", "9999", false);
		toast(l, R.string.errore_sosunical);
		assertEquals("0", testo(l, R.id.tvNEsami));
		assertEquals("", pref().getString("numero_matricola", "?"));

		sincronizza(l, "123456", "2468", true);
		toast(l, R.string.sincronizzazione_con_successo);
		// A successful sync adds three exams. Each row below is the name, the grade and a
		// day/month/year date without zero padding; 30L and Id. appear as grade texts.
		assertEquals("3", testo(l, R.id.tvNEsami));
		ListView lv = lista(l);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getCount(); i++)
			sb.append(testo(lv.getChildAt(i), R.id.tvNomeEsame)).append(' ').append(testo(lv.getChildAt(i), R.id.tvVoto))
					.append(' ').append(testo(lv.getChildAt(i), R.id.tvData)).append(';');
		assertEquals("Analisi Matematica I 28 14/2/2011;Fondamenti di Informatica e Laboratorio 30L 3/7/2011;"
				+ "Lingua Inglese Id. 20/9/2011;", sb.toString());

		// Saving was on, so reopening the sync dialog fills in the matricola and keeps the box
		// checked.
		importa(l, R.id.btSincronizza);
		assertEquals("123456", testo(dialogo(), R.id.etMatrSos));
		assertTrue(((CheckBox) vista(dialogo(), R.id.cbSalvaMatricolaPIN)).isChecked());
	}
}
