/*
 * Shared professor-menu logic for screens that show professor details. professoreCliccato reads a
 * professor row from the database given to setDatabase, turns its non-empty contact fields into
 * menu labels and passes them to the abstract visualizzaMenuProfessore. The call, email, web and
 * report methods each build an Intent and route it through the abstract launchIntent, so each
 * subclass decides how the Intent is started. Subclasses must also set context before any of these
 * methods run.
 */
package com.cynotro.controllers;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.cynotro.database.DbProfessori;
import com.cynotro.find.R;

import java.util.ArrayList;
import java.util.StringTokenizer;

public  abstract class GenericProfController {
	Context context;
	private DbProfessori db;
	
	public DbProfessori getDatabase() {
		return db;
	}

	public void setDatabase(DbProfessori db) {
		this.db = db;
	}

	/**
	 * Same flow as the map controller's overload, except that the office entry depends only on
	 * whether the row has a non-zero place id. It needs setDatabase to have been called first.
	 */
	public void professoreCliccato(String id) {
		db.open();
		Cursor c=db.getProfessoreById(id);
		c.moveToNext();
		String id_prof=""+c.getInt(0);
		String nome=(c.getString(1) + ' '+c.getString(2)).trim();
		String telefono=c.getString(5);
		String email=c.getString(6);
		String web=c.getString(7);
		String id_luogo_temp = "";
		try{
			int id_int=c.getInt(9);
			if(id_int==0)
				id_luogo_temp="";
			else
				id_luogo_temp=""+id_int;
		}catch(Exception e){
			//Situazione nella quale l'id_Luogo non esiste nel db, stringa vuota
			
		}
		final String id_luogo=id_luogo_temp;
		c.close();
		db.close();
	
		
	ArrayList<String> tmp=new ArrayList<String>();
	if(telefono!=null&&telefono.length()>0) tmp.add(context.getString(R.string.chiama_professore));
	if(email!=null&&email.length()>0) tmp.add(context.getString(R.string.invia_email));
	if(web!=null&&web.length()>0) tmp.add(context.getString(R.string.visita_sito_web_professore));
	if(id_luogo!=null&&id_luogo.length()>0) tmp.add(context.getString(R.string.visualizza_ufficio_sulla_mappa));
	tmp.add(context.getString(R.string.inviaci_nuove_info_professore));
	
	String[] items=new String[tmp.size()];
	for(int i=0;i<items.length;i++)
		items[i]=tmp.get(i);
	
	String[] telefoni=getArrayTelefoni(telefono);
	
	visualizzaMenuProfessore(items, nome, telefoni, email, web, id_luogo,id_prof);
	}

	protected String[] getArrayTelefoni(String telefono) {
		// Both comma and space act as separators, so "0984 123, 0984 456" yields three tokens. A
		// phone number that contains spaces is split into parts. A null phone column gives no numbers.
		if(telefono==null) return new String[0];
		StringTokenizer st=new StringTokenizer(telefono,", ");
		String[] telefoni=new String[st.countTokens()];
		int i=0;
		while(st.hasMoreTokens()){
			telefoni[i]=st.nextToken();
			i++;
		}
		return telefoni;
	}


	/**
	 * ACTION_CALL places the call directly with the tel: URI rather than just opening the dialer.
	 */
	public void chiamataRichiesta(String tel){
		Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:"+tel));
        launchIntent(callIntent);
	}

	/**
	 * Puts the single address into EXTRA_EMAIL as a one-element array and lets the user pick the
	 * mail app through a chooser.
	 */
	public void invioEmailRichiesto(String email){
		 Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND); 
         emailIntent.setType("plain/text"); 
         String aEmailList[] = { email }; 
         emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList); 
         launchIntent(Intent.createChooser(emailIntent, context.getString(R.string.invia_email_con)));
	}

	public void navigazioneWebRichiesta(String web){
		 Uri uriUrl = Uri.parse(web); 
         Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl); 
         launchIntent(launchBrowser);
	}
	
	/**
	 * Sends to UFActivityController's fixed address. The subject is built from the app name, the
	 * version constant, the button id and a report label. For example, idBottone 3 places " - 3 "
	 * between the version and the label.
	 */
	public void segnalazione(int idBottone){
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND); 
        emailIntent.setType("plain/text"); 
        String aEmailList[] = { UFActivityController.UNICALFIND_EMAIL }; 
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList); 
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.app_name)+UFActivityController.APP_VERSIONE+" - "+idBottone+
        " "+context.getString(R.string.segnalazione_professore));
        launchIntent(Intent.createChooser(emailIntent, context.getString(R.string.invia_email_con)));
	}
	
	/**
	 * Each subclass decides how the Intent is started. The map controller passes it to its
	 * activity's startActivity.
	 */
	public abstract void launchIntent(Intent d);
	public abstract void navigaUfficioSullaMappa(String id_prof,String id_luogo);
	public abstract void visualizzaMenuProfessore(String[] items,String nome,String[] telefoni,String email,String web,String id_luogo,String id_prof);
	

}
