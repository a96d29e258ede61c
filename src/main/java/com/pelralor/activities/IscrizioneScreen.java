/*
 * Runs the enrolment screen inside the given MainActivity. show() resets the activity to
 * activity_iscrizione, rebinds every widget and points their listeners at this object, and each
 * list-building method calls it first, so every list starts from a fresh layout. Clicks, the Enter
 * key and list taps become calls on IscrizioneController, which calls back here to fill the single
 * ListView with categories or courses, report an empty search, or open the blocked and protected
 * enrolment dialogs. Widget fields are null until show() has run, so ricercaNulla and the handlers
 * rely on an earlier list build.
 */
package com.pelralor.activities;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.pelralor.controllers.IscrizioneController;
import com.pelralor.model.Categoria;
import com.pelralor.model.Corso;
import com.pelralor.model.ListaCorsi;
import com.cynotro.find.MainActivity;
import com.cynotro.find.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One object is the click, item-click and key listener for all widgets, so each handler tells
 * sources apart by comparing the passed view with the bound fields.
 */
public final class IscrizioneScreen  implements OnClickListener, AdapterView.OnItemClickListener, OnKeyListener{
	
	EditText etRicerca;
	Button btCerca;
	ListView lvCategorie;
	LinearLayout llCercaCorso;
	TextView tvSvuota;
	TextView tvCorsiCategorie;
	TextView tvNessunCorso;
	TextView tvCerca;
	TextView tvHomeCorso;
	ImageView ivSvuota;
	ImageView ivCerca;
	ImageView ivHomeCorso;
	IscrizioneController controller;
	MainActivity activity;
	AdView ad;
	Vibrator vibe;
	/**
	 * Keys shared by the maps built in the list methods and the from arrays given to
	 * SimpleAdapter; a value reaches its TextView only when the key in the map matches the one in
	 * from.
	 */
	private static String NOME_CORSO_LABEL = "nome_corso_label";
	private static String DOCENTE_CORSO_LABEL = "docente_corso_label";
	private static String NOME_CATEGORIA_LABEL = "nome_categoria_label";
	private static String CODICE_CATEGORIA_LABEL = "codice_categoria_label";

	public IscrizioneScreen(MainActivity act,IscrizioneController contr){
		this.activity = act;
		this.controller = contr;
		// Only the vibrator is obtained here; the layout and all widget fields are set later by
		// show().
		vibe = (Vibrator) activity.getApplicationContext().getSystemService(Service.VIBRATOR_SERVICE);
	}
	
	public void show(){
		// Replacing the content view discards every earlier widget, so all fields below are looked
		// up again, and any earlier adapter, search text or visibility change is lost.
		activity.setContentView(R.layout.activity_iscrizione);
		ad = (AdView) activity.findViewById(R.id.adPelralor3);
		llCercaCorso = (LinearLayout) activity.findViewById(R.id.llCercaCorso);
		etRicerca = (EditText) activity.findViewById(R.id.etRicercaCorsiPelraLor);
		btCerca = (Button) activity.findViewById(R.id.btCercaCorsiPelraLor);
		ivCerca = (ImageView) activity.findViewById(R.id.ivCercaCorso);
		tvCerca = (TextView) activity.findViewById(R.id.tvCercaCorso);
		ivSvuota = (ImageView) activity.findViewById(R.id.ivSvuotaCorsiPelraLor);
		tvSvuota = (TextView) activity.findViewById(R.id.tvSvuotaCorsiPelraLor);
		lvCategorie = (ListView) activity.findViewById(R.id.lvCategoriePelralor);
		tvCorsiCategorie = (TextView) activity.findViewById(R.id.tvCercaCorsiCategorie);
		tvNessunCorso = (TextView) activity.findViewById(R.id.tvNessunCorso);
		ivHomeCorso = (ImageView) activity.findViewById(R.id.ivHomeCorso);
		tvHomeCorso = (TextView) activity.findViewById(R.id.tvHomeCorso);
		
		// Each show() returns to the default state, with the empty-result message hidden and the
		// list visible, which undoes ricercaNulla.
		tvNessunCorso.setVisibility(View.GONE);
		lvCategorie.setVisibility(View.VISIBLE);
		lvCategorie.setOnItemClickListener(this);
		ivSvuota.setOnClickListener(this);
		tvSvuota.setOnClickListener(this);
		btCerca.setOnClickListener(this);
		etRicerca.setOnKeyListener(this);
		ivCerca.setOnClickListener(this);
		tvCerca.setOnClickListener(this);
		ivHomeCorso.setOnClickListener(this);
		tvHomeCorso.setOnClickListener(this);
		ad.loadAd(new AdRequest());
	}
	
