/*
 * Slices a listing page from its first underlined table cell up to the back link, and builds one
 * Avviso from each anchor found there, making root-relative hrefs absolute.
 */
package com.cynotro.parsing;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.htmlcleaner.TagNode;

public class SciPolParser extends Parser {
	
	private final String standard_url = "http://www.cynotro.it";
	/**
	 * It includes the inline mouse handler attributes verbatim, double space included, so any
	 * change in their style values breaks the match.
	 */
	private final String start_marker = "<td width=\"96%\" valign=\"middle\" class=\"td_sottolineat" +
										"o\"  onmouseover=\"this.style.background='#dde3eb'\" onmo" +
										"useout=\"this.style.background='#FFFFFF'\">",
						 end_marker   = "<a href=\"javascript:history.back()\" class=\"a_content\">i" +
				 		 				"ndietro</a>";

	public SciPolParser(){
		super();
		this.parsing_url = "http://www.cynotro.it/portale/portaltemplates/view/elenco.cfm?Q_FOL=" +
						   "/strutture/dipartimenti_240/dsps/didattica/";
	}
	
	public TagNode clean(String response) throws ClientProtocolException, IOException{
		int start = response.indexOf(start_marker);
		int end   = response.indexOf(end_marker);
		
		// The slice starts at the first matching cell and stops before the back link; a missing
		// marker makes substring throw.
		return super.clean(response.substring(start, end));
	}
	
	public Bacheca parseNode(TagNode rootNode) throws ClientProtocolException, IOException{
		Bacheca bacheca = new Bacheca();
		
		// Every anchor is kept, whatever its text, so an anchor with empty text still gives a
		// notice.
		TagNode tabella[] = rootNode.getElementsByName("a", true);
		for(TagNode node: tabella){
			String titolo = node.getText().toString().trim();
			// Trimmed first so an href with leading spaces is still recognised as root-relative.
			String link   = node.getAttributeByName("href").trim();
			// "/x" becomes root + "/x"; full addresses are kept.
			if(link.charAt(0) == '/')
				link = standard_url+link;
			bacheca.add(new Avviso(titolo,link));
		}
		
		return bacheca;
	}

}
