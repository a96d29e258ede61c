/*
 * Drives the course menu screen. show() swaps the activity's content to the course layout, fills
 * in the course name and info, starts an ad, and registers this object as listener for the list,
 * the two tab buttons and the back and home controls. Each user action is passed to
 * MenuCorsoController. The controller answers by calling creaListViewLink or creaListViewAnnunci
 * to fill the single ListView, or fileGiaScaricato or nessunaApplicazioneValida to show a dialog.
 * show() must run before any other method, since only it binds the view fields.
 */
package com.pelralor.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.pelralor.controllers.MenuCorsoController;
import com.pelralor.model.Annuncio;
import com.pelralor.model.Link;
import com.cynotro.find.MainActivity;
import com.cynotro.find.R;

import java.util.ArrayList;

public class MenuCorsoScreen implements AdapterView.OnItemClickListener, View.OnClickListener{

	// CONTROLLER
	MenuCorsoController controller;
	
	// CONTENUTO DA VISUALIZZARE
	String nomeCorso;
	String infoCorso;
	
	// ACTIVITY
	MainActivity activity;
	
	// LAYOUT
	AdView ad;
	ImageView ivIndietro;
	ImageView ivHomeMenuCorso;
	TextView tvIndietro;
	TextView tvHomeMenuCorso;
	ListView lvMenu;
	Button btDocumentiCorso;
	Button btAnnunciCorso;
	TextView tvNomeCorso;
	TextView tvInfoCorso;
	
	/**
	 * Gives the 30 ms tap feedback on each navigation click.
	 */
	Vibrator vibe;
	
	/**
	 * Stores what show() needs and fetches only the vibrator service, from the application
	 * context. No view work happens until show().
	 */
	public MenuCorsoScreen(MainActivity act, MenuCorsoController contr, String nome, String info) {
		activity = act;
		controller = contr;
		nomeCorso = nome;
		infoCorso = info;
		vibe = (Vibrator) activity.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	/**
	 * All view fields stay null until this runs. Calling it again replaces the layout and rebinds
	 * every field to the new views.
	 */
	public void show(){
		
		// LAYOUT
		activity.setContentView(R.layout.activity_menucorso);
		ad = (AdView) activity.findViewById(R.id.adPelralor4);		
		ivIndietro = (ImageView) activity.findViewById(R.id.ivIndietroMenuCorso);
		tvIndietro = (TextView) activity.findViewById(R.id.tvIndietroMenuCorso);
		ivHomeMenuCorso = (ImageView) activity.findViewById(R.id.ivHomeMenuCorso);
		tvHomeMenuCorso = (TextView) activity.findViewById(R.id.tvHomeMenuCorso);
		lvMenu = (ListView) activity.findViewById(R.id.lvMenuCorsoPelraLor);
		tvNomeCorso = (TextView) activity.findViewById(R.id.tvNomeCorsoMenuPelraLor);		
		btAnnunciCorso = (Button) activity.findViewById(R.id.btAnnunciCorso);
		btDocumentiCorso = (Button) activity.findViewById(R.id.btDocumentiCorso);
		
		tvNomeCorso.setText(nomeCorso);
		tvInfoCorso = (TextView) activity.findViewById(R.id.menucorso_tvInfoCorsoPelraLor);
		tvInfoCorso.setText(infoCorso);
		
		ad.loadAd(new AdRequest());
		
		// This object handles every listener, and each handler passes the event to the controller.
		lvMenu.setOnItemClickListener(this);
		ivIndietro.setOnClickListener(this);
		btAnnunciCorso.setOnClickListener(this);
		btDocumentiCorso.setOnClickListener(this);
		ivHomeMenuCorso.setOnClickListener(this);
		tvHomeMenuCorso.setOnClickListener(this);
		tvIndietro.setOnClickListener(this);
		
		// Marks the documents button as pressed to show the starting tab. In onClick that button
		// maps to selection index 0.
		btDocumentiCorso.setPressed(true);
	}
		
	/**
	 * Replaces whatever adapter the list had, so switching tabs drops the announcement rows. The
	 * adapter reads rows from the very list passed in.
	 */
	public void creaListViewLink(ArrayList<Link> lista) {
		PelraLorMenuLinkAdapter adapter = new PelraLorMenuLinkAdapter(activity.getApplicationContext(), R.layout.listelement_link, lista);
		lvMenu.setAdapter(adapter);
	}
	
	public void creaListViewAnnunci(ArrayList<Annuncio> lista) {
		PelraLorMenuAnnunciAdapter adapter = new PelraLorMenuAnnunciAdapter(activity.getApplicationContext(), R.layout.listelement_annuncio, lista);
		lvMenu.setAdapter(adapter);
	}
	
	public void onNothingSelected(AdapterView<?> arg0) {

	}
		
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int indice, long id) {
		// Only the row position is passed on. The controller must map it to an item of whichever
		// list is currently shown.
		controller.elementoCliccato(indice);
	}
	
