/*
 * Checks that ListaCorsi keeps courses sorted by name and drops a course whose name is already
 * present, keeping the first one. It also checks that the string form round-trips without change,
 * and that azzeraNovita clears the S flag.
 */
package com.pelralor.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ListaCorsiTest {

	@Test
	public void ordinataPerNomeSenzaDoppioniEInStringaAndataERitorno() {
		ListaCorsi l = new ListaCorsi();
		l.add(new Corso("Reti", "Gallo", "RC", "ING103", true));
		l.add(new Corso("Analisi", "Bianchi", "AN1", "ING101", false));
		l.add(new Corso("Basi di Dati", "Ferri", "BD", "ING105", false));
		// This is a second "Analisi", so it is dropped. The size stays 3 and index 0 keeps
		// Bianchi.
		l.add(new Corso("Analisi", "Altri", "AN2", "ING109", false));
		assertEquals(3, l.getCorsi().size());
		assertEquals("Bianchi", l.get(0).getDocente());
		assertEquals("Reti", l.get(2).getNome());

		String s = ListaCorsi.creaStringaDaListaCorsi(l);
		assertEquals("Analisi%%%Bianchi%%%AN1%%%ING101%%%N|||Basi di Dati%%%Ferri%%%BD%%%ING105%%%N|||Reti%%%Gallo%%%RC%%%ING103%%%S", s);
		ListaCorsi r = ListaCorsi.creaListaCorsiDaStringa(s);
		assertEquals(s, ListaCorsi.creaStringaDaListaCorsi(r));
		assertTrue(r.get(2).hasNovita());
		r.azzeraNovita();
		assertFalse(r.get(2).hasNovita());
		// An empty string gives an empty list.
		assertEquals(0, ListaCorsi.creaListaCorsiDaStringa("").getCorsi().size());
	}
}
