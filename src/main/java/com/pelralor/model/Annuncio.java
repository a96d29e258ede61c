package com.pelralor.model;

/**
 * Announcement whose title and body are cleaned of a few HTML entities on construction. The date
 * is stored as given.
 */
public class Annuncio {
	
	/* Attributi generali della classe */
	private String data;		// La data di pubblicazione dell'annuncio
	private String titolo;	// Il titolo dell'annuncio
	private String testo;	// Il corpo dell'annuncio
	private boolean hot;	// Indica se l'annuncio è stato aggiunto di recente, quindi è nuovo
		
	/**
	 * Costruisce un oggetto di tipo annuncio
	 * @param data la data di pubblicazione dell'annuncio
	 * @param titolo il titolo dell'annuncio
	 * @param testo il corpo dell'annuncio
	 * @param hot se l'annuncio è nuovo oppure no
	 */
	public Annuncio(String data, String titolo, String testo, boolean hot){
		this.data = data;
		this.titolo = pulisciTesto(titolo);
		this.testo = pulisciTesto(testo);
		this.hot = hot;
	}
	
	/**
	 * Restituisce la data dell'annuncio
	 * @return data
	 */
	public String getData(){
		return data;
	}
	
	/**
	 * Restituisce il titolo dell'annuncio
	 * @return il titolo
	 */
	public String getTitolo(){
		return titolo;
	}
	
	/**
	 * Restituisce il corpo dell'annuncio
	 * @return il corpo
	 */
	public String getTesto(){
		return testo;
	}
	
	/**
	 * Dice se l'annuncio è stato aggiunto di recente oppure no
	 * @return true se l'annuncio è recente, false altrimenti
	 */
	public boolean isHot(){
		return hot;
	}
	
	/**
	 * Sostituisce le entità HTML presenti nel testo recuperato da pelralor
	 * con i caratteri corrispondenti
	 */
	private String pulisciTesto(String s){
		// Only the listed entities are replaced and others stay literal. &nbsp; is removed
		// outright, so "perch&egrave;&nbsp;no" becomes "perchèno". A null title or body throws.
		String stringareturn = 
		s.replace("&quot;", "\"")
		.replace("&igrave;", "ì")
		.replace("&agrave;", "à")
		.replace("&egrave;", "è")
		.replace("&eacute;", "é")
		.replace("&ograve;", "ò")
		.replace("&ugrave;", "ù")
		.replace("&#39;","'")
		.replace("&nbsp;","");
		return stringareturn;
	}
}
