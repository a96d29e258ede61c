package com.cynotro.parsing;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.htmlcleaner.TagNode;

public class CentroResParser extends Parser {

	private final String standard_url = "http://www.cynotro.it";
	
	private final String start_marker = "<td bgcolor=\"#EFF0EA\" colspan=\"3\">";
	private final String end_marker = "<td valign=\"middle\" align=\"right\">";
	
	public CentroResParser(){
		parsing_url = "http://www.cynotro.it/portale/portaltemplates/view/" +
		"elencohp.cfm?Q_FOL=/strutture/centri/residenziale/";
	}
	
	@Override
	public TagNode clean(String response) throws ClientProtocolException, IOException {
		
		// Effettuare il parsing su tutta la stringa di partenza è un'operazione
		// che impiega una quantità di tempo non ignorabile. E' NECESSARIO ESTRARRE
		// IL CONTENUTO IMPORTANTE (grumo di testo compreso tra start_marker e end_marker)
		
		int start = response.indexOf(start_marker);
		// If a marker is missing indexOf returns -1 and substring throws.
		int end = response.indexOf(end_marker);
		
		// Only the part between the markers is cleaned, which keeps the HtmlCleaner step short.
		String html_centro_res = response.substring(start, end);
		
		return super.clean(html_centro_res);
	}
	
	@Override
	public Bacheca parseNode(TagNode rootNode) throws ClientProtocolException, IOException {
		Bacheca bacheca = new Bacheca();
		
		TagNode[] tabella = rootNode.getElementsByName("a", true);
		for(TagNode node : tabella){			
			String titolo = node.getText().toString().trim();
			// A missing href or an empty one makes trim or charAt throw.
			String link = node.getAttributeByName("href").trim();
						
			// A relative link starting with / is made absolute on the site root.
			if (link.charAt(0) == '/')
				link = standard_url + link;
			
			bacheca.add(new Avviso(titolo,link));
		}
		return bacheca;
	}
}
