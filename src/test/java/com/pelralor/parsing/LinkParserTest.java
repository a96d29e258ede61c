/*
 * Checks that LinkParser reads the documents table into Link objects. It skips the parent-folder
 * row and the header, attaches comments, marks hot items, and makes each href absolute. It also
 * checks the type and format that Link works out from the extension of a name.
 */
package com.pelralor.parsing;

import static com.pelralor.parsing.HomeParserTest.pagina;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelralor.model.Link;

import java.util.ArrayList;

import org.junit.Test;

public class LinkParserTest {

	@Test
	public void intestazioniCommentiNovitaEIndirizzi() throws Exception {
		// Only the "claroTable emphaseLine" table is read. The parent-folder row and the th row
		// are skipped, which leaves 3 links.
		ArrayList<Link> l = new LinkParser(pagina("<table><tr><td>Documenti e collegamenti</td></tr></table>"
				+ "<table class=\"claroTable emphaseLine\" width=\"100%\">"
				+ "<tr><td><a class=\"item\" href=\"/su\">Cartella superiore</a></td></tr><tr><th>Nome</th></tr>"
				+ "<tr><td><a class=\"item hot\" href=\"/claroline/document/document.php?cmd=exChDir&amp;file=%2FA\">Lucidi</a></td></tr>"
				+ "<tr><td><div class=\"comment\"> Per l'esame </div></td></tr>"
				+ "<tr><td><a class=\"item\" href=\"GOTO/?url=%2Fa.pdf\">a.pdf</a></td></tr>"
				+ "<tr><td><a class=\"item\" href=\"http://altro.it/b.zip\">b.zip</a></td></tr>"
				+ "</table><table></table>"), "u").getListaLink();
		assertEquals(3, l.size());
		assertEquals("Lucidi", l.get(0).getNome());
		assertTrue(l.get(0).isHot());
		// A comment row belongs to the link above it, with spaces trimmed. A link with no comment
		// row gets null.
		assertEquals("Per l'esame", l.get(0).getCommento());
		// An href starting with '/' gets the site host in front, and &amp; becomes &.
		assertEquals("http://pelralor.ingegneria.cynotro.it/claroline/document/document.php?cmd=exChDir&file=%2FA", l.get(0).getUrl());
		assertFalse(l.get(1).isHot());
		assertNull(l.get(1).getCommento());
		// A relative href without '/' is resolved under /claroline/document/. An absolute URL is
		// kept as is.
		assertEquals("http://pelralor.ingegneria.cynotro.it/claroline/document/GOTO/?url=%2Fa.pdf", l.get(1).getUrl());
		assertEquals("http://altro.it/b.zip", l.get(2).getUrl());
	}

	@Test
	public void tipoDallEstensione() {
		// The extension decides the type regardless of case. A name with no dot, like "Esercizi",
		// and one with an unlisted extension, like "versione2", both count as folders, while
		// "h.txt" is UNKNOWN.
		String[] nomi = { "Esercizi", "note.versione2", "a.PDF", "b.rar", "c.zip", "d.docx", "e.xls", "f.pptx", "G.java", "h.txt" };
		int[] tipi = { Link.FOLDER, Link.FOLDER, Link.PDF, Link.RAR, Link.ZIP, Link.DOC, Link.XLS, Link.PPT, Link.JAVA, Link.UNKNOWN };
		for (int i = 0; i < nomi.length; i++)
			assertEquals(nomi[i], tipi[i], new Link(nomi[i], null, false).getTipo());
		// A folder has no format, and a file's format is its extension in upper case.
		assertNull(new Link("Esercizi", null, false).getFormato());
		assertEquals("PDF", new Link("a.PDF", null, false).getFormato());
	}
}
