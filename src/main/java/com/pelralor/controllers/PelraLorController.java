/*
 * Controls the service's main screen: login, the user's course list, and the hand-off to the
 * enrolment and per-course controllers. The credentials, auto-login flag, serialized course list
 * and user name live in one private SharedPreferences file whose keys are defined here and also
 * read by IscrizioneController. Login and refresh run in AccessoPelralorTask, which builds or
 * reuses the Client, parses the home page into listaCorsi and stores it. The same Client and
 * ListaCorsi are passed to the controllers opened from here, and resume redraws from the stored
 * list when they return.
 */
package com.pelralor.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.pelralor.activities.PelraLorScreen;
import com.pelralor.client.Client;
import com.pelralor.client.Task;
import com.pelralor.model.Corso;
import com.pelralor.model.ListaCorsi;
import com.pelralor.parsing.FailedLoginException;
import com.pelralor.parsing.HomeParser;
import com.cynotro.find.MainActivity;
import com.cynotro.find.R;

import java.io.IOException;

/**
 * autenticato decides whether resume redraws the list. It is set after a successful login task or
 * by the automatic login in start, and cleared by disconnetti.
 */
public class PelraLorController implements Controller
{
	/**
	 * La sessione attuale
	 * */
	Client client;
	
	/**
	 * La lista dei corsi dell'utente
	 * */
	ListaCorsi listaCorsi;
	
	/**
	 * Il main activity
	 * */
	MainActivity activity;
	
	/**
	 * Il context della main activity
	 * */
	Context context;
	
	/**
	 * La UI relativa alla schermata pelraLor
	 * */
	PelraLorScreen screen;
	
	/**
	 * L'username dell'utente
	 * */
	String username;
	
	/**
	 * La password dell'utente
	 * */
	String password;
	
	/**
	 * Per tenere traccia se l'utente ha effettuato l'accesso 
	 * */
	boolean autenticato = false;
	
	/**
	 * Una SharedPreference tra le quali abbiamo: lista dei corsi pelraLor dell'utente, la password per l'accesso, il nome e cognome utente
	 * */
	SharedPreferences pref;
	private GoogleAnalyticsTracker tracker;
	
	/**
	 * Preference file name and keys. EMPTY_STRING is the default for every string read here, so a
	 * missing list or name is read as an empty string.
	 */
	public static final String EMPTY_STRING = "";
	public static final String PELRALOR_PREFERENZE = "pelralor_preferenze";
	public static final String PELRALOR_PREF_USERNAME = "pelralor_pref_username";
	public static final String PELRALOR_PREF_PASSWORD = "pelralor_pref_password";
	public static final String PELRALOR_PREF_ACCESSOAUTOMATICO = "pelralor_pref_accessoautomatico";
	public static final String PELRALOR_INTENT_LISTACORSI = "pelralor_intent_listacorsi";
	public static final String PELRALOR_PREF_LISTACORSI = "pelralor_pref_listacorsi";
	public static final String PELRALOR_PREF_NOMECOGNOMEUTENTE = "pelralor_pref_nomecognomeutente";
	
	/**
	 * Only reads the stored credentials and prepares the screen and tracker; nothing is shown
	 * until start is called.
	 */
	public PelraLorController(MainActivity mainActivity)
	{
		activity = mainActivity;
		
		context = activity.getApplicationContext();
		
		screen = new PelraLorScreen(activity, this);
		
		pref = activity.getSharedPreferences(PELRALOR_PREFERENZE, Context.MODE_PRIVATE);
		
		username = pref.getString(PELRALOR_PREF_USERNAME, EMPTY_STRING);
		password = pref.getString(PELRALOR_PREF_PASSWORD, EMPTY_STRING);
		
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession(activity.getString(R.string.ga_api_key),15, activity.getApplicationContext());
	}
	
	@Override
	public void resume() 
	{
		// Rebuilds the list from preferences rather than reusing listaCorsi in memory, so
		// enrolments stored by IscrizioneController appear; before login nothing is redrawn.
		tracker.trackPageView("/PelraLorScreen");
		activity.setController(this);
		if(autenticato)
		{
			String l = pref.getString(PELRALOR_PREF_LISTACORSI, EMPTY_STRING);
			listaCorsi = ListaCorsi.creaListaCorsiDaStringa(l);
			String ncu = pref.getString(PELRALOR_PREF_NOMECOGNOMEUTENTE, EMPTY_STRING);
			screen.creaListView(listaCorsi.getCorsi(), ncu);
		}
	}
	
	@Override
	public void onBackPressed() 
	{
		activity.finish();
	}

