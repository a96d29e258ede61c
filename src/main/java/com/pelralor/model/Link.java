package com.pelralor.model;

/**
 * The type is derived once from the name in the constructor; setNome does not recompute it.
 */
public class Link {
	
	// Possibili tipi di link
	public static final int FOLDER = 0;
	public static final int PDF = 1;
	public static final int RAR = 2;
	public static final int ZIP = 3;
	public static final int DOC = 4;
	public static final int XLS = 5;
	public static final int PPT = 6;
	public static final int JAVA = 7;
	public static final int UNKNOWN = 8;
	
	/* Attributi generali della classe */
	private String nome;			// Il nome dato al link all'interno di pelralor
	private String commento;		// Una breve descrizione fornita dal docente su pelralor
	private String url;				// Indirizzo dal quale scaricare il file
	/**
	 * FOLDER is 0, the same as the int default before analyzeName runs.
	 */
	private int tipo;				// Il tipo del file (cartella, pdf, zip, ecc..)
	private boolean hot;			// Indica se il link è nuovo nella lista di link
	private boolean isComment;		// Indica se il link è connesso ad un commento
	
	
	/**
	 * Costruisce un oggetto di tipo Link.
	 * @param nome il nome del link
	 * @param url la pagina web da visualizzare e dal quale reperire (eventualmente) il file da scaricare
	 * @param hot indica se il link è nuovo all'interno della lista dei link di pelralor
	 */
	public Link(String nome, String url, boolean hot){
		this.nome = nome;
		this.url = url;
		this.hot = hot;
		analyzeName();
	}
	
	/**
	 * Restituisce il nome del link
	 * @return il nome del link
	 */
	public String getNome(){
		return nome;
	}
	
	/**
	 * Restituisce il commento del link
	 * @return il commento del link
	 */
	public String getCommento(){
		return commento;
	}
	
	/**
	 * Restituisce l'url del link
	 * @return l'url del link
	 */
	public String getUrl(){
		return url;
	}
	
	/**
	 * Restituisce il formato del file eventualmente rappresentato dal link
	 * @return il formato del link, null se non è un file scaricabile
	 */
	public String getFormato(){
		String formato;
		if ( tipo == FOLDER ) formato = null;
		else {
			// A non-folder type can only come from a name with a dot, so posizionePunto is at
			// least 0 unless setNome later removes the dot, in which case the whole name is
			// returned. The extension is neither trimmed nor case-folded here: "Lezione.PDF" gives
			// "PDF".
			int posizionePunto = nome.lastIndexOf('.');
			formato = nome.substring(posizionePunto+1);
		}
		return formato;
	}
	
	/**
	 * Restituisce il tipo di file eventualmente rappresentato dal link
	 * @return il tipo del file
	 */
	public int getTipo(){
		return tipo;
	}
	
	/**
	 * Dice se il link è stato aggiunto recentemente oppure no
	 * @return true se il link è recente, false altrimenti
	 */
	public boolean isHot(){
		return hot;
	}
	
	/**
	 * Dice se il link è connesso ad un commento oppure no
	 * @return true se il link è connesso ad un commento, false altrimenti
	 */
	public boolean isComment(){
		return isComment;
	}
	
	/**
	 * Setta il nome del link
	 * @param nome il nome del link
	 */
	public void setNome(String nome){
		// Trims the name and fails on null, unlike the constructor, and leaves tipo unchanged.
		this.nome = nome.trim();
	}
	
	/**
	 * Setta il commento del link solitamente presente per alcune icone che
	 * rappresentano il link
	 * @param commento il commento del link
	 */ 
	public void setCommento(String commento){
		this.commento = commento.trim();
	}
	
	/**
	 * Setta l'url da visualizzare
	 * @param url l'url di destinazione
	 */
	public void setUrl(String url){
		this.url = url.trim();
	}
	
	/**
	 * Segnala al link che nella pagina che lo contiene è connesso ad un commento 
	 * @param isComment true se il link è connesso ad un commento, false altrimenti
	 */
	public void setIsComment(boolean isComment){
		this.isComment = isComment;
	}
	
	/**
	 * Ricava il tipo del link (cartella, pdf, zip, ecc.) dall'estensione del nome
	 */
	public void analyzeName(){
		// A name with no dot, or with 5 or more characters after the last dot, is treated as a
		// folder: "Esercizi 2.parte" gives "parte", so FOLDER. Matching ignores case and
		// surrounding spaces, and "docx", "xlsx" and "pptx" stay under the limit.
		int posizionePunto = nome.lastIndexOf('.');
		if ( posizionePunto < 0 ){
			tipo = Link.FOLDER;
		} else {
			String formato = nome.substring(posizionePunto+1).trim();
			if (formato.length() >= 5){
				this.tipo = Link.FOLDER;
			} else if ( formato.equalsIgnoreCase("pdf") ){
				this.tipo = Link.PDF;
			} else if ( formato.equalsIgnoreCase("zip") ){
				this.tipo = Link.ZIP;
			} else if ( formato.equalsIgnoreCase("rar") ){
				this.tipo = Link.RAR;
			} else if ( formato.equalsIgnoreCase("java") ){
				this.tipo = Link.JAVA;
			} else if ( formato.equalsIgnoreCase("doc") || formato.equalsIgnoreCase("docx") ){
				this.tipo = Link.DOC;
			} else if ( formato.equalsIgnoreCase("xls") || formato.equalsIgnoreCase("xlsx") ){
				this.tipo = Link.XLS;
			} else if ( formato.equalsIgnoreCase("ppt") || formato.equalsIgnoreCase("pptx") ){
				this.tipo = Link.PPT;
			} else {
				this.tipo = Link.UNKNOWN;
			}
				
		}
	}
}
