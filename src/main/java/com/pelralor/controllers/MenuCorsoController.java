package com.pelralor.controllers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Menu;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.pelralor.activities.MenuCorsoScreen;
import com.pelralor.client.Client;
import com.pelralor.client.SdException;
import com.pelralor.client.Task;
import com.pelralor.model.Annuncio;
import com.pelralor.model.Corso;
import com.pelralor.model.Link;
import com.pelralor.parsing.AnnunciParser;
import com.pelralor.parsing.LinkParser;
import com.cynotro.find.MainActivity;
import com.cynotro.find.R;

import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

public class MenuCorsoController implements Controller{

	
	// Variabili utili per l'esecuzione del controller
	MainActivity activity;						// Attivity principale dell'applicazione
	Context context;							// Context dell'applicazione
	SharedPreferences pref;						// Contiene le preferenze dell'utente
	Client client;								// Oggetto utilizzato per interagire con pelralor
	Controller previousController; 				// Riferimento al controller precedente
	MenuCorsoScreen screen;						// Schermata che il controller realizza
	Corso corso;								// Corso del quale verrà visualizzato il menu
	
	// Variabili utili per analytics
	private GoogleAnalyticsTracker tracker;
	
	// Variabili necessarie per il download dei link
	ArrayList<ArrayList<Link>> liste = new ArrayList<ArrayList<Link>>(3);
	ArrayList<Annuncio> annunci = new ArrayList<Annuncio>(); //lista annunci 
	/**
	 * Values from 0 up index the current folder level in liste: 0 is the course's document root,
	 * and each subfolder opened adds one. Integer.MIN_VALUE means the announcements are shown, and
	 * -1 means nothing has loaded yet.
	 */
	private int status; 								// Indica quale lista di link è selezionata
	/**
	 * Order matches the spinner positions handled in elementoSpinnerSelezionato: index 0 is
	 * documents and links, index 1 is announcements.
	 */
	public final String  SEZIONI[];					// Sezioni possibili (di attuale documenti/link, annunci)
	
	/**
	 * Costruisce un oggetto di tipo MenuCorsoController e crea la schermata corrispondente.
	 * @param mainActivity l'activity principale dell'applicazione
	 * @param apiClient il client utilizzato per accedere alla rete
	 * @param course il corso di cui si sta gestendo il menu
	 * @param parentController il controller precedente
	 */
	public MenuCorsoController(MainActivity mainActivity, Client apiClient, Corso course, PelraLorController parentController){
		this.activity = mainActivity;
		SEZIONI = new String[]{activity.getString(R.string.documenti_e_link),activity.getString(R.string.annunci)};
		context = activity.getApplicationContext();					
		pref = activity.getSharedPreferences("pelralor_preferenze", Context.MODE_PRIVATE);
		corso = course;
		client = apiClient;
		previousController = parentController;
		String info = corso.getCodiceVisualizzato() + " - " + corso.getDocente();
				
		screen = new MenuCorsoScreen(mainActivity, this, corso.getNome(), info);
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession(activity.getString(R.string.ga_api_key),
                15, activity.getApplicationContext());
	}
	
	/**
	 * Inizia ad eseguire il controller mostrando poi la schermata del menu corso e si accede ad pelralor
	 * per mostrarne il contenuto.
	 */
	@Override
	public void start() {
		activity.setController(this);
		// Set to -1 so that the increment in the link task's doInBackground puts the first list at
		// level 0.
		status = -1;
		String url = "http://pelralor.ingegneria.cynotro.it/claroline/document/document.php";
		// Only this call passes appenaAperto as true. The task then enters the course page even if
		// already logged in, shows the screen on success and hands control back to the previous
		// controller on failure. The document URL carries no course id, so the course has to be
		// entered first.
		CreazioneListaLinkTask cllTask = new CreazioneListaLinkTask(activity, activity.getString(R.string.attendere_operazione_in_corso), true, url);
		cllTask.execute();
		tracker.trackPageView("/MenuCorsoScreen");
	}
	

	/**
	 * Riprende l'esecuzione del controller.
	 */
	@Override
	public void resume() {
		tracker.trackPageView("/MenuCorsoScreen");
		// Integer.MIN_VALUE means the announcements were shown last; any other value is used
		// directly as an index into liste.
		if ( status == Integer.MIN_VALUE ) screen.creaListViewAnnunci(annunci);
		else screen.creaListViewLink(liste.get(status));
	}
	