	@Override
	public void start()
	{	

		activity.setController(this);
		tracker.trackPageView("/PelraLorScreen");		
		// With auto-login, the cached list is shown at once with its novelty markers cleared, and
		// a refresh then replaces it from the server. Without auto-login, the login form is
		// requested.
		boolean accessoautomatico = pref.getBoolean(PELRALOR_PREF_ACCESSOAUTOMATICO, false);
		if(accessoautomatico)
		{
			try {
				// This Client is later reused by the refresh task, which calls login only if
				// isLoggedIn reports false.
				client = new Client(username, password, activity, false);
			} catch (Exception e) {}
			autenticato = true;
			String l = pref.getString(PELRALOR_PREF_LISTACORSI, EMPTY_STRING);
			listaCorsi = ListaCorsi.creaListaCorsiDaStringa(l);
			listaCorsi.azzeraNovita();
			String ncu = pref.getString(PELRALOR_PREF_NOMECOGNOMEUTENTE, EMPTY_STRING);
			screen.creaListView(listaCorsi.getCorsi(), ncu);
			bottoneAggiornaCliccato();
		}
		else
			screen.richiediDati();
	}

	@Override
	public boolean createMenu(Menu menu) 
	{
		activity.getMenuInflater().inflate(R.menu.activity_pelralor, menu);
		MenuItem item = menu.getItem(0);
		// Item 0 of the inflated menu is bound to disconnetti.
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem arg0) {
				disconnetti();
				return false;
			}
		});
		
		return true;
	}
	
	/**
	 * Credentials and the auto-login choice are committed before the task runs, because the task
	 * reads them from preferences, not from these arguments.
	 */
	public void accessoNuovoUtente(String username, String password, boolean accessoautomatico)
	{
		SharedPreferences.Editor editor = pref.edit();
		
		editor.putString(PELRALOR_PREF_USERNAME, username);
		editor.putString(PELRALOR_PREF_PASSWORD, password);
		editor.putBoolean(PELRALOR_PREF_ACCESSOAUTOMATICO, accessoautomatico);
		
		editor.commit();
		
		accesso();
	}
	
	/**
	 * Quando viene richiesta la home di pelraLor, nella schermata pelraLor
	 * viene creato un task che gestisce la cosa, e torna la lista di corsi
	 * */
	public void accesso()
	{
		// richiestaDati true forces a fresh Client from the stored credentials. On failure the
		// login form is shown again with auto-login turned off.
		Messaggio mex = new Messaggio(null);
		AccessoPelralorTask task = new AccessoPelralorTask(activity, true, activity.getString(R.string.attendere_accesso_pelralor), mex);
		task.execute();
	}
	
	/**
	 * Menu pelraLor -> Disconnetti
	 * */
	public void disconnetti()
	{
		tracker.trackEvent("ui_interactions", "Bottone Disconnetti", "PelraLorScreen", 0);
		// The stored username and password are kept; clearing auto-login makes the start call
		// below show the login form.
		autenticato = false;
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(PELRALOR_PREF_ACCESSOAUTOMATICO, false);
		editor.commit();
		start();
	}
	
	/**
	 * Se l'utente preme su un corso della lista corsi, viene
	 * creato un MenuCorsoController che gestisce la cosa 
	 * */
	public void corsoCliccato(int index)
	{
		// index refers to listaCorsi as last drawn by the screen.
		Corso c = listaCorsi.get(index);
		MenuCorsoController contr = new MenuCorsoController(activity, client, c, this);
		contr.start();
	}
	
	/**
	 * Se l'utente preme il bottone Iscriviti, viene creato
	 * un IscrizioneController
	 * */
	public void bottoneIscrivitiCliccato()
	{
		IscrizioneController contr = new IscrizioneController(activity, client ,listaCorsi, this);
		contr.start();
	}
	
	/**
	 * Se l'utente preme il bottone Aggiorna, bisogna refreshare
	 * la home pelraLor dell'utente per aggiornare i corsi
	 * */
	public void bottoneAggiornaCliccato()
	{
		// richiestaDati false reuses the existing Client when there is one. A failure only shows a
		// toast and leaves the current list and auto-login setting as they are.
		tracker.trackEvent("ui_interactions", "Bottone Aggiorna cliccato", "PelraLorScreen", 0);
		Messaggio mex = new Messaggio(null);
		AccessoPelralorTask task = new AccessoPelralorTask(activity, false ,activity.getString(R.string.attendere_accesso_pelralor), mex);
		task.execute();
	}
	
	public void rimuoviCorso(int index)
	{
		tracker.trackEvent("ui_interactions", "Rimozione corso", "PelraLorScreen", 0);
		RimozioneTask rim = new RimozioneTask(activity, activity.getString(R.string.attendere_cancellazione_corso), index);
		rim.execute();
	}
	
	/**
	 * esito and mex carry the background outcome to onPostExecute. stringaListaCorsi is serialized
	 * in the background, so the UI step only has to store it.
	 */
	class AccessoPelralorTask extends Task
	{
		boolean esito;
		String stringaListaCorsi;
		Messaggio mex;
		boolean richiestaDati;
		
		AccessoPelralorTask(MainActivity mainActivity, boolean ric, String s, Messaggio mex)
		{
			super(mainActivity, s);
			this.mex = mex;
			this.richiestaDati = ric;
		}
		
		@Override
		protected Void doInBackground(Void... arg0) 
		{
			// Credentials are read again on each run, so values just saved by accessoNuovoUtente
			// are used.
			username = pref.getString(PELRALOR_PREF_USERNAME, EMPTY_STRING);
			password = pref.getString(PELRALOR_PREF_PASSWORD, EMPTY_STRING);
			try
			{
				if(client == null || richiestaDati)
				{	
					client = new Client(username, password, activity);
				}
				else if(!client.isLoggedIn())
					client.login();
				HomeParser parser = new HomeParser(client);
				listaCorsi = parser.getListaCorsi();
				stringaListaCorsi = ListaCorsi.creaStringaDaListaCorsi(listaCorsi);
				esito = true;
			}
			catch (IOException e)
			{
				// Each failure path sets its own message: a connection error or wrong credentials.
				esito = false;
				mex.setString(activity.getString(R.string.accesso_a_pelralor_fallito));
			}
			catch (FailedLoginException e) 
			{
				esito = false;
				mex.setString(activity.getString(R.string.nome_utente_o_password_errati));
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			if(!esito)
			{
				if(richiestaDati)
				{
					SharedPreferences.Editor editor = pref.edit();
					editor.putBoolean(PELRALOR_PREF_ACCESSOAUTOMATICO, false);
					editor.commit();
					screen.richiediDati();
				}
				Toast.makeText(activity.getApplicationContext(), mex.getString(), Toast.LENGTH_LONG).show();
				tracker.trackEvent("tasks", "Accesso fallito", "PelraLorScreen", 0);
			}
			else
			{
				// Success stores the fresh list and user name, which resume and start read back
				// later.
				autenticato = true;
				SharedPreferences.Editor editor = pref.edit();
				editor.putString(PELRALOR_PREF_LISTACORSI, stringaListaCorsi);
				editor.putString(PELRALOR_PREF_NOMECOGNOMEUTENTE, listaCorsi.getNomeUtente());
				editor.commit();
				String ncu = pref.getString(PELRALOR_PREF_NOMECOGNOMEUTENTE, EMPTY_STRING);
				screen.creaListView(listaCorsi.getCorsi(), ncu);
				tracker.trackEvent("tasks", "Accesso OK", "PelraLorScreen", 0);
			}
		}
	}
	
	/**
	 * Mutable holder passed into the task, so the background step can set the error text that
	 * onPostExecute shows. It starts null and is set by whichever catch turns esito false.
	 */
	class Messaggio
	{
		String s = null;
		
		Messaggio(String s)
		{
			this.s = s;
		}
		
		void setString(String s)
		{
			this.s = s;
		}
		
		String getString()
		{
			return s;
		}
	}
	
	/**
	 * Cancels the enrolment at index on the server, and only after success removes the same index
	 * locally, stores the shortened list and redraws. Any exception counts as failure and leaves
	 * the list unchanged.
	 */
	private class RimozioneTask extends Task
	{
		boolean esito;
		int index;
		
		public RimozioneTask(Activity activity, String m, int i) 
		{
			super(activity, m);
			esito = false;
			index = i;
		}

		@Override
		protected Void doInBackground(Void... arg0) 
		{
			try
			{
				client.rimuoviCorso(listaCorsi.get(index));
				esito = true;
			}
			catch(Exception e)
			{
				esito =false;
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			
			if(!esito)
			{
				Toast.makeText(activity.getApplicationContext(), "Non è stato possibile cancellare l'iscrizione al corso. Riprovare in seguito.", Toast.LENGTH_LONG).show();
				tracker.trackEvent("tasks", "Rimozione corso senza successo", "PelraLorScreen", 0);
			}
			else
			{
				Toast.makeText(activity.getApplicationContext(), "Iscrizione al corso cancellata.", Toast.LENGTH_LONG).show();
				listaCorsi.remove(index);
				SharedPreferences.Editor editor = pref.edit();
				editor.putString(PELRALOR_PREF_LISTACORSI, ListaCorsi.creaStringaDaListaCorsi(listaCorsi));
				editor.commit();
				String ncu = pref.getString(PELRALOR_PREF_NOMECOGNOMEUTENTE, EMPTY_STRING);
				screen.creaListView(listaCorsi.getCorsi(), ncu);
				tracker.trackEvent("tasks", "Rimozione corso con successo", "PelraLorScreen", 0);
			}
		}
	}
}
