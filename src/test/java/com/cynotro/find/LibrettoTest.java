/*
 * Robolectric tests of the booklet. They cover the password gate shown from the home icon, exam
 * entry and the figures computed from the exams, sorting, settings, predictions, deletion, and the
 * password dialog's rules. The static helpers are also used by LibrettoImportaTest. They reach
 * views of an activity, dialog or row, open the booklet from the home past its first-time dialog,
 * add an exam through AggiungiEsameActivity, and drive the list's long-press menu. Steps pass
 * state through the "preferenze" shared preferences and the booklet data, which persist for the
 * whole test method.
 */
package com.cynotro.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Password gate at home, booklet. */
@RunWith(RobolectricTestRunner.class)
public class LibrettoTest {

	static SharedPreferences pref() {
		// The preferences file that holds the password, secret question and answer, the saved
		// matricola and the info-dialog flag in these tests.
		return RuntimeEnvironment.getApplication().getSharedPreferences("preferenze", 0);
	}

	static AlertDialog dialogo() {
		// The cast holds for DatePickerDialog, which extends AlertDialog, and throws
		// ClassCastException for any other dialog type.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void premi(AlertDialog d, int bottone) {
		d.getButton(bottone).performClick();
		// Button listeners arrive through a Handler message, so the looper is idled for the click
		// to take effect.
		ShadowLooper.idleMainLooper();
	}

	/** A view of an activity, a dialog or a row. */
	static View vista(Object o, int id) {
		// Activities and dialogs are searched from their window's decor view. Anything else, such
		// as a list row, must itself be a View, or the cast throws.
		View radice = o instanceof Activity ? ((Activity) o).getWindow().getDecorView()
				: o instanceof Dialog ? ((Dialog) o).getWindow().getDecorView() : (View) o;
		return radice.findViewById(id);
	}

	static String testo(Object o, int id) {
		return ((TextView) vista(o, id)).getText().toString();
	}

	static void scrivi(Object o, int id, String s) {
		((EditText) vista(o, id)).setText(s);
	}

	static CynotroFindActivity home() {
		CynotroFindActivity a = Robolectric.buildActivity(CynotroFindActivity.class).setup().get();
		// Dismisses the first-launch dialog that setup shows in a fresh test.
		ShadowDialog.getLatestDialog().dismiss();
		return a;
	}

	/** From the home's Libretto icon, past the first-time info dialog. */
	static ActivityController<LibrettoActivity> libretto() {
		CynotroFindActivity a = home();
		// With no password stored, the click starts the booklet at once, and that intent is used
		// to build it.
		a.findViewById(R.id.ivLibretto).performClick();
		ActivityController<LibrettoActivity> lc = Robolectric.buildActivity(LibrettoActivity.class,
				shadowOf(a).getNextStartedActivity()).setup();
		// While this flag is unset or true, a first-time info dialog is expected on top, so it is
		// dismissed.
		if (pref().getBoolean("libretto_visualizzazione_info", true))
			dialogo().dismiss();
		return lc;
	}

	/** Aggiungi: fills the form (grade by spinner position, date by the picker) and comes back. */
	static void aggiungi(ActivityController<LibrettoActivity> lc, String nome, String prof, int voto, String cfu, int anno) {
		lc.get().findViewById(R.id.ivAggiungi).performClick();
		AggiungiEsameActivity ag = Robolectric.buildActivity(AggiungiEsameActivity.class,
				shadowOf(lc.get()).getNextStartedActivity()).setup().get();
		// Fields are set directly. The grade is a spinner position: in these tests position 11
		// shows as 28 and position 0 as Id.
		scrivi(ag, R.id.etNomeEsame, nome);
		scrivi(ag, R.id.etNomeProfessore, prof);
		((Spinner) ag.findViewById(R.id.sVoto)).setSelection(voto);
		scrivi(ag, R.id.etCFU, cfu);
		ag.findViewById(R.id.btData).performClick();
		DatePickerDialog dp = (DatePickerDialog) dialogo();
		// The month is zero-based, so 1 is February: for 2011 the date shows as 14/2/2011.
		dp.updateDate(anno, 1, 14);
		premi(dp, AlertDialog.BUTTON_POSITIVE);
		ag.findViewById(R.id.btAggiungi).performClick();
		// A valid form finishes the add screen. The pause and resume then let the booklet show the
		// new exam, which the callers' assertions rely on.
		assertTrue(ag.isFinishing());
		lc.pause().resume();
	}

