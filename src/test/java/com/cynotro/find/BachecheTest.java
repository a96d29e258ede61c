/*
 * Exercises the notice boards. prepara opens Bacheche from the home screen, apri taps a board and
 * builds its BachecaActivity, and tocca taps a notice and returns the intent it started. The tests
 * check the board list and the offline message, the notices parsed from all 17 boards, how a
 * reload marks new and read notices, opening web pages and PDFs, the names of repeated downloads,
 * and the errors for the site, the download, the SD card and a missing PDF viewer.
 */
package com.cynotro.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cynotro.controllers.UFActivityController;
import com.cynotro.parsing.Avviso;
import com.cynotro.stubs.WebServer;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Bacheche, the notices of every board, opening a notice. */
@RunWith(RobolectricTestRunner.class)
public class BachecheTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private AvvisiActivity avvisi;

	@Before
	public void prepara() {
		WebServer.avvia();
		Avvio.telefono();
		// the screens' AsyncTasks run in line, so a load or a tap is over when the call returns
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		CynotroFindActivity home = Robolectric.buildActivity(CynotroFindActivity.class).setup().get();
		// The home screen opens with a dialog, which is dismissed first.
		ShadowAlertDialog.getLatestDialog().dismiss();
		home.findViewById(R.id.ivBacheche).performClick();
		avvisi = Robolectric.buildActivity(AvvisiActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	private ListView lista(Activity a) {
		// The board list and each board's notice list share the id lvAvvisi, so one helper serves
		// both screens.
		return (ListView) a.findViewById(R.id.lvAvvisi);
	}

	private BachecaActivity apri(int i) {
		// The tap only records the intent, and the board screen is built from it here.
		lista(avvisi).performItemClick(null, i, i);
		return Robolectric.buildActivity(BachecaActivity.class, shadowOf(avvisi).getNextStartedActivity()).setup().get();
	}

	private Intent tocca(BachecaActivity b, int i) {
		lista(b).performItemClick(null, i, i);
		// Lets posted work finish; the result is null when the tap started nothing, as when a
		// choice dialog opens instead.
		ShadowLooper.idleMainLooper();
		return shadowOf(b).getNextStartedActivity();
	}

	private String messaggio() {
		return ((TextView) ShadowAlertDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void leBachecheConIPrefissiEOfflineIlMessaggio() {
		ListAdapter righe = lista(avvisi).getAdapter();
		assertEquals(17, righe.getCount());
		Map<?, ?> prima = (Map<?, ?>) righe.getItem(0), seconda = (Map<?, ?>) righe.getItem(1), ultima = (Map<?, ?>) righe.getItem(16);
		// Each row holds a prefisso and a bacheca; the 17 rows start with the university news and
		// end with the humanities board.
		assertEquals("News generali Ateneo Cynotro", prima.get("prefisso") + " " + prima.get("bacheca"));
		assertEquals("Avvisi Segreterie", seconda.get("prefisso") + " " + seconda.get("bacheca"));
		assertEquals("News e avvisi Studi Umanistici", ultima.get("prefisso") + " " + ultima.get("bacheca"));

		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		lista(avvisi).performItemClick(null, 3, 3);
		// Offline, a tap shows the no-connection message and starts nothing.
		assertEquals(avvisi.getString(R.string.nessuna_connessione_bacheche), messaggio());
		assertEquals(null, shadowOf(avvisi).getNextStartedActivity());

		Avvio.telefono();
		lista(avvisi).performItemClick(null, 3, 3);
		assertEquals(BachecaActivity.class.getName(), shadowOf(avvisi).getNextStartedActivity().getComponent().getClassName());
		// Online, the tapped board's name is saved under the key bacheca in the app preferences.
		assertEquals("Economia", app.getSharedPreferences(UFActivityController.APP_PREFERENZE, 0).getString("bacheca", ""));
	}

	@Test
	public void ogniBachecaElencaISuoiAvvisi() {
		// the physics page has a slash-rooted and a full href, the humanities page an anchor without href
		int[] quanti = {4, 3, 2, 2, 2, 2, 2, 2, 2, 3, 2, 2, 4, 2, 2, 2, 2};
		// quanti holds the expected notice count and primo a piece of the first link for each of
		// the 17 boards, in list order, so relative hrefs are checked to resolve to each board's
		// own site.
		String[] primo = {"www.cynotro.it/portale/news/calendario_esami.pdf", "segreterie.cynotro.it/immatricolazioni", "residenziale/alloggi",
				"disesf/lauree", "www.dimes.cynotro.it/index.php/notizie-didattica/120", "dimeg/ricevimento", "ingegneriacivile.cynotro.it/didattica/esami-sdc",
				"diatic/didattica/prova", "areastudenti/laboratorio", "homedid/chimica_organica", "dsps/didattica/calendario", "dibest/escursione",
				"www.fis.cynotro.it/news/seminario", "160.97.43.240/index.php/lettorato", "dlse/analisi", "discag/diritto", "dsu/storia"};
		for (int i = 0; i < 17; i++) {
			BachecaActivity b = apri(i);
			Map<?, ?> riga = (Map<?, ?>) lista(avvisi).getAdapter().getItem(i);
			String nome = (String) riga.get("bacheca");
			assertEquals(riga.get("prefisso") + " " + nome, ((TextView) b.findViewById(R.id.tvNomeBacheca)).getText().toString());
			ListAdapter l = lista(b).getAdapter();
			assertEquals(nome, quanti[i], l.getCount());
			assertTrue(nome, ((Avviso) l.getItem(0)).getLink().contains(primo[i]));
			for (int j = 0; j < l.getCount(); j++) {
				Avviso a = (Avviso) l.getItem(j);
				// Every link must be absolute http with a dotted host, have no double slash after
				// the host and contain no spaces, and every title must be longer than 3
				// characters.
				assertTrue(nome + ": " + a, a.getLink().matches("http://[^/ ]+\\.[a-z0-9]+/(?!.*//)\\S*") && a.getTitolo().length() > 3);
			}
		}
	}

	@Test
	public void ilRicaricamentoSegnaNuovoSoloLAggiuntoETieneILetti() {
		BachecaActivity b = apri(0);
		ListAdapter l = lista(b).getAdapter();
		// On a first load all 4 notices are marked new.
		for (int j = 0; j < 4; j++)
			assertEquals(View.VISIBLE, l.getView(j, null, lista(b)).findViewById(R.id.ivNew).getVisibility());
		tocca(b, 1);
		SharedPreferences pref = app.getSharedPreferences(UFActivityController.APP_PREFERENZE, 0);
		// Saved notices are joined by '|||' and their fields by '%%%'; after the tap, the entry
		// for row 1 ends with an L field.
		String[] salvati = pref.getString("Ateneo Cynotro", "").split("\\|\\|\\|");
		assertEquals("Borse di studio%%%http://www.cynotro.it/portale/news/borse.html%%%L", salvati[1]);
		// the copy as it was before "Orario delle lezioni" was added
		pref.edit().putString("Ateneo Cynotro", salvati[0] + "|||" + salvati[1] + "|||" + salvati[2]).commit();

		ListView lv = lista(apri(0));
		// After the reload only row 3, missing from the saved copy, is new, and row 1, tapped
		// before, is the only title not in bold.
		boolean[] nuovi = {false, false, false, true}, grassetto = {true, false, true, true};
		for (int j = 0; j < 4; j++) {
			View riga = lv.getAdapter().getView(j, null, lv);
			assertEquals("" + j, nuovi[j], riga.findViewById(R.id.ivNew).getVisibility() == View.VISIBLE);
			assertEquals("" + j, grassetto[j], ((TextView) riga.findViewById(R.id.tvTitoloAvviso)).getTypeface() == Typeface.DEFAULT_BOLD);
		}
	}

	@Test
	public void unAvvisoApreIlSitoOScaricaEApreIlPdf() throws Exception {
		BachecaActivity b = apri(0);
		Intent web = tocca(b, 1);
		// A notice that is not a PDF opens its link with ACTION_VIEW.
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.cynotro.it/portale/news/borse.html", web.getDataString());

		Intent pdf = tocca(b, 0);
		// A PDF is downloaded into download/ on external storage and opened as application/pdf.
		File file = new File(Environment.getExternalStorageDirectory(), "download/calendario_esami.pdf");
		assertEquals(Uri.fromFile(file), pdf.getData());
		assertEquals("application/pdf", pdf.getType());
		assertTrue(new String(Files.readAllBytes(file.toPath())).startsWith("%PDF"));

		// Tapping the same PDF again starts nothing and asks first; item 0 opens the copy already
		// downloaded.
		assertEquals(null, tocca(b, 0));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(Uri.fromFile(file), shadowOf(b).getNextStartedActivity().getData());
	}

	@Test
	public void nomiDeiPdfScaricati() {
		BachecaActivity b = apri(0);
		tocca(b, 0);
		for (int n = 1; n <= 2; n++) {
			tocca(b, 0);
			// Item 1 downloads the file again under a new name, numbered _1 and then _2 after the
			// first copy.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			ShadowLooper.idleMainLooper();
			assertEquals("calendario_esami_" + n + ".pdf", shadowOf(b).getNextStartedActivity().getData().getLastPathSegment());
		}
		// The space decoded from the link stays in the file name.
		assertEquals("bando tutor.pdf", tocca(b, 2).getData().getLastPathSegment());

		// a link whose last segment lacks .pdf
		BachecaActivity s = apri(1);
		// A last segment without .pdf is kept as it is, and its second copy is named with _1.pdf.
		assertEquals("file", tocca(s, 2).getData().getLastPathSegment());
		tocca(s, 2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowLooper.idleMainLooper();
		assertEquals("file_1.pdf", shadowOf(s).getNextStartedActivity().getData().getLastPathSegment());
	}

	@Test
	public void erroriDelSitoEDeiPdf() throws Exception {
		// Proxy port 1 makes the board's load fail, and 8118 is put back even if apri throws.
		System.setProperty("http.proxyPort", "1");
		try {
			apri(5);
		} finally {
			System.setProperty("http.proxyPort", "8118");
		}
		assertEquals("Si è verificato un errore. Probabilmente il sito non è momentaneamente disponibile. Riprovare più tardi.",
				ShadowToast.getTextOfLatestToast());

		BachecaActivity b = apri(0);
		// Tapping row 3 ends in the download error message.
		tocca(b, 3);
		assertEquals(b.getString(R.string.errore_download), messaggio());
		// a download broken off midway leaves no partial file
		try (ServerSocket rotto = new ServerSocket(0)) {
			// Port 0 takes any free port, and the thread answers just one request.
			new Thread(() -> {
				try (Socket c = rotto.accept()) {
					c.getInputStream().read(new byte[4096]);
					// The reply announces a chunk of 0x400 (1024) bytes but sends only the PDF
					// header and then closes, so the download breaks off early.
					c.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\n%PDF-1.4".getBytes());
				} catch (IOException e) {
				}
			}).start();
			System.setProperty("http.proxyPort", "" + rotto.getLocalPort());
			tocca(b, 0);
		} finally {
			System.setProperty("http.proxyPort", "8118");
		}
		assertEquals(b.getString(R.string.errore_download), messaggio());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "download/calendario_esami.pdf").exists());
		// With the SD card removed, the download is refused with sd_non_presente.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		tocca(b, 0);
		assertEquals(b.getString(R.string.sd_non_presente), messaggio());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		// checkActivities(true) makes starting an intent that no activity handles fail, as when no
		// PDF reader is installed; it is turned off again right after the tap.
		shadowOf(app).checkActivities(true);
		tocca(b, 2);
		shadowOf(app).checkActivities(false);
		assertEquals(b.getString(R.string.no_programma_pdf), messaggio());
		// The neutral button opens the PDF in PDFViewerActivity instead.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		Intent viewer = shadowOf(b).getNextStartedActivity();
		assertEquals(PDFViewerActivity.class.getName(), viewer.getComponent().getClassName());
		PDFViewerActivity v = Robolectric.buildActivity(PDFViewerActivity.class, viewer).setup().get();
		// The viewer loads the Google Docs viewer with the link URL-encoded, so the link's %20
		// becomes %2520.
		assertEquals("https://docs.google.com/viewer?url=http%3A%2F%2Fwww.cynotro.it%2Fportale%2Fnews%2Fbando%2520tutor.pdf",
				shadowOf((WebView) v.findViewById(R.id.webviewPdf)).getLastLoadedUrl());
	}
}
