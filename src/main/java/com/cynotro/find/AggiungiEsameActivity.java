/*
 * Form screen that adds an exam record or, when started with the aggiornamentoEsame extra set,
 * edits one whose fields arrive as string extras. onCreate binds the views, fills the grade
 * spinner and installs the date, save and cancel listeners for the chosen mode. Saving validates
 * credits and name, maps the spinner grade to an int, parses the date back from the date button's
 * text, writes through DbLibretto, then sets updateLista and updateGrafica in the preferenze
 * preferences and finishes. An analytics session opens in onCreate and stops in onDestroy; ads are
 * bound and loaded only when the ad flag is on.
 */
package com.cynotro.find;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.cynotro.controllers.UFActivityController;
import com.cynotro.database.DbLibretto;

import java.util.Calendar;
import java.util.StringTokenizer;

public class AggiungiEsameActivity extends Activity {
	
	private GoogleAnalyticsTracker tracker;
	/**
	 * Name of the private SharedPreferences file that receives the refresh flags after a save.
	 */
	public static String INTENT_SPREF_NOME="preferenze";
	/**
	 * Boolean extra; true selects edit mode, absent or false selects add mode.
	 */
	public static String INTENT_AGGIORNAREESAME="aggiornamentoEsame";
	
	
	/**
	 * Edit-mode extras, all read as strings: INTENT_DATA must be day/month/year split by "/",
	 * INTENT_VOTO must be "Id.", "30L" or an integer from 18 to 30, and INTENT_CFU is shown as
	 * given.
	 */
	public static String INTENT_NOMEESAME="nomeEsame";
	public static String INTENT_NOMEPROFESSORE="nomeProfessore";
	public static String INTENT_DATA="data";
	public static String INTENT_COMMENTO="commento";
	public static String INTENT_VOTO="voto";
	public static String INTENT_CFU="cfu";
	
	Button btData;
	Button btAggiungi;
	Button btAnnulla;
	
	SharedPreferences pref;

	EditText etNomeEsame;
	EditText etNomeProfessore;
	EditText etCommenti;
	EditText etCFU;
	Spinner sVoto;
	
