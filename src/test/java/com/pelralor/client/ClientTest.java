/*
 * Checks how Client.iscriviCorso classifies the page a course enrollment returns, without a
 * network. Every request goes through an overridden accedi that returns the page currently held in
 * risposta, and the test changes that page between calls. Only the markup between the two "back to
 * my courses" links is examined. A page without those links causes ClientProtocolException.
 */
package com.pelralor.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.pelralor.model.Corso;

import org.apache.http.client.ClientProtocolException;
import org.junit.Test;

public class ClientTest {

	@Test
	public void iscriviCorsoLiberoBloccatoOProtetto() throws Exception {
		// A one-element array lets the anonymous subclass read a page that the test replaces
		// between calls.
		final String[] risposta = new String[1];
		Client c = new Client("", "", null, false) {
			@Override
			public synchronized String accedi(String url) {
				return risposta[0];
			}
		};
		// The logged-in flag is set by hand, since the overridden accedi serves no login page.
		c.loggedIn = true;
		Corso corso = new Corso("Reti", "Gallo", "RC", "ING103", false);
		String torna = "<a href=\"/index.php\">Torna al mio elenco personale dei corsi</a>";
		risposta[0] = torna + "<p>Ti sei appena iscritto al corso.</p>" + torna;
		assertEquals(Client.ISCRIZIONE_SEMPLICE, c.iscriviCorso(corso));
		risposta[0] = torna + "<p>Contatta il responsabile del corso: Gallo</p>" + torna;
		assertEquals(Client.ISCRIZIONE_BLOCCATA, c.iscriviCorso(corso));
		risposta[0] = torna + "<form><input name=\"enrollmentKey\" /></form>" + torna;
		assertEquals(Client.ISCRIZIONE_PROTETTA, c.iscriviCorso(corso));
		// only what stands between the two back links is read
		risposta[0] = "<p>Ti sei appena iscritto al corso.</p>" + torna + "<form></form>" + torna;
		// The success message lies outside the two links. The markup between them holds only a
		// bare form, and that still counts as a protected course.
		assertEquals(Client.ISCRIZIONE_PROTETTA, c.iscriviCorso(corso));
		// a page without the back links is no answer to the enrollment
		risposta[0] = "<p>Ti sei appena iscritto al corso.</p>";
		try {
			c.iscriviCorso(corso);
			fail();
		} catch (ClientProtocolException e) {
		}
	}
}
