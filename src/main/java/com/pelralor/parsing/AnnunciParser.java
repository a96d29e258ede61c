package com.pelralor.parsing;

import com.pelralor.client.Client;
import com.pelralor.model.Annuncio;

import java.io.IOException;
import java.util.ArrayList;

import org.htmlcleaner.TagNode;

/**
 * Classe addetta all'estrazione delle informazioni inerenti alla lista degli
 * annunci generali di pelraLor.
 * 
 */
public class AnnunciParser extends Parser {
	/**
	 * The header row start marker also begins the slice, so the first date row is kept inside the
	 * cleaned fragment.
	 */
	String start_marker = "<table class=\"claroTable\" width=\"100%\"><tr class=\"headerX\">";
	String end_marker = "<div id=\"campusFooter\">";

	/**
	 * Costruttore di un {@link AnnunciParser}.
	 * 
	 * @param c
	 *            un riferimento al {@link Client} dell'utente.
	 */
	public AnnunciParser(Client c) {
		super(c);
		parsing_url = "http://pelralor.ingegneria.cynotro.it/claroline/announcements/announcements.php";
	}

	/**
	 * Estrae la lista degli annunci dalla "bacheca annunci generale" di pelraLor
	 * .
	 * 
	 * @return una {@link ArrayList} contenente gli {@link Annuncio} estratti.
	 * @throws IOException
	 *             se si verifica un errore di I/O.
	 */
	public ArrayList<Annuncio> getListaAnnunci() throws IOException {
		if (!client.isLoggedIn()) {
			client.login();
		}
		String response = accedi();
		TagNode tagnode = clean(response);
		return (tagnode == null) ? new ArrayList<Annuncio>(0) : parse(tagnode);
	}

	@Override
	protected TagNode clean(String response) throws IOException {
		// If either marker is missing, substring throws and the catch yields null, which
		// getListaAnnunci turns into an empty list.
		int start = response.indexOf(start_marker);
		int end = response.indexOf(end_marker);
		TagNode rootNode = null;

		try {
			rootNode = super.clean(response.substring(start, end));
		} catch (Exception e) {
		}

		return rootNode;
	}

	private ArrayList<Annuncio> parse(TagNode rootNode) {
		ArrayList<Annuncio> lista = new ArrayList<Annuncio>();
		TagNode[] righe = rootNode.getElementsByName("tr", true);

		String data = null;
		boolean hot = false;

		// A date row sets data and hot for every announcement row after it, until the next date
		// row.
		for (TagNode riga : righe) {
			String clas = riga.getAttributeByName("class");
			if ((clas != null) && (clas.trim().equalsIgnoreCase("headerX"))) {// riga
																				// che
																				// riporta
																				// la
																				// data
				data = riga.getText().toString().trim();

				// Each date row is expected to hold at least one span with a class attribute, or
				// this throws.
				TagNode span = riga.getElementsByName("span", true)[0];
				clas = span.getAttributeByName("class");
				hot = clas.trim().equalsIgnoreCase("item hot");
			} else {// riga che riporta l'annuncio
				String titolo_testo = riga.getText().toString().trim();
				String titolo;
				String testo;

				TagNode[] strongs = riga.getElementsByName("strong", true);

				if (strongs.length > 0) {
					String possibileTitolo = strongs[0].getText().toString()
							.trim();

					// The first bold text counts as the title only when the row text starts with
					// it; for example, title "Esame" and row "Esame rinviato" give text
					// "rinviato".
					if (possibileTitolo.equals(titolo_testo.substring(0,
							possibileTitolo.length()))) {
						titolo = possibileTitolo;
						testo = titolo_testo.substring(titolo.length()).trim();
					} else {
						// Bold text found later in the body is not taken as a title.
						titolo = "(Senza titolo)";
						testo = titolo_testo;
					}
				} else {
					titolo = "(Senza titolo)";
					testo = titolo_testo;
				}

				Annuncio a = new Annuncio(data, titolo, testo, hot);
				lista.add(a);
			}
		}

		return lista;
	}
}