	/**
	 * Stays null unless APP_VERSIONE_CONPUBBLICITA is set, hence the null check in onDestroy.
	 */
	AdView ad;

	

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Ends the session started in onCreate.
		tracker.stopSession();
		if(ad!=null)
			ad.destroy();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		if(UFActivityController.APP_VERSIONE_CONPUBBLICITA){
			// Guarded by the same flag that bound ad in onCreate, so ad is not null here.
			ad.loadAd(new AdRequest());
		}
		// Records a page view under the activity's package-relative class name each time the
		// screen resumes.
		tracker.trackPageView("/" + this.getLocalClassName());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aggiungiesame);
		
		
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession(getString(R.string.ga_api_key), 15, this.getApplicationContext());
		
		
		if(UFActivityController.APP_VERSIONE_CONPUBBLICITA)
			ad=(AdView)findViewById(R.id.ad11);
		
	    pref=getSharedPreferences(INTENT_SPREF_NOME, MODE_PRIVATE);
	    
	    
		final Intent i = getIntent();
		boolean aggiornamentoEsame= i.getBooleanExtra(INTENT_AGGIORNAREESAME, false);
		
		// Shared by both save listeners, which open it just before writing and close it right
		// after.
		final DbLibretto db = new DbLibretto(getApplicationContext());
		
		btData=(Button)findViewById(R.id.btData);
		etNomeEsame=(EditText)findViewById(R.id.etNomeEsame);
		etNomeProfessore=(EditText)findViewById(R.id.etNomeProfessore);
		etCommenti=(EditText)findViewById(R.id.etCommenti);
		etCFU=(EditText)findViewById(R.id.etCFU);
		sVoto=(Spinner)findViewById(R.id.sVoto);
		btAggiungi=(Button)findViewById(R.id.btAggiungi);
		btAnnulla=(Button)findViewById(R.id.btAnnulla);
		
		// Position encodes the grade: 0 is idoneo, 1 to 13 are 18 to 30, 14 is 30L, so numeric
		// grade n sits at n-17, which the edit branch relies on.
		String[] voti=new String[15];
		voti[0]=getString(R.string.idoneo);
		voti[1]="18";
		voti[2]="19";
		voti[3]="20";
		voti[4]="21";
		voti[5]="22";
		voti[6]="23";
		voti[7]="24";
		voti[8]="25";
		voti[9]="26";
		voti[10]="27";
		voti[11]="28";
		voti[12]="29";
		voti[13]="30";
		voti[14]="30L";
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this,	android.R.layout.simple_spinner_item, voti);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sVoto.setAdapter(spinnerArrayAdapter);

		if(aggiornamentoEsame==false){
			// Shows today as dd/mm/yyyy; Time.month is zero-based, so day 5 of month index 2
			// becomes "05/03/" followed by the year.
			Time t=new Time();
			t.setToNow();
			int anno= t.year;
			int mese= t.month+1;
			int giorno= t.monthDay;
			String meseP="";
			String giornoP="";
			if(giorno<10)
				giornoP="0";
			if(mese<10)
				meseP="0";
			
			String sData=giornoP+giorno+"/"+meseP+mese+"/"+anno;
			btData.setText(sData);
			
			//data
			final Calendar dateAndTime=Calendar.getInstance();
			
		    // The button text is the only place the chosen date is kept; the save listener parses
		    // it back, so this format and that parse must agree.
		    DatePickerDialog.OnDateSetListener d=new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					int anno=year;
					int mese= monthOfYear+1;
					int giorno=dayOfMonth;
					
					String meseP="";
					String giornoP="";
					if(giorno<10)
						giornoP="0";
					if(mese<10)
						meseP="0";
					
					String sData=giornoP+giorno+"/"+meseP+mese+"/"+anno;
					btData.setText(sData);
					
				}
			};

			btData.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					DatePickerDialog dialog=new DatePickerDialog(AggiungiEsameActivity.this, d, dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH), dateAndTime.get(Calendar.DAY_OF_MONTH));
					dialog.show();
				}
			});
			
			btAggiungi.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					boolean datiCorretti=true;
					
					// An unparsable CFU clears the flag; the next check also rejects an empty name
					// or credits of zero or less, e.g. "0" or "-3", with the same toast and no
					// write.
					try{Double.parseDouble(etCFU.getText().toString().trim());}catch(Exception e){datiCorretti=false;}
					
					if(datiCorretti!=true){
						Toast.makeText(getApplicationContext(), getString(R.string.dati_esame_sbagliati), Toast.LENGTH_LONG).show();
					}else if(etNomeEsame.getText().toString().length()==0 || (Double.parseDouble(etCFU.getText().toString())<=0) ){
						Toast.makeText(getApplicationContext(), getString(R.string.dati_esame_sbagliati), Toast.LENGTH_LONG).show();
					}else{					
						String nomeEsame= etNomeEsame.getText().toString();
						String nomeProfessore= etNomeProfessore.getText().toString();
						String stringVoto = sVoto.getItemAtPosition(sVoto.getSelectedItemPosition()).toString();
						// Grade mapping: "30L" becomes 31, the idoneo label becomes -1, anything
						// else is parsed as its number.
						int voto=0;
						if(stringVoto.equalsIgnoreCase("30L"))
							voto=31;
						else if(stringVoto.equalsIgnoreCase(getString(R.string.idoneo)))
							voto=-1;
						else
							voto= Integer.parseInt(stringVoto);
						
						Double cfu= Double.parseDouble(etCFU.getText().toString());
						String commenti= etCommenti.getText().toString();
						String stringData= btData.getText().toString();
						
						// Splits the button text on "/", e.g. "05/03/..." gives g=5 and m=3;
						// Time.set takes a zero-based month, hence m-1, and leaves the time-of-day
						// fields at zero.
						StringTokenizer st = new StringTokenizer(stringData,"/");
						int g=Integer.parseInt(st.nextToken());
						int m=Integer.parseInt(st.nextToken());
						int a=Integer.parseInt(st.nextToken());
						Time t = new Time();
						t.set(g, m-1, a);
						
						db.open();
						db.insertEsame(nomeEsame, nomeProfessore, voto, cfu, t.toMillis(false), commenti);
						db.close();
						
						tracker.trackEvent(
								"ui_interactions",
								"Esame Aggiunto",
								"AggiungiEsameActivity",
								0);
						
						// commit writes both flags synchronously before finish closes the screen.
						SharedPreferences.Editor editor = pref.edit();
						editor.putBoolean("updateLista", true);
						editor.putBoolean("updateGrafica", true);
						editor.commit();
						
						finish();
					}
				}
			});
			
			// Leaves without writing or touching the preferences.
			btAnnulla.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		
		else{
			// A missing date or grade extra leaves a null here, and the parsing below then throws.
			String nomeEsame = i.getStringExtra(INTENT_NOMEESAME);
			String nomeProfessore = i.getStringExtra(INTENT_NOMEPROFESSORE);
			String stringData = i.getStringExtra(INTENT_DATA);
			String commento = i.getStringExtra(INTENT_COMMENTO);
			String voto = i.getStringExtra(INTENT_VOTO);
			String cfu = i.getStringExtra(INTENT_CFU);
			
			StringTokenizer st = new StringTokenizer(stringData,"/");
			int giorno=Integer.parseInt(st.nextToken());
			int mese=Integer.parseInt(st.nextToken());
			int anno=Integer.parseInt(st.nextToken());
			
			etNomeEsame.setText(nomeEsame);
			etNomeProfessore.setText(nomeProfessore);
			// Maps the stored grade back to a spinner position: "Id." to 0, "30L" to 14, otherwise
			// n-17, e.g. "25" to 8.
			if(voto.equalsIgnoreCase("Id."))
				sVoto.setSelection(0);
			else if(voto.equalsIgnoreCase("30L"))
				sVoto.setSelection(14);
			else
				sVoto.setSelection(Integer.parseInt(voto)-17);
			etCFU.setText(cfu);
			etCommenti.setText(commento);
			// Shown without zero padding; the save parse accepts both forms since Integer.parseInt
			// ignores leading zeros.
			btData.setText(giorno+"/"+mese+"/"+anno);
			
			//data
		    DatePickerDialog.OnDateSetListener d=new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					int anno=year;
					int mese= monthOfYear+1;
					int giorno=dayOfMonth;
					
					String meseP="";
					String giornoP="";
					if(giorno<10)
						giornoP="0";
					if(mese<10)
						meseP="0";
					
					String sData=giornoP+giorno+"/"+meseP+mese+"/"+anno;
					btData.setText(sData);
					
				}
			};

			btData.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					// Opens on the exam's own date; mese is one-based, so mese-1 gives the
					// picker's zero-based month.
					DatePickerDialog dialog=new DatePickerDialog(AggiungiEsameActivity.this, d, anno, mese-1, giorno);
					dialog.show();
				}
			});
			
			// Same button relabelled, since in this mode it saves an edit.
			btAggiungi.setText(R.string.salva);
			btAggiungi.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					boolean datiCorretti=true;
						
					try{Double.parseDouble(etCFU.getText().toString().trim());}catch(Exception e){datiCorretti=false;}
					
					if(datiCorretti!=true){
						Toast.makeText(getApplicationContext(), getString(R.string.dati_esame_sbagliati), Toast.LENGTH_LONG).show();
					}else if(etNomeEsame.getText().toString().length()==0 || (Double.parseDouble(etCFU.getText().toString())<=0) ){
						Toast.makeText(getApplicationContext(), getString(R.string.dati_esame_sbagliati), Toast.LENGTH_LONG).show();
					}else{					
						String nomeEsameP= etNomeEsame.getText().toString();
						String nomeProfessoreP= etNomeProfessore.getText().toString();
						String stringVoto = sVoto.getItemAtPosition(sVoto.getSelectedItemPosition()).toString();
						int votoP=0;
						if(stringVoto.equalsIgnoreCase("30L"))
							votoP=31;
						else if(stringVoto.equalsIgnoreCase(getString(R.string.idoneo)))
							votoP=-1;
						else
							votoP= Integer.parseInt(stringVoto);
						
						Double cfuP= Double.parseDouble(etCFU.getText().toString());
						String stringData= btData.getText().toString();
						
						StringTokenizer st = new StringTokenizer(stringData,"/");
						int g=Integer.parseInt(st.nextToken());
						int m=Integer.parseInt(st.nextToken());
						int a=Integer.parseInt(st.nextToken());
						Time t = new Time();
						t.set(g, m-1, a);
						
						String commentiP= etCommenti.getText().toString();
						
						// the exam is stored again under its (possibly changed) name
						db.open();
						// Removal is keyed by nomeEsame from the intent, not the edited field, so
						// after a rename the old row goes and the new one is inserted.
						db.removeEsame(nomeEsame);
						db.insertEsame(nomeEsameP, nomeProfessoreP, votoP, cfuP, t.toMillis(true), commentiP);
						db.close();
						
						tracker.trackEvent(
								"ui_interactions",
								"Esame Modificato Salvato",
								"AggiungiEsameActivity",
								0);
						
						SharedPreferences.Editor editor = pref.edit();
						editor.putBoolean("updateLista", true);
						editor.putBoolean("updateGrafica", true);
						editor.commit();
						
						finish();
					}
				}
			});
			
			// Discards edits; nothing is removed or written.
			btAnnulla.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}
	
	
	
	
}
