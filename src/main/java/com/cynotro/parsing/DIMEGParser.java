package com.cynotro.parsing;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.htmlcleaner.TagNode;

public class DIMEGParser extends Parser {
	
	private final String start_marker = "<span class=\"txt_title\">Avvisi</span>";
	
	private final String standard_url = "http://www.cynotro.it";
	
	public DIMEGParser(){
		parsing_url = "http://www.cynotro.it/portale/strutture/dipartimenti_240/dimeg/";
	}
	
	@Override
	public TagNode clean(String response) throws IOException {

		// Effettuare il parsing su tutta la stringa di partenza è un'operazione
		// che impiega una quantità di tempo non ignorabile. E' NECESSARIO ESTRARRE
		// IL CONTENUTO IMPORTANTE
		
		String html_dimeg = response.substring(response.indexOf(start_marker));
		
		return super.clean(html_dimeg);
	}

	@Override
	public Bacheca parseNode(TagNode rootNode) throws ClientProtocolException, IOException {
		Bacheca bacheca = new Bacheca();
		
		TagNode[] tabella = rootNode.getElementsByName("a", true);
		for(TagNode node : tabella){
			String classAttr = node.getAttributeByName("class");
			if (classAttr != null){
				// Only links with class a_content are avvisi; others are skipped.
				if (classAttr.equals("a_content")){
					String titolo = node.getText().toString().trim();
					// The href is always put after the site root, so it must be a relative path
					// starting with /.
					String link = standard_url + node.getAttributeByName("href");
					bacheca.add(new Avviso(titolo,link));
				}
			}
		}
		
		return bacheca;
	}
}
