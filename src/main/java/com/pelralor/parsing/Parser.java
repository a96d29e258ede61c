package com.pelralor.parsing;

import com.pelralor.client.Client;

import java.io.IOException;

import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.HtmlCleaner;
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
		return client.accedi(parsing_url);
	}

	protected TagNode clean(String response) throws IOException {
		HtmlCleaner cleaner = new HtmlCleaner();
		CleanerProperties props = cleaner.getProperties();
		props.setAllowHtmlInsideAttributes(true);
		props.setAllowMultiWordAttributes(true);
		props.setRecognizeUnicodeChars(true);
		props.setOmitComments(true);
		return cleaner.clean(response);
	}
}
