package com.cynotro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.Time;

import com.cynotro.controllers.LibrettoActivityController;
import com.cynotro.parsing.Esame;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Exam booklet, stored in its own dblibretto.db3 with one row per exam name.
 */
public class DbLibretto extends DataBaseHelper {

    private static final int DB_VERSION = 1;
    
	public static class EsameMetaData {
        public static final String NOME = "nome";
        public static final String PROFESSORE = "professore";
        public static final String VOTO = "voto";
        public static final String CFU = "cfu";
        public static final String DATA = "data";
        public static final String COMMENTO = "commento";
        public static final String TABELLA = "esami";
 }
    
    // Database sql statements
    public static final String ESAME_TABLE_CLEAR = "DELETE FROM " + EsameMetaData.TABELLA;
    
    /**
     * The name is the primary key. Inserts check for an existing row first and update it instead
     * of inserting a duplicate.
     */
    private static final String ESAME_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS "+EsameMetaData.TABELLA+" ("+EsameMetaData.NOME+" text not null primary key, " +
            EsameMetaData.PROFESSORE+" text not null, " +
            EsameMetaData.VOTO+" integer, " +
            EsameMetaData.CFU+" real, " +
            EsameMetaData.DATA+" integer, " +
            EsameMetaData.COMMENTO+" text not null);";

	public DbLibretto(Context ctx) {
		super(ctx, "dblibretto.db3");
	}

    public void clearDataBase() {
        dataBase.execSQL(ESAME_TABLE_CLEAR);
    }
	
    /**
     * Aggiunge un esame
     * @param nome
     * @param prof
     * @param voto
     * @param cfu
     */
	public void insertEsame(String nome, String prof, int voto, double cfu, long data, String commento){
		String s = nome.trim();
        //controllo se esiste
        String[] columns = new String[]{
                EsameMetaData.NOME
        };
        // LIKE without wildcards is case-insensitive for ASCII in SQLite, so "analisi" finds an
        // existing "Analisi" and updates that row.
        Cursor c = dataBase.query(
                EsameMetaData.TABELLA,
                columns,
                EsameMetaData.NOME+" like '" + escapeSql(s) +"'", null, null, null, null);
        // A fresh cursor reports isAfterLast as false only when it has at least one row.
        if(!c.isAfterLast()) {
            //esiste già un esame.
            c.close();
            updateEsame(s, prof, voto, cfu, data, commento);
            return;
        }
        c.close();
        ContentValues cv = new ContentValues();
        cv.put(EsameMetaData.NOME, s);
        cv.put(EsameMetaData.PROFESSORE, prof.trim());
        cv.put(EsameMetaData.VOTO, voto);
        cv.put(EsameMetaData.CFU, cfu);
        cv.put(EsameMetaData.DATA, data);
        cv.put(EsameMetaData.COMMENTO, commento.trim());
		dataBase.insert(EsameMetaData.TABELLA, null, cv);
	}
	
	public void removeEsame(String nome){
		String s = nome.trim();
		dataBase.delete(EsameMetaData.TABELLA, 
                EsameMetaData.NOME+" ='" + escapeSql(s) +"'", null);
	}
	
	public void updateEsame(String nome, String prof, int voto, double cfu, long data, String commento){
		ContentValues cv = new ContentValues();
        cv.put(EsameMetaData.NOME, nome.trim());
        cv.put(EsameMetaData.PROFESSORE, prof.trim());
        cv.put(EsameMetaData.VOTO, voto);
        cv.put(EsameMetaData.CFU, cfu);
        cv.put(EsameMetaData.DATA, data);
        cv.put(EsameMetaData.COMMENTO, commento.trim());
		dataBase.update(EsameMetaData.TABELLA, cv, EsameMetaData.NOME+" like '" + escapeSql(nome) +"'" ,null);
	}
	
	/*
	 * Metodo che restituisce la lista di tutti gli esami
	 */
	public Cursor fetchEsame(){
        return dataBase.query(EsameMetaData.TABELLA, null, null,
                null, null, null, null);

	}
	
	/**
	 * Restituisce un Cursor ordinato in base al campo specificato,
	 * in modo (non) ascendente
	 * @param ordine
	 * @param ord
	 * @return
	 */
	public Cursor queryOrdinata(String ordine, int ord){
		// ord 1 sorts descending; any other value sorts ascending.
		String orda = "";
		if(ord==1)
			orda = " DESC";
		//seleziono l'ordinamento desiderato
		if(ordine.equalsIgnoreCase("Nome")){
			return dataBase.query(EsameMetaData.TABELLA, null, null,
                    null, null, null, EsameMetaData.NOME+orda);
		}
		else if(ordine.equalsIgnoreCase("Crediti")){
			return dataBase.query(EsameMetaData.TABELLA, null, null,
                    null, null, null, EsameMetaData.CFU+orda);
		}
		else if(ordine.equalsIgnoreCase("Data")){
			return dataBase.query(EsameMetaData.TABELLA, null, null,
					null, null, null, EsameMetaData.DATA+orda);
		}
		else{
			return dataBase.query(EsameMetaData.TABELLA, null, null,
                    null, null, null, EsameMetaData.VOTO+orda);
		}
	}
	
	/**
	 * Calcola la media aritmetica ponderata degli esami in base ai crediti
	 * @return un array di double: 
	 * 			( [0]mediaAritmetica, [1]mediaPonderata, [2]votoAlLaurea, 
     * 			  [3]esami, [4]crediti, [5]pesi ) oppure [0,0,0,esami,crediti,0]
     * 			  se non ci sono esami valutati
	 */
	public double[] calcolaAritmeticaPonderataBaseLaureaEsamiCrediti(int valoreLode){
		String[] campi = {EsameMetaData.VOTO, EsameMetaData.CFU};
		Cursor c = dataBase.query(EsameMetaData.TABELLA, campi, null, null, null, null, null);
		double n = 0;
		double pesi = 0;
		double sommaAritm = 0;
		double sommaPond = 0;
		double crediti = 0;
		double nEsami = 0;
		while(c.moveToNext()){
			nEsami++;
			double v = c.getInt(0);
			double cred = c.getDouble(1);
			crediti += cred;
			// 31 stands for 30 with honours and counts as 30 + valoreLode. Example: valoreLode 3 →
			// 33.
			if(v==31){
				pesi = pesi+cred;
				//si considera 30L = val(30)+val(L) 
				//cioe' 30+valoreLode porti all'ultimo voto (cioe' 31 sul grafico)
				sommaAritm = sommaAritm+(30+valoreLode);
				sommaPond = sommaPond+(30+valoreLode)*cred;
				n++;
			}
			else if(v>0){
				pesi = pesi+cred;
				sommaAritm += v;
				sommaPond += v*cred;
				n++;
			}			
		}
		c.close();
		// With no graded exams, zeros are returned so neither average divides by zero.
		if(pesi==0){
			double res[] = {0,0,0,nEsami,crediti,0};
			return res;
		}
		double mediaAritmetica = sommaAritm/n;
		double mediaPonderata = sommaPond/pesi;
		// The weighted average is scaled to 110. Example: 27 → 99.
		double votoAlLaurea = ((mediaPonderata/30)*110);
		
		double res[] = {mediaAritmetica, mediaPonderata, votoAlLaurea, 
				nEsami, crediti, pesi};
		
		return res;
	}
	
	/**
	 * Projects the weighted average after adding creditiPerNoValutaz credits at grade
	 * votoNoValutazione. Example: 27 over 60 graded credits plus 12 at 30 → 1980/72 = 27.5, base
	 * 27.5/30*110 ≈ 100.8, rounded to 101.
	 */
	public double[] proiezione(int valoreLode, double creditiPerNoValutaz, double votoNoValutazione){
		double[] valori = calcolaAritmeticaPonderataBaseLaureaEsamiCrediti(valoreLode);
		// Only graded credits form the base; ungraded exams already in the booklet are left out.
		// If both terms are 0, the quotient is NaN.
		double creditiTotali = valori[5]+creditiPerNoValutaz;
		double votoAggiunto = votoNoValutazione;
		if(votoNoValutazione==31)
			votoAggiunto=30+valoreLode;
		double proiezionePonderata = 
				LibrettoActivityController.arrotondaPerEccesso( 
						((valori[1]*valori[5] + votoAggiunto*creditiPerNoValutaz)/creditiTotali) , 3);
		double proiezioneBaseLaurea = proiezionePonderata/30.0*110.0;
		double mediaPonderataAttuale = LibrettoActivityController.arrotondaPerEccesso(valori[1], 3);
		double votoLaureaAttuale = Math.round(valori[2]);
		proiezioneBaseLaurea = Math.round(proiezioneBaseLaurea);
		double differenzaMedia = proiezionePonderata - mediaPonderataAttuale;
		double differenzaBaseLaurea = proiezioneBaseLaurea - votoLaureaAttuale;		
		
		double res[] = {proiezionePonderata, proiezioneBaseLaurea, creditiTotali, mediaPonderataAttuale,
				votoLaureaAttuale, differenzaMedia, differenzaBaseLaurea};
		return res;
	}
	
	/**
	 * Sincronizza l'elenco degli esami ricevuto con quello esistente
	 * @param esami l'elenco degli esami da importare
	 * @param sovrascrivi true per aggiornare gli esami gia' presenti
	 */
	public void sincronizza(List<Esame> esami, boolean sovrascrivi) {
		Iterator<Esame> j = esami.iterator();
        while (j.hasNext()){
        	Esame e = j.next();
        	//parsifico data in un formato appropriato
        	StringTokenizer st = new StringTokenizer(e.getData(),"- /");
        	int g = Integer.parseInt(st.nextToken());
        	int m = Integer.parseInt(st.nextToken());
        	int a = Integer.parseInt(st.nextToken());
        	Time t = new Time();
        	// Time months are 0-based, hence m-1. The time of day is left at midnight.
        	t.set(g, m-1, a);
        	long data = t.toMillis(true);
        	// Imported exams carry an empty professor and comment.
        	importEsame(e.getNome(), "", e.getVoto(), e.getCrediti(), data, "", sovrascrivi);

        }
	}
	
	private void importEsame(String nome, String prof, int voto, double cfu, long data, String commento, boolean sovrascrivi){
		String s = nome.trim();
        //controllo se esiste
        String[] columns = new String[]{
                EsameMetaData.NOME
        };
        Cursor c = dataBase.query(
                EsameMetaData.TABELLA,
                columns,
                EsameMetaData.NOME+" like '" + escapeSql(s) +"'", null, null, null, null);
        if(!c.isAfterLast()) {
            //esiste già un esame.
        	c.close();
        	// An existing exam is left untouched unless sovrascrivi is true.
        	if(sovrascrivi){
        		updateEsame(s, prof, voto, cfu, data, commento);
        	}
        }
        else{
	        c.close();
	        ContentValues cv = new ContentValues();
	        cv.put(EsameMetaData.NOME, s);
	        cv.put(EsameMetaData.PROFESSORE, prof.trim());
	        cv.put(EsameMetaData.VOTO, voto);
	        cv.put(EsameMetaData.CFU, cfu);
	        cv.put(EsameMetaData.DATA, data);
	        cv.put(EsameMetaData.COMMENTO, commento.trim());
	        
			dataBase.insert(EsameMetaData.TABELLA, null, cv);
        }
	}
	

	
	/**
	 * Esporta il db sulla sd card
	 * @return true se esporta, false altrimenti
	 */
	public boolean esporta(){
		return writeOnSD();
	}
	
	/**
	 * Importa l'input stream della sd card
	 * @return true se importa, false altrimenti
	 */
	public boolean importa(){
		return recoverFromSD();
	}
	
	
    @Override
    public synchronized void createDataBase() throws IOException{

    	// The schema is created only when the file does not exist yet, so existing exams survive.
    	boolean dbExist = checkDataBase();

    	if(!dbExist){
    		// The helper is closed before the file is reopened directly, so only one connection is
    		// open when the table is created. IF NOT EXISTS keeps a repeat run harmless.
    		this.getWritableDatabase();
			//aggiorno lo schema
    		this.close();
    		SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME,null,SQLiteDatabase.OPEN_READWRITE);
    		db.execSQL(ESAME_TABLE_CREATE);
    		db.close();
    	}

    }	
	
	/**
	 * Called on every version change from the startup routine. Because createDataBase skips an
	 * existing file, this never clears the booklet.
	 */
	public static void inizializzaLibretto(Context context) throws IOException{
		//inizializzo il libretto
		DbLibretto lib = new DbLibretto(context);
		lib.createDataBase();
	}


}
