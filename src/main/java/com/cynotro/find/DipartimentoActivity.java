/*
 * Lists the professors of the department named in the Intent extra "facoltà" and turns a tap on
 * one into calls, emails, web visits, reports or a map view. onCreate finds the views and starts
 * the analytics session. It then builds a DipartimentoActivityController that is given this
 * activity, and asks it to build the screen. The public setLabel, creaListView and
 * visualizzaMenuProfessore take the data the controller supplies. A tapped row hands its "_id" to
 * the controller. A chosen menu label is matched by its text against string resources, and each
 * match logs an analytics event and calls one controller action.
 */
package com.cynotro.find;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.cynotro.controllers.DipartimentoActivityController;
import com.cynotro.controllers.UFActivityController;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements OnClickListener itself so the report label can send its clicks to onClick below.
 */
public class DipartimentoActivity extends Activity implements View.OnClickListener{

	//Istanza al controller
	DipartimentoActivityController controller;

	//Il dipartimento passato dall'Intent
	String intentProfessori;

	/**
	 * Keeps the activity rather than the application context, because AlertDialog.Builder needs an
	 * activity context to show its window.
	 */
	Context context =  this;

	//Elementi della view e Google Analytics
	private GoogleAnalyticsTracker tracker;
	TextView tvNome, tvSegnala;
	ListView lvProf;
	AdView ad;

	//On resume della schermata principale
	@Override
	protected void onResume() 
	{
		super.onResume();

		// ad is only assigned in onCreate under the same flag, so both checks must stay in step;
		// the page view joins the class name and the department, e.g. "/DipartimentoActivity -
		// Fisica".
		if(UFActivityController.APP_VERSIONE_CONPUBBLICITA)
			ad.loadAd(new AdRequest());

		//Google Analytics
		tracker.trackPageView("/"+this.getLocalClassName()+" - "+intentProfessori);
	}	

