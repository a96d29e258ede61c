package com.cynotro.controllers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.Time;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.cynotro.database.DbLibretto;
import com.cynotro.find.AggiungiEsameActivity;
import com.cynotro.find.LibrettoActivity;
import com.cynotro.find.R;
import com.cynotro.parsing.Esame;
import com.cynotro.parsing.SosParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LibrettoActivityController {
	
	public static String INTENT_UPDATE = "update";
	
	//ottengo gli oggetti che mi servono nella classe
	LibrettoActivity librettoActivity;
	DbLibretto db;
	SharedPreferences pref;
	Context context;
	
	private GoogleAnalyticsTracker tracker;
	
	//Chiavi e valori della SharedPreferences
	public static final String LIBRETTO_ORDINAMENTO = "ordinamento"; //valore: "nome" "voto" oppure "crediti"
	public static final String LIBRETTO_ORDINAMENTO_NOME = "nome";
	public static final String LIBRETTO_ORDINAMENTO_VOTO = "voto";
	public static final String LIBRETTO_ORDINAMENTO_CREDITI = "crediti";
	public static final String LIBRETTO_VERSO = "versoOrdinamento"; //valore: 0 oppure 1
	public static final int LIBRETTO_VERSO_DEFAULT = 0; //0 equivale al crescente
	public static final String LIBRETTO_LODE = "lode"; 
	public static final String LIBRETTO_CREDITI = "crediti"; 
	public static final String LIBRETTO_CREDITI_DEFAULT = "180"; 
	public static final String LIBRETTO_UPDATE_TEXTVIEW = "updateGrafica";
	public static final String LIBRETTO_UPDATE_LISTVIEW = "updateLista";
	public static final String LIBRETTO_PASSWORD = "pw_libretto";
	public static final String LIBRETTO_RISPOSTA_SEGRETA = "risposta_libretto";
	public static final String LIBRETTO_DOMANDA_SEGRETA = "domanda_libretto";
	public static final String LIBRETTO_VISUALIZZAZIONE_INFO = "libretto_visualizzazione_info";
	public static final String LIBRETTO_PASSWORD_NONE = "_none_";
	
	//inizializzo tutto
	public LibrettoActivityController(Context cxt, LibrettoActivity activity, GoogleAnalyticsTracker tracker){
		
		this.librettoActivity = activity;
		db = new DbLibretto(cxt);
		// Preferences live in the app-wide file named by UFActivityController.APP_PREFERENZE.
		pref = activity.getSharedPreferences(UFActivityController.APP_PREFERENZE, Context.MODE_PRIVATE);
		context = cxt;
		this.tracker = tracker;
	}
	
	public void verificaVisualizzazioneInfo()
	{
		// The info message keeps showing until nonVisualizzareMessaggioInfo stores false.
		boolean verifica = pref.getBoolean(LIBRETTO_VISUALIZZAZIONE_INFO, true);
		if(verifica) librettoActivity.showInfo(true);
	}
	
	public void nonVisualizzareMessaggioInfo()
	{
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(LIBRETTO_VISUALIZZAZIONE_INFO, false);
		editor.commit();		
	}
	
			
	public void openDatabase(){
		db.open();
	}
	
	public void closeDatabase(){
		db.close();
	}
	
	public static double arrotondaPerEccesso(double valore, int cifreDecimali){
		double fattore = Math.pow(10.0, cifreDecimali);
		// This rounds half up to the nearest step, not always upward. With 3 digits, 27.4567 gives
		// round(27456.7) / 1000 = 27.457 and 27.4561 gives 27.456.
		return Math.round(valore*fattore)/fattore;
	}
	
	public String[] aggiornamentoTextView(){
		
		// Opens and closes the database within the call, like the other data methods here except
		// getCursorOrdinato.
		db.open();
		
		// Index 0 of the result is not used; 1 to 4 hold weighted mean, degree base, number of
		// exams and total credits. The stored lode value is passed to the calculation.
		double[] calcOp = db.calcolaAritmeticaPonderataBaseLaureaEsamiCrediti(pref.getInt(LIBRETTO_LODE, 0));
		
		//calcOp:
		//2^ = mediaPonderata
		//3^ = BaseDiLaurea
		//4^ = numeroEsami
		//5^ = totaleCrediti
				
		Double mediaP = calcOp[1]; //media ponderata
		// Rounded to the nearest integer before display, e.g. 101.6 shows as "102".
		Double baseDL = calcOp[2]; // base di laurea
		Double nEsami = calcOp[3]; // numero esami
		Double crediti = calcOp[4]; // crediti
		
		String[] tvString = new String[5];
		
		
		//controllo se la media è un numero intero
		if(Math.floor(mediaP) == mediaP) {
			tvString[0] = String.valueOf(mediaP.intValue());
		}
		else{
			// Non-integer means are rounded to three decimals, e.g. 27.4567 gives "27.457", while
			// 28.0 shows as "28". String.format uses the default locale, so the separator may be a
			// comma.
			tvString[0] = String.format("%1.3f", arrotondaPerEccesso(mediaP,3));
		}
		
		//la base di laurea è sicuramento proprio un intero
		tvString[1] = String.valueOf((int) Math.round(baseDL));
		
		tvString[2] = String.valueOf(nEsami.intValue());
		
		//i crediti possono essere numeri interi oppure frazioni con una cifra decimale
		if(Math.floor(crediti) == crediti) {
			tvString[3] = String.valueOf(crediti.intValue());
		}
		else{
			tvString[3] = String.format("%1.1f", crediti);
		}
		
		// The total is the stored string, "180" by default, shown after a slash as "/180".
		tvString[4] = "/" + pref.getString(LIBRETTO_CREDITI, LIBRETTO_CREDITI_DEFAULT);
		
		db.close();
		
		return tvString; //ritorna l'array di stringhe contenente i valori da mettere nelle textview
	}
	
	public void setFalseUpdateTextView(){
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(LIBRETTO_UPDATE_TEXTVIEW, false);
		editor.commit();
	}
	
	public void setFalseUpdateListView(){
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(LIBRETTO_UPDATE_LISTVIEW, false);
		editor.commit();
	}
	
	
	//uso questa funzione per segnalare il cambiamento di una opzione
	public void setTrueUpdateAll(){
		// Both flags stay true until the activity clears them with setFalseUpdateTextView and
		// setFalseUpdateListView.
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(LIBRETTO_UPDATE_LISTVIEW, true);
		editor.putBoolean(LIBRETTO_UPDATE_TEXTVIEW, true);
		editor.commit();
	}
	
	public Cursor getCursorOrdinato()
	{
		String ordinamentoScelto = pref.getString(LIBRETTO_ORDINAMENTO, LIBRETTO_ORDINAMENTO_NOME);
		int versoOrdinamento = pref.getInt(LIBRETTO_VERSO, LIBRETTO_VERSO_DEFAULT);
		
		// Does not open the database itself; verificaCorrettezzaDatiInput wraps it in openDatabase
		// and closeDatabase.
		Cursor c = db.queryOrdinata(ordinamentoScelto, versoOrdinamento);

		return c;
	}
	
	//metodo per formattare in stringa comprensibile la data memorizzata in millisecondi
	public String millisToString(long millis){
		Time date = new Time();
		
		date.set(millis);
		
		String anno = String.valueOf(date.year);
		// Time.month counts from 0, so one is added. Fields are not zero-padded and come out as
		// day/month/year.
		String mese = String.valueOf(date.month + 1);
		String giorno = String.valueOf(date.monthDay);
		
		return giorno + "/" + mese + "/" + anno;
		
	}
	
	//metodo per formattare in stringa comprensibile il voto memorizzato in un intero
	public String votoToString(int voto){
		String sVoto;
		
		//gestiamo i due casi "Id." e "30L" che corrispondono rispettivamente a -1 e 31 interi
		if(voto == -1){
			// Grades are stored as integers, with -1 for "Id." and 31 for "30L"; every other value
			// prints as is.
			sVoto = "Id.";
		}
		else{
			if(voto == 31){
				sVoto = "30L";
			}
			else{
				sVoto = String.valueOf(voto);
			}
		}
		
		return sVoto;
	}
	
	//metodo per formattare in stringa comprensibile il numero di crediti
	public String creditiToString(Double crediti) {
		//i crediti possono essere numeri interi oppure frazioni con una cifra decimale
		if(Math.floor(crediti) == crediti) {
			// 6.0 prints as "6" and 7.5 as "7.5"; other fractions are rounded to one decimal.
			return String.valueOf(crediti.intValue());
		}
		else{   
			//in questa parte formatto con una cifra decimale ("%1.1f")
			return String.format("%1.1f", crediti);
		}
	}
	
	
	public void rimuoviEsame(String nomeEsame){
		db.open();
		// Exams are removed by name.
		db.removeEsame(nomeEsame);
		db.close();
	}
	
	public void rimuoviTutti(){
		db.open();
		db.clearDataBase();
		db.close();
	}
	
	public void bottoneAggiungiCliccato(){
		Intent intent = new Intent(context, AggiungiEsameActivity.class);
		intent.putExtra(INTENT_UPDATE, false);
		librettoActivity.startActivity(intent);
	}
	
	public int getOrdinamentoScelto(){
		int chiaveOrdiScelto;
		String ordinamentoScelto = pref.getString(LIBRETTO_ORDINAMENTO, LIBRETTO_ORDINAMENTO_NOME);
		if(ordinamentoScelto.equalsIgnoreCase(LIBRETTO_ORDINAMENTO_NOME)){
			chiaveOrdiScelto = 0; //nome
			
		}
		else{
			if(ordinamentoScelto.equalsIgnoreCase(LIBRETTO_ORDINAMENTO_VOTO)){
				chiaveOrdiScelto = 1; //voto
			}
			else{
				if(ordinamentoScelto.equalsIgnoreCase(LIBRETTO_ORDINAMENTO_CREDITI)){
					chiaveOrdiScelto = 2; //crediti
				}
				else{
					// 3 comes back for any stored value that is none of the three ordering keys.
					// The match ignores case.
					chiaveOrdiScelto = 3; //non dovrebbe mai entrare qua dentro
				}
			}
		}
		
		return chiaveOrdiScelto;
	}
	
	public void setOrdinamentoScelto(int ordinamentoScelto){
		
		int versoOrdinamento = pref.getInt(LIBRETTO_VERSO, LIBRETTO_VERSO_DEFAULT);
		
		if (ordinamentoScelto == R.id.rbCrescente){
			// The parameter is a radio button id, not 0 or 1. Preferences are written and the list
			// flagged only when the direction really changes; any other id is ignored.
			if(versoOrdinamento == 1){
				versoOrdinamento = 0;
				SharedPreferences.Editor editor = pref.edit();
				editor.putInt(LIBRETTO_VERSO, versoOrdinamento);
				editor.putBoolean(LIBRETTO_UPDATE_LISTVIEW, true);
				editor.commit();
			}
		}
		
		if(ordinamentoScelto == R.id.rbDecrescente){
			if(versoOrdinamento == 0){
				versoOrdinamento = 1;
				SharedPreferences.Editor editor = pref.edit();
				editor.putInt(LIBRETTO_VERSO, versoOrdinamento);
				editor.putBoolean(LIBRETTO_UPDATE_LISTVIEW, true);
				editor.commit();
				
			}
		}
		
	}
	
	//questa funzione ritorna true se c'è stato un cambiamento rispetto alle preferenze
	public boolean verificaCambiamentoOrdinamento(String ordinamentoNuovo){
		
		String ordinamentoScelto = pref.getString(LIBRETTO_ORDINAMENTO, LIBRETTO_ORDINAMENTO_NOME);
		if(!ordinamentoNuovo.equalsIgnoreCase(ordinamentoScelto)){
			
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(LIBRETTO_ORDINAMENTO, ordinamentoNuovo);
			editor.putBoolean(LIBRETTO_UPDATE_LISTVIEW, true);
			editor.commit();
			
		}
		
		// Returns the stored flag, not whether this call changed anything, so a list refresh still
		// pending from an earlier change also yields true.
		return pref.getBoolean(LIBRETTO_UPDATE_LISTVIEW, false);
	}
	
	
	public int getValoreLode(){
		return pref.getInt(LIBRETTO_LODE, 0);
	}
	
	//mi ritorna il valore del radioButton da be settato e dipendente dal numero di crediti totali
	public int getCreditiTotali(){
		String creditiSel = pref.getString(LIBRETTO_CREDITI, LIBRETTO_CREDITI_DEFAULT);
		
		// Returns the radio button index: "180" gives 0, "120" gives 1 and any other stored value
		// gives 2.
		if (creditiSel.equalsIgnoreCase("180"))
			return 0;
		else
			if(creditiSel.equalsIgnoreCase("120"))
				return 1;
			else
				return 2;
	}
	
	public void bottoneSegnalaCliccato(){
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		
		emailIntent.setType("plain/text");

		String[] aEmailList = {UFActivityController.UNICALFIND_EMAIL};

		
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " - " + context.getString(R.string.libretto));

		librettoActivity.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.invia_email_con)));
	}
	
	public void bottonePasswordCliccato(){
		String pwAttuale = pref.getString(LIBRETTO_PASSWORD, LIBRETTO_PASSWORD_NONE);
		// The sentinel is the default when no password is stored, and rimuoviPassword deletes the
		// key, so after a removal this branch runs again.
		if(pwAttuale.equals(LIBRETTO_PASSWORD_NONE)){
			//creare nuova password e domanda segreta
			cambiaPassword();
		}
		else{
			//aprire finestra con: cambia password, rimuovi password, cambia domanda segreta
			librettoActivity.opzioniPassword(pwAttuale);
		}
	}
	
	//metodo che fa partire l'activity per settare la nuova password
	public void cambiaPassword(){
		librettoActivity.impostaNuovaPassword();
	}
	
	//metodo per rimuovere la password dalla memoria per il libretto
	public void rimuoviPassword(){
		SharedPreferences.Editor editor = pref.edit();
		editor.remove(LIBRETTO_PASSWORD);
		editor.commit();
	}
	
	//metodo per aggiungere la password
	public void setPassword(String password){
		SharedPreferences.Editor editor = pref.edit();
		
		editor.putString(LIBRETTO_PASSWORD, password);
		
		editor.commit();
	}
	
	
	public String getDomandaSegreta(){
		String dom = pref.getString(LIBRETTO_DOMANDA_SEGRETA, "");
		return dom;
	}
	
	public String getRispostaSegreta(){
		String risp = pref.getString(LIBRETTO_RISPOSTA_SEGRETA, "");
		return risp;
	}

	public void setDomandaRisposta(String dom, String risp) {
		SharedPreferences.Editor editor = pref.edit();
		
		// An empty question clears both question and answer, so an answer is never kept without
		// its question.
		if(dom.length() == 0){
			editor.remove(LIBRETTO_DOMANDA_SEGRETA);
			editor.remove(LIBRETTO_RISPOSTA_SEGRETA);
		}
		else{
			editor.putString(LIBRETTO_DOMANDA_SEGRETA, dom);
			editor.putString(LIBRETTO_RISPOSTA_SEGRETA, risp);
		}
		
		editor.commit();
	}
	
	
	//metodo per verificare il cambiamento che può essere notificato tramite l'oggetto muovo:
	//controlla se c'è differenza tra l'oggetto nuovo e quello nelle preferenze, se c'è ed è divrso dal valore già esistente memorizza i dati
	public void verificaCambiamentoLode(int nuovaLode){
		int lodeScelta = pref.getInt(LIBRETTO_LODE, 0);
		
		// Writing only on a real change keeps the text refresh flag from being raised for nothing.
		// Lode and credits flag only the text views, not the list.
		if(nuovaLode != lodeScelta){
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt(LIBRETTO_LODE, nuovaLode);
			editor.putBoolean(LIBRETTO_UPDATE_TEXTVIEW, true);
			editor.commit();
		}
	}


	public void verificaCambiamentoCrediti(String nuoviCrediti) {
		String creditiScelti = pref.getString(LIBRETTO_CREDITI, LIBRETTO_CREDITI_DEFAULT);
		
		// Same rule as for lode: only a different value is written, and only the text views are
		// flagged.
		if(!nuoviCrediti.equalsIgnoreCase(creditiScelti)){
			
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(LIBRETTO_CREDITI, nuoviCrediti);
			editor.putBoolean(LIBRETTO_UPDATE_TEXTVIEW, true);
			editor.commit();
			
		}
	}
	
	
	//metodo per verificare se bisogna aggiornare le textView
	public boolean getUpdateTextView(){
		return pref.getBoolean(LIBRETTO_UPDATE_TEXTVIEW, false);
	}
	
	public boolean getUpdateListView(){
		return pref.getBoolean(LIBRETTO_UPDATE_LISTVIEW, false);
	}
	
	//metodo per ottenere la chiave del verso di ordinamento, crescente o decrescente
	public int getVersoOrdinamento(){
		int versoOrdinamento = pref.getInt(LIBRETTO_VERSO, LIBRETTO_VERSO_DEFAULT);
		return versoOrdinamento;
	}
	
	//metodo per verificare che i dati immessi dall'utente siano corretti
	//in particolare che siano numeri
	//se i dati non sono corretti viene lanciata una eccezioneche l'utente deve gestire
	public double[] verificaCorrettezzaDatiInput(String voto, String crediti) throws Exception{
		
		//prima di tutto verifico che ci siano esami nel libretto altrimenti non ha senso andare avanti
		openDatabase();
		Cursor c = getCursorOrdinato();
		// A cursor with no rows reports isAfterLast before any move, so this detects an empty
		// booklet. Both paths close the cursor and the database before going on.
		if(c.isAfterLast())
		{
			c.close();
			closeDatabase();
			throw new IllegalArgumentException(librettoActivity.getString(R.string.nessun_esame_presente));
		}
		else
		{
			c.close();
			closeDatabase();
		}
		
		double[] risultati = new double[2]; //0 voto, 1 crediti
		
		// "30L" is stored as 31, matching votoToString. Any other text must parse as a number, so
		// "Id." is rejected here.
		if(voto.equalsIgnoreCase("30L")){
			risultati[0] = 31;
		}
		else{
			try{
				risultati[0] = Double.parseDouble(voto); //voto
			}
			catch(Exception e){
				throw new IllegalArgumentException(librettoActivity.getString(R.string.valori_immessi_non_validi));
			}
		}	

		try{
			risultati[1] = Double.parseDouble(crediti.trim()); // crediti
			
		}
		catch(Exception e){
			throw new IllegalArgumentException(librettoActivity.getString(R.string.valori_immessi_non_validi));
		}
		
		//il valore dei crediti non può che essere positivo e diverso da zero:
		// se è zero lo gestisco come se fosse un errore, nella gestione dell'eccezione
		//mostrerò sempre lo stesso messaggio di errore sui valori immessi
		
		if(risultati[1] == 0) 
			throw new IllegalArgumentException(librettoActivity.getString(R.string.valori_immessi_non_validi));
		
		return risultati;
	}
	
	
	public String[] getPrevisione(double crediti, double voto){
		
		String[] testoPerTextView = new String[6];
		
		db.open();
		
		double[] previsioni = db.proiezione(pref.getInt(LIBRETTO_LODE, 0), crediti, voto);
		
		// Slots 0-1 take previsioni[3] and [4], slots 2-3 take previsioni[0] and [1], and slots
		// 4-5 hold the two differences.
		testoPerTextView[0] = String.format("%1.3f", previsioni[3]);
		testoPerTextView[1] = String.valueOf((int) previsioni[4]);
		testoPerTextView[2] = String.format("%1.3f", previsioni[0]);
		testoPerTextView[3] = String.valueOf((int) previsioni[1]);
		
		double differenza = previsioni[5];
		double diffBDL = previsioni[6];
		
		// Only positive differences get an explicit "+". Negatives already carry "-" from the
		// format, and zero shows unsigned.
		if(differenza > 0){
			testoPerTextView[4] = String.format("+%1.3f", previsioni[5]);
		}
		else{
			testoPerTextView[4] = String.format("%1.3f", previsioni[5]);
		}
		
		if(diffBDL > 0){
			// The cast truncates toward zero, so 2.8 shows as "+2" and -2.8 as "-2".
			testoPerTextView[5] = "+" + String.valueOf((int) previsioni[6]);
		}
		else{
			testoPerTextView[5] =  String.valueOf((int) previsioni[6]);
		}
	
		db.close();
		
		return testoPerTextView;
		
	}
	

	public boolean bottoneImportaCliccato(){
		boolean esito;
		
		db.open();
		
		esito = db.importa();
		
		db.close();
		
		
		return esito;
	}
	
	public boolean bottoneEsportaCliccato(){
		boolean esito;
		
		db.open();
		
		esito = db.esporta();
		
		db.close();
		
		return esito;
		
	}
	
	
	// metodo per andare a leggere l'area riservata
	// di sos, mi ritorna true se posso continuare
	//mentre ritorna false se c'è stato qualche errore (che gestisce in diverso modo)
	public boolean sincronizzazione(String username, String password, boolean sovrascrivi){
		
		
		List<Esame> esami;
		
		SosParser parser = new SosParser();
		
		// A parsing failure returns false before the database is opened, so stored exams stay
		// untouched. Errors from the database step are not caught here.
		try {
			esami = parser.parse(username, password);
		} catch (Exception e) {
			//vuol dire che ci sono stati errori,
			//non ho ottenuto esami nella lista
			return false;
			
		}
		
		db.open();
		//salvo i dati all'interno del database
		db.sincronizza(esami, sovrascrivi);
		db.close();
		
		return true;
	}
	
	
	public boolean isConnected(){
		ConnectivityManager cm = (ConnectivityManager) librettoActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active. A connection still being
		// set up counts as connected.
		if(net == null){
			return false;
		}
		else{
			return net.isConnectedOrConnecting();
		}
	}
	
	
	/**
	 * Values come from cursorToMap, so date, grade and credits arrive as formatted text such as
	 * "30L", "Id." or day/month/year, not as stored values.
	 */
	public void startIntentAggiungiEsame(HashMap<String, String> itemMap){
		//per avviare l'activity che fa aggiungere gli esami, bisognerà passare
		//alcuni dati riferiti all'esame selezionato
		
		Intent intent = new Intent(context, AggiungiEsameActivity.class);
		
		//utilizzo tutti i nuovi valori: nome, professore, data, commento, crediti, voto
		intent.putExtra("nomeEsame", itemMap.get("nome"));
		intent.putExtra("nomeProfessore", itemMap.get("professore"));
		intent.putExtra("data", itemMap.get("data"));
		intent.putExtra("commento", itemMap.get("commento"));
		intent.putExtra("cfu", itemMap.get("cfu"));
		intent.putExtra("voto", itemMap.get("voto"));
		intent.putExtra("aggiornamentoEsame", true);
		
		librettoActivity.startActivity(intent);
		
	}


	public List<HashMap<String, String>> cursorToMap(Cursor c) {
		List<HashMap<String,String>> listMap = new ArrayList<HashMap<String,String>>();
		
		// Reads from the current position onward, so the caller must already have moved the cursor
		// onto the first row. The cursor is left after the last row and is not closed here.
		while(!c.isAfterLast())
		{	
			HashMap<String,String> map = new HashMap<String,String>();

			//nome esame
			map.put("nome", c.getString(c.getColumnIndex("nome")));
			
			//nome professore
			map.put("professore", c.getString(c.getColumnIndex("professore")));
			
			//data esame
			long dataS = c.getLong(c.getColumnIndex("data"));
			String dataOrdinata = millisToString(dataS);
			//inserisco la stringa della data
			map.put("data", dataOrdinata);
			
			//commento
			map.put("commento", c.getString(c.getColumnIndex("commento")));
			
			//voto, lo inserisco comunque sia come stringa
			int votoInt = c.getInt(c.getColumnIndex("voto"));
			String votoString = votoToString(votoInt);
			//inserisco l'oggetto voto come stringa
			map.put("voto", votoString);
			
			Double cfuDouble = c.getDouble(c.getColumnIndex("cfu"));
			String creditiString = creditiToString(cfuDouble);
			//inserisco l'oggetto crediti come stringa
			map.put("cfu", creditiString);

			//aggiungo il nuovo hashmap alla listMap
			listMap.add(map);
			
			c.moveToNext();
		}
		
		return listMap;
	}
	
}
