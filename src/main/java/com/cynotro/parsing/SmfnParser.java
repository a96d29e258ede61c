/*
 * Reads the faculty news page in two steps. clean keeps only the slice between a breadcrumb marker
 * and the archive block, then hands it to the inherited cleaner. parseNode turns every anchor left
 * in that slice into an Avviso, so links outside the news list never reach the Bacheca.
 * getResponse returns the raw page from the inherited accedi.
 */
package com.cynotro.parsing;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.htmlcleaner.TagNode;

public class SmfnParser extends Parser{

	private final String standard_url = "http://www.smfn.cynotro.it";
	private final String start_marker = "Sei in &raquo;&raquo; News e Avvisi";
	private final String end_marker = "<div id=\"ctdx\"><p id=\"arc\"><big><a href=\"/news.php?op=arch\">Archivio</a></big>";
	
	public SmfnParser()
	{
		parsing_url = "http://www.smfn.cynotro.it/news.php?nargid=74";
	}
	
	@Override
	public TagNode clean(String response) throws ClientProtocolException, IOException {
		//Rimuovo il superfluo
		int start = response.indexOf(start_marker);
		int end = response.indexOf(end_marker);
		
		// The slice begins at the start marker and ends just before the end marker, so the archive
		// link is excluded.
		return super.clean(response.substring(start, end));
	}
	
	@Override
	public Bacheca parseNode(TagNode rootNode) throws ClientProtocolException, IOException {
		
		Bacheca bacheca = new Bacheca();
		
		TagNode[] tabella = rootNode.getElementsByName("a", true);
		for(TagNode node : tabella)
		{
			String titolo = node.getText().toString();
			String link = node.getAttributeByName("href");
			
			// Root-relative hrefs are prefixed with the faculty host.
			if( link.charAt(0) == '/')
			{
				link = standard_url + link;
			}
			bacheca.add( new Avviso(titolo, link) );
		}
		
		return bacheca;
	}
	
	public String getResponse() throws ClientProtocolException, IOException
	{
		return accedi();
	}
	
}
