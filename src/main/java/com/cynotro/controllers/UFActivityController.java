/*
 * Coordinates the app's home screen: on start it compares the stored version with the current one
 * and, when they differ, rebuilds the local databases and shows the changelog. It turns button ids
 * into tracked events, screen launches or external intents. It also checks connectivity and
 * applies database updates fetched over FTP. One preferences file holds the state the methods
 * share: the saved version, the booklet password, the secret question and answer, and the
 * info-message flag.
 */
package com.cynotro.controllers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.cynotro.database.DataBaseHelper;
import com.cynotro.database.DbAule;
import com.cynotro.database.DbLibretto;
import com.cynotro.find.AuleActivity;
import com.cynotro.find.AvvisiActivity;
import com.cynotro.find.GoogleMapsActivity;
import com.cynotro.find.LibrettoActivity;
import com.cynotro.find.MainActivity;
import com.cynotro.find.ProfessoriActivity;
import com.cynotro.find.R;
import com.cynotro.find.CynotroFindActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.apache.commons.net.ftp.FTPClient;

public class UFActivityController {	
	
	public static boolean APP_VERSIONE_CONPUBBLICITA = true;
	public static String APP_PREFERENZE = "preferenze";
	public static String APP_VERSIONE_NOME = "versione";
	public static String APP_PRIMO_AVVIO = "primoavvio";
	/**
	 * Compared in avvio with the stored value, so changing it makes the next start run the
	 * database and booklet initialisation again.
	 */
	public static String APP_VERSIONE = "1.6.8";
	public static String APP_VISUALIZZAZIONE_INFO = "app_visualizzazione_info";
	
	private GoogleAnalyticsTracker tracker;
	
	/**
	 * Opened and closed around each use in aggiornaDb rather than kept open.
	 */
	DbAule db;
	Context context;
	SharedPreferences pref;
	CynotroFindActivity activity;
	
	public static String UNICALFIND_EMAIL = "feedback@app.example";
	public static String UNICALFIND_FACEBOOK = "http://social.example/app";
	public static String UNICALFIND_MARKET = "market://details?id=com.cynotro.findpremium";
	public static String UNICALMAIL_MARKET = "market://details?id=com.gasp.unicalmail";
	
	/**
	 * Reused by every branch that starts an in-app screen, so it only holds the last intent
	 * launched.
	 */
	Intent iMain; 
	
	public UFActivityController(Context context, CynotroFindActivity activity,GoogleAnalyticsTracker tracker) {
		this.activity=activity;
		this.db=new DbAule(context);
		this.context=context;
		this.tracker=tracker;
		pref = activity.getSharedPreferences(APP_PREFERENZE, Context.MODE_PRIVATE);
		
	}
	
