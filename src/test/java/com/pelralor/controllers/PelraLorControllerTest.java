/*
 * Drives the e-learning part of the app through Robolectric against the local site server started
 * before each test, checking what the user sees and what is saved. Each test opens MainActivity,
 * fills the latest login dialog through the static helpers, and then checks the title, course
 * rows, toasts and the saved preferences. The helpers are public and static, and each one works on
 * the newest dialog or the given activity. The server process starts once and keeps enrollment
 * changes for the whole run, so a course removed for 100002 stays removed in later tests.
 */
package com.pelralor.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cynotro.find.Avvio;
import com.cynotro.find.CynotroFindActivity;
import com.cynotro.find.MainActivity;
import com.cynotro.find.R;
import com.cynotro.stubs.PelraLorServer;
import com.pelralor.client.Client;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Login and my courses, against the e-learning stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PelraLorControllerTest {

	/** Online with the card, the site up, each task run to its end when the app starts it. */
	@Before
	public void telefono() {
		Avvio.telefono();
		// PelraLorServer.avvia returns at once after its first call, so the same server process
		// and its state serve every test.
		PelraLorServer.avvia();
		// With the executor replaced by a direct run, every AsyncTask runs on the calling thread.
		// Its result is then visible after the click and one idle of the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	public static void rete(boolean on) {
		if (on)
			Avvio.telefono();
		else
			shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	public static MainActivity apri() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	public static AlertDialog dialogo() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/**
	 * Idling after the click runs the main-looper work the click posts, so new dialogs, toasts and
	 * list updates exist before the next assertion.
	 */
	public static void tocca(View v) {
		v.performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The latest dialog must be the login dialog. If it lacks these ids, findViewById gives null
	 * and setText throws a NullPointerException.
	 */
	public static void entra(String matricola, String password, boolean automatico) {
		AlertDialog d = dialogo();
		((EditText) d.findViewById(R.id.etMatricola)).setText(matricola);
		((EditText) d.findViewById(R.id.etPassword)).setText(password);
		((CheckBox) d.findViewById(R.id.cbAccessoAutomatico)).setChecked(automatico);
		tocca(d.findViewById(R.id.btConfermaAccessoPelralor));
	}

	public static String testo(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static ListView corsi(MainActivity a) {
		return (ListView) a.findViewById(R.id.lvListaCorsiHome);
	}

	private static SharedPreferences pref() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(PelraLorController.PELRALOR_PREFERENZE, 0);
	}

	@Test
	public void entrataMostraNomeECorsiAccessoAutomaticoEDisconnetti() {
		// This follows the real route from the home screen: dismiss its first dialog, go to pager
		// page 1, tap the icon, and build MainActivity from the intent it started.
		CynotroFindActivity home = Robolectric.buildActivity(CynotroFindActivity.class).setup().get();
		dialogo().dismiss();
		((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
		ShadowLooper.idleMainLooper();
		home.findViewById(R.id.ivPelraLor).performClick();
		Intent i = shadowOf(home).getNextStartedActivity();
		MainActivity a = Robolectric.buildActivity(MainActivity.class, i).setup().get();

		AlertDialog primo = dialogo();
		// A wrong password gives the error toast and a fresh login dialog that replaces the first
		// one.
		entra("100001", "sbagliata", false);
		assertEquals(a.getString(R.string.nome_utente_o_password_errati), ShadowToast.getTextOfLatestToast());
		assertTrue(dialogo() != primo && dialogo().isShowing());
		entra("100001", "rossi01", true);
		assertEquals("Mario Rossi", a.getTitle().toString());
		ListView lv = corsi(a);
		assertEquals(2, lv.getAdapter().getCount());
		View riga = lv.getAdapter().getView(1, null, lv);
		assertEquals("Fondamenti di Informatica", testo(riga, R.id.tvNomeCorsoPelraLor));
		assertEquals("Russo Anna", testo(riga, R.id.tvDocenteCorsoPelraLor));
		assertEquals("FI", testo(riga, R.id.tvCodiceVisualizzatoCorsoPelraLor));
		// The saved list uses %%% between the fields of a course and ||| between courses. The last
		// field is S or N, and only the second course has S here.
		assertEquals("Analisi Matematica I%%%Bianchi Luca%%%AN1%%%ING101%%%N|||Fondamenti di Informatica%%%Russo Anna%%%FI%%%ING102%%%S",
				pref().getString(PelraLorController.PELRALOR_PREF_LISTACORSI, ""));

		// accesso automatico: i corsi salvati subito, poi aggiornati dal sito
		MainActivity b = apri();
		// With automatic login saved, the latest dialog has no matricola field, so no login form
		// was shown. The name and both saved courses appear anyway.
		AlertDialog ultimo = dialogo();
		assertNull(ultimo.findViewById(R.id.etMatricola));
		assertEquals("Mario Rossi", b.getTitle().toString());
		assertEquals(2, corsi(b).getAdapter().getCount());

		b.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.menu_disconnetti, 0);
		ShadowLooper.idleMainLooper();
		assertTrue(dialogo() != ultimo && dialogo().findViewById(R.id.etMatricola) != null);
		// The default is true, so a false result shows the key was stored as false by
		// disconnecting, not merely missing.
		assertFalse(pref().getBoolean(PelraLorController.PELRALOR_PREF_ACCESSOAUTOMATICO, true));
	}

	@Test
	public void passwordErrataNonEntra() throws Exception {
		MainActivity a = apri();
		assertFalse(new Client("100001", "sbagliata", a).isLoggedIn());
		assertTrue(new Client("100001", "rossi01", a).isLoggedIn());
	}

	@Test
	public void datiMancantiReteAssenteEAnnulla() {
		MainActivity a = apri();
		AlertDialog d = dialogo();
		// With both fields empty, the toast comes before any network check.
		tocca(d.findViewById(R.id.btConfermaAccessoPelralor));
		assertEquals("Inserire Matricola e Password.", ShadowToast.getTextOfLatestToast());
		rete(false);
		entra("100001", "rossi01", false);
		// With no network, a different dialog replaces the login dialog, and its positive button
		// closes the activity.
		AlertDialog nessunaRete = dialogo();
		assertTrue(nessunaRete != d);
		tocca(nessunaRete.getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(a.isFinishing());

		MainActivity b = apri();
		// The cancel button and cancelling the dialog both finish the activity.
		tocca(dialogo().findViewById(R.id.btAnnullaAccessoPelralor));
		assertTrue(b.isFinishing());
		MainActivity c = apri();
		dialogo().cancel();
		ShadowLooper.idleMainLooper();
		assertTrue(c.isFinishing());
	}

	@Test
	public void rimuoviAggiornaEApriUnCorso() {
		MainActivity a = apri();
		entra("100002", "verdi02", false);
		ListView lv = corsi(a);
		assertEquals(3, lv.getAdapter().getCount());
		// A long click on row 1 opens the item menu. Item 1 asks for confirmation, and the
		// positive button removes the course on the site and from the saved list.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 0);
		shadowOf(dialogo()).clickOnItem(1);
		assertEquals(a.getString(R.string.sicuro_rimuovere_corso), shadowOf(dialogo()).getMessage().toString());
		tocca(dialogo().getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("Iscrizione al corso cancellata.", ShadowToast.getTextOfLatestToast());
		assertFalse(pref().getString(PelraLorController.PELRALOR_PREF_LISTACORSI, "").contains("Economia"));
		// A refresh from the site shows 2 of the original 3 courses, which confirms the server
		// dropped the enrollment.
		tocca(a.findViewById(R.id.tvAggiornaCorsiPelraLor));
		lv = corsi(a);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("Fondamenti di Informatica", testo(lv.getAdapter().getView(1, null, lv), R.id.tvNomeCorsoPelraLor));

		rete(false);
		// With no network the removal fails with a toast. After the refresh the list still has 2
		// rows.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		shadowOf(dialogo()).clickOnItem(1);
		tocca(dialogo().getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("Non è stato possibile cancellare l'iscrizione al corso. Riprovare in seguito.", ShadowToast.getTextOfLatestToast());
		rete(true);
		tocca(a.findViewById(R.id.tvAggiornaCorsiPelraLor));
		lv = corsi(a);
		assertEquals(2, lv.getAdapter().getCount());
		// After the refresh, the novelty icon is hidden for row 0 and shown for row 1.
		assertEquals(View.GONE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.ivNovitaCorso).getVisibility());
		assertEquals(View.VISIBLE, lv.getAdapter().getView(1, null, lv).findViewById(R.id.ivNovitaCorso).getVisibility());

		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 0);
		// Menu item 0 opens the chosen course in the same window, where its name appears.
		shadowOf(dialogo()).clickOnItem(0);
		ShadowLooper.idleMainLooper();
		assertEquals("Fondamenti di Informatica", testo(a.getWindow().getDecorView(), R.id.tvNomeCorsoMenuPelraLor));
	}

	/** Un aggiornamento fallito lascia i corsi mostrati; la pressione lunga non apre il corso. */
	@Test
	public void aggiornamentoFallitoEPressioneLunga() {
		MainActivity a = apri();
		entra("100001", "rossi01", false);
		rete(false);
		// The refresh fails without a network, but the rows already shown stay in place for the
		// touch test below.
		tocca(a.findViewById(R.id.tvAggiornaCorsiPelraLor));
		assertEquals(a.getString(R.string.accesso_a_pelralor_fallito), ShadowToast.getTextOfLatestToast());
		rete(true);
		ListView lv = corsi(a);
		// getChildAt needs the list laid out, which setup() gives.
		View riga = lv.getChildAt(1);
		float x = riga.getLeft() + riga.getWidth() / 2f, y = riga.getTop() + riga.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Two seconds of main-looper time is past the long-press timeout, so the long click fires
		// while the finger is still down.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		lv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
		// The release after the long press must not count as a click, so no course view exists
		// yet.
		assertNull(a.findViewById(R.id.tvNomeCorsoMenuPelraLor));
		shadowOf(dialogo()).clickOnItem(0);
		ShadowLooper.idleMainLooper();
		assertEquals("Fondamenti di Informatica", testo(a.getWindow().getDecorView(), R.id.tvNomeCorsoMenuPelraLor));
	}
}
