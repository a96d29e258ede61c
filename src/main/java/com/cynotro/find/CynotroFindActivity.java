/*
 * Main screen: it sets up an ad view, an analytics session and a controller, wires four icons to
 * the controller, and builds a two-page swipeable pager with a line indicator before handing
 * start-up to the controller. The public window methods build and show AlertDialogs, and their
 * buttons call back into the controller, log tracker events or open other dialogs and activities.
 * The tracker is one shared instance: its session starts in onCreate, gets a page view on every
 * onResume and stops in onDestroy. A database update runs in AggiornamentoTask, which locks the
 * screen orientation while its progress dialog is up and reports through finestraRisultato.
 */
package com.cynotro.find;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.cynotro.controllers.UFActivityController;
import com.cynotro.find.fragments.Page1;
import com.cynotro.find.fragments.Page2;
import com.cynotro.find.fragments.PagerAdapter;
import com.viewpagerindicator.LinePageIndicator;

import java.util.List;
import java.util.Vector;

public class CynotroFindActivity extends FragmentActivity implements View.OnClickListener{
	
	/**
	 * Loaded in onResume only when the ad-enabled flag is set, and destroyed in onDestroy behind a
	 * null check.
	 */
	AdView ad;

	/**
	 * Receives every icon click by view id, plus the outcome of password checks, update requests
	 * and dialog buttons.
	 */
	UFActivityController controller;
	ImageView ivFb, ivEmail, ivInfo, ivSupportaci;
	
	/**
	 * Obtained through getInstance, so the activity and the controller log through the same
	 * object.
	 */
	private GoogleAnalyticsTracker tracker;
	
