/*
 * Drives the start and home screens of MainActivity. richiediDati swaps in the startup layout and
 * opens a login dialog whose confirm button checks for a network before handing matricola,
 * password and the auto-login flag to the controller, while creaListView rebuilds the home layout
 * with the user's courses. A missing connection opens a dialog whose Ok and cancel paths both
 * finish the activity. One Listener instance receives item taps, long presses and button clicks,
 * passing course indexes and button actions to PelraLorController.
 */
package com.pelralor.activities;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.pelralor.client.Utilities;
import com.pelralor.controllers.PelraLorController;
import com.pelralor.model.Corso;
import com.cynotro.find.MainActivity;
import com.cynotro.find.R;

import java.util.ArrayList;

/**
 * View wrapper for the home screen: it owns the layout of the given MainActivity, rebinding its
 * widgets each time a layout is set, and forwards user actions to PelraLorController.
 */
public class PelraLorScreen {
	private static String NOME_CORSO_LABEL = "nome_corso_label";
	private static String DOCENTE_CORSO_LABEL = "docente_corso_label";
	ImageView ivAggiornaCorsi;
	ImageView ivIscrivitiCorso;
	TextView tvAggiornaCorsi;
	TextView tvIscrivitiCorso;
	ListView lvListaCorsi;
	
	MainActivity activity;
	/**
	 * Application context, used for the vibrator and for toasts.
	 */
	Context context;
	PelraLorController controller;
	/**
	 * Single listener shared by the list and both button pairs of every home layout that
	 * creaListView builds.
	 */
	Listener listener;
	AdView ad;
	Vibrator vibe;
	
