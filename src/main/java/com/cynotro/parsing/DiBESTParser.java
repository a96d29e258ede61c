/*
 * Reads a department notice page: clean keeps the text from start_marker up to end_marker and
 * passes it to the superclass cleaner, and parseNode turns each anchor with non-blank text into an
 * Avviso, prefixing the site root to hrefs that start with a slash.
 */
package com.cynotro.parsing;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.htmlcleaner.TagNode;

public class DiBESTParser extends Parser {
	
	private final String standard_url = "http://www.cynotro.it";
	/**
	 * The markers are matched verbatim, double spaces included, so any whitespace change on the
	 * page makes indexOf miss.
	 */
	private final String start_marker = "<tr>  " +
												"<td height=\"2\" bgcolor=\"#EFF0EA\"></td></tr><tr>  "   +
												"<td class=\"td_content\">  "											+
												"<span class=\"txt_content\"></span>  "								+
												"</td></tr>"														+
												"<tr>  <td height=\"10\" bgcolor=\"#FFFFFF\"></td></tr></table>"	       ;
	private final String end_marker   = "<strong>LINK RAPIDI</strong>";

	public DiBESTParser(){
		super();
		this.parsing_url = "http://www.cynotro.it/portale/strutture/dipartimenti_240/dibest/";
	}
	
	public TagNode clean(String response) throws ClientProtocolException, IOException{
		// The slice ends just before end_marker; if either marker is missing, or end_marker comes
		// first, substring throws.
		response = response.substring(response.indexOf(this.start_marker),
				   					  response.indexOf(this.end_marker));
		return super.clean(response);
	}

	public Bacheca parseNode(TagNode rootNode) throws ClientProtocolException, IOException{
		Bacheca bacheca = new Bacheca();
		
		TagNode tabella[] = rootNode.getElementsByName("a", true);
		for(TagNode node: tabella){
			String titolo = node.getText().toString().trim();
			// Anchors whose trimmed text is empty are skipped.
			if (titolo.length() != 0){
				String link = node.getAttributeByName("href");
				// Root-relative hrefs get the root, so "/a" becomes root + "/a"; other hrefs are
				// kept as they are.
				if(link.charAt(0) == '/')
						link = standard_url+link;
				bacheca.add(new Avviso(titolo,link));
			}
		}
		
		return bacheca;
	}
	
}
