/*
 * Base for board parsers that fetch a page over a plain URLConnection: parse chains accedi, clean
 * and the subclass's parseNode, so a subclass must set parsing_url before parse runs. Cleaning is
 * handed to a new SosParser on every call.
 */
package com.cynotro.parsing;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.client.ClientProtocolException;
import org.htmlcleaner.TagNode;

/**
 * Base dei parser delle bacheche: scarica la pagina di parsing_url, la pulisce
 * e ne legge gli avvisi.
 */
public abstract class Parser {

	protected String parsing_url;

	/**
	 * Fetch, clean and parse run in that order, and an IOException from any step reaches the
	 * caller.
	 */
	public Bacheca parse() throws ClientProtocolException, IOException {
		return parseNode(clean(accedi()));
	}

	public String accedi() throws ClientProtocolException, IOException {
		URLConnection conn = new URL(parsing_url).openConnection();
		conn.setConnectTimeout(8000);
		BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		StringBuilder total = new StringBuilder();
		String line;
		// readLine strips line endings and nothing puts them back, so the page reaches clean as
		// one unbroken line.
		while ((line = br.readLine()) != null)
			total.append(line);
		br.close();
		return total.toString();
	}

	public TagNode clean(String response) throws ClientProtocolException, IOException {
		// la stessa pulizia di SosParser
		return new SosParser().clean(response);
	}

	public abstract Bacheca parseNode(TagNode rootNode) throws ClientProtocolException, IOException;
}
