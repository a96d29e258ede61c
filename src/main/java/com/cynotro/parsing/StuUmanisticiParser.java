/*
 * Reads a department page. clean cuts the HTML down to the part between the Didattica and
 * Selezioni pubbliche section titles. parseNode then turns each anchor there that has non-blank
 * text and a non-empty href into an Avviso, making root-relative links absolute on the portal
 * host. The text is checked before the href is read, so blank anchors are dropped without looking
 * at their links.
 */
package com.cynotro.parsing;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.htmlcleaner.TagNode;

public class StuUmanisticiParser extends Parser {

	private final String standard_url = "http://www.cynotro.it";
	private final String start_marker = "<span class=\"txt_title\">Didattica</span>";
	private final String end_marker = "<span class=\"txt_title\">Selezioni pubbliche</span>";
	
	public StuUmanisticiParser()
	{
		parsing_url = "http://www.cynotro.it/portale/strutture/dipartimenti_240/dsu/#";
	}

	@Override
	public TagNode clean(String response) throws ClientProtocolException, IOException {
		//Rimuovo il superfluo
		int start = response.indexOf(start_marker);
		int end = response.indexOf(end_marker);
		
		// Slicing from the Didattica title up to the next section title keeps only the teaching
		// notices, and the end title itself is left out.
		return super.clean(response.substring(start, end));
	}

	@Override
	public Bacheca parseNode(TagNode rootNode)
			throws ClientProtocolException, IOException {

		Bacheca bacheca = new Bacheca();

		TagNode[] tabella = rootNode.getElementsByName("a", true);
		for(TagNode node : tabella)
		{
			String titolo = node.getText().toString().trim();
			
			if( titolo.length() != 0)
			{
				String link = node.getAttributeByName("href");
				
				// An anchor without an href, or with an empty one, links no notice.
				if( link == null || link.length() == 0)
					continue;
				
				// Hrefs beginning with '/' are made absolute on the portal host.
				if( link.charAt(0) == '/')
				{
					// For example, an href of "/portale/a" is stored as standard_url followed by
					// "/portale/a".
					link = standard_url + link;
				}
				
				bacheca.add( new Avviso(titolo, link) );
			}
		}

		return bacheca;
	}

}
