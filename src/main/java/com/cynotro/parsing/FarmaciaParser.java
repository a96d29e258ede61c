/*
 * Reads a notice board page from the "Avvisi..." title to the end of the page, keeping only
 * anchors with class a_content as notices whose link is the root plus the href.
 */
package com.cynotro.parsing;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.htmlcleaner.TagNode;

public class FarmaciaParser extends Parser{
	
	private final String standard_url = "http://www.cynotro.it";	
	private final String start_marker = "<span class=\"txt_title\">Avvisi...</span>";

	public FarmaciaParser(){
		super();
		this.parsing_url="http://www.cynotro.it/portale/strutture/dipartimenti_240/" +
				  		 "dfssn/areastudenti/bacheca_avvisi/";
	}
	
	public TagNode clean(String response) throws ClientProtocolException, IOException{
		// There is no end marker, so everything from the title onward is cleaned; a missing title
		// gives -1 and substring throws.
		int start = response.indexOf(start_marker);
		return super.clean(response.substring(start));
	}

	public Bacheca parseNode(TagNode rootNode) throws ClientProtocolException, IOException{
		Bacheca bacheca = new Bacheca();
		
		TagNode tabella[] = rootNode.getElementsByName("a", true);
		for(TagNode node: tabella){
			String classAttr = node.getAttributeByName("class");
			// A missing class attribute comes back null and is skipped first, so equals is never
			// called on null.
			if(classAttr == null) continue;
			if(classAttr.equals("a_content") == false) continue;
			String titolo = node.getText().toString().trim();
			// The href is prefixed to the root unconditionally.
			String link   = standard_url+node.getAttributeByName("href");
			bacheca.add(new Avviso(titolo,link));
		}
		
		return bacheca;
	}

}
