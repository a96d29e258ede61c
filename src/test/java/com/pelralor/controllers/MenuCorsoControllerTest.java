/*
 * Checks a course's menu screen in MainActivity: its header, folders, announcements and the
 * download and opening of documents. scegli taps a row and runs the main looper. aperto reads the
 * VIEW intent that was started and checks the saved file's path under external storage and its
 * text. The test also covers downloading a file again to a numbered copy, a file with no viewing
 * app, removed storage and a network failure. A second test calls Client.download directly for a
 * document that is no longer on the site.
 */
package com.pelralor.controllers;

import static com.pelralor.controllers.PelraLorControllerTest.apri;
import static com.pelralor.controllers.PelraLorControllerTest.corsi;
import static com.pelralor.controllers.PelraLorControllerTest.dialogo;
import static com.pelralor.controllers.PelraLorControllerTest.entra;
import static com.pelralor.controllers.PelraLorControllerTest.rete;
import static com.pelralor.controllers.PelraLorControllerTest.testo;
import static com.pelralor.controllers.PelraLorControllerTest.tocca;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.cynotro.find.MainActivity;
import com.cynotro.find.R;
import com.pelralor.client.Client;
import com.pelralor.model.Annuncio;
import com.pelralor.model.Corso;
import com.pelralor.model.Link;

import java.io.File;
import java.nio.file.Files;

import org.apache.http.client.ClientProtocolException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** A course's documents, links, announcements and downloads. */
@RunWith(RobolectricTestRunner.class)
public class MenuCorsoControllerTest {

	@Before
	public void telefono() {
		new PelraLorControllerTest().telefono();
	}

	private static ListView lista(MainActivity a) {
		return (ListView) a.findViewById(R.id.lvMenuCorsoPelraLor);
	}

	private static void scegli(MainActivity a, int i) {
		lista(a).performItemClick(null, i, 0);
		ShadowLooper.idleMainLooper();
	}

	private static File aperto(MainActivity a, String nome) throws Exception {
		// After a download the screen starts a VIEW intent whose data path is the saved file.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		File f = new File(i.getData().getPath());
		// Files are saved under download/PelraLor/, in a folder named after the course and its
		// code.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "download/PelraLor/Fondamenti di Informatica - FI/" + nome), f);
		// A copy downloaded again is saved with "_1" added to its name but holds the same
		// document, so the suffix is removed before the expected text is built.
		assertEquals("Documento /" + nome.replace("_1", "") + " del corso Fondamenti di Informatica\n", new String(Files.readAllBytes(f.toPath()), "UTF-8"));
		return f;
	}

	@Test
	public void cartelleAnnunciEScaricamenti() throws Exception {
		MainActivity a = apri();
		entra("100001", "rossi01", false);
		// Row 1 of the course list is Fondamenti di Informatica.
		corsi(a).performItemClick(null, 1, 0);
		ShadowLooper.idleMainLooper();
		View schermo = a.getWindow().getDecorView();
		assertEquals("Fondamenti di Informatica", testo(schermo, R.id.tvNomeCorsoMenuPelraLor));
		assertEquals("FI - Russo Anna", testo(schermo, R.id.menucorso_tvInfoCorsoPelraLor));
		ListView lv = lista(a);
		assertEquals(4, lv.getAdapter().getCount());
		// Row 1 is a link with a comment and the "hot" marker.
		View riga = lv.getAdapter().getView(1, null, lv);
		assertEquals("programma.pdf", testo(riga, R.id.tvNomeLinkPelraLor));
		assertEquals("Programma e testi consigliati", testo(riga, R.id.tvCommentoLinkPelraLor));
		assertEquals(View.VISIBLE, riga.findViewById(R.id.ivHotLinkPelraLor).getVisibility());
		// Row 2 has no comment, so the recycled view of row 1 must hide its comment field. Row 2
		// is a ZIP.
		assertEquals(View.GONE, lv.getAdapter().getView(2, riga, lv).findViewById(R.id.tvCommentoLinkPelraLor).getVisibility());
		assertEquals(Link.ZIP, ((Link) lv.getAdapter().getItem(2)).getTipo());

		// Row 0 is a folder: tapping it lists its own documents, and the back text returns to the
		// four top entries.
		scegli(a, 0);
		assertEquals("lezione1.pdf", ((Link) lista(a).getAdapter().getItem(0)).getNome());
		tocca(a.findViewById(R.id.tvIndietroMenuCorso));
		assertEquals(4, lista(a).getAdapter().getCount());
		tocca(a.findViewById(R.id.btAnnunciCorso));
		Annuncio primo = (Annuncio) lista(a).getAdapter().getItem(0);
		assertEquals("12/03/2013", primo.getData());
		assertEquals("Esame rinviato", primo.getTitolo());
		assertTrue(primo.isHot());
		// An announcement without a title shows "(Senza titolo)".
		assertEquals("(Senza titolo)", ((Annuncio) lista(a).getAdapter().getItem(1)).getTitolo());
		tocca(a.findViewById(R.id.btDocumentiCorso));
		assertEquals(4, lista(a).getAdapter().getCount());

		scegli(a, 1);
		File f = aperto(a, "programma.pdf");
		// Tapping a document that is already saved asks first. Item 0 opens the existing file.
		scegli(a, 1);
		shadowOf(dialogo()).clickOnItem(0);
		assertEquals(f.getPath(), shadowOf(a).getNextStartedActivity().getData().getPath());
		scegli(a, 1);
		// Item 1 downloads the document again into a new file, programma_1.pdf.
		shadowOf(dialogo()).clickOnItem(1);
		ShadowLooper.idleMainLooper();
		aperto(a, "programma_1.pdf");

		// With the activity check on, the ZIP in row 2 has no app to open it, and a dialog says
		// so.
		shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
		scegli(a, 2);
		assertEquals(a.getString(R.string.nessuna_applicazione_per_il_file_scaricato), shadowOf(dialogo()).getMessage().toString());
		// With external storage removed, the tap only shows a toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		scegli(a, 2);
		assertEquals(a.getString(R.string.non_e_stata_rilevata_sd), ShadowToast.getTextOfLatestToast());
		// With the network switched off by the shared helper, the download fails with a toast.
		rete(false);
		scegli(a, 1);
		assertEquals(a.getString(R.string.download_pelralor_fallito), ShadowToast.getTextOfLatestToast());

		rete(true);
		// Home returns to the course list, and so does back from a course menu.
		tocca(a.findViewById(R.id.tvHomeMenuCorso));
		assertNotNull(corsi(a));
		corsi(a).performItemClick(null, 1, 0);
		ShadowLooper.idleMainLooper();
		a.onBackPressed();
		assertNotNull(corsi(a));
	}

	@Test
	public void documentoNonPiuSulSitoNonVieneSalvato() throws Exception {
		Client c = new Client("100001", "rossi01", apri());
		// The course page is requested first, before the download.
		c.accedi("http://pelralor.ingegneria.cynotro.it/claroline/course/index.php?cid=ING102");
		Corso fi = new Corso("Fondamenti di Informatica", "Russo Anna", "FI", "ING102", false);
		Link tolto = new Link("tolto.pdf", "http://pelralor.ingegneria.cynotro.it/claroline/document/goto/?url=%2Ftolto.pdf", false);
		try {
			// The download of a link the site no longer serves raises ClientProtocolException.
			c.download(tolto, fi);
			fail();
		} catch (ClientProtocolException e) {
		}
		// No file is left under the course folder after the failed download.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "download/PelraLor/Fondamenti di Informatica - FI/tolto.pdf").exists());
	}
}
