/*
 * Robolectric tests of the online and offline maps. mappa opens the online map from the home and
 * returns it loaded. While doing so it holds the AsyncTask serial executor with a latch, to show
 * that the loading task's background part leaves the map untouched until the main looper runs what
 * the task posted. sfondo and attendi give later steps the same split between finished background
 * work and UI updates. The tests check pins, centre and zoom after loading, search for rooms and
 * professors, opening for a single place, and the satellite, GPS and offline-map icons.
 */
package com.cynotro.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.cynotro.find.mappa.Pinpoint;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Mappa from home, the map, the offline map. */
@RunWith(RobolectricTestRunner.class)
public class MappaTest {

	/** Waits for the background part of the map's AsyncTasks (they run one after another). */
	private static void sfondo() throws Exception {
		// A no-op task queued behind the map's tasks. The serial executor runs one task at a time
		// in submission order, so once this one completes, all earlier background parts are done.
		// get throws TimeoutException after 20 seconds.
		FutureTask<Void> f = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(f);
		f.get(20, TimeUnit.SECONDS);
	}

	/** Waits for the map's AsyncTasks and runs what they post. */
	public static void attendi() throws Exception {
		sfondo();
		// Then runs the main-thread work those tasks posted.
		ShadowLooper.idleMainLooper();
	}

	/** Home → Mappa (online) → the map, loaded; the loading task changes the map on the UI thread only. */
	public static GoogleMapsActivity mappa(String... extra) throws Exception {
		Avvio.telefono();
		CynotroFindActivity home = Robolectric.buildActivity(CynotroFindActivity.class).setup().get();
		home.findViewById(R.id.ivMappa).performClick();
		Intent i = shadowOf(home).getNextStartedActivity();
		// extra holds key, value pairs; an odd length throws ArrayIndexOutOfBoundsException.
		for (int k = 0; k < extra.length; k += 2)
			i.putExtra(extra[k], extra[k + 1]);
		// the loading task waits until the screen is up; once its background part is over, the map
		// is still untouched until the UI thread runs what the task posted
		CountDownLatch fermo = new CountDownLatch(1);
		// Blocks the serial executor until countDown below, so the loading task queued during
		// setup cannot run its background part earlier.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { fermo.await(20, TimeUnit.SECONDS); } catch (InterruptedException e) { } });
		GoogleMapsActivity a = Robolectric.buildActivity(GoogleMapsActivity.class, i).setup().get();
		MapView map = (MapView) a.findViewById(R.id.gMap);
		// The zoom before loading, compared after the background part to show it has not changed
		// yet.
		int zoom = map.getZoomLevel();
		fermo.countDown();
		sfondo();
		// Background done but UI not yet updated: no overlays and the same zoom.
		assertTrue(overlays(a).isEmpty());
		assertEquals(zoom, map.getZoomLevel());
		ShadowLooper.idleMainLooper();
		return a;
	}

	private static List<Overlay> overlays(GoogleMapsActivity a) {
		return ((MapView) a.findViewById(R.id.gMap)).getOverlays();
	}

	/** The only pin overlay on the map, beside the location overlay. */
	private static Pinpoint pin(GoogleMapsActivity a) {
		List<Overlay> o = overlays(a);
		assertEquals(2, o.size());
		// Either order is accepted: the Pinpoint is found by type and the other overlay must be
		// the location overlay. Any count other than two fails.
		int i = o.get(0) instanceof Pinpoint ? 0 : 1;
		assertTrue(o.get(1 - i) instanceof MyLocationOverlay);
		return (Pinpoint) o.get(i);
	}

