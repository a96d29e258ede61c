/*
 * Reads two notice boards of the chemistry department pages into one Bacheca. parse fetches the
 * main page through accedi and the students' page through accediStudenti, then cuts each response
 * down to the part between its pair of markers. It turns every link in that part into an Avviso
 * and appends the students' notices after the main ones.
 */
package com.cynotro.parsing;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.client.ClientProtocolException;
import org.htmlcleaner.TagNode;

public class ChimicaParser extends Parser {
	
	private final String start_marker = "<span class=\"txt_title\">BACHECA AVVISI</span>";
	private final String end_marker = "<span class=\"txt_title\">LINK UTILI</span>";
	
	private final String start_marker_st = "<table width=\"100%\" border=\"0\" cellspacing=\"1\" cellpadding=\"1\">";
	private final String end_marker_st = "<div id=\"cssMenu1\" class=\"vertical\">";
	
	private final String standard_url = "http://www.cynotro.it";
	
	private final String parsing_url2 ;
	
	public ChimicaParser(){
		parsing_url = "http://www.cynotro.it/portale/strutture/dipartimenti_240/ctc/didattica/homedid/";
		parsing_url2 = "http://www.cynotro.it/portale/strutture/dipartimenti_240/ctc/didattica/homedid/studenti/";
	}
	
	@Override
	public Bacheca parse() throws ClientProtocolException, IOException {		
		String response = accedi();
		String responseStudenti = accediStudenti();
		TagNode rootNode = clean(response);
		TagNode rootNodeStudenti = cleanStudenti(responseStudenti);
		Bacheca bacChimica = parseNode(rootNode);
		Bacheca bacStudenti = parseNodeStudenti(rootNodeStudenti);
		bacChimica.add(bacStudenti);
		return bacChimica;
	}


	private TagNode cleanStudenti(String responseStudenti) throws IOException {
		int start = responseStudenti.indexOf(start_marker_st);
		int end = responseStudenti.indexOf(end_marker_st);
		
		// If either marker is missing, indexOf returns -1 and substring throws
		// StringIndexOutOfBoundsException. The end marker must also come after the start marker.
		String html_studenti_res = responseStudenti.substring(start, end);
		return super.clean(html_studenti_res);
	}

	private Bacheca parseNodeStudenti(TagNode rootNodeStudenti) {
		Bacheca bacheca = new Bacheca();
		
		TagNode[] tabella = rootNodeStudenti.getElementsByName("a", true);
		for(TagNode node : tabella){			
			String titolo = node.getText().toString().trim();
			String link = node.getAttributeByName("href");
			
			if (link.charAt(0) == '/')
				link = standard_url + link;
			
			bacheca.add(new Avviso(titolo,link));
		}
		
		return bacheca;
	}

	private String accediStudenti() throws IOException {
		URL url = new URL(parsing_url2);
		URLConnection conn = url.openConnection();
		// The connect timeout is 8000 ms. readLine drops line breaks, so the lines are joined with
		// no separator between them.
		conn.setConnectTimeout(8000);
		InputStream in = conn.getInputStream();
		InputStreamReader reader = new InputStreamReader(in);
		BufferedReader br = new BufferedReader(reader);
		String linea = null;
		StringBuilder total = new StringBuilder();
		while((linea = br.readLine()) != null)
			total.append(linea);
		br.close();
		return total.toString();
	}

	@Override
	public TagNode clean(String response) throws ClientProtocolException, IOException {
		int start = response.indexOf(start_marker);
		int end = response.indexOf(end_marker);
		
		// This is the same cut as for the students' page, bounded by the BACHECA AVVISI and LINK
		// UTILI headings. The kept text includes the start marker but not the end marker.
		String html_chimica = response.substring(start, end);
		return super.clean(html_chimica);
	}
	
	@Override
	public Bacheca parseNode(TagNode rootNode) throws ClientProtocolException, IOException {
		Bacheca bacheca = new Bacheca();
		
		TagNode[] tabella = rootNode.getElementsByName("a", true);
		for(TagNode node : tabella){			
			String titolo = node.getText().toString().trim();
			String link = node.getAttributeByName("href");
			
			if (link.charAt(0) == '/')
				link = standard_url + link;
			
			bacheca.add(new Avviso(titolo,link));
		}
		return bacheca;
	}
	
	
}
