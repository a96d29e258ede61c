/*
 * Shows the notices of one board, whose name is read from the app's shared preferences. onCreate
 * starts SincronizzazioneTask: its onPreExecute binds the views and the click listener, its
 * background step builds the controller, and its onPostExecute asks the controller to build the
 * screen. onResume rebuilds the screen on every resume except the first one after onCreate, using
 * the onCreate flag. A notice click asks the controller whether its PDF already exists; if so, a
 * dialog offers to open it or download it again, otherwise SincronizzazioneTaskDownload runs. Both
 * tasks lock the screen orientation while a non-cancelable progress dialog is shown, then restore
 * the previous orientation.
 */
package com.cynotro.find;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.cynotro.controllers.BachecaActivityController;
import com.cynotro.controllers.UFActivityController;
import com.cynotro.exception.DownloadException;
import com.cynotro.exception.SdException;
import com.cynotro.parsing.Avviso;

import java.util.ArrayList;

public class BachecaActivity extends Activity {
	/**
	 * Preference key under which the current board name is stored.
	 */
	static final String INTENT_BACHECA = "bacheca";
	TextView tvNomeBacheca;
	ListView lvAvvisi;
	/**
	 * Board name, also used as the page name sent to the tracker in onResume.
	 */
	String nome;
	AdView ad;
	SharedPreferences pref;
	/**
	 * Built on a background thread by SincronizzazioneTask, so it stays null until that task's
	 * doInBackground finishes, and stays null if the constructor threw.
	 */
	BachecaActivityController controller;
	private GoogleAnalyticsTracker tracker;
	
	//Indica se la schermata è appena stata caricata dall'onCreate, così onResume non la ricarica
	boolean onCreate = false;
	
	@Override
	protected void onResume() {
		super.onResume();
		// ad is only assigned in onCreate under the same flag, so it is non-null whenever this
		// branch runs.
		if(UFActivityController.APP_VERSIONE_CONPUBBLICITA)ad.loadAd(new AdRequest());
		
		//Ricarico la bacheca solamente se NON è stata creata con l'onCreate
		if (!onCreate) {
			// execute() in onCreate runs onPreExecute right away on the UI thread and sets
			// onCreate to true, so the first resume skips this reload and the task fills the
			// screen instead.
			try {
				controller.creazioneSchermata();
			} catch (Exception e) {
				// Any failure here, including a controller that is still null, is only printed;
				// the early return also skips page tracking for this resume.
				e.printStackTrace();
				return;
			}
		}
		tracker.trackPageView("/BachecaActivity - " + nome);
		
		// Cleared so that every later resume reloads the board.
		onCreate = false;		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bacheca);
		if(UFActivityController.APP_VERSIONE_CONPUBBLICITA)ad=(AdView)findViewById(R.id.adBacheca);
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession(this.getString(R.string.ga_api_key), 15, this.getApplicationContext());
		
		//Ottengo il nome della bacheca dalle preferenze
		pref = getSharedPreferences(UFActivityController.APP_PREFERENZE, MODE_PRIVATE);
		// With no stored name this falls back to an empty string rather than null.
		nome = pref.getString(BachecaActivity.INTENT_BACHECA,"");