	/**
	 * Filled in onCreate. Insertion order becomes page order, so Page1 is position 0 and Page2 is
	 * position 1.
	 */
	List<Fragment> fragments = new Vector<Fragment>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);
		
		ad = (AdView)this.findViewById(R.id.ad);
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession(getString(R.string.ga_api_key), 15, getApplicationContext());
		
		// Built only after startNewSession so the controller gets a tracker whose session has
		// already started.
		controller = new UFActivityController(getApplicationContext(), this, tracker);
		
		// prelevo gli ImageView presenti
		ivFb         	 = (ImageView)this.findViewById(R.id.ivFb);
		ivEmail 		 = (ImageView)this.findViewById(R.id.ivEmail);
		ivInfo	 		 = (ImageView)this.findViewById(R.id.ivInfo);
		ivSupportaci = (ImageView)this.findViewById(R.id.ivSupportaci);
		
		// All four icons share this activity as listener, so onClick tells them apart only by the
		// id it forwards.
		ivFb.setOnClickListener(this);
		ivEmail.setOnClickListener(this);
		ivInfo.setOnClickListener(this);
		ivSupportaci.setOnClickListener(this);
		
		
		//  adapter per far scorrere i fragment
	    fragments.add(Fragment.instantiate(this, Page1.class.getName()));
	    fragments.add(Fragment.instantiate(this, Page2.class.getName()));
	    // The adapter takes the fragments list as filled above and must be set on the pager before
	    // the indicator is attached.
	    mPagerAdapter  = new PagerAdapter(super.getSupportFragmentManager(), fragments);
	    mPager = (ViewPager)super.findViewById(R.id.pager);
	    mPager.setAdapter(mPagerAdapter);
	    
	    // setto l'indicatore di sotto
	    LinePageIndicator lineIndicator = (LinePageIndicator)findViewById(R.id.lpIndicator); 
	    // Attached after setAdapter so the indicator can read the page count from the pager.
	    lineIndicator.setViewPager(mPager);
	    
	    // avvio l'applicazione
	    controller.avvio();
		
	}//end onCreate

	
	//metodo ereditato per la gestione del click del bottone
	@Override
	public void onClick(View v) {
		// Only the id is forwarded, and the controller chooses the action. Any view registered
		// with this listener ends up here.
		controller.bottoneCliccato(v.getId());
	}




	/**
	 * Assigned in onCreate, so it is null before that runs.
	 */
	private ViewPager mPager;
	/**
	 * The pager adapter, which provides the pages to the view pager widget.
	 */
	private PagerAdapter mPagerAdapter;

	//finestra per le informazioni sull'applicazione
	public void finestraInfo(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.info));
		
		// The version value is appended directly after the label with no separator, then a space
		// and the description text.
		builder.setMessage(getString(R.string.unicalfind_ver)+UFActivityController.APP_VERSIONE+	// VERSIONE
						               " "+getString(R.string.info_app));
		// Back cannot close it, so only the OK button dismisses it.
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}






		});
		builder.show();
	}


	/** 
	 * carico la pubblicità e traccio la visualizzazione della pagina
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(UFActivityController.APP_VERSIONE_CONPUBBLICITA){
			ad.loadAd(new AdRequest());
		}
		
		// Track a page view
		tracker.trackPageView("/"+getLocalClassName());
	}


	
	/**
	 * @param password ---> password da confrontare
	 * finestra di input per l'accesso al libretto
	 */
	public void richiediPassword(final String password){
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout=inflater.inflate(R.layout.richiestapwlibretto, (ViewGroup)findViewById(R.id.llrichiestapwlibretto));
		final EditText etRichiestaPw = (EditText)layout.findViewById(R.id.etRichiestaPw);
		
		final TextView tvPwDimenticataLabel = (TextView) layout.findViewById(R.id.tvPwDimenticataLabel);
		final TextView tvPwDimenticata = (TextView) layout.findViewById(R.id.tvPwDimenticata);
		
		
		// A non-empty question makes the "forgotten password" label and link visible. With an
		// empty string their visibility stays as the layout sets it.
		final String domSeg = controller.getDomandaSegretaLibretto();
		if(domSeg.length()>0){
			tvPwDimenticataLabel.setVisibility(View.VISIBLE);
			tvPwDimenticata.setVisibility(View.VISIBLE);
		}
		
				
		AlertDialog.Builder singolobuilder = new AlertDialog.Builder(this);
		singolobuilder.setTitle(getString(R.string.immetti_password));
		

		singolobuilder.setNegativeButton(getString(R.string.annulla), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				
			}
		});
		singolobuilder.setPositiveButton(getString(R.string.accedi), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				String pwimmessa = etRichiestaPw.getText().toString();
				// Exact, case-sensitive comparison. Either branch ends with the dialog closed,
				// because a builder button dismisses its dialog after the listener runs.
				if(!pwimmessa.equals(password)){
					Toast.makeText(getApplicationContext(), getString(R.string.accesso_negato_password_non_corretta),Toast.LENGTH_LONG).show();
				}else{
					controller.startLibretto();
					
					tracker.trackEvent("ui_interactions", "Accesso Libretto con password", "LibrettoActivity", 0);
				}
				
			}
		});
		
		singolobuilder.setView(layout);
		// Kept final so the secret-question dialog can close this password dialog once a correct
		// answer is given.
		final AlertDialog dialog=singolobuilder.show();
		
		// Captured because inside the anonymous View.OnClickListener below, "this" is the listener
		// and not the activity.
		final CynotroFindActivity activity = this;

		
		// Creo l'onClickListener da dargli al testo "Password dimenticata..."
		tvPwDimenticata.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(getString(R.string.password_dimenticata));
				
				LayoutInflater inflater = (LayoutInflater)activity.getSystemService(LAYOUT_INFLATER_SERVICE);
				// Reuses the password layout: its label is replaced by the question and the field
				// hint asks for the answer.
				View layout=inflater.inflate(R.layout.richiestapwlibretto, (ViewGroup)findViewById(R.id.llrichiestapwlibretto));
				builder.setView(layout);
				
				TextView tvRichiestaPw = (TextView)layout.findViewById(R.id.tvRichiestaPw);
				tvRichiestaPw.setText(getString(R.string.domanda_segreta)+domSeg);
				
				final EditText etInsRispSeg = (EditText)layout.findViewById(R.id.etRichiestaPw);
				etInsRispSeg.setHint(getString(R.string.inserisci_risposta));
				
				
				builder.setNegativeButton(getString(R.string.annulla), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						
					}
				});
				builder.setPositiveButton(getString(R.string.conferma), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						String rispImmessa = etInsRispSeg.getText().toString();
						// The typed answer is trimmed and compared ignoring case, while the stored
						// answer is used as is. For example, " Roma " matches a stored "roma" but
						// not a stored " roma".
						String rispSeg = controller.getRispostaSegretaLibretto();
						
						
						// se la risposta è corretta
						if(rispImmessa.trim().equalsIgnoreCase(rispSeg)){
							// chiudo la finestra aperta PRIMA di questa
							dialog.dismiss();
							
							// procedo ad aprire il libretto
							controller.startLibrettoByDomandaSegreta();
						}else{
							// On a wrong answer only this dialog closes, and the password dialog
							// underneath stays open for another try.
							Toast.makeText(getApplicationContext(), getString(R.string.accesso_negato_risposta_non_corretta),Toast.LENGTH_LONG).show();
						}
							
						
					}
				});
				
				builder.show();
				
				
			}
		});
		
		
	}//end richiediPassword
	
	
	//finestra per l'aggiornamento
		public void finestraAggiornamento(){
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout=inflater.inflate(R.layout.aggiornamento, (ViewGroup)findViewById(R.id.llAggiornamento));
			Button btAggiorna = (Button)layout.findViewById(R.id.btAggiorna);
			btAggiorna.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Connectivity is checked on each click, so being offline gives a result
					// window instead of a task.
					boolean isConnected = controller.isConnected();
					
					
					if(isConnected){
						// A new task is built on every click because an AsyncTask instance can be
						// executed only once.
						new AggiornamentoTask().execute();
					}else {
						finestraRisultato(getString(R.string.no_internet));
					}
					
				}
				
			});
			
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.aggiorna_database));
			// The OK button only closes the window, and the update starts from the layout's own
			// button.
			builder.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					
				}
			});
			
			builder.setView(layout);
			builder.show();
			
		}//end finestra aggiornamento
		
		
		
		/**
		 * @param message stringa da visualizzare nella finestra
		 * finestra utilizzata nell'applicazione
		 */
		public void finestraRisultato(String message){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.risultato));
			builder.setMessage(message);
			// Not cancelable, so the user must press OK, including after update outcomes.
			builder.setCancelable(false);
			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			builder.show();
		}//end finestra risultato
		
		
		
		/**
		 * finestra per mostrare le novità della versione corrente
		 */
		public void showChangelog(){
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout=inflater.inflate(R.layout.app_info, (ViewGroup)findViewById(R.id.llAppInfo));
			
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout);
			builder.setTitle(getString(R.string.nuova_versione));
			// Recommending the app logs an event first. Closing through the negative button tells
			// the controller not to show this message again, while Back closes it without that
			// call.
			builder.setPositiveButton(getString(R.string.consiglia_unicalfind_a), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					tracker.trackEvent("ui_interactions", "Consiglia CynotroFind a...", "ChangeLog", 0);
					controller.consigliaApp();
				}
			});
			builder.setNegativeButton(getString(R.string.chiudi), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Runs only on the "close" button, not when the dialog is cancelled.
					controller.nonVisualizzareMessaggioInfo();
				}
			});
			builder.show();
			
		}//end showChangelog
		
		
		/**
		 * finestra per mostrare informazioni su CynotroMail
		 */
		public void finestraInfoUnicalmail(){
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout=inflater.inflate(R.layout.unicalmail_info, (ViewGroup)findViewById(R.id.llCynotroMailInfo));
			
			// These ids are looked up in the inflated layout, so these listeners are separate from
			// the activity's own icons and log a different screen label.
			ImageView btFb = (ImageView)layout.findViewById(R.id.ivFb);
	    	ImageView btEmail = (ImageView)layout.findViewById(R.id.ivEmail);
	    	
	    	btFb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tracker.trackEvent("ui_interactions", "Facebook", "InfoCynotroMailWindow", 0);
					controller.openFacebook();
				}
			});
	    	btEmail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tracker.trackEvent("ui_interactions", "Email di Segnalazione", "InfoCynotroMailWindow", 0);
					// The product name is passed as the argument to the controller's email flow.
					controller.sendEmail("CynotroMail");
					
				}
			});
	    	
	    	
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout);
			builder.setTitle(getString(R.string.unicalmail));
			builder.setPositiveButton(getString(R.string.scarica_unicalmail), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					tracker.trackEvent("ui_interactions", "Scarica CynotroMail", "InfoCynotroMailWindow", 0);
					controller.downloadCynotroMail();
				}
			});
			builder.setNegativeButton(getString(R.string.annulla), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.show();
			
		}//end finestraInfoUnicalmail
		
		
		/**
		 * finestra per mostrare informazioni riguardo alla mappa offline
		 */
		public void finestraInfoMappa(){
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.mappa));
			builder.setMessage(getString(R.string.mappa_offline_info));
			// Unlike the info and result windows, Back can close this one.
			builder.setCancelable(true);
			builder.setPositiveButton(getString(R.string.mappa_offline), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// Opens MappaActivity on top of this one, leaving the main screen on the back
					// stack.
					Intent iMain = new Intent(CynotroFindActivity.this, MappaActivity.class);
					startActivity(iMain);
				}
			});

			builder.setNegativeButton(getString(R.string.chiudi), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			builder.show();
		}
		
		
		/*
		 *  genera un alert dialog con la lista delle operazioni di supporto
		 */
		public void spinnerSupporto()
		  {
			// The array has one entry, so the only index the list can deliver is 0, which
			// recommends the app.
			String[] opzioni = {getString(R.string.consiglia_unicalfind_amico)};
		      
		        AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
		         builder3.setTitle("Scegli operazione:");
		         builder3.setItems(opzioni, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int item)
		            {
		            	// consigliaci ai tuoi amici
		            	if(item==0){
		            		tracker.trackEvent("ui_interactions", "Consiglia CynotroFind a...", "StellaSpinner", 0);
		            		controller.consigliaApp();
		            	}
		            	// aggiornamento del database
		            	if(item==1){
		            		finestraAggiornamento();
		            	}
		            }
		         });
		         builder3.show();
		  }
		
		@Override
	    protected void onDestroy() {
	    	
	    	super.onDestroy();
	    	
	    	// Ends the tracker session started in onCreate.
	    	tracker.stopSession();
	    	
	    	// Only destroyed if the lookup in onCreate found the view.
	    	if(ad != null){
					ad.destroy();
			}
	    }
			
		// Task che si occuperà dell'aggiornamento del db di CynotroFind
		class AggiornamentoTask extends AsyncTask<Void, Void, Void>{
			/**
			 * Shown in onPreExecute and dismissed in onPostExecute, both on the UI thread.
			 */
			ProgressDialog pd;
			/**
			 * error is set only when aggiornaDb throws. esito reports whether an update was
			 * applied.
			 */
			Exception error = null;boolean esito = false;
			int prevOrientation;
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
				// The requested orientation is saved so onPostExecute can restore it. Locking the
				// current one keeps a rotation from recreating the activity while the progress
				// dialog is open.
				prevOrientation = getRequestedOrientation();
				if(getResources().getConfiguration().orientation
						==Configuration.ORIENTATION_LANDSCAPE){
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}else if(getResources().getConfiguration().orientation
						==Configuration.ORIENTATION_PORTRAIT){
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}else{
					// Any orientation that is neither landscape nor portrait falls back to
					// ignoring the sensor.
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
				}
				
				// Indeterminate and not cancelable, so the user waits until onPostExecute
				// dismisses it.
				pd = ProgressDialog.show(CynotroFindActivity.this, "", getString(R.string.aggiornamento_in_corso),true);
				pd.setCancelable(false);
			}
			
			@Override
			protected Void doInBackground(Void... arg0) {
				try {
					// Runs off the UI thread and only stores results in fields that onPostExecute
					// reads.
					esito = controller.aggiornaDb();
				}catch (Exception e){
					e.printStackTrace();
					error = e;
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// The dialog is dismissed and the orientation lock released before any result
				// window is shown.
				pd.dismiss();
				setRequestedOrientation(prevOrientation);
				
				// An exception takes priority over esito. If aggiornaDb throws, the error message
				// appears. Otherwise true means the update succeeded and false means the database
				// was already current.
				if(error != null){
					finestraRisultato(getString(R.string.errore_aggiornamento));
				}else{
					if(esito){
						finestraRisultato(getString(R.string.aggiornamento_con_successo));
					}else{
						finestraRisultato(getString(R.string.ultima_versione_database));
					}
				}
			}
			
		}//end AggiornamentoTask

}// end CynotroFindActivity
