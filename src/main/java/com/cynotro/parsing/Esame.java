/*
 * Plain holder for one exam record, filled through setters and read back through getters. toString
 * prints name through date, one per line.
 */
package com.cynotro.parsing;

public class Esame{

	/**
	 * Intended values for stato; setStato stores any string, so these values are not enforced.
	 */
	public static final String SOSTENUTO = "ESAME SOSTENUTO";
    public static final String NON_SOSTENUTO = "NON ANCORA SOSTENUTO";

	private String nome;
	private String codice;
	private int    anno;
	/**
	 * Kept as a double so fractional credit values are preserved.
	 */
	private double crediti;
    private int    voto;
    private boolean lode = false;
	private String data;
    private String stato;
	
	public void setCodice(String c){
		codice = c;
	}

	public void setAnno(int a){
		anno = a;
	}

	public void setCrediti(double c){
		crediti = c;
	}

	public void setNome(String n){
		nome =  n;
	}

    public void setVoto(int v){
		voto =  v;
	}

    /**
     * Passing true also sets voto to 31, and passing false leaves voto unchanged. Call setVoto
     * before setLode, because a later setVoto replaces the 31.
     */
    public void setLode(boolean l){
        lode = l;
        if (lode) voto = 31;
    }

	public void setData(String d){
		data = d;
	}
    public void setStato(String s){
        stato = s;
    }
	public String getCodice(){
		return codice;
	}

	public int getAnno(){
		return anno;
	}

	public double getCrediti(){
		return crediti;
	}

	public String getNome(){
		return nome;
	}

	public int getVoto(){
		return voto;
	}

    public boolean getLode(){
        return lode;
    }

	public String getData(){
		return data;
	}

    public String getStato(){
        return stato;
    }
	/**
	 * Each field is on its own line with a label; the lode line has no space after the colon.
	 */
	public String toString(){
		String s  = "Nome: "+nome+"\n";
		String s1 = "Codice: "+codice+"\n";
		String s2 = "Anno: "+anno+"\n";
		String s3 = "Crediti: "+crediti+"\n";
		String s4 = "Voto: "+voto+"\n";
        String s5 = "Lode:"+lode+"\n";
		String s6 = "Data: "+data+"\n";
		return s+s1+s2+s3+s4+s5+s6;
	}

}