	@Override
	public void onClick(View v) {
		// The checks are separate ifs rather than else-if, but the bound views are distinct, so a
		// click matches at most one of them.
		if(v.equals(ivSvuota) || v.equals(tvSvuota)){
			etRicerca.setText("");
			vibe.vibrate(30);
			controller.bottoneIndietroCliccato();
		}
		if(v.equals(btCerca)){
			// The query is passed as typed, without trimming; pressing Enter in onKey sends the
			// same text.
			String ric = etRicerca.getText().toString();
			controller.ricerca(ric);
		}
		if(v.equals(ivCerca) || v.equals(tvCerca)){
			// Toggles the search panel: only GONE becomes VISIBLE, and any other state, INVISIBLE
			// included, becomes GONE.
			if(llCercaCorso.getVisibility() == View.GONE)
				llCercaCorso.setVisibility(View.VISIBLE);
			else llCercaCorso.setVisibility(View.GONE);
			vibe.vibrate(30);
		}
		if(v.equals(ivHomeCorso) || v.equals(tvHomeCorso)){			
			vibe.vibrate(30);
			controller.bottoneHomeCliccato();			
		}
			
	}

	/**
	 * Each Categoria becomes one map holding its name and code; SimpleAdapter pairs from[i] with
	 * the i-th view id, so the name goes to tvNomeCategoriaPelraLor and the code to
	 * tvCodiceCategoriaPelraLor.
	 */
	public void creaListViewCategorie(ArrayList<Categoria> categorie){
		show();

		// Dati da mostrare nella listView
		ArrayList<HashMap<String, Object>> dati = new ArrayList<HashMap<String, Object>>();	
		for(Categoria c : categorie){
			HashMap<String, Object> categoriaMap = new HashMap<String, Object>();			
			String nome = c.getNome();
			categoriaMap.put(NOME_CATEGORIA_LABEL,nome);
			categoriaMap.put(CODICE_CATEGORIA_LABEL,c.getCodice());
			dati.add(categoriaMap);
		}

		// Matchiamo chiavi dei dati (label) con elementi del layout
		String[] from = { NOME_CATEGORIA_LABEL, CODICE_CATEGORIA_LABEL };

		SimpleAdapter adapter = new SimpleAdapter(activity.getApplicationContext(), dati, R.layout.listelement_categoria, from,
				new int[]{R.id.tvNomeCategoriaPelraLor, R.id.tvCodiceCategoriaPelraLor});

		lvCategorie.setAdapter(adapter);	
	}
	
	
	/**
	 * Uses the custom adapter, which also shows the displayed code and the enrolled or blocked
	 * icon, reading rows straight from the passed list.
	 */
	public void creaListViewCorsi(ArrayList<Corso> lista){
		show();
		PelraLorIscrizioneAdapter adapter = new PelraLorIscrizioneAdapter(activity.getApplicationContext(), R.layout.listelement_corso, lista);
		lvCategorie.setAdapter(adapter);
		
	}
	
	/**
	 * Unlike the ArrayList overload, this one shows only name and teacher through SimpleAdapter,
	 * with no code and no status icon.
	 */
	public void creaListViewCorsi(ListaCorsi listaCorsi){
		show();
		ArrayList<HashMap<String, Object>> dati = new ArrayList<HashMap<String, Object>>();	
		for(Corso c : listaCorsi){
			HashMap<String, Object> corsoMap = new HashMap<String, Object>();			
			String nome = c.getNome();
			String docente = c.getDocente();
			corsoMap.put(NOME_CORSO_LABEL,nome);
			corsoMap.put(DOCENTE_CORSO_LABEL,docente);
			dati.add(corsoMap);
		}

		// Matchiamo chiavi dei dati (label) con elementi del layout
		String[] from = { NOME_CORSO_LABEL, DOCENTE_CORSO_LABEL };

		SimpleAdapter adapter = new SimpleAdapter(activity.getApplicationContext(), dati, R.layout.listelement_corso, from,
				new int[]{R.id.tvNomeCorsoPelraLor, R.id.tvDocenteCorsoPelraLor});

		// impostiamo l'adapter del LV
		lvCategorie.setAdapter(adapter);
		
	}
	