	/**
	 * Gestisce la pressione del tasto back del touch screen.
	 * Nello specifico se nella visualizzazione dei link ci si trova all'interno di una sottocartella, si fa "tornare indietro"
	 * all'utente nell'albero delle sottocartelle per cui ha fatto accedere.
	 */
	@Override
	public void onBackPressed() {
		// At the root folder or on the announcements, back leaves the course menu. Otherwise it
		// drops the current folder level and shows its parent.
		if ( status == 0 || status == Integer.MIN_VALUE ){
			previousController.resume();
		}
		else {
			liste.remove(status);
			status--;
			screen.creaListViewLink(liste.get(status));
		}
	}
	
	/**
	 * Richiama l'attività dei gestore del bottone Home della toolbar.
	 * In questo caso si torna al menu principale.
	 */
	public void bottoneHomeCliccato(){
		tracker.trackEvent("ui_interactions", "Bottone Home", "MenuCorsoScreen", 0);
		previousController.resume();
	}

	/**
	 * Crea i menu relativi alla schermata.
	 * Non ha menu specifici per cui non fa alcuna azione.
	 */
	@Override
	public boolean createMenu(Menu menu) {
		return false;
	}
	
	/**
	 * Seleziona una delle sezioni della visualizzazione della schermata.
	 * Propone la visualizzazione (e il download, si necessario, dei link, degli annunci).
	 * @param posizione la sezione da visualizzare
	 */
	public void elementoSpinnerSelezionato(int posizione){
		// Position 0 acts only when links are not already shown (status below 0). The cached root
		// list is reused if present, otherwise it is downloaded.
		if ( posizione == 0 && status < 0){
			if ( liste.size() > 0 ){
				status = 0;
				screen.creaListViewLink(liste.get(0));
			}
			else {
				String url = "http://pelralor.ingegneria.cynotro.it/claroline/document/document.php";
				CreazioneListaLinkTask cllTask = new CreazioneListaLinkTask(activity, activity.getString(R.string.attendere_operazione_in_corso), false, url);
				cllTask.execute();
			}
		} else if ( posizione == 1 && status >= 0){
			if ( annunci.size() > 0 ){
				status = Integer.MIN_VALUE;
				screen.creaListViewAnnunci(annunci);
			}
			else {		
				CreazioneListaAnnunciTask claTask = new CreazioneListaAnnunciTask(activity, activity.getString(R.string.attendere_operazione_in_corso), false);
				claTask.execute();
			}
		}
	}
	
	/**
	 * Per una data posizione dell'array, ne cliccato un link, se il link che si ha cliccato rappresenta 
	 * una cartella, si accede per scoprirne il contenuto ed aggiorna anche la visualizzazione dei link.
	 * Nel caso contrario, se è un file, quindi è possibile scaricarlo from pelralor.
	 * @param posizione il link cliccato in precedenza
	 */
	public void elementoCliccato(int posizione){
		// Clicks are ignored while announcements are shown, because posizione then refers to
		// annunci rather than to a link list.
		if ( status >= 0 ){
			ArrayList<Link> array = liste.get(status);
			Link link = array.get(posizione);
			// A folder pushes a new level through the task; every other type is downloaded.
			if ( link.getTipo() == Link.FOLDER ){
				String url = link.getUrl();
				CreazioneListaLinkTask cllTask = new CreazioneListaLinkTask(activity, activity.getString(R.string.attendere_operazione_in_corso), false, url);
				cllTask.execute();
			} else {
				gestioneDownload(link);
			}
		}
	}
	
	/**
	 * Gestisce il download di un link, per prima cosa stabilisce si il download è già stato effettuato, altrimenti lo effettua e poi apre il file
	 * con la relativa applicazione del dispositivo.
	 * @param link il link da scaricare
	 */
	public void gestioneDownload(Link link){
		// Not forced, so the client may report the file as already downloaded, and the user is
		// then asked what to do.
		DownloadTask dt = new DownloadTask(activity, activity.getString(R.string.attendere_download_del_file_in_corso), link, false);
		dt.execute();
	}
	
	
	/**
	 * Prova ad aprire un file con il programma opportuno in base al tipo dello stesso file.
	 * Lancia un'eccezione di tipo ActivityNotFoundException se non si riesce ad aprire nessun programma
	 * @param uri l'URI del file
	 * @param link il link del file, dal cui nome si ricava il tipo
	 */
	public void openFile(Uri uri, Link link) throws ActivityNotFoundException {
		// Recupero informazioni per fornire il file per aprire il file 
	    Intent intent = new Intent(Intent.ACTION_VIEW);
	    // Returns null for an unrecognised extension, and the intent then carries no MIME type.
	    String type = URLConnection.guessContentTypeFromName(link.getNome());  
	    intent.setDataAndType(uri, type);
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    // Tento di aprire il file
	    try {
	    	activity.startActivity(intent);
	    	tracker.trackEvent("tasks", "File aperto con programma", "MenuCorsoScreen", 0);
	    } catch (ActivityNotFoundException e){
	    	tracker.trackEvent("tasks", "File senza programma per aprirlo", "MenuCorsoScreen", 0);
	    	// The analytics event is recorded before rethrowing, so callers can still show the
	    	// no-application message.
	    	throw new ActivityNotFoundException();
	    }
	}
	