	static ListView lista(LibrettoActivity l) {
		ListView lv = (ListView) l.findViewById(R.id.lvEsami);
		// populateItems makes the ListView create its rows without a real layout pass, so
		// getChildAt returns them.
		shadowOf(lv).populateItems();
		return lv;
	}

	static String[] cifre(LibrettoActivity l) {
		// Order: weighted average, degree base, exam count, credits, total credits (shown as /N).
		return new String[] { testo(l, R.id.tvMediaPonderata), testo(l, R.id.tvBaseDiLaurea), testo(l, R.id.tvNEsami),
				testo(l, R.id.tvCrediti), testo(l, R.id.tvCreditiTotali) };
	}

	static void tieniPremuto(LibrettoActivity l, int pos, int voce) {
		ListView lv = lista(l);
		// The long-click listener is called directly with row pos, and item voce of the resulting
		// menu is clicked. In these tests item 0 edits, item 1 deletes the row and item 2 deletes
		// all; the last two need a confirmation.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(pos), pos, pos);
		shadowOf(dialogo()).clickOnItem(voce);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void laPasswordChiudeIlLibrettoELaDomandaSegretaLaToglie() {
		// Password, secret question and answer are committed before the home is built, so the icon
		// asks for a password.
		pref().edit().putString("pw_libretto", "abcd").putString("domanda_libretto", "Il mio cane?")
				.putString("risposta_libretto", "Fido").commit();
		CynotroFindActivity a = home();
		View icona = a.findViewById(R.id.ivLibretto);
		icona.performClick();
		AlertDialog d = dialogo();
		// A wrong password gives a toast and starts no activity.
		scrivi(d, R.id.etRichiestaPw, "abce");
		premi(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals(a.getString(R.string.accesso_negato_password_non_corretta), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		icona.performClick();
		scrivi(dialogo(), R.id.etRichiestaPw, "abcd");
		premi(dialogo(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(LibrettoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		icona.performClick();
		d = dialogo();
		// The forgotten-password link swaps the prompt for the secret question.
		d.findViewById(R.id.tvPwDimenticata).performClick();
		assertEquals("Domanda segreta: Il mio cane?", testo(dialogo(), R.id.tvRichiestaPw));
		scrivi(dialogo(), R.id.etRichiestaPw, "Rex");
		premi(dialogo(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(a.getString(R.string.accesso_negato_risposta_non_corretta), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		d.findViewById(R.id.tvPwDimenticata).performClick();
		// The answer is accepted despite surrounding spaces and different case. This path opens
		// the booklet and removes the stored password.
		scrivi(dialogo(), R.id.etRichiestaPw, " fIDO ");
		premi(dialogo(), AlertDialog.BUTTON_POSITIVE);
		assertFalse(d.isShowing());
		assertEquals(LibrettoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertFalse(pref().contains("pw_libretto"));
	}

	@Test
	public void ilLibrettoRegistraGliEsamiECalcolaLeCifre() {
		CynotroFindActivity a = home();
		a.findViewById(R.id.ivLibretto).performClick();
		ActivityController<LibrettoActivity> lc = Robolectric.buildActivity(LibrettoActivity.class,
				shadowOf(a).getNextStartedActivity()).setup();
		LibrettoActivity l = lc.get();
		AlertDialog info = dialogo();
		((CheckBox) info.findViewById(R.id.cbLibrettoInfo)).setChecked(true);
		// The box is checked before closing, so later booklets show no info dialog; the test's
		// last lines rely on this.
		premi(info, AlertDialog.BUTTON_POSITIVE);
		assertEquals(View.VISIBLE, l.findViewById(R.id.rlIstruzioniEsami).getVisibility());
		// An empty booklet shows zeros and a total of 180 credits.
		assertEquals("[0, 0, 0, 0, /180]", Arrays.toString(cifre(l)));

		aggiungi(lc, "Analisi I", "Rossi", 11, "12", 2011);
		aggiungi(lc, "Inglese", "", 0, "3", 2012);
		aggiungi(lc, "Fisica", "", 14, "6", 2010);
		// Worked figures: 28×12 = 336, and 30L counts as 30, so 30×6 = 180. The Id. exam is left
		// out of the average, giving 516/18 = 28.667. The base is 28.667×110/30 ≈ 105.1, shown as
		// 105. Credits are 12+3+6 = 21, which includes the Id. exam.
		assertEquals("[28.667, 105, 3, 21, /180]", Arrays.toString(cifre(l)));
		ListView lv = lista(l);
		assertEquals(3, lv.getCount());
		View riga = lv.getChildAt(0);
		assertEquals("Analisi I", testo(riga, R.id.tvNomeEsame));
		// Clicking a row expands it, showing the professor and hiding the empty comment label.
		lv.performItemClick(riga, 0, 0);
		assertEquals(View.VISIBLE, riga.findViewById(R.id.llExpand).getVisibility());
		assertEquals(View.VISIBLE, riga.findViewById(R.id.tvProfessore).getVisibility());
		assertEquals(View.GONE, riga.findViewById(R.id.tvCommentoLabel).getVisibility());

		tieniPremuto(l, 0, 0);
		AggiungiEsameActivity ag = Robolectric.buildActivity(AggiungiEsameActivity.class,
				shadowOf(l).getNextStartedActivity()).setup().get();
		// The edit screen is prefilled from the stored exam, grade and date included.
		assertEquals("28", ((Spinner) ag.findViewById(R.id.sVoto)).getSelectedItem());
		assertEquals("14/2/2011", testo(ag, R.id.btData));
		scrivi(ag, R.id.etNomeEsame, "Analisi matematica I");
		ag.findViewById(R.id.btAggiungi).performClick();
		lc.pause().resume();
		assertEquals("Analisi matematica I", testo(lista(l).getChildAt(0), R.id.tvNomeEsame));
		// Editing updates the row in place, so the count stays 3.
		assertEquals(3, lista(l).getCount());

		l.findViewById(R.id.ivOrdina).performClick();
		AlertDialog ord = dialogo();
		((Spinner) ord.findViewById(R.id.sOrdinamento)).setSelection(1);
		((RadioGroup) ord.findViewById(R.id.rgOrdinamento)).check(R.id.rbDecrescente);
		// After sorting with option 1 and descending order, the 30L exam comes first and the Id.
		// exam last.
		premi(ord, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Fisica", testo(lista(l).getChildAt(0), R.id.tvNomeEsame));
		assertEquals("Id.", testo(lista(l).getChildAt(2), R.id.tvVoto));

		l.findViewById(R.id.ivImpostazioni).performClick();
		AlertDialog imp = dialogo();
		((Spinner) imp.findViewById(R.id.sLode)).setSelection(3);
		((Spinner) imp.findViewById(R.id.sCrediti)).setSelection(2);
		premi(imp, AlertDialog.BUTTON_POSITIVE);
		// With lode position 3, 30L now counts as 33: (336+198)/18 = 29.667, and the base ≈ 108.8
		// is shown as 109. Credit setting 2 makes the total /300.
		assertEquals("[29.667, 109, 3, 21, /300]", Arrays.toString(cifre(l)));

		l.findViewById(R.id.ivPrevisioni).performClick();
		AlertDialog pr = dialogo();
		scrivi(pr, R.id.etCreditiP, "6");
		((Spinner) pr.findViewById(R.id.sVotoP)).setSelection(12);
		pr.findViewById(R.id.btCalcola).performClick();
		// Adding 6 credits gives 29.750 = 714/24, so the new credits contribute 180. The
		// difference 29.750−29.667 = +0.083 is positive and shown in green.
		assertEquals("29.667 109 29.750 109", testo(pr, R.id.tvMediaA) + " " + testo(pr, R.id.tvBaseDiLaureaA) + " "
				+ testo(pr, R.id.tvMediaP) + " " + testo(pr, R.id.tvBaseDiLaureaP));
		assertEquals("+0.083", testo(pr, R.id.tvDiff));
		assertEquals(Color.GREEN, ((TextView) pr.findViewById(R.id.tvDiff)).getCurrentTextColor());

		tieniPremuto(l, 0, 1);
		premi(dialogo(), AlertDialog.BUTTON_POSITIVE);
		// Menu item 1 plus confirmation removes one of the three exams.
		assertEquals(2, lista(l).getCount());
		tieniPremuto(l, 0, 2);
		premi(dialogo(), AlertDialog.BUTTON_POSITIVE);
		// Deleting all exams brings back the empty-booklet instructions.
		assertEquals(View.VISIBLE, l.findViewById(R.id.rlIstruzioniEsami).getVisibility());
		assertEquals("0", testo(l, R.id.tvNEsami));

		l.findViewById(R.id.ivImpostazioni).performClick();
		dialogo().findViewById(R.id.btSegnala).performClick();
		Intent mail = shadowOf(l).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
		dialogo().findViewById(R.id.btInfoLibretto).performClick();
		// Opened from settings, the info dialog hides its checkbox.
		assertEquals(View.GONE, dialogo().findViewById(R.id.cbLibrettoInfo).getVisibility());
		AlertDialog ultimo = dialogo();
		// Because the box was checked earlier, a new booklet shows no dialog, so the latest dialog
		// is unchanged.
		Robolectric.buildActivity(LibrettoActivity.class).setup();
		assertSame(ultimo, dialogo());
	}

	static void bottonePassword(LibrettoActivity l) {
		l.findViewById(R.id.ivImpostazioni).performClick();
		vista(dialogo(), R.id.btPassword).performClick();
	}

	@Test
	public void laPasswordSegueLeSueRegoleESiCambiaORimuoveSoloConQuellaVecchia() {
		LibrettoActivity l = libretto().get();
		bottonePassword(l);
		AlertDialog d = dialogo();
		// Each row holds the new password, its confirmation, the question, the answer and the
		// expected string name. The name is turned into its id with getIdentifier and also serves
		// as the assertion message. The rows cover a too-short password, a disallowed character, a
		// question without an answer and the reverse, a mismatch, and finally a valid save.
		String[][] casi = { { "ab1", "ab1", "", "", "password_4char" }, { "ab_1", "ab_1", "", "", "password_restrizioni" },
				{ "abcd", "abcd", "Cane?", "", "inserire_risposta_segreta" }, { "abcd", "abcd", "", "Fido", "inserire_domanda_segreta" },
				{ "abcd", "abce", "", "", "password_non_coincidenti" }, { "abcd", "abcd", "Cane?", "Fido", "password_salvata" } };
		for (String[] c : casi) {
			scrivi(d, R.id.etNuovaPw, c[0]);
			scrivi(d, R.id.etConfermaPw, c[1]);
			scrivi(d, R.id.etDomandaSegreta, c[2]);
			scrivi(d, R.id.etRispostaSegreta, c[3]);
			vista(d, R.id.btSalvaPw).performClick();
			assertEquals(c[4], l.getString(l.getResources().getIdentifier(c[4], "string", l.getPackageName())),
					ShadowToast.getTextOfLatestToast());
		}
		assertEquals("abcd Cane? Fido", pref().getString("pw_libretto", "") + " " + pref().getString("domanda_libretto", "")
				+ " " + pref().getString("risposta_libretto", ""));

		bottonePassword(l);
		d = dialogo();
		// A wrong old password blocks both change and removal.
		scrivi(d, R.id.etVecchiaPw, "abce");
		vista(d, R.id.btCambiaPw).performClick();
		assertEquals(l.getString(R.string.password_non_corretta), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		vista(d, R.id.btRimuoviPw).performClick();
		assertEquals(l.getString(R.string.password_non_corretta), ShadowToast.getTextOfLatestToast());
		scrivi(d, R.id.etVecchiaPw, "abcd");
		vista(d, R.id.btCambiaPw).performClick();
		AlertDialog nuova = dialogo();
		scrivi(nuova, R.id.etNuovaPw, "wxyz9");
		scrivi(nuova, R.id.etConfermaPw, "wxyz9");
		vista(nuova, R.id.btSalvaPw).performClick();
		assertEquals("wxyz9", pref().getString("pw_libretto", ""));
		// Changing the password without giving a question removes the stored one.
		assertFalse(pref().contains("domanda_libretto"));

		bottonePassword(l);
		d = dialogo();
		scrivi(d, R.id.etVecchiaPw, "wxyz9");
		vista(d, R.id.btRimuoviPw).performClick();
		// Removal asks for confirmation. Afterwards the password is gone and the password dialog
		// is closed.
		premi(dialogo(), AlertDialog.BUTTON_POSITIVE);
		assertFalse(pref().contains("pw_libretto"));
		assertFalse(d.isShowing());
	}

	@Test
	public void datiNonValidiDannoIlMessaggioENonSalvanoNulla() {
		ActivityController<LibrettoActivity> lc = libretto();
		LibrettoActivity l = lc.get();
		// Predictions with no exams report that none are present.
		l.findViewById(R.id.ivPrevisioni).performClick();
		scrivi(dialogo(), R.id.etCreditiP, "6");
		vista(dialogo(), R.id.btCalcola).performClick();
		assertEquals(l.getString(R.string.nessun_esame_presente), ShadowToast.getTextOfLatestToast());

		l.findViewById(R.id.ivAggiungi).performClick();
		AggiungiEsameActivity ag = Robolectric.buildActivity(AggiungiEsameActivity.class,
				shadowOf(l).getNextStartedActivity()).setup().get();
		// An empty name, non-numeric credits and zero credits are each rejected, and the add
		// screen stays open.
		for (String[] c : new String[][] { { "", "6" }, { "Chimica", "sei" }, { "Chimica", "0" } }) {
			ShadowToast.reset();
			scrivi(ag, R.id.etNomeEsame, c[0]);
			scrivi(ag, R.id.etCFU, c[1]);
			ag.findViewById(R.id.btAggiungi).performClick();
			assertEquals(l.getString(R.string.dati_esame_sbagliati), ShadowToast.getTextOfLatestToast());
		}
		assertFalse(ag.isFinishing());
		aggiungi(lc, "Chimica", "", 1, "6", 2012);
		assertEquals("1", testo(l, R.id.tvNEsami));

		l.findViewById(R.id.ivPrevisioni).performClick();
		AlertDialog pr = dialogo();
		// Non-numeric and zero credits are rejected in predictions, and no difference is shown.
		for (String cfu : new String[] { "sei", "0" }) {
			ShadowToast.reset();
			scrivi(pr, R.id.etCreditiP, cfu);
			vista(pr, R.id.btCalcola).performClick();
			assertEquals(l.getString(R.string.valori_immessi_non_validi), ShadowToast.getTextOfLatestToast());
		}
		assertEquals(View.GONE, vista(pr, R.id.tvDiff).getVisibility());
	}
}
