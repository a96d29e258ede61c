package com.cynotro.database;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Map queries on dbuniv.db3, the file shared with DbAule.
 */
public class DbMappa extends DataBaseHelper{

	public DbMappa(Context ctx) {
		super(ctx, "dbuniv.db3");
	}
	
	/**
	 * Recupero un cursor contenente tutti i luoghi salvati nel database
	 * @return Cursor con tutti i luoghi
	 */
	public Cursor getLuoghi(){
		String[] columns = new String[]{
				"luoghi._id",
				"luoghi.nome",
				"luoghi.tipo",
				"luoghi.latitudine",
				"luoghi.longitudine",
				"luoghi.info"
		};
		Cursor c = dataBase.query("luoghi", columns, null, null, null, null, "nome");
		return c;
	}
	
	/**
	 * Recupera le aule e i professori del luogo con id_luogo
	 * @param id_luogo
	 * @return lista con il cursor delle aule e quello dei professori
	 */
	public  List<Cursor> getAllWithId(String id_luogo){
		
		// id_luogo goes straight into the WHERE clause, so it must be a numeric id string.
		String where = "aule.id_luogo="+id_luogo;
		String[] columns = new String[]{
			"aule._id", "aule.nome", "aule.disambiguazione", "aule.posti",
			"aule.ubicazione", "aule.id_luogo"													
		};
		
		Cursor cAule = dataBase.query("aule", columns, where, null, null, null, 
				"aule.nome");
		
		String where2 = "dipartimenti._id=professori.id_dipartimento and professori.id_luogo=" +id_luogo;
		String[] columns2 = new String[]{
			"professori._id", "professori.cognome", "professori.nome", "dipartimenti.nome" , "professori.ufficio",
			"professori.telefono" , "professori.email", "professori.web", "professori.ruolo", "professori.id_luogo"
			};
		
		// Implicit join: a professor without a matching department row is not returned.
		Cursor cProfessori = dataBase.query("dipartimenti,professori", columns2, where2, null, null, null,
				"professori.cognome, professori.nome");
		
		// The order is fixed: index 0 holds rooms and index 1 professors. The caller must close
		// both cursors.
		ArrayList<Cursor> listCursor = new ArrayList<Cursor>();
		listCursor.add(cAule);
		listCursor.add(cProfessori);
		return listCursor;
	}
	
	/**
	 * Recupera i dati del luogo con id_luogo
	 * @param id_luogo
	 * @return Cursor con il luogo richiesto
	 */
	public Cursor getLuogo(String id_luogo){
		String[] columns = new String[]{
				"luoghi._id",
				"luoghi.nome",
				"luoghi.tipo",
				"luoghi.latitudine",
				"luoghi.longitudine",
				"luoghi.info"
		};
		String where = "luoghi._id="+id_luogo;
		
		Cursor c = dataBase.query("luoghi", columns, where, null, null, null, "nome");
		
		return c;
	}

}
