package com.cynotro.find;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.cynotro.controllers.FacoltaActivityController;
import com.cynotro.controllers.UFActivityController;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Screen for one faculty: lists its classrooms; tapping one passes its name, location, id and
 * place id to the controller.
 */
public class FacoltaActivity extends Activity implements View.OnClickListener{

	//I nomi degli header della lista
	public static String AULE_ID = "_id";
	/**
	 * Key used both when filling the rows and when reading a tapped row; changing it changes both.
	 */
	public static String AULE_ID_LUOGO = "id_luogo";

	//Istanza al controller
	FacoltaActivityController controller;

	//La facoltà passata dall'Intent
	String intentfacolta;

	//Elementi della view e Google Analytics
	private GoogleAnalyticsTracker tracker;
	TextView tvNome, tvSegnala;
	ListView lvAule;
	AdView ad;

	//On resume della schermata principale
	protected void onResume() 
	{
		super.onResume();

		if(UFActivityController.APP_VERSIONE_CONPUBBLICITA)
			ad.loadAd(new AdRequest());

		//Google Analytics
		tracker.trackPageView("/"+this.getLocalClassName()+" - "+intentfacolta);
	}	

	//OnCreate
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.listafacolta);

		if(UFActivityController.APP_VERSIONE_CONPUBBLICITA)
			ad = (AdView)findViewById(R.id.ad5);

		//Google Analytics
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession(getString(R.string.ga_api_key), 15,getApplicationContext());//Key, intervallo di dispatch, context

		// Prendi passati dall'Intent
		intentfacolta = (String) this.getIntent().getSerializableExtra("facoltà");

		//Controller
		controller = new FacoltaActivityController(getApplicationContext(),this, tracker);

		//Instanzio gli elementi della view che caratterizzano la view dinamicamente in base alla facoltà
		tvNome = (TextView)findViewById(R.id.tvNomeFacolta);
		lvAule = (ListView)findViewById(R.id.lvAuleFacolta);
		tvSegnala = (TextView)findViewById(R.id.tvSegnala1);

		//Listener sull'opzione di segnalazione modifiche
		tvSegnala.setOnClickListener(this);

		//Listener sulla selezione dell'aula dall'intera lista
		lvAule.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// recupera l'hashMap con l'aula cliccata
				HashMap<String, String> hashMap = (HashMap<String, String>) lvAule.getItemAtPosition(position);

				// These values still carry the display prefixes "Aula: " and "Ubicazione: " added
				// in creaListView.
				String aula = hashMap.get("aula");
				String ubicazione = hashMap.get("ubicazione");

				//Recupera l'id
				String id1 = ""+hashMap.get(AULE_ID);

				//Recupera l'id_luogo
				String id_l = hashMap.get(AULE_ID_LUOGO);

				controller.aulaCliccata(aula, ubicazione,id1,id_l);
			}
		});

		// Crea l'intera schermata
		controller.creazioneSchermata(); 
	}

	//Onclick per Segnala modifiche
	public void onClick(View v)
	{
		if(v.equals(tvSegnala))
			controller.segnalazione();
	}

	//Imposta l'etichetta nella schermata
	public void setLabel(String fac) 
	{
		tvNome.setText("Facoltà di "+ fac);
	}

	//Popola la listView delle aule
	public void creaListView(Cursor cursor) 
	{
		final ArrayList<HashMap<String, Object>> listRis = new ArrayList<HashMap<String, Object>>();
		while (cursor.moveToNext()) 
		{
			HashMap<String, Object> asn = new HashMap<String, Object>();

			asn.put("_id",""+cursor.getInt(0));

			String aula = cursor.getString(1);
			String disam = cursor.getString(2);

			// A non-empty column 2 is appended in brackets, e.g. "A1" and "nord" become "A1
			// (nord)".
			if(disam != null && disam.length()>0)
				aula = aula + " ("+disam+')';

			asn.put("aula", "Aula: "+aula);

			int npo = cursor.getInt(3);

			String numposti;

			// A seat count of 0, which is also what a null column reads as, is shown as "N.D".
			if(npo == 0)
				numposti = "N.D";
			else
				numposti = ""+npo;


			asn.put("posti", "N.Posti: "+numposti);
			asn.put("ubicazione","Ubicazione: "+cursor.getString(4));

			// A failing read of the place column counts as 0 and is stored as an empty string.
			int idl = 0;
			try{
				idl=cursor.getInt(5);
			}catch(Exception e){}

			if(idl != 0){
				asn.put(AULE_ID_LUOGO,""+idl);
			} else {
				asn.put(AULE_ID_LUOGO,"");
			}

			listRis.add(asn);
		}

		// Keys and view ids correspond by position.
		final String[] from = new String[] { "_id", "aula","ubicazione","posti",AULE_ID_LUOGO };
		int[] to = new int[] { R.id.tvIdAula, R.id.tvNomeAula, R.id.tvUbicazione, R.id.tvPosti, R.id.tvIdLuogo };

		final AuleAdapter adapter = new AuleAdapter(getApplicationContext(), listRis, R.layout.risultato, from, to);

		lvAule.setAdapter(adapter);
	}

	//Alla chiusura
	protected void onDestroy() 
	{
		super.onDestroy();
		tracker.stopSession();
		if (ad != null) {
			ad.destroy();
		}	
	}
}
