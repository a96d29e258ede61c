/*
 * Holds a web session for the course site and sends every request through one HttpClient, whose
 * cookie store carries the session between calls. login() posts the credentials and starts a
 * five-minute timer that then marks the session as expired. The download, enrolment, removal and
 * search methods log in again first when loggedIn is false. download and forceDownload save a
 * Link's file in a per-course folder on external storage built by creaCartella, where isInside
 * refuses paths that leave the folder. Both methods remember the saved file's Uri. Storage
 * problems surface as SdException and network problems as ClientProtocolException.
 */
package com.pelralor.client;

import android.net.Uri;
import android.os.Environment;

import com.pelralor.model.Corso;
import com.pelralor.model.Link;
import com.cynotro.find.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class Client implements Serializable{
	
	private static final long serialVersionUID = 5599369624844832702L;
	
	/**
	 * The ISCRIZIONE_* values are the results of iscriviCorso, and the FILE_* values are the
	 * results of download.
	 */
	public static final int ISCRIZIONE_SEMPLICE = 0;
	public static final int ISCRIZIONE_PROTETTA = 1;
	public static final int ISCRIZIONE_BLOCCATA = 2;
	public static final int FILE_DOWNLOAD_RIUSCITO = 3;
	public static final int FILE_GIA_SCARICATO = 4;
	
	HttpClient httpclient;
	UrlEncodedFormEntity entity;
	String username;
	String password;
	/**
	 * These are volatile because the timer thread reads and clears them outside the synchronized
	 * methods.
	 */
	volatile boolean loggedIn = false;
	volatile Thread timer;
	MainActivity activity;
	/**
	 * Set by download and forceDownload when they save a file, and by download when it finds an
	 * existing one. Stays null until then.
	 */
	Uri lastDownloadedFileUri = null;
	
	/**
	 * Logs in at once, so construction makes a network request and throws ClientProtocolException
	 * when there is no connection.
	 */
	public Client(String user, String pass, MainActivity act) throws IOException{
		this.activity = act;
		username = user;
		password = pass;
		httpclient = createHttpClient();
		login();
	}
	
	/**
	 * Login is optional here. With login false, loggedIn stays false until a later method logs in
	 * on demand.
	 */
	public Client(String user, String pass, MainActivity act, boolean login) throws IOException{
		this.activity = act;
		username = user;
		password = pass;
		httpclient = createHttpClient();
		if(login)
			login();
	}
	
	/**
	 * Marks the session lost before throwing, so the first call after connectivity returns logs in
	 * again.
	 */
	private void checkConnection() throws ClientProtocolException{
		boolean connected = com.pelralor.client.Utilities.isConnected(activity);
		if(!connected){
			loggedIn = false;
			throw new ClientProtocolException();
		}
	}
	
	public boolean isLoggedIn(){
		return loggedIn;
	}
	
	/**
	 * Wrong credentials do not throw. The reply simply lacks the user-name marker, so loggedIn
	 * ends up false.
	 */
	public synchronized void login() throws IOException{
		checkConnection();
		
		HttpPost httppost = new HttpPost("https://pelralor.ingegneria.cynotro.it/");
		
		// Parametri
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("login", username));
		nameValuePairs.add(new BasicNameValuePair("password", password));
		nameValuePairs.add(new BasicNameValuePair("submitAuth","Entra"));
		// The form is encoded in UTF-8, while createHttpClient sets ISO-8859-1 as the default
		// content charset.
		entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
		httppost.setEntity(entity);
	
		// Entrato solo se la pagina di risposta mostra il nome dell'utente
		loggedIn = EntityUtils.toString(httpclient.execute(httppost).getEntity()).contains("<span id=\"userName\">");
		
		// La sessione viene considerata scaduta dopo 5 minuti
		timer = new Thread() {
			@Override
			public void run() {
				try {
					// 300000 ms is five minutes.
					sleep(300000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					// Each login replaces timer, so an older timer that wakes up finds timer !=
					// this and leaves the newer session alone. For example, logins at minute 0 and
					// minute 3 make the session expire at minute 8.
					if(timer == this)
						loggedIn = false;
				}
			}
		};
		
		// The timer starts even when the login attempt left loggedIn false.
		timer.start();
	}
	
	/**
	 * Fetches a URL with POST and returns the body. BasicResponseHandler throws for status 300 and
	 * above, and that failure, like any other, clears loggedIn.
	 */
	public synchronized String accedi(String url) throws ClientProtocolException{
		checkConnection();
		
		HttpPost httppost = new HttpPost(url);
		ResponseHandler<String> responseHandler = new BasicResponseHandler();
		try {
			String response = httpclient.execute(httppost, responseHandler);
			return response;
		} catch (Exception e) {
			loggedIn = false;
			throw new ClientProtocolException("Holy shit, I can't find it!");
		} 
	}
	
	/**
	 * If a file with the link's name already exists in the course folder, nothing is fetched: its
	 * Uri is recorded and FILE_GIA_SCARICATO is returned. SdException from creaCartella is raised
	 * before the try and escapes as is. Every other failure, including a failed login, becomes
	 * ClientProtocolException.
	 */
	public synchronized int download(Link link, Corso corso) throws ClientProtocolException, SdException{
		checkConnection();
		
		String url = link.getUrl();
		int result;
		File corsoDir = creaCartella(corso);
		try{
			String nome = link.getNome();
			File target = new File(corsoDir, nome);
			// Rejects names such as ../x that would resolve outside the course folder.
			if(!isInside(corsoDir, target))
				throw new IOException();
			if(target.exists()){
				lastDownloadedFileUri = Uri.fromFile(target);
				result = FILE_GIA_SCARICATO;
			}
			else{
				if(!loggedIn)
					login();
				
				HttpGet httpget = new HttpGet(url);
				HttpResponse response = httpclient.execute(httpget);
				// abort releases the connection, since the body will not be read.
				if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
					httpget.abort();
					throw new IOException();
				}
	
				// On a write error the partial file is deleted, so a later download does not take
				// it for a finished copy.
				FileOutputStream output = new FileOutputStream(target);
				try{
					response.getEntity().writeTo(output);
					output.flush();
					output.close();
				}catch(IOException e){
					output.close();
					target.delete();
					throw e;
				}
				lastDownloadedFileUri = Uri.fromFile(target);
				result = FILE_DOWNLOAD_RIUSCITO;
			}
			return result;
		}catch(Exception e){
			throw new ClientProtocolException();
		}
	}
	
	/**
	 * Always downloads and picks a free name. For example, with report.pdf and report_1.pdf
	 * present, it tries report_1.pdf and then saves as report_2.pdf.
	 */
	public synchronized void forceDownload(Link link, Corso corso) throws ClientProtocolException, SdException{
		checkConnection();
		
		String url = link.getUrl();
		File corsoDir = creaCartella(corso);
		try{
			int nFile = 0;
			String nome = link.getNome();
			File target = new File(corsoDir, nome);
			while(target.exists()){
				nFile++;
				// A name without a dot makes lastIndexOf return -1 and substring throw, which ends
				// up as ClientProtocolException.
				String formato = nome.substring(nome.lastIndexOf('.'));
				if(nFile == 1)
					nome = nome.replace(formato, "_" + 1 + formato);
				else{
					nome = nome.replace("_" + (nFile - 1) + formato, "_" + nFile + formato);
				}
				target = new File(corsoDir, nome);
			}
			// The check runs on the final name, after any renaming.
			if(!isInside(corsoDir, target))
				throw new IOException();
			
			
			if(!loggedIn)
				login();
			
			HttpGet httpget = new HttpGet(url);
			HttpResponse response = httpclient.execute(httpget);
			if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
				httpget.abort();
				throw new IOException();
			}

			FileOutputStream output = new FileOutputStream(target);
			try{
				response.getEntity().writeTo(output);
				output.flush();
				output.close();
			}catch(IOException e){
				output.close();
				target.delete();
				throw e;
			}
			lastDownloadedFileUri = Uri.fromFile(target);
		}catch(Exception e){
			throw new ClientProtocolException();
		}
	}
	
	public Uri getLastDownloadedFileUri(){
		return lastDownloadedFileUri;
	}
	
	/**
	 * Builds download/PelraLor/<course name> - <displayed code> under external storage, one level
	 * at a time. A plain file with any of these names is deleted so the directory can take its
	 * place.
	 */
	private synchronized File creaCartella(Corso corso) throws SdException{
		// Check stato memoria esterna
		String state = Environment.getExternalStorageState();
		
		// MEDIA_MOUNTED means mounted with write access; a read-only mount also gives SdException.
		if(!state.equals(Environment.MEDIA_MOUNTED))
			throw new SdException();
		
		// Path memoria esterna (SD)
		String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
		
		// Cartella Download
		File downloadDir = new File(sdcard + "/download");
		if(downloadDir.exists() && !downloadDir.isDirectory())
			downloadDir.delete();
		if(!downloadDir.exists())
			downloadDir.mkdir();
		
		
		// Cartella PelraLor
		File pelralorDir = new File(downloadDir, "PelraLor");
		if(pelralorDir.exists() && !pelralorDir.isDirectory())
			pelralorDir.delete();
		if(!pelralorDir.exists())
			pelralorDir.mkdir();
		
		
		// Cartella Corso
		File corsoDir = new File(pelralorDir, corso.getNome() + " - " + corso.getCodiceVisualizzato());
		try {
			// A course name or code whose separators or .. would lead out of PelraLor is refused.
			if(!isInside(pelralorDir, corsoDir))
				throw new SdException();
		} catch (IOException e) {
			throw new SdException();
		}
		if(corsoDir.exists() && !corsoDir.isDirectory())
			corsoDir.delete();
		if(!corsoDir.exists())
			corsoDir.mkdir();
		
		return corsoDir;
	}
	
	/**
	 * Compares canonical paths, which resolve .. and symbolic links. The added separator keeps a
	 * sibling such as PelraLorX from counting as inside PelraLor, and it makes base not count as
	 * inside itself.
	 */
	private static boolean isInside(File base, File target) throws IOException{
		String basePath = base.getCanonicalPath() + File.separator;
		return target.getCanonicalPath().startsWith(basePath);
	}
	
	/**
	 * The reply page is ignored, so only an exception from accedi signals failure.
	 */
	public synchronized void rimuoviCorso(Corso corso) throws IOException{
		
		if(!loggedIn)
			login();
		
		// Scollego dal corso raggiungendo l'indirizzo web
		String codice = corso.getCodice();
		String url = "http://pelralor.ingegneria.cynotro.it/claroline/auth/courses.php?cmd=exUnreg&course=" + codice;
		accedi(url);
		
	}
	
	/**
	 * Reads only the text between the first and last occurrence of the return-to-course-list
	 * phrase. The confirmation text gives ISCRIZIONE_SEMPLICE, the contact-the-manager text gives
	 * ISCRIZIONE_BLOCCATA, and anything else gives ISCRIZIONE_PROTETTA.
	 */
	public synchronized int iscriviCorso(Corso corso)throws IOException{
		
		if(!loggedIn)
			login();
		
		int result;		
		
		// Mi iscrivo al corso raggiungendo l'indirizzo web
		String codice = corso.getCodice();
		String url = "http://pelralor.ingegneria.cynotro.it/claroline/auth/courses.php?cmd=exReg&course=" + codice;
		String response = accedi(url);
		
		int start = response.indexOf("Torna al mio elenco personale dei corsi");
		int end = response.lastIndexOf("Torna al mio elenco personale dei corsi");
		// If the phrase is missing, the page is treated as unexpected. A single occurrence gives
		// start == end, an empty slice, and therefore ISCRIZIONE_PROTETTA.
		if(start < 0)
			throw new ClientProtocolException();
		response = response.substring(start, end);
		
		if(response.contains("Ti sei appena iscritto al corso."))
			result = ISCRIZIONE_SEMPLICE;
		else if(response.contains("Contatta il responsabile del corso:"))
			result = ISCRIZIONE_BLOCCATA;
		else
			result = ISCRIZIONE_PROTETTA;
		
		return result;
	}
	
	/**
	 * Posts the enrolment key to the registration address used by iscriviCorso. Returns true only
	 * when the reply contains the confirmation text.
	 */
	public synchronized boolean iscriviConCodice(Corso corso, String codiceProtezione) throws IOException{
		
		checkConnection();
		
		if(!loggedIn)
			login();
		
		boolean iscrizionePossibile = false;
		
		String codice = corso.getCodice();
		
		HttpPost httppost = new HttpPost("http://pelralor.ingegneria.cynotro.it/claroline/auth/courses.php?cmd=exReg&course=" + codice);
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("enrollmentKey", codiceProtezione));
		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
		
		ResponseHandler<String> responseHandler = new BasicResponseHandler();
		String response;
		try {
			response = httpclient.execute(httppost, responseHandler);
		} catch (Exception e) {
			loggedIn = false;
			throw new ClientProtocolException("Holy shit, I can't find it!");
		}
		
		if(response.contains("Ti sei appena iscritto al corso."))
			iscrizionePossibile = true;
		
		return iscrizionePossibile;
	}
	
	/**
	 * Returns the raw HTML of the search results, which the caller must parse.
	 */
	public synchronized String cercaCorsi(String keyword) throws IOException{
		
		if(!loggedIn)
			login();
		
		HttpPost httppost = new HttpPost("http://pelralor.ingegneria.cynotro.it/claroline/auth/courses.php?cmd=rqReg&category=");
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("keyword", keyword));
		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
		
		ResponseHandler<String> responseHandler = new BasicResponseHandler();
		try {
			String response = httpclient.execute(httppost, responseHandler);
			return response;
		} catch (Exception e) {
			loggedIn = false;
			throw new ClientProtocolException("Holy shit, I can't find it!");
		}
	}	
	
	/**
	 * Sets 7000 ms connect and read timeouts and registers http on port 80 and https on port 443.
	 * ThreadSafeClientConnManager lets this one client serve several threads.
	 */
	private HttpClient createHttpClient(){
	    HttpParams params = new BasicHttpParams();
	    params.setParameter("http.socket.timeout",new Integer(7000));
        params.setParameter("http.connection.timeout",new Integer(7000));
	    HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	    HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
	    HttpProtocolParams.setUseExpectContinue(params, true);
	 
	    SchemeRegistry schReg = new SchemeRegistry();
	    schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	    schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
	    ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
	 
	    return new DefaultHttpClient(conMgr, params);
	}
}