		new SincronizzazioneTask().execute();
	}
	
	//setta la label della bacheca
	public void setLabel(String label) {
		// tvNomeBacheca is looked up in SincronizzazioneTask.onPreExecute, so this only works
		// after that task has started.
		tvNomeBacheca.setText(label);
	}
	
	//crea l'ListView che contiene gli avvisi
	public void creaListView(ArrayList<Avviso> avvisi){
		// Rows are drawn by BachecaAdapter.getView, which inflates R.layout.avviso on its own.
		final BachecaAdapter adapter = new BachecaAdapter(getApplicationContext(), R.layout.avviso, avvisi);
		lvAvvisi.setAdapter(adapter);
	}
	
	//visualizza un messaggio presente nell'avviso
	public void viewResponse(String response) {
		AlertDialog.Builder builder2 = new AlertDialog.Builder(BachecaActivity.this);
		builder2.setMessage(response);
        builder2.show();
	}
	

	public void segnalaErrore(String message, final String path) {
		//Mostra l'errore con la possibilità di visualizzare il file come immagine
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton(this.getString(R.string.chiudi), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		// The neutral button hands the given path to controller.pdfViewer; the positive button
		// only closes the dialog.
		builder.setNeutralButton(this.getString(R.string.visualizza_come_immagine), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				controller.pdfViewer(path);
			}
		});
		@SuppressWarnings("unused")
		AlertDialog dialog = builder.show();	
	}
	
	//nel momento in cui clicco su un avviso che presenta un pdf che già esiste nella sd mi chiede se devo aprire il pdf o riscaricarlo
	public void scaricaOaprirePDF(final ArrayList datiPDF, final int ind) {
		// The order of these labels matches the item index tested below: 0 opens the existing
		// file, 1 downloads it again.
		final String[] elenco = { this.getString(R.string.apri_pdf), this.getString(R.string.scarica_dinuovo_pdf) };

		AlertDialog.Builder builder2 = new AlertDialog.Builder(BachecaActivity.this);
		builder2.setTitle(this.getString(R.string.pdf_gia_scaricato));
		builder2.setItems(elenco, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, final int item) {
				if(item==0) {
					try {
						// datiPDF must hold the Uri at index 0 and a String at index 1, as
						// returned by controller.verificaPDFgiaEsistente.
						controller.openPDF((Uri)datiPDF.get(0), (String)datiPDF.get(1));
					} catch (ActivityNotFoundException e) {
						segnalaErrore(getString(R.string.no_programma_pdf), e.getMessage());
					}
				}
				else {
					// true selects the download_pdf progress message instead of apertura_in_corso.
					new SincronizzazioneTaskDownload(ind,true).execute();
				}
			}
		});
		final AlertDialog alert2 = builder2.create();
		alert2.show();
	}

	public class BachecaAdapter extends ArrayAdapter<Avviso> {

		private ArrayList<Avviso> avvisi;

		public BachecaAdapter(final Context context, final int textViewResourceId, final ArrayList<Avviso> avvisi) {
			super(context, textViewResourceId, avvisi);
			this.avvisi = avvisi;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			// Recycled rows are reused, so each branch below sets both the new icon and the
			// typeface, to keep no state from an earlier notice.
			View v = convertView;
			if (v == null) {
				final LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.avviso, null);
			}
			final Avviso avviso = avvisi.get(position);
			if (avviso != null) {
				final TextView tvTitoloAvviso = (TextView) v.findViewById(R.id.tvTitoloAvviso);
				final TextView tvIndiceAvviso = (TextView) v.findViewById(R.id.tvIndiceAvviso);
				final TextView tvInfoAvviso = (TextView) v.findViewById(R.id.tvInfoAvviso);
				final ImageView ivPDF = (ImageView)v.findViewById(R.id.ivPDF);
				final ImageView ivNew = (ImageView)v.findViewById(R.id.ivNew);

				tvTitoloAvviso.setText("" + '•' + ' ' + avviso.getTitolo());

				// The row's list position is written as text into a hidden-index view, e.g. the
				// third row shows "2".
				tvIndiceAvviso.setText(String.valueOf(position));
				String info = avviso.getInfoAggiuntive();
				if (info==null) info="";
				tvInfoAvviso.setText(info);
				// Three states: a new notice gets the icon and bold text, an unread one only bold
				// text, a read one neither.
				if (avviso.eNuovo()) {
					ivNew.setVisibility(View.VISIBLE);
					tvTitoloAvviso.setTypeface(Typeface.DEFAULT_BOLD);
				}

				else if (!avviso.getLetto()) {
					ivNew.setVisibility(View.GONE);
					tvTitoloAvviso.setTypeface(Typeface.DEFAULT_BOLD);
				}

				else {
					ivNew.setVisibility(View.GONE);
					tvTitoloAvviso.setTypeface(Typeface.DEFAULT);
				}

				if (!avviso.getPdf()) {
					ivPDF.setVisibility(View.GONE);
				}

				else {
					ivPDF.setVisibility(View.VISIBLE);
				}
			}
			return v;
		}
	}
	
	//Quando avvio l'activity in maniera asincrona prendo il contenuto della bacheca a partire dalle preferenze
	class SincronizzazioneTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog pd;
		
		int prevOrientation;
		
		//se ho un errore oppure in caso non ho avuto eccezioni
		Exception error = null;
		
		//faccio partire il progress dialog e imposto il flag onCreate (serve per il metodo onResume())
		@Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Locks the current orientation so a rotation cannot restart the activity while the
            // dialog is up; a configuration that is neither landscape nor portrait falls back to
            // NOSENSOR.
            prevOrientation = getRequestedOrientation();
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			pd = ProgressDialog.show(BachecaActivity.this, "", getString(R.string.caricamento_in_corso), true);
			pd.setCancelable(false);
            // Set here, before onResume runs, so that onResume skips its own reload.
            onCreate = true;
            // Views are bound here rather than in onCreate; this still runs on the UI thread
            // during execute().
            tvNomeBacheca = (TextView) findViewById(R.id.tvNomeBacheca);
    		lvAvvisi = (ListView)findViewById(R.id.lvAvvisi);
            lvAvvisi.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    			@Override
    			public void onItemClick(AdapterView<?> parent, View view,	final int position, final long id) {
    				ArrayList datiPDF;
    				try {
    					//Verifica se si sta cliccando un PDF gia' esistente
    					datiPDF = controller.verificaPDFgiaEsistente(position);
    				} catch (SdException e) {
    					e.printStackTrace();
    					segnalaErrore(getString(R.string.sd_non_presente), e.getMessage());
    					return;
    				}
    				// A non-null result means the PDF is already on storage and the user is asked;
    				// null downloads or opens the notice directly with isPDF false.
    				if (datiPDF != null) scaricaOaprirePDF(datiPDF, position);
    				else new SincronizzazioneTaskDownload(position,false).execute();
    			}
            });
        }

        @Override
        protected Void doInBackground(final Void... params) {
        	try {
				// Only the controller construction runs off the UI thread; any exception is kept
				// and shown as a toast in onPostExecute.
				controller = new BachecaActivityController(getApplicationContext(), BachecaActivity.this,tracker);
			} catch (Exception e) {
				error = e;
			}
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);
            pd.dismiss();
            setRequestedOrientation(prevOrientation);
            // On error creazioneSchermata is not called, so the list stays empty.
            if (error != null) Toast.makeText(BachecaActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
            else controller.creazioneSchermata();
            
        }
	}
	
	//Scarica o apre in maniera asincrona l'avviso cliccato
	class SincronizzazioneTaskDownload extends AsyncTask<Void, Void, Void> {
		ProgressDialog pd;
		Exception e = null;
		boolean isPDF;
		int prevOrientation, ind;

		/**
		 * indice is the clicked list position; pdf only chooses which progress message is shown.
		 */
		public SincronizzazioneTaskDownload(int indice, boolean pdf) {
			isPDF = pdf;
			ind = indice;
		}
		
		@Override
        protected void onPreExecute() {
            super.onPreExecute();
            prevOrientation = getRequestedOrientation();
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			if (isPDF) pd = ProgressDialog.show(BachecaActivity.this, "", getString(R.string.download_pdf), true);
			else pd = ProgressDialog.show(BachecaActivity.this, "", getString(R.string.apertura_in_corso), true);
			pd.setCancelable(false);
        }

        @Override
        protected Void doInBackground(final Void... params) {
        	// Every exception is stored in e for onPostExecute, since dialogs must be shown on the
        	// UI thread.
        	try {
				controller.avvisoCliccato(ind);
			} catch (SdException eSD) {
				e = eSD;
			} catch (ActivityNotFoundException eA) {
				e = eA;
			} catch (DownloadException eD) {
				e = eD;
			} catch (Exception ex) {
				e = ex;
			}
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);
            pd.dismiss();
            setRequestedOrientation(prevOrientation);
            if (e != null) {
            	// The checks compare exact classes, so a subclass or any other exception type,
            	// such as a generic IOException caught by the last catch, shows no dialog.
            	if (e.getClass()== DownloadException.class) segnalaErrore(getString(R.string.errore_download), e.getMessage());
	            if (e.getClass()== ActivityNotFoundException.class) segnalaErrore(getString(R.string.no_programma_pdf), e.getMessage());
				if (e.getClass()== SdException.class) segnalaErrore(getString(R.string.sd_non_presente), e.getMessage());	
            }
        }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		tracker.stopSession();
		// ad is null when the ad version is off, hence the check.
		if(ad!=null)ad.destroy();
	}
	
}