	public void iscrizioneBloccata(final Corso c){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// The teacher name from getDocente is appended directly after the localized message text.
		builder.setMessage(activity.getString(R.string.iscrizione_bloccata_contattare_responsabile) +c.getDocente());
		// The empty listener still closes the dialog, because AlertDialog buttons dismiss it when
		// clicked.
		builder.setNegativeButton(activity.getString(R.string.annulla), new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});		
		builder.setPositiveButton(activity.getString(R.string.invia_email), new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				controller.bottoneInviaEmailCliccato(c);				
			}
		});		
		builder.show();
	}

	public void iscrizioneProtetta(final Corso c) {
		
		LayoutInflater inflaterIscrizioneProtetta = (LayoutInflater)activity.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		View layout = inflaterIscrizioneProtetta.inflate(R.layout.dialog_iscrizioneprotetta,(ViewGroup) activity.findViewById(R.id.llIscrizioneProtetta));
		final EditText etCodiceIscrizione = (EditText) layout.findViewById(R.id.etCodiceIscrizione);
		final Button btConferma = (Button) layout.findViewById(R.id.btConfermaIscrizioneCorsoPelraLor);
		final Button btAnnulla = (Button) layout.findViewById(R.id.btAnnullaIscrizioneCorsoPelraLor);
		final TextView tvInviaEmail = (TextView) layout.findViewById(R.id.tvToccaInviaEmailPelraLor);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);		
		builder.setView(layout);
		// The dialog is shown before its views are wired; the buttons in the custom layout do not
		// close it on their own, so each handler below calls dismiss itself.
		final AlertDialog dialog = builder.show();
		
		tvInviaEmail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				controller.bottoneInviaEmailCliccato(c);				
			}
		});
		
		btAnnulla.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();  								
			}
		});
		
		
		btConferma.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				String codiceIscrizione = etCodiceIscrizione.getText().toString();								
				// An empty code keeps the dialog open and only shows a toast; otherwise the dialog
				// closes first and the untrimmed code goes to the controller.
				if(codiceIscrizione.length() == 0)
					Toast.makeText(activity.getApplicationContext(), "Inserire Matricola e Password.", Toast.LENGTH_LONG).show();				
				else{
					dialog.dismiss();
					controller.controllaCodiceIscrizione(c, codiceIscrizione);
				}								
			}
		});			
		
	}


	/**
	 * Leaves the search box empty, the list hidden and the no-course message visible; the VISIBLE
	 * then GONE pair on the list ends in GONE, and this lasts until the next show().
	 */
	public void ricercaNulla(){
		etRicerca.setText("");		
		lvCategorie.setVisibility(View.VISIBLE);		
		tvNessunCorso.setVisibility(View.VISIBLE);
		lvCategorie.setVisibility(View.GONE);
	}


	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		// The index is a position in whichever adapter was set last, categories or courses, yet it
		// always goes to categoriaCliccata.
		controller.categoriaCliccata(index);		
	}
	
	@Override
	public boolean onKey(View v, int codiceTastoPremuto, KeyEvent event) {
		boolean handled = false;

		// Enter is consumed on both its down and up events, so the EditText receives neither, but
		// the search runs once, on ACTION_DOWN; other keys return false and are typed normally.
		if(codiceTastoPremuto == KeyEvent.KEYCODE_ENTER){
			if(event.getAction() == KeyEvent.ACTION_DOWN){
				String ric = etRicerca.getText().toString();
				controller.ricerca(ric);
			}
			
			handled = true;
		}			
		return handled;
	}
	

	/**
	 * Adapter for course rows in the enrolment list, with a status icon per row.
	 */
	private class PelraLorIscrizioneAdapter extends ArrayAdapter<Corso>{

		private ArrayList<Corso> corsi;
		
		public PelraLorIscrizioneAdapter(Context context, int textViewResourceId, ArrayList<Corso> l){
			super(context, textViewResourceId, l);
			this.corsi = l;
		}
		
		public View getView(int position, View convertView, ViewGroup parent){
			View v = convertView;
			// A recycled row is reused as it is; a new one is inflated without a parent.
			if(v == null){
				LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.listelement_corso, null);	
			}
			Corso c = corsi.get(position);
			// A null Corso leaves the row showing whatever a recycled view displayed before.
			if(c != null){
				TextView tvNomeCorso = (TextView) v.findViewById(R.id.tvNomeCorsoPelraLor);
				TextView tvDocenteCorso = (TextView) v.findViewById(R.id.tvDocenteCorsoPelraLor);
				TextView tvCodiceVisCorso = (TextView) v.findViewById(R.id.tvCodiceVisualizzatoCorsoPelraLor);
				ImageView ivStato = (ImageView) v.findViewById(R.id.ivStatoIscrizioneCorso);
				
				// All three texts and the icon visibility are set on every call, so nothing from a
				// recycled row's previous course stays visible.
				tvNomeCorso.setText(c.getNome());
				tvDocenteCorso.setText(c.getDocente());
				tvCodiceVisCorso.setText(c.getCodiceVisualizzato());
				// Enrolled takes precedence over blocked.
				if(c.isIscritto() == true){
					ivStato.setImageResource(R.drawable.ok_green);
					ivStato.setVisibility(View.VISIBLE);
				}else if(c.isBloccato() == true){
					ivStato.setImageResource(R.drawable.pelralor_bloccato);
					ivStato.setVisibility(View.VISIBLE);
					
				}else ivStato.setVisibility(View.GONE);
				
			}
			return v;
		}
	}


	

}
