/*
 * Feeds fixed HTML to CategorieParser through HomeParserTest.pagina, which answers every request
 * with that HTML. It checks three readings: the category list, a category's course list with each
 * course's state, and a search that finds nothing.
 */
package com.pelralor.parsing;

import static com.pelralor.parsing.HomeParserTest.pagina;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelralor.model.Categoria;
import com.pelralor.model.Corso;
import com.pelralor.model.ListaCorsi;

import java.util.ArrayList;

import org.junit.Test;

public class CategorieParserTest {
	private static final String CERCA = "<label for=\"keyword\">Cerca con parola chiave</label>";

	@Test
	public void codiciMailDocenteBloccatoERicercaSenzaRisultati() throws Exception {
		// The code is everything after "category=", so "ING=2" keeps its second '='.
		ArrayList<Categoria> c = new CategorieParser(pagina("<a href=\"/index.php\">Home</a><h4>Corsi - Categorie</h4>"
				+ "<ul><li><a href=\"index.php?category=ING=2\">Ingegneria</a></li></ul>" + CERCA), "CDL").getListaCategorie();
		assertEquals(1, c.size());
		assertEquals("Ingegneria", c.get(0).getNome());
		assertEquals("ING=2", c.get(0).getCodice());

		ListaCorsi l = new CategorieParser(pagina("<h4>Elenco dei corsi</h4><table>"
				+ "<tr><td>RC - Reti<br /><small><a href=\"mailto: gallo@cynotro.it\">Gallo</a></small></td>"
				+ "<td><a href=\"courses.php?cmd=exReg&amp;course=ING103\"><img alt=\"Protetto\" /></a></td></tr>"
				+ "<tr><td>SO - Sistemi<small>Costa</small></td><td><a href=\"c.php?course=ING104\"><img alt=\" bloccato \" /></a></td></tr>"
				+ "<tr><td>AN1 - Analisi<small>Bianchi</small></td><td><img alt=\"Iscritto\" /></td></tr>"
				+ "</table>" + CERCA), "INF").getListaCorsi();
		// The courses come back ordered by name (Analisi, Reti, Sistemi), not in table order.
		Corso an = l.get(0), rc = l.get(1), so = l.get(2);
		assertTrue(an.isIscritto());
		// An enrolled course has no enrollment link, so its code is empty.
		assertEquals("", an.getCodice());
		assertEquals("RC", rc.getCodiceVisualizzato());
		assertEquals("Reti", rc.getNome());
		assertEquals("ING103", rc.getCodice());
		// The space after "mailto:" is trimmed from the address.
		assertEquals("gallo@cynotro.it", rc.getEmail());
		assertFalse(rc.isBloccato() || rc.isIscritto());
		// The alt text " bloccato " still marks the course locked, despite its spaces and lower
		// case. A row with no mailto link gives a null email.
		assertTrue(so.isBloccato());
		assertNull(so.getEmail());

		// The "Nessun corso trovato" page gives an empty list, with a null category passed in.
		assertEquals(0, new CategorieParser(pagina("<p>Nessun corso trovato.</p>" + CERCA), null).ricerca("chimica").getCorsi().size());
	}
}
