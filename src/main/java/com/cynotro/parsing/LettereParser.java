/*
 * Slices a page between its Avvisi heading and the next heading, then makes each anchor an Avviso,
 * except anchors whose href contains Page$. getResponse returns the page without slicing or
 * cleaning.
 */
package com.cynotro.parsing;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.htmlcleaner.TagNode;

public class LettereParser extends Parser{

	private final String standard_url = "http://lettere.cynotro.it/";
	/**
	 * The escape is matched as one character, so the heading must contain that exact character
	 * before the word.
	 */
	private final String start_marker = "<h1>\u00bb Avvisi</h1>";
	private final String end_marker   = "<h1>\u00bb COME RAGGIUNGERCI...</h1>";
	
	public LettereParser(){
		super();
		this.parsing_url = "http://lettere.cynotro.it/";
	}
	
	public TagNode clean(String response) throws ClientProtocolException, IOException{
		int start = response.indexOf(start_marker);
		int end   = response.indexOf(end_marker);
		// A missing heading, or the end heading coming first, makes substring throw.
		return super.clean(response.substring(start, end));
	}

	public Bacheca parseNode(TagNode rootNode) throws ClientProtocolException, IOException{
		Bacheca bacheca = new Bacheca();
		
		TagNode tabella[] = rootNode.getElementsByName("a", true);
		for(TagNode node: tabella){
			String link = node.getAttributeByName("href");
			// Anchors whose href contains Page$ are left out; every other anchor becomes a notice.
			if(link.contains("Page$") == false){
				// The root already ends in a slash, so a relative href "x" becomes root + "x"; a
				// leading slash would give a double slash.
				link = standard_url+link;
				// The title is not trimmed here, so surrounding whitespace stays.
				String titolo = node.getText().toString();
				bacheca.add(new Avviso(titolo,link));
			}
		}
		
		return bacheca;
	}
	
	/**
	 * Gives the raw downloaded text, useful to check that the markers still appear on the page.
	 */
	public String getResponse() throws ClientProtocolException, IOException{
		return this.accedi();
	}

	
}
