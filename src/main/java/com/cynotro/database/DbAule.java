package com.cynotro.database;

import android.content.Context;
import android.database.Cursor;

import java.util.LinkedList;
import java.util.List;
import java.util.Scanner;

/**
 * Room and faculty queries on dbuniv.db3, the same file that UFActivityController updates.
 */
public class DbAule extends DataBaseHelper{

	public DbAule(Context ctx) {
		super(ctx, "dbuniv.db3");
	}
	
	/**
	 * Metodo che effettua una ricerca in base ad una certa stringa
	 * @param s stringa su cui basare la ricerca
	 * @return Cursor contenente il risultato della ricerca
	 */
	public Cursor search(String s){
		String s1 = s.trim();
		// A leading "aula" is stripped only when something follows it. Example: "Aula 12B" → "
		// 12B", which later splits into "12" and "B".
		if(s1.length()>4){
			if(s1.substring(0, 4).equalsIgnoreCase("aula")){
				s1 = s1.substring(4);
			}
		}
		String[] columns = new String[]{
			"aule._id", "aule.nome", "aule.disambiguazione", "aule.posti",
			"aule.ubicazione", "aule.id_luogo"													
		};
		Cursor c = null;
		// For one character or an empty string, the name must match exactly, either as typed or
		// uppercased.
		if(s1.length()>1){
			List<String> tokens = new LinkedList<String>();
			Scanner sc = new Scanner(s1);
			// Digits and letters are split into separate tokens, so "MT12" gives "12" then "MT".
			// Every token must appear in the name or the disambiguation.
			sc.useDelimiter("[^0-9]+");
			while(sc.hasNext())
				tokens.add(sc.next());
			//non posso riutilizzare sc
			sc = new Scanner(s1);
			sc.useDelimiter("[^a-zA-Z]+");
			while(sc.hasNext())
				tokens.add(sc.next());

			StringBuilder where = new StringBuilder();
			boolean primo=true;
			for(String token: tokens){
				if(primo==false)
					where.append(" and ");
				where.append("(aule.nome "+
						"like '%"+token+"%' or aule.disambiguazione "+
						"like '%"+token+"%')"); 
				primo=false;
			}
			// Shorter names come first, so the closest matches lead the list.
			c = dataBase.query("aule",  columns, where.toString(), null, null, null, 
					"length(aule.nome)");
		}
		else
		{
			c = dataBase.query("aule",  columns, "(aule.nome=? or aule.nome=?)", new String[]{s1, s1.toUpperCase()}, null, null, 
				null);
		}
		return c;
	}
	
	/**
	 * Metodo che restituisce la lista delle aule in base ad una facoltà
	 * @param fac : il nome della facoltà di cui si vuole sapere le aule
	 * @return Cursor contenente le aule della facoltà
	 */
	public Cursor getAule(String fac){
		String[] columns = new String[]{
			"aule._id", "aule.nome", "aule.disambiguazione", "aule.posti",
			"aule.ubicazione", "aule.id_luogo"													
		};
		String where = "(appartenenza.id_facolta=facolta._id) and (appartenenza.id_aula=aule._id) and (facolta.nome='"+escapeSql(fac)+"')";
		Cursor c = dataBase.query("appartenenza,aule,facolta", columns, where, null, null, null, "aule.nome");
		return c;
	}
	
	/**
	 * Metodo che restituisce tutte le facoltà di Cynotro (quelle in DB)
	 * @return Cursor contenente le informazioni richieste
	 */
	public Cursor getFacoltà(){
		String[] columns = new String[]{"_id","nome"};
		Cursor c = dataBase.query("facolta", columns, null, null, null, null, "nome");
		return c;
	}
	
	/**
	 * @return ritorna la versione del database
	 */
	public int getVersion(){
		return dataBase.getVersion();
	}
	
	/**
	 * Imposta la nuova versione del database
	 * @param nuovaVersione la nuova versione del database
	 * @return true se la versione è stata aggiornata, false altrimenti
	 */
	public boolean setVersion(int nuovaVersione){
		try{
			dataBase.setVersion(nuovaVersione);
			return true;
		}catch(Exception e){
			return false;
		}
	}
	
	/**
	 * Esegue il parametro ricevuto statement sql sul database
	 * @param statement il comando sql da eseguire
	 */
	public void executeSQL(String statement){
		dataBase.execSQL(statement);		
	}
	
	
	
}
