/*
 * Robolectric tests of the home activity. The first test checks what the first launch leaves
 * behind: a rooms database with rows, a booklet database file and the stored app version. It also
 * checks that the what's-new dialog appears only until that version is stored. The other tests
 * dismiss that dialog, then drive the two-page pager and the top icons, checking each through the
 * intent it starts or the dialog it shows.
 */
package com.cynotro.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.cynotro.controllers.UFActivityController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** First start, home screen, CynotroMail. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private CynotroFindActivity avvia() {
		// setup() runs the whole create-to-resume sequence, so the first-launch work and its
		// dialog are done when the activity is returned. A second call uses the same application,
		// whose preferences and databases persist within the test method.
		return Robolectric.buildActivity(CynotroFindActivity.class).setup().get();
	}

	private Intent prossimaActivity(CynotroFindActivity a) {
		// Removes and returns the oldest intent the activity started, or null if there is none, so
		// each call consumes one recorded start.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void primoAvvioPreparaIDatabaseEMostraLeNovitaUnaVoltaSola() {
		CynotroFindActivity a = avvia();
		Context c = RuntimeEnvironment.getApplication();
		// Opened by path and read-only, so the check depends only on the file the first launch
		// left on disk.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(c.getDatabasePath("dbuniv.db3").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertTrue(db.rawQuery("select * from aule", null).getCount() > 0);
		db.close();
		assertTrue(c.getDatabasePath("dblibretto.db3").exists());
		// The stored version must equal the current one; the second launch below depends on it
		// being saved.
		assertEquals(UFActivityController.APP_VERSIONE,
				c.getSharedPreferences(UFActivityController.APP_PREFERENZE, 0).getString(UFActivityController.APP_VERSIONE_NOME, ""));

		AlertDialog novita = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(a.getString(R.string.nuova_versione), shadowOf(novita).getTitle().toString());
		novita.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Dialog button listeners are delivered through a Handler message, so the main looper must
		// run before the chooser intent is recorded.
		ShadowLooper.idleMainLooper();
		Intent scelta = prossimaActivity(a);
		assertEquals(Intent.ACTION_CHOOSER, scelta.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) scelta.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		// With the version now stored, a new launch shows no dialog, so the latest dialog is still
		// the same instance.
		avvia();
		assertSame(novita, ShadowAlertDialog.getLatestDialog());
	}

	@Test
	public void laHomeHaDuePagineEIconeInAlto() {
		CynotroFindActivity a = avvia();
		ShadowAlertDialog.getLatestDialog().dismiss();
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertNotNull(a.findViewById(R.id.ivAule));
		// The second page's icon is looked up only after the pager moves to index 1 and pending
		// main-thread work runs.
		pager.setCurrentItem(1);
		ShadowLooper.idleMainLooper();
		assertNotNull(a.findViewById(R.id.ivPelraLor));

		a.findViewById(R.id.ivFb).performClick();
		Intent fb = prossimaActivity(a);
		assertEquals(Intent.ACTION_VIEW, fb.getAction());
		assertEquals(UFActivityController.UNICALFIND_FACEBOOK, fb.getDataString());

		a.findViewById(R.id.ivEmail).performClick();
		// The email icon starts a chooser; the recipient is read from the wrapped intent.
		Intent mail = prossimaActivity(a).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(UFActivityController.UNICALFIND_EMAIL, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		a.findViewById(R.id.ivInfo).performClick();
		AlertDialog info = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(((TextView) info.findViewById(android.R.id.message)).getText().toString().contains(UFActivityController.APP_VERSIONE));

		a.findViewById(R.id.ivSupportaci).performClick();
		ShadowAlertDialog stella = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
		// The support dialog lists a single item, and clicking it starts a chooser.
		assertEquals(1, stella.getItems().length);
		stella.clickOnItem(0);
		assertEquals(Intent.ACTION_CHOOSER, prossimaActivity(a).getAction());
	}

	@Test
	public void senzaCynotroMailSiApreLaFinestraInfo() {
		CynotroFindActivity a = avvia();
		ShadowAlertDialog.getLatestDialog().dismiss();
		// checkActivities(true) makes startActivity throw for intents that no installed activity
		// resolves, so the icon behaves as it would without the mail app. It is turned off again
		// so the later market intent is recorded without resolution checks.
		shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
		a.findViewById(R.id.ivEmailCynotro).performClick();
		shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(false);
		AlertDialog info = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(a.getString(R.string.unicalmail), shadowOf(info).getTitle().toString());
		info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent market = prossimaActivity(a);
		assertEquals(UFActivityController.UNICALMAIL_MARKET, market.getDataString());
		// The positive button both starts the market intent and closes the dialog.
		assertFalse(info.isShowing());
	}
}