	/**
	 * Avvia l'inizializzazioni di parametri in caso di nuova versione/primo
	 * avvio
	 */
	public void avvio(){
		// "nd" is returned when no version was ever saved, so a first launch never matches
		// APP_VERSIONE and goes through initialisation.
		String versione = pref.getString(APP_VERSIONE_NOME, "nd");
		if(!versione.equals(APP_VERSIONE)){
			//nuovo avvio
			try {
				// The database is initialised before the booklet, and the version is saved only
				// after both succeed; an IOException skips the save, so the next start tries
				// again.
				DataBaseHelper.inizializzaDataBase(context, "dbuniv.db3");
				DbLibretto.inizializzaLibretto(context);
				//salvo la nuova versione
				SharedPreferences.Editor editor = pref.edit();
				editor.putString(APP_VERSIONE_NOME, APP_VERSIONE);
				editor.commit();
				//Mostro il changelog
				activity.showChangelog();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Interpreta il click dei bottoni
	 * @param bottoneID l'id del bottone che ha innescato l'azione
	 */
	public void bottoneCliccato(int bottoneID){
        // Ids not listed here fall through with no action and no tracking.
        switch(bottoneID){
           
        case R.id.ivFb:
            tracker.trackEvent("ui_interactions", "Facebook", "CynotroFindActivity", 0);
            openFacebook();
            break;
        case R.id.ivEmail:
            tracker.trackEvent("ui_interactions", "Email di Segnalazione", "CynotroFindActivity", 0);
            sendEmail("1");
            break;
        case R.id.ivInfo:
            tracker.trackEvent("ui_interactions", "Info", "CynotroFindActivity", 0);
            activity.finestraInfo();
            break;
        case R.id.ivSupportaci:
            tracker.trackEvent("ui_interactions", "Stella", "CynotroFindActivity", 0);
            activity.spinnerSupporto();
            break;
        case R.id.ivBacheche:
            iMain = new Intent(context, AvvisiActivity.class);
            activity.startActivity(iMain);
            break;
        case R.id.ivAule:
            iMain = new Intent(context, AuleActivity.class);
            activity.startActivity(iMain);
            break;
        case R.id.ivUffici:
            iMain = new Intent(context, ProfessoriActivity.class);
            activity.startActivity(iMain);
            break;
        case R.id.ivMappa:
        	// The map screen is opened only with an active or connecting network; otherwise the
        	// activity shows how to turn one on.
        	if(isConnected()){
        		iMain = new Intent(context, GoogleMapsActivity.class);
        		activity.startActivity(iMain);
        	}
        	// Se non connesso a internet mostro la finestra che spiega come fare ad attivarlo
        	else{
        		activity.finestraInfoMappa();
        	}
            break;
        case R.id.ivLibretto:
        	// "_none_" marks that no password is stored; startLibrettoByDomandaSegreta removes the
        	// key, which sends later clicks back down this branch.
        	String password = pref.getString("pw_libretto", "_none_");
        	//non ho password di default
        	if(password.equals("_none_")){
        		//Avvio la finestra libretto
        		this.startLibretto();
        	}
        	else{
        		//richiedo la password
        		activity.richiediPassword(password);
        	}
        	break;
        case R.id.ivEmailCynotro:
    		//Avvio CynotroMail se installata
    		try{
    			// Explicit component launch; if that app is not installed, startActivity throws
    			// and the catch shows the info window instead.
    			Intent i = new Intent(Intent.ACTION_MAIN);
    			i.setClassName("com.gasp.unicalmail", "com.gasp.unicalmail.activity.Accounts");
    			activity.startActivity(i);
    			// Placed after startActivity, so this page view is recorded only when the launch
    			// succeeded.
    			tracker.trackPageView("/CynotroMailActivity");
    		}
    		//Se non esiste visualizzo finestra info
    		catch(Exception e){
    			//avvio tracking della pagina CynotroMail
    			tracker.trackPageView("/InfoCynotroMailWindow");
    			activity.finestraInfoUnicalmail();
    		}
            break;
        case R.id.ivPelraLor:
            iMain = new Intent(context, MainActivity.class);
            activity.startActivity(iMain);
            break;
        }
	}
	
	/**
	 * Invia un email agli sviluppatori
	 * @param cosa cosa segnalare via email
	 */
	public void sendEmail(String cosa) {
		
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		String[] aEmailList = { UNICALFIND_EMAIL };
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
		// With the email button the subject becomes the app name, then " 1.6.8 - 1".
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.app_name)+" "+APP_VERSIONE+" - "+cosa);
		activity.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.invia_email_con)));

	}
	
	/**
	 * Avvia la pagina di CynotroFind su Facebook
	 */
    public void openFacebook() {
   		String url = UNICALFIND_FACEBOOK;
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		activity.startActivity(i);
    }
    
    /**
     * Avvia l'activity del Libretto
     */
    public void startLibretto(){
    	iMain = new Intent(context, LibrettoActivity.class);
        activity.startActivity(iMain);
    }

    /**
     * @return la stringa della domanda segreta per il recupero della password
     * del libretto
     */
    public String getDomandaSegretaLibretto() {
    	// Returns an empty string when no secret question was saved.
    	String domSeg = pref.getString("domanda_libretto", "");
		return domSeg;		
	}
    
    /**
     * @return la stringa della risposta segreta per il recupero della password
     * del libretto
     */
    public String getRispostaSegretaLibretto() {
    	String rispSeg = pref.getString("risposta_libretto", "");
		return rispSeg;		
	}

    /**
     * cancella la password salvata nelle preferenze e avvia l'activity del libretto
     */
    public void startLibrettoByDomandaSegreta(){
    	//cancello la password
    	SharedPreferences.Editor editor = pref.edit();
    	// Without the stored key, the booklet button finds "_none_" and opens the booklet with no
    	// password prompt.
    	editor.remove("pw_libretto");
    	editor.commit();
    	//avvio l'activity del libretto senza password
    	this.startLibretto();
    }
    
    /**
	 * Controlla se il device è connesso a internet
	 * @return boolean
	 */
	public boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    // getActiveNetworkInfo returns null when there is no active network, handled below as
	    // offline.
	    NetworkInfo net = cm.getActiveNetworkInfo();

        // se il riferimento di NetworkInfo e' valido lo interpreto
        if(net!=null)
            return net.isConnectedOrConnecting();
        // altrimenti sono off
        else
        	return false;

	}
	
	/**
	 * Aggiorno il database controllando la versione
	 */
	public boolean aggiornaDb() throws Exception{
		
		FTPClient client = new FTPClient();
		// Every timeout is 5000 ms, so an unreachable server fails within seconds instead of
		// blocking.
		client.setDefaultTimeout(5000);
		client.setConnectTimeout(5000);
		client.setDataTimeout(5000);
		try{
			InetAddress indirizzo = InetAddress.getByName("ftp.updates.example");
			client.connect(indirizzo);
			client.login("ftpuser", "FTP_PASSWORD");
			client.enterLocalPassiveMode();
			
			// Update files are expected to be named after their version number with a ".txt"
			// suffix.
			String [] files = client.listNames("/update/");

			// Yields the valid versions in ascending order; if none parse, the session ends with
			// no update.
			ArrayList<Integer> a = convertiStringToInt(files);
			if(a.size()==0){
				client.logout();
				client.disconnect();
				return false;
			}
			
			//controllo se devo effettuare l'aggiornamento
			int ultimaVersione = a.get(a.size()-1);
			db.open();
			int versioneDB = db.getVersion();
			db.close();
			// Example: the database at version 3 with files 2, 3, 4 and 5 downloads 4 then 5, and
			// sets the version to 5.
			if( versioneDB < ultimaVersione ){
				//aggiorno db
				Iterator<Integer> it = a.iterator();
				// Holds the lines of every newer file in ascending version order; 1000 is only an
				// initial capacity.
				ArrayList<String> sb = new ArrayList<String>(1000);
				while(it.hasNext()){
					int ver = it.next();
					if(versioneDB < ver){
						String path ="/update/"+ver+".txt";
						InputStream in = client.retrieveFileStream(path);
						InputStreamReader ins = new InputStreamReader(in);
						BufferedReader br = new BufferedReader(ins);
						String linea = br.readLine();
						while(linea!=null){
							sb.add(linea);
							linea = br.readLine();
						}
						in.close();
						ins.close();
						br.close();
						// A stream from retrieveFileStream must be closed and the transfer
						// finished with completePendingCommand before the next file can be
						// fetched.
						client.completePendingCommand();

					}
				}
				
				// Every download finishes before any statement runs, so a failed transfer leaves
				// the database untouched.
				client.logout();
				client.disconnect();

				db.open();
				Iterator<String> it2 = sb.iterator();
				while(it2.hasNext()){
					String statement = it2.next();
					// Each line of an update file is executed as one SQL statement.
					db.executeSQL(statement);
				}
				// The version is raised only after all statements ran; if one throws, the catch
				// closes the database and leaves the old version in place.
				db.setVersion(ultimaVersione);
				db.close();
				// aggiornato
				return true;
			}
			else{
				client.logout();
				client.disconnect();
				//nessun aggiornamento eseguito
				return false;				
			}
					
		}
		catch(Exception e){
			// Disconnects only if the connection is still open, closes the database, and rethrows
			// so the caller learns the update failed.
			e.printStackTrace();
			if(client.isConnected())
				client.disconnect();
			db.close();
			throw e;
		}
	}
	
	/**
	 * Strips ".txt", trims and parses each name; "12.txt" gives 12, names that don't parse are
	 * dropped, and the numeric sort puts 10 after 9.
	 */
	private ArrayList<Integer> convertiStringToInt(String[] files){
		ArrayList<Integer> array = new ArrayList<Integer>();
		for(int i=0;i<files.length;i++){
			String s = files[i].replace(".txt", "").trim();
			try{
				int num = Integer.parseInt(s);
				array.add(num);
			}catch(Exception e){
				//ignoro i file con nome non numerico
			}
		}
		Collections.sort(array);
		return array;
	}
	
	/**
	 * Imposta che l'utente non desidera visualizzare il messaggio Info
	 */
	public void nonVisualizzareMessaggioInfo(){
		SharedPreferences.Editor editor = pref.edit();
		// Saving false records the user's choice not to see the info message again.
		editor.putBoolean(APP_VISUALIZZAZIONE_INFO, false);
		editor.commit();
	}
	
	public void consigliaApp(){
	  	 // Plain-text share of the suggestion string, sent through a chooser so the user picks the
	  	 // app.
	  	 Intent invia = new Intent(Intent.ACTION_SEND);
	  	 invia.setType("text/plain");
	  	 invia.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.suggerimento_amico));
	  	 activity.startActivity(Intent.createChooser(invia, context.getString(R.string.consiglia_unicalfind)));
    }

    public void versionePremium() {
		//Versione a pagamento di CynotroFind
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The market URI opens the store page of the paid version.
		intent.setData(Uri.parse(UNICALFIND_MARKET));
		activity.startActivity(intent);
	}
    
    public void downloadCynotroMail(){
		// Opens the store page of the mail app, which the ivEmailCynotro branch launches when it
		// is installed.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(UNICALMAIL_MARKET));
		activity.startActivity(intent);
    }

}
