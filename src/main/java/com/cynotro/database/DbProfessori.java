/*
 * Reads professors joined to their department from dbuniv.db3 through the inherited dataBase
 * handle; each professor query returns the columns array in its indexed order.
 */
package com.cynotro.database;

import android.content.Context;
import android.database.Cursor;

import java.util.Scanner;

public class DbProfessori extends DataBaseHelper {

	/**
	 * Trailing numbers are cursor indexes; dipartimenti.nome at 3 is the department name.
	 */
	String[] columns = {
			"professori._id" ,			//0
			"professori.cognome" ,		//1
			"professori.nome" ,			//2
			"dipartimenti.nome",		//3
			"professori.ufficio" ,		//4
			"professori.telefono" ,		//5
			"professori.email" ,		//6
			"professori.web" ,			//7
			"professori.ruolo",			//8
			"professori.id_luogo" };	//9

	public DbProfessori(Context ctx) {
		super(ctx,"dbuniv.db3");
	}

	/**
	 * Adds one clause per token, each requiring that token inside surname or name, so "rossi ma"
	 * matches only rows containing both; blank input adds none and returns every joined professor.
	 */
	public Cursor search(String s){
		s=s.trim();
		
		Scanner sc = new Scanner(s);
		// Any run of non-alphanumeric characters, accented letters included, separates tokens.
		sc.useDelimiter("[^0-9a-zA-Z]+");
		
		StringBuilder where = new StringBuilder();
		where.append("dipartimenti._id=professori.id_dipartimento");
		while(sc.hasNext()){
			String token= sc.next();
			where.append(" and (professori.cognome like '%"+token+"%' or professori.nome like '%"+token+"%')");
		}
		Cursor c=dataBase.query("dipartimenti,professori", columns, where.toString(),null, null, null, "dipartimenti.nome, professori.cognome, professori.nome");
		return c;
	}
	/**
	 * Returns the professors of the department whose name equals the argument after escapeSql,
	 * sorted by surname then name.
	 */
	public Cursor getProfessori(String f){
		String where = "dipartimenti._id=professori.id_dipartimento and dipartimenti.nome='"+escapeSql(f)+"'";
		return dataBase.query("dipartimenti,professori",columns, where, null, null, null,"professori.cognome, professori.nome");
	}
	
	public Cursor getProfessoreById(String id){
		String where = "dipartimenti._id=professori.id_dipartimento and professori._id=?";
		return dataBase.query("dipartimenti,professori",columns, where, new String[]{String.valueOf(id)}, null, null,null);
	}
	
	/**
	 * The local columns hides the field, giving only department _id and nome.
	 */
	public Cursor getDipartimenti(){
		String[] columns={"_id","nome"};
		return dataBase.query("dipartimenti", columns, null, null, null, null, "nome");
	}
}
