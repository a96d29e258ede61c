package com.cynotro.parsing;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.htmlcleaner.TagNode;

/**
 * Scraper for the physics home page news block.
 */
public class FisicaParser extends Parser{
	
	/**
	 * The root already ends in a slash, so an href that starts with a slash yields a double slash.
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
				// Prefixed unconditionally, unlike the other parsers, so absolute hrefs break
				// here.
				link=standard_url+link;
				bacheca.add(new Avviso(titolo,link));
			}
		}
		
		return bacheca;
	}
	
}
