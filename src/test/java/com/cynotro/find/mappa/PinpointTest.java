/*
 * Checks the dialog that tapping a map pin opens, starting from the map screen that
 * MappaTest.mappa() builds. tocca taps a pin by index through the map's Pinpoint overlays and
 * returns whatever dialog was shown last. The test swaps the visible list between rooms and
 * professors, opens a professor's menu from the place, and presses the report and navigation
 * buttons. Robolectric's activity check then makes the navigation intent unresolvable. The last
 * check covers a place with no rooms and no professors.
 */
package com.cynotro.find.mappa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.cynotro.find.GoogleMapsActivity;
import com.cynotro.find.MappaTest;
import com.cynotro.find.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** A pin tapped opens the place dialog. */
@RunWith(RobolectricTestRunner.class)
public class PinpointTest {

	private static AlertDialog tocca(GoogleMapsActivity a, int pin) {
		// Every Pinpoint overlay on the map receives the tap. The dialog is found afterwards as
		// the latest one shown, because the result of onTap is not used.
		for (Overlay o : ((MapView) a.findViewById(R.id.gMap)).getOverlays())
			if (o instanceof Pinpoint)
				((Pinpoint) o).onTap(pin);
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static int visibile(AlertDialog d, int id) {
		return d.findViewById(id).getVisibility();
	}

	@Test
	public void unPinMostraAuleEProfessoriDelLuogoSegnalaENaviga() throws Exception {
		GoogleMapsActivity a = MappaTest.mappa();
		// Aulario Nord: aule 12 e 7, professori Lombardelli e Gallucci
		AlertDialog d = tocca(a, 0);
		assertEquals("Luogo: Aulario Nord", shadowOf(d).getTitle().toString());
		// The rooms list is shown first, holding this place's two rooms.
		assertEquals(2, ((ListView) d.findViewById(R.id.lvAule)).getAdapter().getCount());
		assertEquals(View.VISIBLE, visibile(d, R.id.lvAule));
		assertEquals(View.GONE, visibile(d, R.id.lvProfessori));
		// The two buttons switch which list is visible. Only one of lvAule and lvProfessori is
		// VISIBLE at a time.
		d.findViewById(R.id.btProfessori).performClick();
		assertEquals(View.GONE, visibile(d, R.id.lvAule));
		ListView prof = (ListView) d.findViewById(R.id.lvProfessori);
		assertEquals(View.VISIBLE, prof.getVisibility());
		assertEquals(2, prof.getAdapter().getCount());
		d.findViewById(R.id.btAule).performClick();
		assertEquals(View.VISIBLE, visibile(d, R.id.lvAule));

		// dal luogo il menu del professore non offre l'ufficio sulla mappa
		prof.performItemClick(null, 1, 0);
		ShadowAlertDialog menu = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
		assertEquals("Lombardelli Ilaria", menu.getTitle().toString());
		assertFalse(Arrays.asList(menu.getItems()).contains(a.getString(R.string.visualizza_ufficio_sulla_mappa)));

		// The negative button starts a report. Posted work runs in idleMainLooper before the
		// started activity is read.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The email sits inside EXTRA_INTENT of the started intent, as it does when an intent is
		// wrapped in a chooser.
		Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("Pop-up Mappa: Aulario Nord"));

		d = tocca(a, 0);
		d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		// Navigation uses a google.navigation URI built from the place's coordinates.
		assertEquals("google.navigation:q=39.3631,16.2254", shadowOf(a).getNextStartedActivity().getDataString());
		Application app = RuntimeEnvironment.getApplication();
		// With checkActivities(true), Robolectric makes startActivity fail when no activity
		// resolves the intent. The screen then shows the toast checked below. The check is
		// switched off again before the next assertions.
		shadowOf(app).checkActivities(true);
		d = tocca(a, 0);
		d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		shadowOf(app).checkActivities(false);
		assertEquals("Non si disponde di un'applicazione per Navigare verso il luogo", ShadowToast.getTextOfLatestToast());

		// Biblioteca Centrale: nessuna aula e nessun professore
		d = tocca(a, 2);
		// With nothing to list, the report text is shown and the row of buttons is hidden.
		assertEquals(View.VISIBLE, visibile(d, R.id.tvSegnalaQualcosa));
		assertEquals(View.GONE, visibile(d, R.id.llBottoni));
	}
}
