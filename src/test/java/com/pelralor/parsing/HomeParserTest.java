/*
 * Checks HomeParser on a home page and provides pagina, which the other parser tests use to feed
 * fixed HTML. pagina returns a Client that always reports being logged in. Its accedi and
 * cercaCorsi return the given HTML whatever the argument.
 */
package com.pelralor.parsing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelralor.client.Client;
import com.pelralor.model.Corso;
import com.pelralor.model.ListaCorsi;

import org.junit.Test;

public class HomeParserTest {

	/** A client that answers every page with the given html. */
	static Client pagina(final String html) throws Exception {
		return new Client("", "", null, false) {
			@Override
			public boolean isLoggedIn() {
				return true;
			}

			@Override
			public synchronized String accedi(String url) {
				return html;
			}

			@Override
			public synchronized String cercaCorsi(String keyword) {
				return html;
			}
		};
	}

	@Test
	public void leggeNomeCodiceTraParentesiENovita() throws Exception {
		// The first item has class "item hot", so only it has news. The second has spaces around
		// its teacher's name.
		ListaCorsi l = new HomeParser(pagina("<span id=\"userName\">Anna Neri :</span>"
				+ "<h3 class=\"claroToolTitle\">I miei corsi</h3><ul>"
				+ "<li class=\"item hot\"><a href=\"claroline/course/index.php?cid=AB=1\">Analisi (A-L) (AN1)</a><br /><small>Bianchi</small></li>"
				+ "<li class=\"item\"><a href=\"x.php?cid=FI2\">Fisica (F)</a><small> Rossi </small></li>"
				+ "</ul><strong>Notizie in evidenza sul Sito della Facolta' di Ingegneria</strong><br />")).getListaCorsi();
		assertEquals("Anna Neri", l.getNomeUtente());
		Corso a = l.get(0);
		// Only the last parenthesised part becomes the display code. "(A-L)" stays in the name.
		assertEquals("Analisi (A-L)", a.getNome());
		assertEquals("AN1", a.getCodiceVisualizzato());
		// The code is everything after "cid=", including its '='.
		assertEquals("AB=1", a.getCodice());
		assertEquals("Bianchi", a.getDocente());
		assertTrue(a.hasNovita());
		assertFalse(l.get(1).hasNovita());
		// The teacher's name is trimmed.
		assertEquals("Rossi", l.get(1).getDocente());

		try {
			// A page holding a login input means the session is gone, so getListaCorsi must throw
			// FailedLoginException.
			new HomeParser(pagina("<form><input name=\"login\" /></form>")).getListaCorsi();
			fail();
		} catch (FailedLoginException e) {
		}
	}
}