	//OnCreate
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.listafacoltaprof);

		if(UFActivityController.APP_VERSIONE_CONPUBBLICITA)
			ad = (AdView)findViewById(R.id.ad8);

		//Google Analytics
		tracker = GoogleAnalyticsTracker.getInstance();
		// The 15 is the tracker's dispatch interval; the session opened here is ended in
		// onDestroy.
		tracker.startNewSession(getString(R.string.ga_api_key), 15,getApplicationContext());

		// Prendi passati dall'Intent
		intentProfessori = (String) this.getIntent().getSerializableExtra("facoltà");

		//Instanzio gli elementi della view che caratterizzano la view dinamicamente in base al dipartimento
		tvNome = (TextView)findViewById(R.id.tvNomeDipartimento);
		lvProf = (ListView)findViewById(R.id.lvProfDipartimento);
		tvSegnala = (TextView)findViewById(R.id.tvSegnala3);

		//Listener sull'opzione di segnalazione modifiche
		tvSegnala.setOnClickListener(this);

		//Controller
		controller = new DipartimentoActivityController(getApplicationContext(),this, tracker);

		//Listener sulla selezione del prof dalla lista full
		lvProf.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// recupera l'hashMap con il professore cliccato
				HashMap<String, String> hashMap = (HashMap<String, String>) lvProf.getItemAtPosition(position);

				// Each row is one of the maps built in creaListView, so "_id" holds the professor
				// id as a string.
				String id1 = hashMap.get("_id");

				controller.professoreCliccato(id1);
			}
		});

		// Crea l'intera schermata
		controller.creazioneSchermata(); 
	}

	//Popola il menu associato al professore
	public void visualizzaMenuProfessore(final String[] voci, final String professore, final String[] telefono,final String emailProf,final String webSite, final String idUfficio, final String idProf) 
	{
		// voci holds the menu labels, and an action runs only when a label equals one of the
		// string resources checked below; telefono must hold at least one number, since the
		// single-number branch reads index 0.
		tracker.trackEvent("ui_interactions", // Category
				"Prof cliccato", // Action
				"DipartimentoActivity", // Label
				0);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(professore);
		builder.setItems(voci, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int item) 
			{
				String scelta = voci[item];
				if(scelta.equalsIgnoreCase(getString(R.string.chiama_professore)))
				{
					// With two or more numbers a second dialog lists them and the call waits for a
					// choice; with exactly one it is passed straight to the controller.
					if(telefono.length>1){ //Ha piu numeri di telefono
						AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
						builder2.setTitle(getString(R.string.scegli_numero));
						builder2.setItems(telefono, new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int item) 
							{
								String numero = telefono[item];
								tracker.trackEvent("menu_professore", // Category
										"Chiamata", // Action
										"DipartimentoActivity", // Label
										0);
								controller.chiamataRichiesta(numero);
							}
						});
						AlertDialog alert2 = builder2.create();
						alert2.show();
					} else{
						String numero = telefono[0];
						tracker.trackEvent("menu_professore", // Category
								"Chiamata", // Action
								"DipartimentoActivity", // Label
								0);
						controller.chiamataRichiesta(numero);
					}
				}
				// Each choice is tested on its own; a label that matches none of the resources
				// does nothing.
				if(scelta.equalsIgnoreCase(getString(R.string.invia_email)))
				{
					tracker.trackEvent("menu_professore", // Category
							"Invio email", // Action
							"DipartimentoActivity", // Label
							0);
					controller.invioEmailRichiesto(emailProf);
				}
				if(scelta.equalsIgnoreCase(getString(R.string.visita_sito_web_professore)))
				{
					tracker.trackEvent("menu_professore", // Category
							"Sito web", // Action
							"DipartimentoActivity", // Label
							0);
					controller.navigazioneWebRichiesta(webSite);
				}
				if(scelta.equalsIgnoreCase(getString(R.string.inviaci_nuove_info_professore)))
				{
					tracker.trackEvent("menu_professore", // Category
							"Email Segnalazione", // Action
							"DipartimentoActivity", // Label
							0);
					// Passes 2 here, while the report label in onClick passes 0.
					controller.segnalazione(2);
				}
				if(scelta.equalsIgnoreCase(getString(R.string.visualizza_ufficio_sulla_mappa)))
				{
					tracker.trackEvent("menu_professore", // Category
							"Visualizza ufficio su mappa", // Action
							"DipartimentoActivity", // Label
							0);
					// Passes the professor id first, then the office id.
					controller.navigaUfficioSullaMappa(idProf,idUfficio);
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	//Onclick per Segnala modifiche
	public void onClick(View v) 
	{
		if(v.equals(tvSegnala))
		{
			tracker.trackEvent("ui_interactions", // Category
					"Email di Segnalazione", // Action
					"DipartimentoActivity", // Label
					0);
			controller.segnalazione(0);
		}
	}

	/********************AZIONI PER LA CREAZIONE DELLA SCHERMATA*************************/

	//Imposta l'etichetta nella schermata
	public void setLabel(String dip) 
	{
		String etichetta;

		// Farmaco-Biologico becomes "Dip. Farmaco-Biologico" without "di"; any other name, e.g.
		// Fisica, becomes "Dip. di Fisica"; case is ignored.
		if(dip.equalsIgnoreCase("Farmaco-Biologico"))
			etichetta = "Dip. "+ dip;
		else
			etichetta = "Dip. di "+ dip;
		tvNome.setText(etichetta);
	}

	//Popola la listView
	public void creaListView(Cursor cursor) 
	{
		// Reads columns by index: 0 id, 1 and 2 name parts, 3 department, 4 office, 5 phone, 6
		// email, 9 place id.
		final ArrayList<HashMap<String, Object>> listRis = new ArrayList<HashMap<String, Object>>();
		// Reads from the cursor's current position to the end; an empty cursor gives an empty list
		// and so an empty ListView.
		while (cursor.moveToNext()) 
		{
			HashMap<String, Object> asn = new HashMap<String, Object>();

			int id = cursor.getInt(0);

			// Joining with a space and then trimming drops the gap when one part is empty, e.g. ""
			// and "Rossi" give "Rossi".
			String nome = (cursor.getString(1)+' '+cursor.getString(2)).trim(); 
			String ufficio = cursor.getString(4);
			String dipartimento = cursor.getString(3);

			// Uses the same department prefix rule as setLabel.
			if(dipartimento.equalsIgnoreCase("Farmaco-Biologico"))
				dipartimento = "Dip. "+ dipartimento;
			else
				dipartimento = "Dip. di "+ dipartimento;

			// A null or empty office, phone or email is replaced with the R.string.nd text, so no
			// row shows a bare label.
			if(ufficio == null || ufficio.length()==0)
				ufficio = getString(R.string.nd);

			String telefono = cursor.getString(5);

			if(telefono == null || telefono.length()==0)
				telefono = getString(R.string.nd);

			String email = cursor.getString(6);

			if(email == null || email.length()==0)
				email = getString(R.string.nd);

			int idl = 0;
			String id_luogo = "" ;
			// If column 9 cannot be read as an int, the exception is swallowed and idl stays 0.
			try{
				idl=cursor.getInt(9);
			}catch(Exception e){}

			// 0 means no place, which is stored as an empty string so tvIdLuogoProf shows nothing.
			if(idl == 0){
				id_luogo = "";
			} else {
				id_luogo = ""+idl;
			}
			// Display fields get a label prefix, but "_id" stays bare because the click handler
			// reads it back.
			asn.put("_id",""+id);
			asn.put("nome", nome);
			asn.put("dipartimento", dipartimento);
			asn.put("ufficio","Ufficio: "+ufficio);
			asn.put("telefono","Tel: "+telefono);
			asn.put("email","Email: "+email);
			asn.put("id_luogo_prof", id_luogo);
			listRis.add(asn);
		}

		// from and to are paired by index, so each key's value goes into the view at the same
		// position, e.g. "telefono" into R.id.tvTel.
		final String[] from = new String[] { "_id", "nome","dipartimento","ufficio","telefono","email","id_luogo_prof" };
		int[] to = new int[] { R.id.tvIdProfessore, R.id.tvNomeProf, R.id.tvDip, R.id.tvUfficio, R.id.tvTel, R.id.tvEmail, R.id.tvIdLuogoProf };

		final ProfessoriAdapter adapter = new ProfessoriAdapter(getApplicationContext(), listRis, R.layout.prof, from, to);

		lvProf.setAdapter(adapter);
	}


	//Alla chiusura
	protected void onDestroy() 
	{
		super.onDestroy();
		// Ends the session opened in onCreate; ad is null when the ad flag is off, hence the
		// check.
		tracker.stopSession();
		if (ad != null) {
			ad.destroy();
		}	
	}
}
