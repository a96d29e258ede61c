/*
 * Extracts the notices listed between the two section titles of a department page and builds one
 * Avviso from each anchor with text, turning root-relative hrefs into full addresses.
 */
package com.cynotro.parsing;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.htmlcleaner.TagNode;

public class EconomiaParser extends Parser{
	
	private final String standard_url = "http://www.cynotro.it";
	private final String start_marker = "<span class=\"txt_title\">In Evidenza</span>";
	private final String end_marker   = "<span class=\"txt_title\">News Bandi e Concorsi</span>";
	
	public EconomiaParser(){
		super();
		this.parsing_url = "http://www.cynotro.it/portale/strutture/dipartimenti_240/disesf/";
	}
	
	public TagNode clean(String response) throws ClientProtocolException, IOException{
		// Both bounds come from the first match; if a title is absent, indexOf returns -1 and
		// substring throws.
		response = response.substring(response.indexOf(this.start_marker),
									  response.indexOf(this.end_marker));
		return super.clean(response);
	}

	public Bacheca parseNode(TagNode rootNode) throws ClientProtocolException, IOException{
		Bacheca bacheca = new Bacheca();
		
		TagNode tabella[] = rootNode.getElementsByName("a", true);
		for(TagNode node: tabella){
			String titolo = node.getText().toString().trim();
			// Anchors with no visible text are ignored.
			if (titolo.length() != 0){
				String link = node.getAttributeByName("href");
				// Only an href starting with '/' gets the root prefix; "/x" becomes root + "/x".
				if(link.charAt(0) == '/')
						link = standard_url+link;
				bacheca.add(new Avviso(titolo,link));
			}
		}
		
		return bacheca;
	}
	
	
}
