/*
 * Fetches a notice page into one string, keeps the part from the first items-more div up to the
 * next closing div, and turns each anchor in that part into an Avviso. parse runs three steps in
 * order: accedi downloads the page at parsing_url, clean trims the text and passes it to the
 * superclass cleaner, and parseNode builds the Bacheca from the anchors. accediPET downloads the
 * second address the same way but returns the raw text, and parse does not use it.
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

public class DIMESParser extends Parser{
	
	private final String standard_url = "http://www.dimes.cynotro.it";
	private final String first_marker = "<div class=\"items-more\">";
	private final String last_marker   = "</div>";
	/**
	 * Set only in the constructor; accediPET is its only reader.
	 */
	private final String parsing_url2;
	
	public DIMESParser(){
		super();

		this.parsing_url = "http://www.dimes.cynotro.it/index.php/notizie-didattica";
		this.parsing_url2= "http://www.dimes.cynotro.it/index.php/notizie-didattica/inglese-pet";
	}
	
	public Bacheca parse() throws ClientProtocolException, IOException {
		String response = this.accedi();
		TagNode rootNode = this.clean(response);
		Bacheca bacDIMES = this.parseNode(rootNode);
		return bacDIMES;
	}
	
	public String accedi() throws IOException{
		URL url = new URL(this.parsing_url);
		URLConnection conn = url.openConnection();
		// The 8000 ms limit bounds opening the connection only; reading the stream is not limited
		// here.
		conn.setConnectTimeout(8000);
		InputStream in = conn.getInputStream();
		InputStreamReader reader = new InputStreamReader(in);
		BufferedReader br = new BufferedReader(reader);
		StringBuilder total = new StringBuilder();
		while(true){
			// readLine drops line terminators and the lines are appended with no separator, so the
			// markers can only match text on a single source line.
			String line = br.readLine();
			if(line == null)
				break;
			total.append(line);
		}
		br.close();
		return total.toString();
	}
	
	/**
	 * Downloads the page of the PET English notices.
	 */
	public String accediPET() throws IOException{
		URL url = new URL(this.parsing_url2);
		URLConnection conn = url.openConnection();
		conn.setConnectTimeout(8000);
		InputStream in = conn.getInputStream();
		InputStreamReader reader = new InputStreamReader(in);
		BufferedReader br = new BufferedReader(reader);
		StringBuilder total = new StringBuilder();
		while(true){
			String line = br.readLine();
			if(line == null)
				break;
			total.append(line);
		}
		br.close();
		return total.toString();
	}
	
	public TagNode clean(String response) throws IOException{
		// First cut from first_marker to the end, then stop at the first closing div after it; if
		// either marker is missing, indexOf returns -1 and substring throws
		// StringIndexOutOfBoundsException.
		String html_dimes = response.substring(response.indexOf(this.first_marker));
		html_dimes = html_dimes.substring(0, html_dimes.indexOf(this.last_marker));
		return super.clean(html_dimes);
	}
	
	public Bacheca parseNode(TagNode rootNode) throws ClientProtocolException, IOException{
		Bacheca bacheca = new Bacheca();

		// Every anchor becomes a notice, including ones with blank text.
		TagNode tabella[] = rootNode.getElementsByName("a", true);
		for(TagNode node: tabella){
			String titolo = node.getText().toString().trim();
			// The href is appended to the root with no check, so "/index.php/x" becomes root +
			// "/index.php/x", and a full address would be doubled.
			String link   = standard_url+node.getAttributeByName("href");
			bacheca.add(new Avviso(titolo,link));
		}
		
		return bacheca;
	}
	
}
