/*
 * Builds notices from a page without overriding clean, so parseNode receives the whole page as the
 * superclass cleans it. Each table row except the last two gives one Avviso from its first anchor.
 */
package com.cynotro.parsing;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.htmlcleaner.TagNode;

public class IngegneriaParser extends Parser {
	
	private final String standard_url = "http://www.ingegneria.cynotro.it";	

	public IngegneriaParser(){
		super();
		this.parsing_url="http://www.ingegneria.cynotro.it/webingegneria/InEvidenza.asp";
	}
	
	public Bacheca parseNode(TagNode rootNode) throws ClientProtocolException, IOException{
		Bacheca bacheca = new Bacheca();
		
		TagNode rows[] = rootNode.getElementsByName("tr", true);
		// The bound leaves out the last two rows: with 5 rows, i runs from 0 to 2.
		for(int i = 0; i < rows.length-2; i++){
			TagNode tmp[]= rows[i].getElementsByName("a", true);
			// Only the first anchor of the row is used, and nested anchors count because the
			// search is recursive.
			TagNode a    = tmp[0];
			String titolo= a.getText().toString().trim();
			String link  = a.getAttributeByName("href");
			// Root-relative hrefs get the root, and full addresses are kept.
			if(link.charAt(0) == '/')
				link = standard_url+link;
			bacheca.add(new Avviso(titolo,link));
		}
		
		return bacheca;
	}

}