	/**
	 * Dopo aver richiesto all'utente di aprire un file già scaricato in precedenza, avendo ricevuto
	 * conferma dall'utente si prova a leggere il file.
	 * Se si riceve un'eccezione nel far ciò, significa che non è stata trovata nessun applicazione per aprire il file.
	 * @param link il link del file da aprire
	 */
	public void aprireFileGiaScaricato(Link link){
	    try {
	    	// Opens the URI the client reports for its last download. The link only supplies the
	    	// name used to guess the type.
	    	openFile(client.getLastDownloadedFileUri(), link);
	    } catch (ActivityNotFoundException e){
	    	screen.nessunaApplicazioneValida();
	    }
	}
	
	/**
	 * Forced download: skips the already-downloaded check and counts completion as success.
	 */
	public void scaricareDiNuovo(Link link){
		DownloadTask dt = new DownloadTask(activity, activity.getString(R.string.attendere_operazione_in_corso), link, true);
		dt.execute();
	}
	
	/**
	 * Classe utilizzata per creare la lista dei link da visualizzare.
	 * @see com.pelralor.client.Task
	 */
	private class CreazioneListaLinkTask extends Task {
		
		/**
		 * Written in doInBackground and read in onPostExecute, which runs afterwards on the UI
		 * thread.
		 */
		boolean esito;
		boolean appenaAperto;
		String url;
		
		/**
		 * Costruisce un task per la creazione della lista dei link
		 * @param paramsActivity attività che possiede il task
		 * @param appenaAperto indica se la pagina pelraLor va automaticamente aperta oppure è aperta
		 * @param msg il messaggio da visualizzare durante il tempo di esecuzione 
		 */
		public CreazioneListaLinkTask(Activity paramsActivity, String msg, boolean appenaAperto, String url){
			super(paramsActivity, msg);
			esito = false;
			this.url = url;
			this.appenaAperto = false;
			this.appenaAperto = appenaAperto;
		}
		
		/**
		 * Crea la lista dei link
		 */
		@Override
		protected Void doInBackground(Void... arg0) {
			LinkParser parser = new LinkParser(client, url);
			ArrayList<Link> lista;
			try {
				// A fresh login, or the first load from start, enters the course page before
				// parsing. A later load while logged in reuses the course already entered.
				if ( !client.isLoggedIn() ){
					client.login();
					client.accedi("http://pelralor.ingegneria.cynotro.it/claroline/course/index.php?cid=" + corso.getCodice());
				}
				else if ( appenaAperto ){
					client.accedi("http://pelralor.ingegneria.cynotro.it/claroline/course/index.php?cid=" + corso.getCodice());
				}
				lista = parser.getListaLink();
				// Coming from the announcements, the new list starts again at level 0. Otherwise
				// it goes one level below the current one, so -1 from start becomes 0. The list is
				// inserted at that index.
				if ( status == Integer.MIN_VALUE ){
					status = 0;
				} else status++;
				liste.add(status, lista);
				esito = true;
			} catch ( IOException e ){
				esito = false;
			}
			return null;
		}
		
