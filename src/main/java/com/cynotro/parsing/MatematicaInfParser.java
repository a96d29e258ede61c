/*
 * Reads a listing page: clean keeps only the text strictly between the advanced search link and
 * the next-page link, and parseNode makes an Avviso from each anchor with text, adding the site
 * root to hrefs that start with a slash.
 */
package com.cynotro.parsing;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.htmlcleaner.TagNode;

public class MatematicaInfParser extends Parser{

	private final String standard_url = "http://www.cynotro.it";
	/**
	 * Matched verbatim, including the space before the closing tag, so a change to the link's text
	 * or class stops the match.
	 */
	private final String start_marker = "<a href=\"search.cfm\" class=\"a_content\">Ricerca Avanzata >>" +
													   						  " </a>";
	/**
	 * Holds a fixed argument inside the javascript call, so the match depends on that exact value
	 * appearing on the page.
	 */
	private final String end_marker   = "<a href=\"javascript:JS_Move(21);\" class=\"a_content\">[S" +
			                            "uccessivi]</a>";
	
	public MatematicaInfParser(){
		super();
		this.parsing_url = "http://www.cynotro.it/portale/portaltemplates/view/elenco.cfm?Q_FOL=/str" +
						   "utture/dipartimenti_240/dlse/";
	}
	
	public TagNode clean(String response) throws ClientProtocolException, IOException{
		// The start offset adds the marker's length, so the search link itself is left out of the
		// slice; for a marker of length 60 found at 1000, the slice starts at 1060.
		response = response.substring(response.indexOf(this.start_marker)+this.start_marker.length(),
				                      response.indexOf(this.end_marker));
		return super.clean(response);
	}

	public Bacheca parseNode(TagNode rootNode) throws ClientProtocolException, IOException{
		Bacheca bacheca = new Bacheca();
		
		TagNode tabella[] = rootNode.getElementsByName("a", true);
		for(TagNode node: tabella){
			String titolo = node.getText().toString().trim();
			// Anchors with only whitespace text are dropped.
			if (titolo.length() != 0){
				String link = node.getAttributeByName("href");
				// "/x" becomes root + "/x"; other hrefs are kept as they are.
				if(link.charAt(0) == '/')
						link = standard_url+link;
				bacheca.add(new Avviso(titolo,link));
			}
		}
		
		return bacheca;
	}
	
}
