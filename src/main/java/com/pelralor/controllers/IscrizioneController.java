/*
 * Drives the course-enrolment screen as a small state machine held in status. The states are the
 * three fixed top-level categories, the sub-categories loaded for one of them, the courses of a
 * sub-category, and the courses found by a keyword search. Clicks and searches start Task
 * subclasses that query the server through the shared Client and CategorieParser, set the list
 * fields and status in doInBackground, and redraw IscrizioneScreen in onPostExecute. Successful
 * enrolments are added to the ListaCorsi received from PelraLorController and written back to its
 * preferences; the back button walks the states in reverse.
 */
package com.pelralor.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.pelralor.activities.IscrizioneScreen;
import com.pelralor.client.Client;
import com.pelralor.client.Task;
import com.pelralor.model.Categoria;
import com.pelralor.model.Corso;
import com.pelralor.model.ListaCorsi;
import com.pelralor.parsing.CategorieParser;
import com.cynotro.find.MainActivity;
import com.cynotro.find.R;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Il controller relativo alla schermata di iscrizione ai corsi
 * */
public class IscrizioneController implements Controller
{
	/**
	 * Screen states held in status: 0 shows categorieIniziali, 1 categorieSpecifiche, 2 the
	 * courses of one sub-category and 3 the courses of a search; a row index received from the
	 * screen is read against the list of the current state.
	 */
	private static final int STATUS_CATEGORIE_INIZIALI = 0;
	private static final int STATUS_CATEGORIE_SPECIFICHE = 1;
	private static final int STATUS_CORSI = 2;
	private static final int STATUS_RICERCA = 3;
	/**
	 * Client connesso a pelraLor
	 * */
	Client client;
	
	/**
	 * Lista delle categorie iniziali di corsi
	 * */
	ArrayList<Categoria> categorieIniziali;
	
	/**
	 * Lista delle categorie di corsi in questa schermata
	 * */
	ArrayList<Categoria> categorieSpecifiche;
	
	/**
	 * Lista dei corsi di una categoria o di una ricerca
	 * */
	ListaCorsi categorieCorsi;
	
	/**
	 * In quale stato della schermata stiamo, conseguentemente alle categorie cliccate finora
	 * */
	int status;
	
	/**
	 * Lista di corsi dell'utente
	 * */
	ListaCorsi listaCorsi;
		
	/**
	 * Il main activity
	 * */
	MainActivity activity;
	
	/**
	 * Il context del main activity
	 * */
	Context context;
	
	/**
	 * La UI relativa a questa schermata
	 * */
	IscrizioneScreen screen;
	
	/**
	 * Preferenze pelraLor, da cui si leggono username e password
	 * e in cui si salva la lista dei corsi
	 * */
	SharedPreferences pref;
	
	/**
	 * Controller precedente
	 * */
	Controller previousController;
	
	/**
	 * Username e Password dell'utente
	 * */
	String username;
	String password;
	
	/**
	 * Shared tracker instance; the constructor opens a session on it, and start and the tasks send
	 * page views and events through it.
	 */
	private GoogleAnalyticsTracker tracker;
	
	/**
	 * The client and course list are the objects owned by PelraLorController, so an enrolment made
	 * here changes the same ListaCorsi; contr is resumed when the user leaves the top level or
	 * presses Home.
	 */
	public IscrizioneController(MainActivity mainActivity, Client cl, ListaCorsi l, PelraLorController contr)
	{
		activity = mainActivity;
		context = activity.getApplicationContext();
		pref = mainActivity.getSharedPreferences(PelraLorController.PELRALOR_PREFERENZE, Context.MODE_PRIVATE);
		listaCorsi = l;
		client =cl;

		previousController = contr;
		
		// Missing credentials fall back to the empty string.
		username = pref.getString(PelraLorController.PELRALOR_PREF_USERNAME, PelraLorController.EMPTY_STRING);
		password = pref.getString(PelraLorController.PELRALOR_PREF_PASSWORD, PelraLorController.EMPTY_STRING);
		
		screen = new IscrizioneScreen(activity, this);
		
		// The top level is built locally, not fetched: three categories whose codes are passed to
		// CategorieParser when one of them is opened.
		categorieIniziali = new ArrayList<Categoria>(3);
		categorieIniziali.add(new Categoria(activity.getString(R.string.corsi_di_laurea), "CDL"));
		categorieIniziali.add(new Categoria(activity.getString(R.string.corsi_di_laurea_magistrale_o_specialistica), "CDLS"));
		categorieIniziali.add(new Categoria(activity.getString(R.string.corsi_di_laurea_magistrale_a_ciclo_unico), "CDLS_CU"));
		
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession(activity.getString(R.string.ga_api_key),15, activity.getApplicationContext());
	}
	
