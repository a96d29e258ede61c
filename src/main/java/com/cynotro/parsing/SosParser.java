/*
 * Logs in to the student services site and scrapes the career page into a list of passed exams.
 * parse runs the steps in order: accedi posts the credentials and fetches the career page with the
 * same client, clean turns the HTML into a TagNode tree, and parseNode reads each table row into
 * an Esame. Only rows whose status reads ESAME SOSTENUTO are kept, and their names are recased by
 * makeCuter.
 */
package com.cynotro.parsing;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.net.ssl.HostnameVerifier;

import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

public class SosParser{

	public List<Esame> parse(String username, String password) throws ClientProtocolException, IOException
	{
		String response = accedi(username, password);
		
		TagNode rootNode = clean(response);
		
		List<Esame> esami = parseNode(rootNode);
		
		return esami;
	}
	
	
	public List<Esame> parseNode(TagNode rootNode) throws ClientProtocolException, IOException
	{
		ArrayList<Esame> esami = new ArrayList<Esame>();
		
		// Rows and cells are found by their class attribute values "tr" and "td", not by tag name.
		// The loop skips the first two matches, so fewer than three means there is no data row,
		// and that is reported as an IOException.
		TagNode[] rows = rootNode.getElementsByAttValue("class", "tr", true, true);
		if(rows.length < 3)
		{
			//TODO NORESULTS oppure ERROR
			throw new IOException();
		}
		
		for(int i=2; i<rows.length; i++)
		{
			TagNode row = rows[i];
			
			TagNode[] columns = row.getElementsByAttValue("class", "td", true, true);
			// Column 7 holds the status, so each row needs at least eight td cells.
			String stato = columns[7].getText().toString().trim();
			if( stato.equals("ESAME SOSTENUTO"))
			{
				Esame es = new Esame();

				String codice = columns[0].getText().toString();
				es.setCodice(codice);
				String annoS = columns[1].getText().toString().trim();
				es.setAnno(Integer.parseInt(annoS));
				String creditiS = columns[2].getText().toString().trim();
				es.setCrediti(Double.parseDouble(creditiS));
				String nome = columns[3].getText().toString().trim();
				es.setNome( makeCuter(nome) );
				String votoS = columns[4].getText().toString().trim();
				// A blank grade is stored as 0, an all-digit grade as its value, and any other
				// text as -1.
				if(votoS.length() == 0)
					es.setVoto(0);
				else if(votoS.matches("[0-9]+"))
					es.setVoto(Integer.parseInt(votoS));
				else
					es.setVoto(-1);
				String lodeS = columns[5].getText().toString().trim();
				// Any non-blank text in the lode column marks the honours as awarded.
				es.setLode(lodeS.length() > 0);
				String data = columns[6].getText().toString().trim();
				es.setData(data);
				
				es.setStato(stato);
				esami.add(es);		
			}
			
		}
		return esami;
	}
	
	
	private String makeCuter(String nome)
	{
		String s = nome.trim();
		StringBuilder sb = new StringBuilder();
		StringTokenizer st = new StringTokenizer(s);
		
		while(st.hasMoreTokens())
		{
			String token = st.nextToken();
			
			if(token.length() > 3)
			{
				token = token.charAt(0) + token.substring(1, token.length()).toLowerCase();
			} 
			else
			{
				if(!token.matches("[iIvV]+"))
					token = token.toLowerCase();
			}
			sb.append(token);
			
			if( st.hasMoreTokens() )
				sb.append(' ');
		}
		
		return sb.toString();
	}
	
	public String accedi(String username, String password) throws ClientProtocolException, IOException
	{
		HttpClient httpclient = createHttpClient(); 
		HttpPost httppost = new HttpPost("https://sos.cynotro.it/studenti/login/login.php");
		HttpPost httppost2 = new HttpPost("https://sos.cynotro.it/studenti/certificati/carriera.php");
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("username", username));
		nameValuePairs.add(new BasicNameValuePair("password", password));
	    nameValuePairs.add(new BasicNameValuePair("refer", "$refer"));
	    nameValuePairs.add(new BasicNameValuePair("invio", "1"));
	    
		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
		httppost2.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
		ResponseHandler<String> responseHandler = new BasicResponseHandler();
		
		// The login response body is consumed so its connection is released before the second
		// post. That post goes through the same DefaultHttpClient, whose cookie store carries the
		// login session to the career page. The career request re-sends the same form fields.
		httpclient.execute(httppost).getEntity().consumeContent();
		String response1 = httpclient.execute(httppost2, responseHandler);
		// Each call builds a fresh client, so its connection manager is shut down once the career
		// page has been read.
		httpclient.getConnectionManager().shutdown();
		
		return response1;
	}
	
	
	public TagNode clean(String response) throws IOException
	{	
		HtmlCleaner cleaner = new HtmlCleaner();
		CleanerProperties props = cleaner.getProperties();
		// These options let attribute values hold HTML and several words, turn character entities
		// into Unicode characters, and drop comments from the tree.
		props.setAllowHtmlInsideAttributes(true);
		props.setAllowMultiWordAttributes(true);
		props.setRecognizeUnicodeChars(true);
		props.setOmitComments(true);
		
		TagNode rootNode = cleaner.clean(response);

		return rootNode;
	}
	
	
	protected HttpClient createHttpClient() {
		
	    HttpParams params = new BasicHttpParams();
	    // Both the socket read timeout and the connect timeout are 15 000 ms.
	    int HTTP_TIMEOUT = 15 * 1000;
	    
	    params.setParameter(HttpConnectionParams.SO_TIMEOUT, new Integer(HTTP_TIMEOUT));
	    params.setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, new Integer(HTTP_TIMEOUT));
         
        
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.ISO_8859_1);
        HttpProtocolParams.setUseExpectContinue(params, true);
         
        // HTTPS on port 443 uses the default SSL socket factory with the browser-compatible
        // hostname verifier, and plain HTTP uses port 80. Both schemes feed a thread-safe
        // connection manager.
        HostnameVerifier hostnameVerifier = org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
         
        SchemeRegistry schReg = new SchemeRegistry();
        SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
        socketFactory.setHostnameVerifier((X509HostnameVerifier) hostnameVerifier);
       
        schReg.register(new Scheme("https",socketFactory, 443));
        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
        
        return new DefaultHttpClient(conMgr, params);
    }

}
