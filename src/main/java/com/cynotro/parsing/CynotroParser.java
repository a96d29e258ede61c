/*
 * Turns the portal home page into a Bacheca of Avviso notices. parseNode walks every anchor and
 * keeps only those that contain an element of class txt_newstitle, pairing the anchor's text with
 * its href.
 */
package com.cynotro.parsing;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.htmlcleaner.TagNode;

public class CynotroParser extends Parser{
	
	private final String standard_url = "http://www.cynotro.it";
	
	public CynotroParser()
	{
		parsing_url = "http://www.cynotro.it/portale/portaltemplates/view/elencohp.cfm";
	}

	
	@Override
	public Bacheca parseNode(TagNode rootNode) throws ClientProtocolException, IOException {

		Bacheca bacheca = new Bacheca();

		TagNode[] elements = rootNode.getElementsByName("a", true);
		
		for(int i=0; i<elements.length; i++)
		{
			TagNode node = elements[i];
			TagNode[] tmp = node.getElementsByAttValue("class", "txt_newstitle", true, true);
			if(tmp.length > 0)
			{
				String titolo = node.getText().toString();
				String link = node.getAttributeByName("href");
			
				// An href starting with '/' is joined to standard_url, so "/portale/x" is stored
				// as the portal host followed by "/portale/x".
				if( link.charAt(0) == '/')
				{
					link = standard_url + link;
				}
				bacheca.add( new Avviso(titolo, link) );
			}
		}
		
		return bacheca;
	}
}
