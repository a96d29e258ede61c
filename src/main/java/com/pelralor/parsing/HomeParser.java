package com.pelralor.parsing;

import com.pelralor.client.Client;
import com.pelralor.model.Corso;
import com.pelralor.model.ListaCorsi;

import java.io.IOException;

import org.htmlcleaner.TagNode;

/**
 * Classe addetta all'estrazione delle informazioni inerenti al nome dell'utente
 * e la lista dei corsi di cui fruisce.
 * 
 */
public class HomeParser extends Parser {
	private static String start_marker = "<h3 class=\"claroToolTitle\">I miei corsi</h3>";
	private static String end_marker = "<strong>Notizie in evidenza sul Sito della Facolta' di Ingegneria</strong><br />";

	/**
	 * Costruttore di un {@link HomeParser}.
	 * 
	 * @param c
	 *            un riferimento al {@link Client} dell'utente.
	 */
	public HomeParser(Client c) {
		super(c);
		parsing_url = "http://pelralor.ingegneria.cynotro.it/index.php?";
	}

	/**
	 * Esegue l'accesso al proprio account e recupera la lista dei corsi di cui
	 * l'utente fruisce.
	 * 
	 * @return una {@link ListaCorsi} contenente i corsi di cui l'utente
	 *         fruisce.
	 * @throws FailedLoginException
	 *             se il login fallisce.
	 * @throws IOException
	 *             se si verifica un errore di I/O.
	 */
	public ListaCorsi getListaCorsi() throws IOException, FailedLoginException {
		// The user name span is read before the markers are, so a page without it, as after a
		// failed login, fails first.
		String response = accedi();

		String nomeUtente;
		TagNode tagnode;

		try {
			nomeUtente = response.substring(response
					.indexOf("<span id=\"userName\">"));
			nomeUtente = nomeUtente.substring(0, nomeUtente.indexOf("</span>"))
					.replace("<span id=\"userName\">", "").replace(':', ' ')
					.trim();
			tagnode = clean(response);

		} catch (Exception e) {
			throw new FailedLoginException();
		}

		ListaCorsi ris = parse(tagnode);
		ris.setNomeUtente(nomeUtente);

		return ris;
	}

	@Override
	protected TagNode clean(String response) throws IOException {
		int start = response.indexOf(start_marker);
		int end = response.indexOf(end_marker);
		TagNode rootNode = super.clean(response.substring(start, end));
		return rootNode;
	}

	private ListaCorsi parse(TagNode rootNode) {
		ListaCorsi lista = new ListaCorsi();
		TagNode[] righe = rootNode.getElementsByName("li", true);

		for (TagNode riga : righe) {
			Corso c = parseRiga(riga);
			lista.add(c);
		}

		return lista;
	}

	private Corso parseRiga(TagNode riga) {
		String hot = riga.getAttributeByName("class");
		// Every li must have a class attribute, or this throws.
		boolean novita = hot.equalsIgnoreCase("item hot");

		TagNode a = riga.getElementsByName("a", true)[0];
		String nome_codicevis = a.getText().toString().trim();
		// lastIndexOf takes the last parenthesis pair, so a course name that contains parentheses
		// stays whole; for example, "Analisi (A-L) (AN1)" gives code "AN1".
		int start = nome_codicevis.lastIndexOf('(');
		int end = nome_codicevis.lastIndexOf(')');
		String nome = nome_codicevis.substring(0, start).trim();
		String codicevis = nome_codicevis.substring(start + 1, end);

		String link = a.getAttributeByName("href").trim();
		// The course code is everything after the first '=' in the link.
		String codice = link.substring(link.indexOf('=') + 1);

		TagNode small = riga.getElementsByName("small", true)[0];
		String docente = small.getText().toString().trim();

		Corso c = new Corso(nome, docente, codicevis, codice, novita);

		return c;
	}

}
