package com.cynotro.parsing;

public class Avviso {

	private String titolo;
	private String link;
	
	// Eventuali info aggiuntive sull'avviso
	private String info_aggiuntive;
	
	// Indica se l'avviso è nuovo (non ancora visto)
	private boolean nuovo = true;
	
	// Indica se l'avviso è stato "aperto" dall'utente o meno.
	private boolean letto = false;
	
	// Indica se il file puntato dall'url è un pdf
	private boolean pdf = false;
	
	
	/**
	 * Accented letters in the title become apostrophe forms, so titles built here may differ from
	 * one set with setTitolo.
	 */
	public Avviso(String t, String l){
		titolo = togliAccentate(t);
		link = l;
		
		// Se l'url contiene .pdf o .PDF viene settato pdf a true.
		if (link.contains(".pdf") || link.contains(".PDF"))
			pdf = true;
	}
	
	
	public Avviso(String t, String l, boolean n){
		this(t,l);
		nuovo = n;
	}
	
	public Avviso(String t, String l, String info){
		this(t,l);
		info_aggiuntive = info;
	}
	
	/**
	 * Throws if the string is null; the replacements run in order and only the listed characters
	 * change.
	 */
	public String togliAccentate(String testo){
		return testo.replace("à","a'").
		replace("è","e'").
		replace("é","e'").
		replace("ì","i'").
		replace("ò","o'").
		replace("ù","u'").
		replace("°","^").
		replace("’","'");
	}

	public void setInfoAggiuntive(String i){
		info_aggiuntive = i;
	}
	
	public void setTitolo(String t){
		titolo = t;
	}
	
	public void setLink(String l){
		link = l;
	}
	
	public void setNuovo(boolean n){
		nuovo = n;
	}
	
	public void setLetto(boolean l){
		letto = l;
	}
	
	public void setPdf(boolean p){
		pdf = p;
	}
	
	/**
	 * Opening an avviso marks it read and no longer new in one step.
	 */
	public void vistoEletto(){
		letto = true;
		nuovo = false;
	}
	
	public String getTitolo(){
		return titolo;
	}
	
	public String getLink(){
		return link;
	}
	
	public String getInfoAggiuntive(){
		return info_aggiuntive;
	}
	
	public boolean eNuovo(){
		return nuovo;
	}
	
	public boolean getLetto(){
		return letto;
	}
	
	public boolean getPdf(){ 
		return pdf;
	}
	
	// NOW OVERRIDES ARE AS FOLLOWING :)
	
	@Override
	public boolean equals(Object obj){
		if ( !(obj instanceof Avviso) )
			return false;
		if ( this == obj )
			return true;
		
		Avviso a = (Avviso)obj;
		// Two avvisi are equal when title and link match; the flags are ignored, and a null title
		// or link throws. hashCode is not overridden, so hash collections will not treat equal
		// avvisi as one.
		if (titolo.equals(a.titolo) && link.equals(a.link))
			return true;
		else
			return false;
	}
	
	@Override
	public String toString(){		
		StringBuilder sb = new StringBuilder();
		sb.append(titolo).append(" - ").append(link).append("\n");
		return sb.toString();
	}
	
}
