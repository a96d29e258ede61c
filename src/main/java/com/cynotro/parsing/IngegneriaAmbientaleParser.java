/*
 * Cuts the student notice block of a page between its title and the vertical menu div, then makes
 * each anchor in it an Avviso, adding the site root to root-relative hrefs.
 */
package com.cynotro.parsing;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.htmlcleaner.TagNode;

public class IngegneriaAmbientaleParser extends Parser {

	private final String start_marker = "<span class=\"txt_title\">Avvisi Studenti</span>";
	private final String end_marker   = "<div id=\"cssMenu1\" class=\"vertical\">";
	private final String standard_url = "http://www.cynotro.it";

	public IngegneriaAmbientaleParser(){
		super();
		this.parsing_url = "http://www.cynotro.it/portale/strutture/dipartimenti_240/" +
				  		   "diatic/didattica/avvisi_studenti/";
	}
	
	public TagNode clean(String response) throws ClientProtocolException, IOException{
		int start = response.indexOf(start_marker);
		int end   = response.indexOf(end_marker);
		
		// Slice from the title up to the menu; a missing marker, or the menu coming first, makes
		// substring throw.
		return super.clean(response.substring(start, end));
	}
	
	public Bacheca parseNode(TagNode rootNode) throws ClientProtocolException, IOException{
		Bacheca bacheca = new Bacheca();
		
		// Anchors are not filtered by text, so an anchor with empty text still gives a notice with
		// an empty title.
		TagNode tabella[] = rootNode.getElementsByName("a", true);
		for(TagNode node: tabella){
			String titolo = node.getText().toString().trim();
			// Trimmed before the slash test so leading spaces do not hide a root-relative path.
			String link   = node.getAttributeByName("href").trim();
			if(link.charAt(0) == '/')
				link = standard_url+link;
			bacheca.add(new Avviso(titolo,link));
		}
		
		return bacheca;
	}
	
}
