package com.pelralor.parsing;

import com.pelralor.client.Client;
import com.pelralor.model.Link;

import java.io.IOException;
import java.util.ArrayList;

import org.htmlcleaner.TagNode;

public class LinkParser extends Parser {
	String standard_url = "http://pelralor.ingegneria.cynotro.it";
	String start_marker = "<table class=\"claroTable emphaseLine\" width=\"100%\">";
	/**
	 * The slice ends at the first closing table tag after the start marker, so a nested table would
	 * cut it short.
	 */
	String end_marker = "</table>";

	/**
	 * Costruttore di un {@link LinkParser}.
	 * 
	 * @param c
	 *            un riferimento al {@link Client} dell'utente.
	 */
	public LinkParser(Client c, String url) {
		super(c);
		parsing_url = url;
	}

	/**
	 * Estrae la lista dei link presenti in una determinata sezione (ossia, una
	 * pagina) dei link di un determinato tipo (ossia, un determinato link
	 * "genitore").
	 * 
	 * @return una {@link ArrayList} contenente i {@link Link} estratti.
	 * @throws IOException
	 *             se si verifica un errore di I/O.
	 */
	public ArrayList<Link> getListaLink() throws IOException {
		if (!client.isLoggedIn()) {
			client.login();
		}
		String response = accedi();
		TagNode tagnode = clean(response);
		return parse(tagnode);
	}

	@Override
	protected TagNode clean(String response) throws IOException {
		int start = response.indexOf(start_marker);
		int end = response.indexOf(end_marker, start);
		TagNode rootNode = super.clean(response.substring(start, end));
		return rootNode;
	}

	private ArrayList<Link> parse(TagNode rootNode) {
		ArrayList<Link> lista = new ArrayList<Link>();
		TagNode[] righe = rootNode.getElementsByName("tr", true);

		// The first two rows are skipped as headers.
		for (int i = 2; i < righe.length; i++) {
			TagNode riga = righe[i];
			Link l = parseRiga(riga);

			// A comment row belongs to the link before it; if the first data row is a comment,
			// get(-1) throws.
			if (l.isComment()) {
				lista.get(lista.size() - 1).setCommento(l.getNome());
			} else {
				lista.add(l);
			}
		}

		return lista;
	}

	private Link parseRiga(TagNode riga) {
		TagNode colonnaInteressante = riga.getElementsByName("td", true)[0];

		String nome = colonnaInteressante.getText().toString()
				.replace("amp;", "");

		TagNode[] divs = colonnaInteressante.getElementsByName("div", true);
		Link l;
		if (divs.length > 0) {
			String clas = divs[0].getAttributeByName("class");
			if ((clas != null) && (clas.trim().equalsIgnoreCase("comment"))) {// riga di commento al link precedente
				l = new Link(nome, null, false);
				l.setIsComment(true);
				return l;
			}
		}

		boolean hot = false;
		String url = null;

		TagNode[] tmp = colonnaInteressante.getElementsByName("a", true);

		if (tmp.length > 0) {
			TagNode a = tmp[0];

			// An anchor without a class attribute throws here.
			hot = a.getAttributeByName("class").trim()
					.equalsIgnoreCase("item hot");

			url = a.getAttributeByName("href");

			if (url != null) {
				// Root-relative paths get the host in front; "goto/" paths, matched ignoring case,
				// get the document tool path in front.
				if (url.startsWith("/")) {
					url = standard_url + url;
				} else if (url.regionMatches(true, 0, "goto/", 0, 5)){
					url = "http://pelralor.ingegneria.cynotro.it/claroline/document/" + url;
				}
				url = url.replace("amp;", "");
			}

		}

		l = new Link(nome, url, hot);

		return l;
	}
}