	/**
	 * Checks the one-place view: a single pin whose snippet is the place id, centred on it at zoom
	 * 18, with the adMap view hidden and the show-all button visible.
	 */
	private static void unSoloLuogo(GoogleMapsActivity a, String idLuogo, GeoPoint centro) {
		MapView map = (MapView) a.findViewById(R.id.gMap);
		Pinpoint p = pin(a);
		assertEquals(1, p.size());
		assertEquals(idLuogo, p.getItem(0).getSnippet());
		assertEquals(centro, map.getMapCenter());
		assertEquals(18, map.getZoomLevel());
		assertEquals(View.GONE, a.findViewById(R.id.adMap).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btVisualizzaTutto).getVisibility());
	}

	private static AlertDialog cerca(GoogleMapsActivity a, int tipo, String testo) {
		a.findViewById(R.id.ivCercaMappa).performClick();
		// Opens the search dialog from its icon and runs one search in it.
		return cerca((AlertDialog) ShadowAlertDialog.getLatestDialog(), tipo, testo);
	}

	/**
	 * Reuses an open search dialog. tipo is the spinner position, 0 for rooms and 1 for professors
	 * in these tests.
	 */
	private static AlertDialog cerca(AlertDialog d, int tipo, String testo) {
		((Spinner) d.findViewById(R.id.sMappaCerca)).setSelection(tipo);
		((EditText) d.findViewById(R.id.etMapaCerca)).setText(testo);
		d.findViewById(R.id.btMappaCerca).performClick();
		return d;
	}

	private Intent prossima(android.app.Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void laMappaDallaHomeOnlineOppureOffline() {
		CynotroFindActivity home = Robolectric.buildActivity(CynotroFindActivity.class).setup().get();
		// With no active network the home treats the device as offline, and an info dialog leads
		// to the offline map.
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		home.findViewById(R.id.ivMappa).performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(home.getString(R.string.mappa_offline_info), ((TextView) d.findViewById(android.R.id.message)).getText().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(MappaActivity.class.getName(), prossima(home).getComponent().getClassName());

		// Online again, the same icon opens the online map directly.
		Avvio.telefono();
		home.findViewById(R.id.ivMappa).performClick();
		assertEquals(GoogleMapsActivity.class.getName(), prossima(home).getComponent().getClassName());
	}

	@Test
	public void laMappaMostraTuttiILuoghiCercaUnAulaERimetteTutto() throws Exception {
		GoogleMapsActivity a = mappa();
		MapView map = (MapView) a.findViewById(R.id.gMap);
		Pinpoint tutti = pin(a);
		assertEquals(6, tutti.size());
		assertEquals("Aulario Nord", tutti.getItem(0).getTitle());
		assertEquals("1", tutti.getItem(0).getSnippet());
		// GeoPoint takes microdegrees. All six places are shown at zoom 16, with the show-all
		// button hidden.
		assertEquals(new GeoPoint(39361411, 16226206), map.getMapCenter());
		assertEquals(16, map.getZoomLevel());
		assertEquals(View.GONE, a.findViewById(R.id.btVisualizzaTutto).getVisibility());

		AlertDialog d = cerca(a, 0, "C5");
		ListView aule = (ListView) d.findViewById(R.id.lvMappaRisultatiAule);
		assertEquals(1, aule.getAdapter().getCount());
		// Picking the only result closes the dialog and shows that room's place, id 4.
		aule.performItemClick(null, 0, 0);
		assertFalse(d.isShowing());
		unSoloLuogo(a, "4", new GeoPoint(39359800, 16227200));

		a.findViewById(R.id.btVisualizzaTutto).performClick();
		// After the background part the map still shows one pin at zoom 18. Only once the looper
		// runs does it return to all six at zoom 16, with the ad view shown again.
		sfondo();
		assertEquals(1, pin(a).size());
		assertEquals(18, map.getZoomLevel());
		ShadowLooper.idleMainLooper();
		assertEquals(6, pin(a).size());
		assertEquals(16, map.getZoomLevel());
		assertEquals(View.GONE, a.findViewById(R.id.btVisualizzaTutto).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.adMap).getVisibility());
	}

	@Test
	public void apertaPerUnAulaOUnProfessoreMostraSoloIlSuoLuogoEUnLuogoIgnotoLoDice() throws Exception {
		// Opened with a room id and its place id, or a professor id and its place id, the map
		// shows only that place.
		unSoloLuogo(mappa(GoogleMapsActivity.ID_AULA, "3", GoogleMapsActivity.ID_LUOGO_AULA, "4"), "4", new GeoPoint(39359800, 16227200));
		unSoloLuogo(mappa(GoogleMapsActivity.ID_PROF, "1", GoogleMapsActivity.ID_LUOGO_PROF, "3"), "3", new GeoPoint(39360300, 16224700));

		// An unknown place 99 gives a toast and leaves only the location overlay, with no show-all
		// button.
		GoogleMapsActivity a = mappa(GoogleMapsActivity.ID_AULA, "3", GoogleMapsActivity.ID_LUOGO_AULA, "99");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Il luogo scelto non è sulla mappa"));
		assertEquals(1, overlays(a).size());
		assertEquals(View.GONE, a.findViewById(R.id.btVisualizzaTutto).getVisibility());
	}

	@Test
	public void laRicercaDiAuleEProfessori() throws Exception {
		GoogleMapsActivity a = mappa();
		// Blank text counts as no value: a toast, and the results list stays hidden.
		AlertDialog d = cerca(a, 0, "  ");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Non è stato inserito nessun valore"));
		assertEquals(View.GONE, d.findViewById(R.id.lvMappaRisultatiAule).getVisibility());

		// un'aula senza luogo: se ne condivide il testo e la ricerca resta aperta
		d = cerca(a, 0, "B3");
		((ListView) d.findViewById(R.id.lvMappaRisultatiAule)).performItemClick(null, 0, 0);
		Intent condividi = prossima(a);
		assertEquals(Intent.ACTION_CHOOSER, condividi.getAction());
		assertTrue(((Intent) condividi.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("B3"));
		assertTrue(d.isShowing());

		// in the same dialog, the professors' results replace the rooms' and back
		cerca(d, 1, "carbonaro");
		assertEquals(View.GONE, d.findViewById(R.id.lvMappaRisultatiAule).getVisibility());
		cerca(d, 0, "C5");
		assertEquals(View.GONE, d.findViewById(R.id.lvMappaRisultatiProfessori).getVisibility());
		cerca(d, 1, "carbonaro");
		ListView prof = (ListView) d.findViewById(R.id.lvMappaRisultatiProfessori);
		assertEquals(1, prof.getAdapter().getCount());
		// Menu items are found by text, so their order in the menu does not matter. The first four
		// start intents, and the last shows the office on the map.
		String[] voci = {a.getString(R.string.chiama_professore), a.getString(R.string.invia_email),
				a.getString(R.string.visita_sito_web_professore), a.getString(R.string.inviaci_nuove_info_professore),
				a.getString(R.string.visualizza_ufficio_sulla_mappa)};
		Intent[] atteso = new Intent[4];
		for (int k = 0; k < voci.length; k++) {
			prof.performItemClick(null, 0, 0);
			ShadowAlertDialog menu = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
			assertEquals("Carbonaro Elvira", menu.getTitle().toString());
			menu.clickOnItem(java.util.Arrays.asList(menu.getItems()).indexOf(voci[k]));
			// The map item starts no activity, so only the first four clicks record an intent.
			if (k < 4)
				atteso[k] = prossima(a);
		}
		assertEquals("tel:0984000101", atteso[0].getDataString());
		assertEquals("e.carbonaro@cynotro.example", ((Intent) atteso[1].getParcelableExtra(Intent.EXTRA_INTENT)).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("http://docenti.cynotro.example/carbonaro", atteso[2].getDataString());
		assertTrue(((Intent) atteso[3].getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT).endsWith(a.getString(R.string.segnalazione_professore)));
		// The map item closes the search dialog and shows place 3.
		assertFalse(d.isShowing());
		unSoloLuogo(a, "3", new GeoPoint(39360300, 16224700));

		// After ProfessoriTest.senzaTelefono(6), the menu for another professor offers only the
		// send-new-info item.
		ProfessoriTest.senzaTelefono(6);
		((ListView) cerca(a, 1, "marzullo").findViewById(R.id.lvMappaRisultatiProfessori)).performItemClick(null, 0, 0);
		assertEquals(a.getString(R.string.inviaci_nuove_info_professore),
				String.join(", ", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getItems()));
	}

	@Test
	public void vistaSatelliteGpsEMappaOffline() throws Exception {
		GoogleMapsActivity a = mappa();
		MapView map = (MapView) a.findViewById(R.id.gMap);
		ImageView vista = (ImageView) a.findViewById(R.id.ivVisuale);
		// Each click toggles satellite mode and swaps the icon's drawable.
		vista.performClick();
		assertTrue(map.isSatellite());
		assertEquals(R.drawable.satellite_view_100, shadowOf(vista.getDrawable()).getCreatedFromResId());
		vista.performClick();
		assertFalse(map.isSatellite());
		assertEquals(R.drawable.road_view_100, shadowOf(vista.getDrawable()).getCreatedFromResId());

		LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
		ImageView gps = (ImageView) a.findViewById(R.id.ivMiaPosizione);
		// With GPS disabled the icon only shows a toast and registers no listener. Once enabled,
		// the activity itself becomes the location listener, and a second click removes it.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		gps.performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("GPS è attualmente disabilitato"));
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		gps.performClick();
		assertTrue(shadowOf(lm).getLocationUpdateListeners().contains(a));
		assertEquals(R.drawable.gps_on, shadowOf(gps.getDrawable()).getCreatedFromResId());
		gps.performClick();
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		assertEquals(R.drawable.gps_off, shadowOf(gps.getDrawable()).getCreatedFromResId());

		a.findViewById(R.id.ivMappaOffline).performClick();
		assertEquals(MappaActivity.class.getName(), prossima(a).getComponent().getClassName());
	}

	@Test
	public void laMappaOfflineCaricaLaPaginaDegliAsset() {
		MappaActivity m = Robolectric.buildActivity(MappaActivity.class).setup().get();
		WebView w = (WebView) m.findViewById(R.id.webview);
		// The offline map is an asset page loaded in a WebView with built-in zoom controls.
		assertEquals("file:///android_asset/file.html", shadowOf(w).getLastLoadedUrl());
		assertTrue(w.getSettings().getBuiltInZoomControls());
	}
}
