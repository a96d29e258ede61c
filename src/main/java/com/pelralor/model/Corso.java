package com.pelralor.model;

import java.io.Serializable;

/**
 * Courses compare by name only, so ListaCorsi treats two courses with the same name as duplicates.
 */
public class Corso implements Serializable,Comparable<Corso> {
	
	/**
	 * Keep this value unchanged so that instances serialized earlier still deserialize.
	 */
	private static final long serialVersionUID = 8127352560206155676L;
	
	private String nome;						// Nome del corso
	private String docente;					// Docente del corso
	private String codiceVisualizzato;			
	private String codice;						// Il codice che compare dentro i link raggiungibili cliccando un corso
	private boolean novità;					// Indica se il corso possiede novità
	/**
	 * Email, iscritto and bloccato are not set by the constructor and start as null and false.
	 */
	private String emailDocente;				// Email del docente
	private boolean iscritto;					// Serve per memorizzare lo stato di iscrizione al portale
	private boolean bloccato;					// Serve per memorizzare lo stato di accessibilità al portale
	
	/**
	 * Costruisce un oggetto di tipo Corso in modo tale che siano già presenti tutti i dati principali che lo riguardano.
	 * @param nome il nome del corso
	 * @param docente il docente del corso
	 * @param codiceVisualizzato il codice da visualizzare
	 * @param codice codice (utilizzato di solito nei link per accedere al corso)
	 * @param novità indica se il corso possiede novità
	 */
	public Corso(String nome, String docente, String codiceVisualizzato, String codice, boolean novità){
		// nome and codice must not be null. docente may be null and then stays null.
		// codiceVisualizzato is stored without trimming.
		this.nome = nome.trim();		// Si rimuovono tutti gli spazi extra
		if ( docente != null )
			this.docente = docente.trim();
		this.codiceVisualizzato = codiceVisualizzato;
		this.codice = codice.trim();
		this.novità = novità;
	}
	
	/**
	 * Restituisce il nome del corso
	 * @return il nome del corso
	 */
	public String getNome(){
		return nome;
	}
	
	/**
	 * Restituisce il docente del corso
	 * @return il docente del corso
	 */
	public String getDocente(){
		return docente;
	}
	
	/**
	 * Restituisce il codice del corso utilizzato nei link
	 * @return il codice utilizzato nei link
	 */
	public String getCodice(){
		return codice;
	}
	
	/**
	 * Restituisce il codice visualizzato del corso
	 * @return il codice visualizzato
	 */
	public String getCodiceVisualizzato(){
		return codiceVisualizzato;
	}
	
	/**
	 * Dice se il corso possiede novità
	 * @return true se il corso possiede novità, false altrimenti
	 */
	public boolean hasNovita(){
		return novità;
	}
	
	/**
	 * Restituisce l'email del docente del corso
	 * @return l'email del docente, null se non è stata settata
	 */
	public String getEmail(){
		return emailDocente;
	}
	
	/**
	 * Restituisce se il corso è preceduto da icona che indica l'iscrizione
	 * @return true se il corso è preceduto dall'icona di iscrizione, false altrimenti
	 */
	public boolean isIscritto(){
		return iscritto;
	}
	
	/**
	 * Restituisce se il corso è preceduto da icona che indica il blocco dell'iscrizione
	 * @return true se il corso è preceduto dall'icona di blocco dell'iscrizione, false altrimenti
	 */
	public boolean isBloccato(){
		return bloccato;
	}
	
	/**
	 * Setta l'email del docente 
	 * @param email l'email del docente 
	 */
	public void setEmail(String email){
		this.emailDocente = email;
	}
	
	/**
	 * Setta se il corso è preceduto da icona che indica il blocco dell'iscrizione
	 * @param bloccato stato del corso
	 */
	public void setBloccato(boolean bloccato){
		this.bloccato = bloccato;
	}

	/**
	 * Setta se il corso è preceduto da icona che indica l'iscrizione
	 * @param iscritto stato del corso
	 */
	public void setIscritto(boolean iscritto){
		this.iscritto = iscritto;
	}
	
	/**
	 * Setta se il corso è preceduto da icona che indica novità nel corso
	 * @param novità stato del corso
	 */
	public void setNovita(boolean novità){
		this.novità = novità;
	}
	
	/**
	 * Effettua il confronto lessicografico fra i nomi dei due corsi.
	 */
	public int compareTo(Corso corso){
		// Case-sensitive String order, so "analisi" sorts after "Zoologia".
		return nome.compareTo(corso.nome);
	}
}
