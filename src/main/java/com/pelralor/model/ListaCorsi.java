package com.pelralor.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Scanner;

/**
 * Courses stay sorted by name, with no two sharing a name, as long as they are added through add.
 */
public class ListaCorsi implements Iterable<Corso>, Serializable {
	
	private static final long serialVersionUID = 8095025737134375492L;
	
	private ArrayList<Corso> corsi;
	private String nomeUtente;
	private static String INTERNAL_DELIMITER = "%%%";
	private static String EXTERNAL_DELIMITER = "|||";
	private static String INTERNAL_DELIMITER_PATTERN = "("+INTERNAL_DELIMITER+")";
	/**
	 * "|" is the regex alternation sign and must be escaped, while "%" is literal, so the internal
	 * pattern needs no escape. Field values must not contain either delimiter, or parsing splits
	 * them.
	 */
	private static String EXTERNAL_DELIMITER_PATTERN = "(\\|\\|\\|)";
	private static String NOVITA_STRING = "S"; 
	private static String NESSUNANOVITA_STRING = "N"; 

	
	
	/**
	 * Costruisce una lista vuota di corsi.
	 */
	public ListaCorsi(){
		this.nomeUtente = null;
		corsi = new ArrayList<Corso>(10);
	}
	
	/**
	 * Setta il nome dell'utente al quale appartinene l'oggetto di tipo ListaCorsi
	 * @param nomeUtente il nome dell'utente
	 */
	public void setNomeUtente(String nomeUtente){
		this.nomeUtente = nomeUtente;
	}
	
	/**
	 * Restituisce il nome dell'utente al quale appartiene l'oggetto di tipo ListaCorsi
	 * @return il nome dell'utente al quale appartiene la lista
	 */
	public String getNomeUtente(){
		return nomeUtente;
	}
	
	/**
	 * Restituisce un corso dell'array di corsi, specificandone il numero
	 * @param i il numero del corso dell'array corsi
	 * @return il corso selezionato dall'array corsi
	 */
	public Corso get(int i){
		return corsi.get(i);
	}
	
	/**
	 * Aggiunge un corso alla lista mantenendola ordinata per nome;
	 * se è già presente un corso con lo stesso nome non viene aggiunto.
	 * @param courseToAdd il corso da aggiungere
	 */
	public void add(Corso courseToAdd){
		// The course goes before the first one with a greater name. If one with the same name
		// exists it is dropped and the older entry is kept. Linear in the list size.
		for ( int i=0; i<corsi.size(); i++ ){
			Corso corso = corsi.get(i);
			if ( courseToAdd.compareTo(corso) < 0 ){
				corsi.add(i,courseToAdd);
				return;
			}
			else if ( courseToAdd.compareTo(corso) == 0 )
				return;
		}
		corsi.add(courseToAdd);
	}
	
	/**
	 * Rimuove un corso dall'array di corsi, specificandone il numero
	 * @param i il numero del corso da rimuovere
	 * @return il corso selezionato rimosso dall'array corsi
	 */
	public Corso remove(int i){
		return corsi.remove(i);
	}
	
	/**
	 * Annulla per tutti i corsi di cui è composto l'array la novità di quel determinato corso
	 */
	public void azzeraNovita(){
		for ( Corso corso : this ){
			corso.setNovita(false);
		}
	}
	
	/**
	 * Restituisce una referenza all'array dei corsi rappresentanti l'oggetto ListaCorsi
	 * @return una referenza all'array dei corsi rappresentanti l'oggetto
	 */
	public ArrayList<Corso> getCorsi(){
		// The live list is returned; adding to it directly bypasses the sorting and the duplicate
		// check.
		return corsi;
	}
	
	/**
	 * Crea e restuisce una stringa rappresentate l'oggetto di tipo ListaCorsi passato come parametro table
	 * @param table l'oggetto dal quale si vuole estrarre la stringa
	 * @return La stringa rappresentante la lista
	 */
	public static String creaStringaDaListaCorsi(ListaCorsi table){
		// Format is nome%%%docente%%%codiceVisualizzato%%%codice%%%S or N, with courses joined by
		// "|||" and no trailing separator, e.g.
		// "Fisica%%%Docente%%%FIS1%%%42%%%S|||Chimica%%%%%%CH%%%7%%%N" where the second course has
		// no teacher. An empty list gives "". Email, iscritto and bloccato are not stored.
		StringBuilder sb = new StringBuilder(500);
		String nome, docente, codice, codiceVisualizzato;
		boolean novità;
		Iterator<Corso> it = table.iterator();
		while ( it.hasNext() ){
			Corso corso = it.next();
			nome = corso.getNome();
			docente = corso.getDocente();
			codice = corso.getCodice();
			codiceVisualizzato = corso.getCodiceVisualizzato();
			novità = corso.hasNovita();
			sb.append(nome).append(INTERNAL_DELIMITER).append(docente == null ? "" : docente).append(INTERNAL_DELIMITER).append(codiceVisualizzato)
			.append(INTERNAL_DELIMITER).append(codice).append(INTERNAL_DELIMITER);
			if ( novità ) sb.append(ListaCorsi.NOVITA_STRING);
			else sb.append(ListaCorsi.NESSUNANOVITA_STRING);
			if ( it.hasNext() ) sb.append(EXTERNAL_DELIMITER); 
		}
		String returnString = sb.toString();
		return returnString;
	}
	
	/**
	 * Ricostruisce una lista di corsi a partire dalla stringa prodotta da creaStringaDaListaCorsi
	 * @param str la stringa rappresentante la lista
	 * @return la lista di corsi
	 */
	public static ListaCorsi creaListaCorsiDaStringa(String str){
		ListaCorsi lista = new ListaCorsi();
		// An empty string yields an empty list.
		Scanner scEsterno = new Scanner(str);
		Scanner scInterno;
		scEsterno.useDelimiter(EXTERNAL_DELIMITER_PATTERN);
		while ( scEsterno.hasNext() ){
			String stringacorso = scEsterno.next();
			scInterno = new Scanner(stringacorso);
			scInterno.useDelimiter(INTERNAL_DELIMITER_PATTERN);
			
			// Each record needs five fields, or next() throws NoSuchElementException. A teacher
			// written as empty comes back as an empty string, not null.
			String nome = scInterno.next();
			String docente = scInterno.next();
			String codiceVis = scInterno.next();
			String codice = scInterno.next();
			boolean novita = false;
			String nstring = scInterno.next();
			// Any value other than "S" reads as no news.
			if ( nstring.equals(ListaCorsi.NOVITA_STRING) ) novita = true;
			
			Corso corso = new Corso(nome, docente, codiceVis, codice, novita);
			// add re-sorts the courses and drops records whose name is already present.
			lista.add(corso);
		}
		return lista;
	}

	/**
	 * Ritorna l'iterator della classe della collection contenuta all'interno dell'oggetto
	 */
	@Override
	public Iterator<Corso> iterator() {
		return corsi.iterator();
	}
	
}
