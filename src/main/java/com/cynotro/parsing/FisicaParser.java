package com.cynotro.parsing;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.htmlcleaner.TagNode;

/**
 * Scraper for the physics home page news block.
 */
public class FisicaParser extends Parser{
	
	/**
	 * The root already ends in a slash, so an href's own leading slash is dropped before it.
	 */
	private final String standard_url = "http://www.fis.cynotro.it/";
	private final String start_marker = "<h3>&#8212; News &#8212;</h3>";
	private final String end_marker   = "<a id=\"credits\" name=\"credits\"></a>";
	
	public FisicaParser(){
		super();
		this.parsing_url = "http://www.fis.cynotro.it/";
	}
	
	public TagNode clean(String response) throws ClientProtocolException, IOException{
		response = response.substring(response.indexOf(this.start_marker),
									  response.indexOf(this.end_marker));
		return super.clean(response);
	}

	public Bacheca parseNode(TagNode rootNode) throws ClientProtocolException, IOException{
		Bacheca bacheca = new Bacheca();
		
		TagNode tabella[] = rootNode.getElementsByName("a", true);
		for(TagNode node: tabella){
			String titolo = node.getText().toString().trim();
			if (titolo.length() != 0){
				String link = node.getAttributeByName("href");
				// An anchor without an href links no notice. Relative and slash-rooted hrefs are
				// put after the root; full addresses are kept.
				if (link == null)
					continue;
				if (!link.contains("://"))
					link=standard_url+(link.startsWith("/") ? link.substring(1) : link);
				bacheca.add(new Avviso(titolo,link));
			}
		}
		
		return bacheca;
	}
	
}
