/*
 * Collects every anchor of the secretariat text page into a Bacheca. The trimmed anchor text
 * becomes the title and the trimmed href is stored unchanged as the link. Anchors whose text is
 * blank after trimming add nothing.
 */
package com.cynotro.parsing;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.htmlcleaner.TagNode;

public class SegreterieParser extends Parser {


	public SegreterieParser()
	{
		parsing_url = "http://www.segreterie.cynotro.it/testo.htm";
	}
	
	
	
	@Override
	public Bacheca parseNode(TagNode rootNode) throws ClientProtocolException, IOException {
		
		Bacheca bacheca = new Bacheca();

		TagNode[] tabella = rootNode.getElementsByName("a", true);
		for(TagNode node : tabella)
		{
			String titolo = node.getText().toString().trim();
			String link = node.getAttributeByName("href").trim();
			
			if(titolo != null && titolo.length() > 0)
			{
				bacheca.add( new Avviso(titolo, link) );
			}
		}

		return bacheca;
	}
}
