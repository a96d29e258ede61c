/*
 * Takes the news section of a page, from its News e Eventi title up to a fixed table cell, and
 * makes one Avviso per anchor with text, completing root-relative hrefs with the site root.
 */
package com.cynotro.parsing;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.htmlcleaner.TagNode;

public class SciAziendaliGiuParser extends Parser{
	
	private final String standard_url = "http://www.cynotro.it";
	private final String start_marker = "<span class=\"txt_title\">News e Eventi</span>";
	/**
	 * It includes a tab and two spaces that must match the page exactly, or indexOf returns -1 and
	 * clean throws.
	 */
	private final String end_marker   = "<td height=\"10\" bgcolor=\"#FFFFFF\" colspan=\"3\" " +
										"align=\"right\">\t  </td>";
	
	public SciAziendaliGiuParser(){
		super();
		this.parsing_url = "http://www.cynotro.it/portale/strutture/dipartimenti_240/discag/news-" +
						   "avvisi/";
	}
	
	public TagNode clean(String response) throws ClientProtocolException, IOException{
		// Both bounds are the first match, and the end must come after the start for substring to
		// succeed.
		response = response.substring(response.indexOf(start_marker),response.indexOf(end_marker));
		return super.clean(response);
	}

	public Bacheca parseNode(TagNode rootNode) throws ClientProtocolException, IOException{
		Bacheca bacheca = new Bacheca();
		
		TagNode tabella[] = rootNode.getElementsByName("a", true);
		for(TagNode node : tabella){
			String titolo = node.getText().toString().trim();
			// Anchors with empty trimmed text are skipped.
			if(titolo.length() != 0){
				String link = node.getAttributeByName("href");
				// Only hrefs starting with '/' are prefixed, so "/a" becomes root + "/a".
				if(link.charAt(0) == '/')
					link = standard_url+link;
				bacheca.add(new Avviso(titolo,link));
			}
		}
		
		return bacheca;
	}

	
}