	public PelraLorScreen(MainActivity act, PelraLorController contr) {
		activity = act;
		// The home layout is set here, but its widgets are bound only in creaListView, so those
		// fields stay null until then.
		activity.setContentView(R.layout.activity_home);
		context = activity.getApplicationContext();
		controller = contr;
		vibe = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);
		listener = new Listener();
	}
	
	

	public void connessioneAssente(){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("Non è stata rilevata alcuna connessione alla rete. L'applicazione verrà chiusa.");
		// Cancelling with Back and pressing Ok both lead to finish(), so the dialog cannot be left
		// with the activity still running.
		builder.setOnCancelListener(new OnCancelListener() {	
			@Override
			public void onCancel(DialogInterface dialog) {
				activity.finish();				
			}
		});
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();				
			}});
		builder.show();
	}
	
	/**
	 * Swaps in activity_avvio first, because the dialog takes its layout parameters from the
	 * llsos_sync container found in that layout, without being attached to it.
	 */
	public void richiediDati(){
		activity.setContentView(R.layout.activity_avvio);
		
		LayoutInflater inflaterRichiestaDati = (LayoutInflater)activity.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		final View layoutSync = inflaterRichiestaDati.inflate(R.layout.dialog_richiestadati,(ViewGroup) activity.findViewById(R.id.llsos_sync), false);
		final EditText etMatricola = (EditText) layoutSync.findViewById(R.id.etMatricola);
		final EditText etPassword = (EditText) layoutSync.findViewById(R.id.etPassword);
		final Button btConfermaAccesso = (Button) layoutSync.findViewById(R.id.btConfermaAccessoPelralor);
		final Button btAnnullaAccesso = (Button) layoutSync.findViewById(R.id.btAnnullaAccessoPelralor);
		final CheckBox cbAccessoAutomatico = (CheckBox) layoutSync.findViewById(R.id.cbAccessoAutomatico);
		
		AlertDialog.Builder builderRichiestaDati = new AlertDialog.Builder(activity);
		builderRichiestaDati.setView(layoutSync);
		final AlertDialog richiestaDatiDialog = builderRichiestaDati.show();
		
		// Back cancels the dialog and ends the activity; dismiss() does not fire this listener,
		// which is why the cancel button calls finish() itself.
		richiestaDatiDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {			
				activity.finish();
			}
		});
		
		btAnnullaAccesso.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				richiestaDatiDialog.dismiss();
				activity.finish();
			}
		});
		btConfermaAccesso.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the matricola is trimmed; the password is used exactly as typed, so a
				// password of spaces alone passes the length check.
				String matr = etMatricola.getText().toString().trim();
				String pw = etPassword.getText().toString();
				if(matr.length() == 0 || pw.length() == 0)
					Toast.makeText(context, "Inserire Matricola e Password.", Toast.LENGTH_LONG).show();
				else{
					boolean connected = Utilities.isConnected(activity);
					// Without a network the login dialog stays open beneath the no-connection
					// dialog, whose buttons finish the activity.
					if(!connected)
						connessioneAssente();
					else{						
						// The dialog closes only once both fields are filled and a connection is
						// present.
						richiestaDatiDialog.dismiss();
						controller.accessoNuovoUtente(matr,pw, cbAccessoAutomatico.isChecked());
					}
				}
			}
		});
	}
	
	public void creaListView(ArrayList<Corso> lista, String nomeUtente) {
		
		// Setting the layout again replaces every view, so all widgets and listeners are bound
		// anew on each call; references from an earlier call would point at discarded views.
		activity.setContentView(R.layout.activity_home);
		activity.setTitle(nomeUtente);
		ad = (AdView) activity.findViewById(R.id.adPelralor2);
		lvListaCorsi = (ListView) activity.findViewById(R.id.lvListaCorsiHome);		
		lvListaCorsi.setOnItemLongClickListener(listener);
		lvListaCorsi.setOnItemClickListener(listener);
		
		ivIscrivitiCorso = (ImageView) activity.findViewById(R.id.ivIscrivitiCorso);
		tvIscrivitiCorso = (TextView) activity.findViewById(R.id.tvIscrivitiCorso);		
		tvIscrivitiCorso.setOnClickListener(listener);
		ivIscrivitiCorso.setOnClickListener(listener);
		ivAggiornaCorsi = (ImageView) activity.findViewById(R.id.ivAggiornaCorsiPelraLor);
		tvAggiornaCorsi = (TextView) activity.findViewById(R.id.tvAggiornaCorsiPelraLor);
		tvAggiornaCorsi.setOnClickListener(listener);
		ivAggiornaCorsi.setOnClickListener(listener);
		
		// The adapter gets the activity as its context and reads rows straight from the passed
		// list.
		PelraLorHomeAdapter adapter = new PelraLorHomeAdapter(activity, R.layout.listelement_corso, lista);
		lvListaCorsi.setAdapter(adapter);
		
		ad.loadAd(new AdRequest());
		
	}
	
	private class PelraLorHomeAdapter extends ArrayAdapter<Corso>{

		private ArrayList<Corso> corsi;
		
		public PelraLorHomeAdapter(Context context, int textViewResourceId, ArrayList<Corso> l){
			super(context, textViewResourceId, l);
			this.corsi = l;
		}
		
		public View getView(int position, View convertView, ViewGroup parent){
			View v = convertView;
			if(v == null){
				LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.listelement_corso, null);	
			}
			Corso c = corsi.get(position);
			if(c != null){
				TextView tvCodiceVisCorso = (TextView) v.findViewById(R.id.tvCodiceVisualizzatoCorsoPelraLor);
				TextView tvNomeCorso = (TextView) v.findViewById(R.id.tvNomeCorsoPelraLor);
				TextView tvDocenteCorso = (TextView) v.findViewById(R.id.tvDocenteCorsoPelraLor);
				ImageView view = (ImageView) v.findViewById(R.id.ivNovitaCorso);
				
				tvNomeCorso.setText(c.getNome());
				tvDocenteCorso.setText(c.getDocente());
				tvCodiceVisCorso.setText(c.getCodiceVisualizzato());
				// The novelty icon is set both ways, so a recycled row never keeps the icon of the
				// course it showed before.
				view.setVisibility(c.hasNovita() ? View.VISIBLE : View.GONE);
			}
			return v;
		}
	}


	
	private class Listener implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, android.view.View.OnClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index,long id) {
			// The index is the row position in the list given to the latest creaListView call.
			controller.corsoCliccato(index);			
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent,final View view,final int index, long id) {
			// Long-press opens an options menu: item 0 opens the course, item 1 asks for
			// confirmation before removing the course.
			vibe.vibrate(50);
			final String[] opzioni = {activity.getString(R.string.apri_corso), activity.getString(R.string.rimuovi_corso)};		    
		    AlertDialog.Builder builder2 = new AlertDialog.Builder(activity);
		    builder2.setTitle(activity.getString(R.string.scegli_operazione));
		    builder2.setItems(opzioni, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int item) {
		        	switch(item){
		        		case 0: controller.corsoCliccato(index); break;
		        		case 1: 
		        			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				    		builder.setTitle(activity.getString(R.string.rimuovi_corso));
				    		// Not cancelable, so the removal prompt can be left only through Si or
				    		// No, and only Si removes the course at the long-pressed index.
				    		builder.setCancelable(false);
				    		builder.setMessage(activity.getString(R.string.sicuro_rimuovere_corso));	
				    		builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									controller.rimuoviCorso(index);
								}
							});
				    			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
								
				    				@Override
				    				public void onClick(DialogInterface dialog, int which) {				    					
				    				}
				    		});	
				    		builder.show();		        			
		        	}
		        }
		    });
		    AlertDialog alert2 = builder2.create();
		    alert2.show();
			// Returning true consumes the long-press, so no item click follows it.
			return true;
		}



		@Override
		public void onClick(View view) {
			// An else-if chain; clicks on any other view do nothing.
			if(view.equals(ivIscrivitiCorso) || view.equals(tvIscrivitiCorso)){
				vibe.vibrate(30);
				controller.bottoneIscrivitiCliccato();
			}else if(view.equals(ivAggiornaCorsi) || view.equals(tvAggiornaCorsi)){
				vibe.vibrate(30);
				controller.bottoneAggiornaCliccato();
			}			
		}
		
	}
	
}
