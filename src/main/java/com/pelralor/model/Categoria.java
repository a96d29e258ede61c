package com.pelralor.model;

/**
 * Una categoria di corsi di PelraLor: il nome e il codice con cui la si chiede al sito.
 */
public class Categoria {
	private String nome;
	private String codice;

	/**
	 * Both values are kept as given. Neither is checked for null.
	 */
	public Categoria(String nome, String codice) {
		this.nome = nome;
		this.codice = codice;
	}

	public String getNome() {
		return nome;
	}

	public String getCodice() {
		return codice;
	}
}
