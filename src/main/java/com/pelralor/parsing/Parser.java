package com.pelralor.parsing;

import com.cynotro.parsing.SosParser;
import com.pelralor.client.Client;

import java.io.IOException;

import org.htmlcleaner.TagNode;

/**
 * Base dei parser di PelraLor: legge la pagina parsing_url attraverso il
 * {@link Client} dell'utente e la pulisce.
 */
public abstract class Parser {
	protected Client client;
	protected String parsing_url;

	public Parser(Client c) {
		this.client = c;
	}

	protected String accedi() throws IOException {
		// Subclasses must set parsing_url before this call, because the constructor leaves it
		// null.
		return client.accedi(parsing_url);
	}

	protected TagNode clean(String response) throws IOException {
		// la stessa pulizia di SosParser
		return new SosParser().clean(response);
	}
}
