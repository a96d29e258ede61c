/*
 * Fetches a category listing page and a course registration page, cuts each response between a
 * start and an end marker, passes the slice to the inherited clean, and turns anchors into
 * Categoria objects and table rows into Corso objects. getListaCategorie reads from the URL set by
 * the constructor. getListaCorsi overwrites parsing_url with the course page URL, so a later
 * getListaCategorie call on the same instance fetches that page instead. ricerca gets its HTML
 * from client.cercaCorsi rather than from accedi.
 */
package com.pelralor.parsing;

import com.pelralor.client.Client;
import com.pelralor.model.Categoria;
import com.pelralor.model.Corso;
import com.pelralor.model.ListaCorsi;

import java.io.IOException;
import java.util.ArrayList;

import org.htmlcleaner.TagNode;

public class CategorieParser extends Parser {
	private static String start_marker_categorie = "<h4>Corsi - Categorie</h4>";
	private static String end_marker_categorie = "<label for=\"keyword\">Cerca con parola chiave</label>";
	private static String start_marker_corsi = "<h4>Elenco dei corsi</h4>";
	private static String end_marker_corsi = "<label for=\"keyword\">Cerca con parola chiave</label>";
	
	String codice;

	public CategorieParser(Client c, String codice) {
		super(c);
		this.codice = codice;
		parsing_url = "http://pelralor.ingegneria.cynotro.it/index.php?category="+codice;
	}

	/**
	 * Unlike getListaCorsi, this method does not log in before fetching.
	 */
	public ArrayList<Categoria> getListaCategorie() throws IOException {
		String response = accedi();
		TagNode tagnode = cleanCategorie(response);
		return parseCategorie(tagnode);
	}

	protected TagNode cleanCategorie(String response) throws IOException {
		// If either marker is absent, indexOf returns -1 and substring throws
		// StringIndexOutOfBoundsException, which propagates to the caller.
		int start = response.indexOf(start_marker_categorie);
		int end = response.indexOf(end_marker_categorie);
		TagNode rootNode = super.clean(response.substring(start, end));
		return rootNode;
	}

	private ArrayList<Categoria> parseCategorie(TagNode rootNode) {
		ArrayList<Categoria> lista = new ArrayList<Categoria>();
		TagNode[] righe = rootNode.getElementsByName("a", true);
		
		for (TagNode riga : righe) {
			String nome = riga.getText().toString().trim();
			String link = riga.getAttributeByName("href").trim();
			// The code is the text after the first '=' in the href, e.g. "index.php?category=X1"
			// gives "X1".
			String codice = link.substring(link.indexOf('=')+1);

			Categoria c = new Categoria(nome, codice);
			lista.add(c);
		}
		
		return lista;
	}
	
	public ListaCorsi ricerca(String key) throws IOException {
		String response = client.cercaCorsi(key);
		TagNode tagnode;
		try {
			tagnode = cleanCorsi(response);
		} catch (StringIndexOutOfBoundsException e) {
			return new ListaCorsi();
		}
		return parseCorsi(tagnode);
	}

	public ListaCorsi getListaCorsi() throws IOException {
		if (!client.isLoggedIn()) {
			client.login();
		}
		// Permanently replaces the URL used by accedi for this instance.
		parsing_url = "http://pelralor.ingegneria.cynotro.it/claroline/auth/courses.php?cmd=rqReg&category=" + codice;
		String response = accedi();
		TagNode tagnode = cleanCorsi(response);
		return parseCorsi(tagnode);
	}

	protected TagNode cleanCorsi(String response) throws IOException {
		int start = response.indexOf(start_marker_corsi);
		int end = response.indexOf(end_marker_corsi);
		TagNode rootNode = super.clean(response.substring(start, end));
		return rootNode;
	}

	private ListaCorsi parseCorsi(TagNode rootNode) {
		ListaCorsi lista = new ListaCorsi();
		TagNode[] righe = rootNode.getElementsByName("tr", true);
		
		for (TagNode riga : righe) {
			Corso c = parseRiga(riga);
			lista.add(c);
		}
		
		return lista;
	}

	private Corso parseRiga(TagNode riga) {
		// The first column holds the visible code, the name and the teacher. The teacher comes
		// from the first anchor, whose mailto href gives the email, or otherwise from the first
		// small element.
		TagNode[] colonne = riga.getElementsByName("td", true);
		TagNode col1 = colonne[0];
		String codicevis_nome = col1.getText().toString().trim();
		
		TagNode[] tmp = col1.getElementsByName("a", true);
		String docente;
		String email = null;
		
		if (tmp.length > 0) {
			TagNode a = tmp[0];
			docente = a.getText().toString().trim();
			email = a.getAttributeByName("href");
			if (email != null) {
				email = email.replace("mailto:", "").trim();
			}
		} else {
			TagNode small = col1.getElementsByName("small", true)[0];
			docente = small.getText().toString().trim();
		}
		
		// Removes the teacher text, then splits at the first '-'; e.g. "AB1 - Analisi" gives
		// codicevis "AB1" and nome "Analisi". Without a '-', substring(0, -1) throws.
		codicevis_nome = codicevis_nome.replace(docente, "").trim();
		int i = codicevis_nome.indexOf('-');
		String codicevis = codicevis_nome.substring(0, i).trim();
		String nome = codicevis_nome.substring(i+1).trim();
		
		TagNode col2 = colonne[1];
		tmp = col2.getElementsByName("a", true);
		
		Corso c;
		
		// A second column with no anchor means the user is already enrolled, so the course gets an
		// empty code.
		if (tmp.length == 0) {
			c = new Corso(nome, docente, codicevis, "", false);
			c.setIscritto(true);
		} else {
			TagNode a = tmp[0];
			
			String link = a.getAttributeByName("href").trim();
			// Takes the value after the last '=' in the enrolment link.
			String codice = link.substring(link.lastIndexOf('=')+1);
			c = new Corso(nome, docente, codicevis, codice, false);
			
			if (email != null && email.length() > 0) {
				c.setEmail(email);
			}
			
			TagNode img = a.getElementsByName("img", true)[0];
			String status = img.getAttributeByName("alt").trim();
			// The icon's alt text "Bloccato" (any case) marks the course as blocked.
			if (status.equalsIgnoreCase("Bloccato")) {
				c.setBloccato(true);
			}
		}
		
		return c;
	}

}