		/**
		 * Dopo aver creato la lista, la visualizza.
		 */
		protected void onPostExecute(Void result){
			super.onPostExecute(result);
			if (!esito){
				Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.connessione_pelralor_fallita), Toast.LENGTH_LONG).show();
				tracker.trackEvent("tasks", "Creazione lista link fallita", "MenuCorsoScreen", 0);
				// Only the first load from start returns control to the previous controller. Later
				// failures leave the current list on screen.
				if ( appenaAperto ) activity.setController(previousController);
			} else {
				// The screen is shown only after the first successful load, so a failed start
				// never displays an empty menu.
				if ( appenaAperto ) screen.show();
				tracker.trackEvent("tasks", "Creazione lista link OK", "MenuCorsoScreen", 0);
				screen.creaListViewLink(liste.get(status));
			}
		}
	}
	
	/**
	 * Classe utilizzata per creare la lista degli annunci da visualizzare.
	 * @see com.pelralor.client.Task
	 */
	private class CreazioneListaAnnunciTask extends Task {
		
		boolean esito;
		boolean appenaAperto;
		
		/**
		 * Costruisce un task per la creazione della lista degli annunci
		 * @param paramsActivity attività che possiede il task
		 * @param appenaAperto indica se la pagina pelraLor va automaticamente aperta oppure è aperta
		 * @param msg il messaggio da visualizzare durante il tempo di esecuzione 
		 */
		public CreazioneListaAnnunciTask(Activity paramsActivity, String msg, boolean appenaAperto){
			super(paramsActivity, msg);
			esito = false;
			this.appenaAperto = false;
			this.appenaAperto = appenaAperto;
		}
		
		/**
		 * Crea la lista degli annunci
		 */
		@Override
		protected Void doInBackground(Void... arg0) {
			AnnunciParser parser = new AnnunciParser(client);
			try {
				if ( !client.isLoggedIn() ){
					client.login();
					client.accedi("http://pelralor.ingegneria.cynotro.it/claroline/course/index.php?cid=" + corso.getCodice());
				}
				else if ( appenaAperto ){
					client.accedi("http://pelralor.ingegneria.cynotro.it/claroline/course/index.php?cid=" + corso.getCodice());
				}
				// The list is replaced, not extended, and status switches to the announcements
				// only on success.
				annunci = parser.getListaAnnunci();
				status = Integer.MIN_VALUE;
				esito = true;
			} catch ( IOException e ){
				esito = false;
			}
			return null;
		}
		
		/**
		 * Dopo aver creato la lista, la visualizza.
		 */
		protected void onPostExecute(Void result){
			super.onPostExecute(result);
			if (!esito){
				Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.connessione_pelralor_fallita), Toast.LENGTH_LONG).show();
				tracker.trackEvent("tasks", "Creazione lista documenti fallita", "MenuCorsoScreen", 0);
				if ( appenaAperto ) activity.setController(previousController);
			} else {
				// Every caller in this class passes appenaAperto as false, so show() is not
				// reached from here.
				if ( appenaAperto ) screen.show();
				tracker.trackEvent("tasks", "Creazione lista documenti fallita", "MenuCorsoScreen", 0);
				screen.creaListViewAnnunci(annunci);
			}
		}
	}
	
	/**
	 * Task responsabile dell'esecuzione delle operazioni di download del link e della sua eventuale
	 * apertura.
	 */
	private class DownloadTask extends Task {
		
		/**
		 * -1 on failure; otherwise the code returned by the client or FILE_DOWNLOAD_RIUSCITO.
		 */
		int esito; 				// Codice dell'esito del download
		Link link;				// Link da scaricare
		String errore = null;	// Messaggio di errore
		boolean forzato;
		
		/**
		 * Costruisce la classe legata al task di scaricare un link.
		 * @param paramsActivity l'activity del programma relativa al task chiamante
		 * @param msg messaggio di esecuzione
		 * @param link link da scaricare
		 */
		public DownloadTask(Activity paramsActivity, String msg, Link link, boolean forzato){
			super(paramsActivity, msg);
			esito = 0;
			this.link = link;
			this.forzato = forzato;
		}
		
		
		/**
		 * Scarica il file link da scaricare
		 */
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				if (!forzato) esito = client.download(link, corso);
				else {
					// A forced download returns no code and counts as success when it does not
					// throw.
					client.forceDownload(link, corso);
					esito = Client.FILE_DOWNLOAD_RIUSCITO;
				}
			} catch (ClientProtocolException e){
				esito = -1; // Il download non è andato a buon fine.
				errore = activity.getString(R.string.download_pelralor_fallito);
			} catch (SdException e) {
				esito = -1; // La scheda SD non è stata trovata
				errore = activity.getString(R.string.non_e_stata_rilevata_sd);
			}
			return null;
		}
		
		/**
		 * Una volta scaricato effettivamente il file, provo ad aprirlo con il programma opportuno
		 * se questo programma non esiste allora aprirò un finestra di dialogo avvisando l'utente che
		 * non esiste nessuna applicazione per aprire il contenuto del file
		 */
		protected void onPostExecute(Void result){
			super.onPostExecute(result);
			// errore is set in every branch that makes esito negative, so the toast always has a
			// message.
			if (esito < 0) {
				Toast.makeText(activity.getApplicationContext(), errore, Toast.LENGTH_LONG).show();
				tracker.trackEvent("tasks", "Download file fallito", "MenuCorsoScreen", 0);
			}
			else if (esito == Client.FILE_GIA_SCARICATO){
				// Il file era già stato scaricato
				screen.fileGiaScaricato(link);
			} else {
				Uri uri = client.getLastDownloadedFileUri();
			    try {
			    	openFile(uri, link);
			    	tracker.trackEvent("tasks", "Download file OK", "MenuCorsoScreen", 0);
			    } catch (ActivityNotFoundException e){
			    	screen.nessunaApplicazioneValida();
			    }
			}
		}
	}
}
