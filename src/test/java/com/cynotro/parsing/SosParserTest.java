/*
 * Checks how SosParser turns an HTML career table into a list of Esame objects. leggi wraps the
 * rows in a table that has two header rows, passes the markup through clean, and hands the result
 * to parseNode. Only rows whose status reads "ESAME SOSTENUTO" are kept, even when it has
 * surrounding spaces. Names come back in mixed case. The grade becomes a number: "L" after 30
 * gives 31, "IDONEO" gives -1 and an empty grade gives 0. A table with no exam rows raises
 * IOException.
 */
package com.cynotro.parsing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.List;

import org.junit.Test;

/** How SosParser reads the career table. */
public class SosParserTest {

	private static String riga(String... celle) {
		// Rows and cells carry the class attributes "tr" and "td". The header rows built in leggi
		// use th cells instead.
		StringBuilder sb = new StringBuilder("<tr class=\"tr\">");
		for (String c : celle)
			sb.append("<td class=\"td\">").append(c).append("</td>");
		return sb.append("</tr>").toString();
	}

	private static List<Esame> leggi(String righe) throws IOException {
		SosParser p = new SosParser();
		return p.parseNode(p.clean("<table><tr class=\"tr\"><th>Carriera</th></tr><tr class=\"tr\"><th>Codice</th></tr>"
				+ righe + "</table>"));
	}

	@Test
	public void soloGliEsamiSostenutiConVotoLodeENomeRipulito() throws IOException {
		// Cells are in order: position, year, credits, name, grade, honours, date, status. Credits
		// may be fractional, as 4.5 shows.
		List<Esame> esami = leggi(riga("1", "1", "12", "ANALISI MATEMATICA II", "28", "", "14/02/2011", "ESAME SOSTENUTO")
				+ riga("2", "1", "9", "STORIA DEL DIRITTO IV", "30", "L", "03/07/2011", " ESAME SOSTENUTO ")
				+ riga("3", "2", "3", "LINGUA INGLESE", "IDONEO", "", "20/09/2011", "ESAME SOSTENUTO")
				+ riga("4", "2", "4.5", "TIROCINIO E STAGE", "", "", "01/10/2011", "ESAME SOSTENUTO")
				+ riga("5", "2", "6", "FISICA I", "", "", "", "NON ANCORA SOSTENUTO"));
		StringBuilder sb = new StringBuilder();
		for (Esame e : esami)
			sb.append(e.getNome()).append('|').append(e.getVoto()).append('|').append(e.getCrediti()).append('|')
					.append(e.getData()).append('\n');
		// The expected text keeps roman numerals in capitals and writes "del" and "e" in lower
		// case. Credits come back as floating-point values.
		assertEquals("Analisi Matematica II|28|12.0|14/02/2011\n"
				+ "Storia del Diritto IV|31|9.0|03/07/2011\n"
				+ "Lingua Inglese|-1|3.0|20/09/2011\n"
				+ "Tirocinio e Stage|0|4.5|01/10/2011\n", sb.toString());
	}

	@Test
	public void unaPaginaSenzaRigheDEsameEUnErrore() {
		try {
			// Even with both header rows present, an empty set of exam rows is an error rather
			// than an empty list.
			leggi("");
			fail();
		} catch (IOException e) {
		}
	}
}