	@Override
	public void start() 
	{
		tracker.trackPageView("/IscrizioneScreen");
		// Every start, and so every resume, returns to the top level, whatever state was left
		// before.
		status = STATUS_CATEGORIE_INIZIALI;
		activity.setController(this);
		screen.show();
		screen.creaListViewCategorie(this.categorieIniziali);
	}

	@Override
	public void resume() 
	{
		start();
	}

	@Override
	public boolean createMenu(Menu menu) 
	{
		// Adds no items to the menu.
		return true;
	}
	
	/**
	 * Ricezione del click su di una categoria, previsto che sia chiamato quando siamo al livello 0 (categorie iniziali)
	 * */
	public void categoriaCliccata(final String codice)
	{
		// Ignored in any other state. On success the background step sets categorieSpecifiche and
		// status 1 and the list is drawn afterwards; on an IOException the state is unchanged and
		// a connection-failure toast is shown.
		if(status == STATUS_CATEGORIE_INIZIALI)
		{
			new Task(activity, activity.getString(R.string.attendere_operazione_in_corso))
			{
				boolean esito = false;
				
				@Override
				protected Void doInBackground(Void... arg0) 
				{
					CategorieParser parser = new CategorieParser(client, codice);
					try 
					{
						categorieSpecifiche = parser.getListaCategorie();
						status = STATUS_CATEGORIE_SPECIFICHE;
						esito = true;
					}
					catch (IOException e) 
					{
						esito = false;
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) 
				{
					super.onPostExecute(result);
					if(esito)
						screen.creaListViewCategorie(categorieSpecifiche);
					else
						Toast.makeText(activity.getApplicationContext(),activity.getString(R.string.connessione_pelralor_fallita), Toast.LENGTH_LONG).show();
				}
			}.execute();
		}
	}
		
	/**
	 * index is a row of whatever list the current state shows. In states 0 and 1 it picks a
	 * category, which CaricamentoTask opens; in states 2 and 3 it picks a course from
	 * categorieCorsi.
	 */
	public void categoriaCliccata(int index) 
	{
		if(status == STATUS_CATEGORIE_INIZIALI || status == STATUS_CATEGORIE_SPECIFICHE)
		{
			CaricamentoTask cTask = new CaricamentoTask(activity, activity.getString(R.string.attendere_operazione_in_corso), index);
			cTask.execute();
		}
		else if(status == STATUS_CORSI || status == STATUS_RICERCA)
		{
			Corso c = categorieCorsi.get(index);
			// Courses already enrolled and blocked ones never reach the server; a blocked course
			// is handed to the screen instead.
			if(c.isIscritto())
			{
				Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.sei_gia_iscritto_a_questo_corso), Toast.LENGTH_LONG).show();
			}
			else if(c.isBloccato()) //Il corso è bloccato
			{
				screen.iscrizioneBloccata(c);
			}
			else
			{
				// Enrolment without a key; the server's answer, handled in IscrizioneTask, decides
				// whether the course is enrolled or needs a key.
				IscrizioneTask iTask = new IscrizioneTask(activity, activity.getString(R.string.attendere_operazione_in_corso), c);
				iTask.execute();
			}
		}
	}
	
	
	/**
	 * Keyed step of a protected enrolment: the key is sent together with the course, and
	 * IscrizioneConCodiceTask handles the outcome.
	 */
	public void controllaCodiceIscrizione(Corso c, String key)
	{
		IscrizioneConCodiceTask icTask = new IscrizioneConCodiceTask(activity, activity.getString(R.string.attendere_operazione_in_corso), c, key);
		icTask.execute();
	}
	

	@Override
	public void onBackPressed()
	{
		bottoneIndietroCliccato();
	}
	
	/**
	 * Steps one state back. States 1 and 3 both return to the top level, and state 2 redraws the
	 * cached categorieSpecifiche without a new request. State 0 leaves the screen by resuming the
	 * previous controller.
	 */
	public void bottoneIndietroCliccato()
	{
		if(status == STATUS_CATEGORIE_INIZIALI)
		{
			previousController.resume();
		}
		else if(status == STATUS_CATEGORIE_SPECIFICHE)
		{
			screen.creaListViewCategorie(categorieIniziali);
			status = STATUS_CATEGORIE_INIZIALI;
		}
		else if(status == STATUS_CORSI)
		{
			screen.creaListViewCategorie(categorieSpecifiche);
			status = STATUS_CATEGORIE_SPECIFICHE;
		}
		else if(status == STATUS_RICERCA)
		{
			screen.creaListViewCategorie(categorieIniziali);
			status = STATUS_CATEGORIE_INIZIALI;
		}
	}
	
	public void bottoneHomeCliccato()
	{
		tracker.trackEvent("ui_interactions", "Bottone Home cliccato", "IscrizioneScreen", 0);
		// Leaves from any state; resuming the previous controller registers it with the activity
		// again.
		previousController.resume();
	}
	
	public void bottoneInviaEmailCliccato(Corso c)
	{
		tracker.trackEvent("ui_interactions", "Bottone invia email a prof", "IscrizioneScreen", 0);
		
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		// The course address is the only recipient. The subject is a localized prefix, a space and
		// the course name, and the user picks the mail app from a chooser.
		String[] aEmailList = { c.getEmail() }; 
		
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.subject_iscrizione_corso_pelralor)+" "+c.getNome());

		activity.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.invia_email_con)));
	}
	
	public void ricerca(String ric)
	{
		// The input is trimmed first, so a query of only spaces, such as "   ", becomes empty: it
		// shows a hint and starts no request. Otherwise the trimmed text is sent.
		String s = ric.trim();
		if(s.length() == 0)
		{
			Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.inserire_parole_chiave), Toast.LENGTH_LONG).show();
			return;
		}
		RicercaTask rTask = new RicercaTask(activity,activity.getString(R.string.attendere_operazione_in_corso), s);
		rTask.execute();
	}
	
	/**
	 * Opens the category at index for the current state. From state 0 it loads sub-categories and
	 * moves to 1; from state 1 it loads courses and moves to 2. Example: at state 0 with index 2,
	 * the code of the third initial category is parsed.
	 */
	private class CaricamentoTask extends Task
	{
		boolean esito = false;
		String res = null;
		int index;
		
		public CaricamentoTask(Activity activity, String m, int i)
		{
			super(activity, m);
			index = i;
		}

		@Override
		protected Void doInBackground(Void... arg0) 
		{
			// status is read here and changed only on success, so onPostExecute can tell from it
			// which list was loaded; after an IOException the lists and status stay as they were.
			if(status == STATUS_CATEGORIE_INIZIALI)
			{
				String codice = categorieIniziali.get(index).getCodice();
				CategorieParser parser = new CategorieParser(client, codice);
				try 
				{
					categorieSpecifiche = parser.getListaCategorie();
					status = STATUS_CATEGORIE_SPECIFICHE;
					esito = true;
				}
				catch (IOException e)
				{
					esito = false;
				}
			}
			else if(status == STATUS_CATEGORIE_SPECIFICHE)
			{
				String codice = categorieSpecifiche.get(index).getCodice();
				CategorieParser parser = new CategorieParser(client, codice);
				try 
				{
					categorieCorsi = parser.getListaCorsi();
					status = STATUS_CORSI;
					esito = true;
				}
				catch (IOException e)
				{
					esito = false;
				}
				
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			
			if(!esito) //Errore
			{
				Toast.makeText(activity.getApplicationContext(),activity.getString(R.string.connessione_pelralor_fallita), Toast.LENGTH_LONG).show();
			}
			else //Operazione eseguita
			{
				// Branches on the status just set by doInBackground, which by now is the new
				// state, not the one at click time.
				if(status == STATUS_CATEGORIE_SPECIFICHE)
				{
					screen.creaListViewCategorie(categorieSpecifiche);
				}
				else if(status == STATUS_CORSI)
				{
					screen.creaListViewCorsi(categorieCorsi.getCorsi());
				}
			}
		}
	}
	
	/**
	 * Sends the course with the user-entered key. res is the server's verdict on the key, while
	 * esito only records whether the request finished without an IOException.
	 */
	private class IscrizioneConCodiceTask extends Task
	{
		boolean esito; 
		Corso corso;
		boolean res;
		String key;
		
		public IscrizioneConCodiceTask(Activity activity, String m,Corso c, String k) 
		{
			super(activity, m);
			esito = false;
			this.corso = c;
			this.key = k;
		}

		@Override
		protected Void doInBackground(Void... arg0) 
		{
			try
			{
				res = client.iscriviConCodice(corso, key);
				esito = true;
			}
			catch (IOException e)
			{
				esito = false;
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			
			if(!esito) //Errore
			{
				Toast.makeText(activity.getApplicationContext(),activity.getString(R.string.connessione_pelralor_fallita), Toast.LENGTH_LONG).show();
				tracker.trackEvent("tasks", "Iscrizione corso con codice fallita", "IscrizioneScreen", 0);
			}
			else if(res)
			{
				// The course is added before serializing, so the stored string, which
				// PelraLorController rebuilds its list from on resume, includes it. setIscritto
				// then makes a later click on the same row show the already-enrolled toast.
				listaCorsi.add(corso);
				tracker.trackEvent("tasks", "Iscrizione corso con codice OK", "IscrizioneScreen", 0);
				SharedPreferences.Editor editor = pref.edit();
				editor.putString(PelraLorController.PELRALOR_PREF_LISTACORSI, ListaCorsi.creaStringaDaListaCorsi(listaCorsi));
				editor.commit();
				Toast.makeText(activity.getApplicationContext(),"Iscrizione al corso avvenuta con successo.", Toast.LENGTH_LONG).show();
				corso.setIscritto(true);
			}
			else
				Toast.makeText(activity.getApplicationContext(),"Il codice di iscrizione immesso è errato.", Toast.LENGTH_LONG).show();
				
		}
	}
	
	/**
	 * Tries a plain enrolment. res holds the Client code for the kind of enrolment, which is
	 * compared with ISCRIZIONE_SEMPLICE and ISCRIZIONE_PROTETTA; any other value shows nothing.
	 */
	private class IscrizioneTask extends Task
	{
		boolean esito; 
		int res;
		Corso corso;
		
		public IscrizioneTask(Activity activity, String m, Corso c) 
		{
			super(activity, m);
			esito = false;
			corso = c;
		}

		@Override
		protected Void doInBackground(Void... arg0) 
		{
			try
			{
				res = client.iscriviCorso(corso);
				esito = true;
			}
			catch (IOException e)
			{
				esito = false;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			
			if(!esito) //Errore
			{
				Toast.makeText(activity.getApplicationContext(),activity.getString(R.string.connessione_pelralor_fallita), Toast.LENGTH_LONG).show();
				tracker.trackEvent("tasks", "Iscrizione corso fallita", "IscrizioneScreen", 0);
			}
			else if(res == Client.ISCRIZIONE_SEMPLICE)
			{
				tracker.trackEvent("tasks", "Iscrizione corso OK", "IscrizioneScreen", 0);
				listaCorsi.add(corso);
				SharedPreferences.Editor editor = pref.edit();
				editor.putString(PelraLorController.PELRALOR_PREF_LISTACORSI, ListaCorsi.creaStringaDaListaCorsi(listaCorsi));
				editor.commit();
				Toast.makeText(activity.getApplicationContext(),"Iscrizione al corso avvenuta con successo.", Toast.LENGTH_LONG).show();
				corso.setIscritto(true);
			}
			else if(res == Client.ISCRIZIONE_PROTETTA)
			{
				// Protected course: nothing is enrolled here, and controllaCodiceIscrizione
				// performs the keyed step.
				screen.iscrizioneProtetta(corso);
			}
		}
	}
	
	/**
	 * Searches courses by keyword using a parser built with a null category code. Success moves to
	 * state 3 even when nothing was found.
	 */
	private class RicercaTask extends Task
	{
		boolean esito; 
		String key;
		
		public RicercaTask(Activity activity, String m,String k) 
		{
			super(activity, m);
			esito = false;
			key = k;
		}

		@Override
		protected Void doInBackground(Void... arg0) 
		{
			CategorieParser parser = new CategorieParser(client, null);
			try
			{
				categorieCorsi = parser.ricerca(key);
				status = STATUS_RICERCA;
				esito = true;
			}
			catch (IOException e)
			{
				esito = false;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			
			if(!esito) //Errore
			{
				Toast.makeText(activity.getApplicationContext(),activity.getString(R.string.connessione_pelralor_fallita), Toast.LENGTH_LONG).show();
				// A failed request records the key in custom variable slot 5, and a search with
				// results records it in slot 6; empty results send no tracking.
				tracker.setCustomVar(5, "Ricerca corso senza risultato", key);
				tracker.trackEvent("tasks", "Ricerca corso effettuata", "IscrizioneScreen", 0);
			}
			else if(categorieCorsi.getCorsi().size() > 0)
			{
				tracker.setCustomVar(6, "Ricerca corso con risultato", key);
				tracker.trackEvent("tasks", "Ricerca corso effettuata", "IscrizioneScreen", 0);
				screen.creaListViewCorsi(categorieCorsi.getCorsi());
			}
			else
			{
				screen.ricercaNulla();
			}
				
		}
	}

}