	/**
	 * Builds document rows from listelement_link. lista is the same list handed to super, so
	 * positions match getCount.
	 */
	private class PelraLorMenuLinkAdapter extends ArrayAdapter<Link>{
		private ArrayList<Link> lista;
		public PelraLorMenuLinkAdapter(Context context, int textViewResourceId, ArrayList<Link> items) {
            super(context, textViewResourceId, items);
            lista = items;
		}
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a non-null convertView already has the link layout, so only its
			// contents are rebound.
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.listelement_link, null);
			}
			Link link = lista.get(position);
			if(link != null){											
				TextView tvNomeLink = (TextView) v.findViewById(R.id.tvNomeLinkPelraLor);
				TextView tvCommentoLink = (TextView) v.findViewById(R.id.tvCommentoLinkPelraLor);
				ImageView ivTipo = (ImageView) v.findViewById(R.id.ivLinkPelraLor);
				ImageView ivHot = (ImageView) v.findViewById(R.id.ivHotLinkPelraLor);
				
				tvNomeLink.setText(link.getNome());
				// Visibility is set in both branches because a recycled row may still carry the
				// state of the link it showed before.
				if(link.getCommento() != null){
					tvCommentoLink.setVisibility(View.VISIBLE);
					tvCommentoLink.setText(link.getCommento());
				}else tvCommentoLink.setVisibility(View.GONE);
				
				if(link.isHot())
					ivHot.setVisibility(View.VISIBLE);
				else ivHot.setVisibility(View.GONE);
				
				// A PDF link shows icon_pdf. Any type outside the eight listed constants hides the
				// icon instead of keeping the previous row's icon; the icon is made visible first
				// so a row hidden earlier can show one again.
				int tipo = link.getTipo();
				
				ivTipo.setVisibility(View.VISIBLE);
				switch(tipo){
					case Link.FOLDER: ivTipo.setImageResource(R.drawable.icon_folder); break;
					case Link.PDF: ivTipo.setImageResource(R.drawable.icon_pdf);break;
					case Link.RAR: ivTipo.setImageResource(R.drawable.icon_rar);break;
					case Link.ZIP: ivTipo.setImageResource(R.drawable.icon_zip);break;
					case Link.DOC: ivTipo.setImageResource(R.drawable.icon_doc);break;
					case Link.XLS: ivTipo.setImageResource(R.drawable.icon_xls);break;
					case Link.PPT: ivTipo.setImageResource(R.drawable.icon_ppt);break;
					case Link.JAVA: ivTipo.setImageResource(R.drawable.icon_java);break;					
					default: ivTipo.setVisibility(View.GONE);break;
				}
			}
			return v;
        }
	}
	
	/**
	 * Announcement version of the link adapter, inflating listelement_annuncio.
	 */
	private class PelraLorMenuAnnunciAdapter extends ArrayAdapter<Annuncio>{
		private ArrayList<Annuncio> lista;
		public PelraLorMenuAnnunciAdapter(Context context, int textViewResourceId, ArrayList<Annuncio> items) {
            super(context, textViewResourceId, items);
            lista = items;
		}
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.listelement_annuncio, null);
			}
			Annuncio annuncio = lista.get(position);
			if(annuncio != null){											
				TextView tvDataAnnuncio = (TextView) v.findViewById(R.id.annuncioicampus_tvData);
				TextView tvTitoloAnnuncio = (TextView) v.findViewById(R.id.annuncioicampus_tvTitolo);
				TextView tvTestoAnnuncio = (TextView) v.findViewById(R.id.annuncioicampus_tvTesto);
				
				ImageView ivHot = (ImageView) v.findViewById(R.id.annuncioicampus_ivHot);
				
				tvDataAnnuncio.setText(annuncio.getData());
				
				String titolo = annuncio.getTitolo(); 
				// A null title collapses the title view. An empty string still shows the view,
				// with no text.
				if(titolo == null)
					tvTitoloAnnuncio.setVisibility(View.GONE);
				else{
					tvTitoloAnnuncio.setVisibility(View.VISIBLE);
					tvTitoloAnnuncio.setText(annuncio.getTitolo());
				}
				
				tvTestoAnnuncio.setText(annuncio.getTesto());
				
				if(annuncio.isHot())
					ivHot.setVisibility(View.VISIBLE);
				else ivHot.setVisibility(View.GONE);
			}
			return v;
        }
	}

	@Override
	public void onClick(View v) {
		// The back image and its label share one action, as do the home image and its label. Each
		// branch vibrates for 30 ms before calling the controller.
		if(v.equals(ivIndietro) || v.equals(tvIndietro)){
			vibe.vibrate(30);
			controller.onBackPressed();
		}
		
		if(v.equals(btAnnunciCorso)){
			vibe.vibrate(30);
			// The controller's selection uses index 1 for announcements and index 0 for documents.
			controller.elementoSpinnerSelezionato(1);
		}
		
		if(v.equals(btDocumentiCorso)){
			vibe.vibrate(30);
			controller.elementoSpinnerSelezionato(0);
		}
		
		if(v.equals(ivHomeMenuCorso) || v.equals(tvHomeMenuCorso)){
			vibe.vibrate(30);
			controller.bottoneHomeCliccato();
		}
	}
	
	/**
	 * Offers two choices for a link whose file is already on storage: item 0 opens the existing
	 * copy and item 1 downloads it again. link is final so the dialog callback can hand it back to
	 * the controller.
	 */
	public void fileGiaScaricato(final Link link){
		final String items[] = {activity.getString(R.string.apri_file_gia_scaricato), activity.getString(R.string.scarica_di_nuovo)};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.file_gia_scaricato));
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	if(item == 0)
		    		controller.aprireFileGiaScaricato(link);
		    	else controller.scaricareDiNuovo(link);
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Only informs the user. The Ok listener does nothing beyond the dialog's default dismissal.
	 */
	public void nessunaApplicazioneValida(){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(activity.getString(R.string.nessuna_applicazione_per_il_file_scaricato));
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.show();
	}
}
