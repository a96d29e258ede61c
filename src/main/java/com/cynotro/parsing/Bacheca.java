/*
 * Holds an ordered list of Avviso notices and converts it to and from a single delimited string
 * that keeps each notice's title, link and read flag. checkWhatsNew compares a freshly parsed
 * board with an earlier one, matching notices by title and link, to clear the new flag and carry
 * over the read flag.
 */
package com.cynotro.parsing;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Scanner;

public class Bacheca implements Iterable<Avviso> {
	
	private static String INTERNAL_DELIMITER = "%%%";
	private static String EXTERNAL_DELIMITER = "|||";
	/**
	 * Scanner.useDelimiter takes a regular expression, so the pipe characters must be escaped in
	 * the external pattern.
	 */
	private static String INTERNAL_DELIMITER_PATTERN = "(%%%)";
	private static String EXTERNAL_DELIMITER_PATTERN = "(\\|\\|\\|)";
	
	private static String GIALETTO_STRING = "L";
	private static String NONLETTO_STRING = "N";

	private ArrayList<Avviso> avvisi;
	
	
	public Bacheca(){
		avvisi = new ArrayList<Avviso>(10);
	}
	
	public Avviso get(int position){
		return avvisi.get(position);
	}
	
	public void add(Avviso a){
		avvisi.add(a);
	}
	
	public void add(Bacheca b){
		for(Avviso a : b)
			avvisi.add(a);
	}
	
	public void add(int position, Avviso a){
		avvisi.add(position, a);
	}
	
	public ArrayList<Avviso> getAvvisi(){
		return avvisi;
	}
	
	// Formato: titolo%%%link%%%L|N, avvisi separati da |||
	public static String creaStringaDaBacheca(Bacheca b){
		StringBuilder sb = new StringBuilder(500);
		int cont = 0;
		for (Avviso a : b){
			String titolo = a.getTitolo();
			String link = a.getLink();
			sb.append(titolo);
			sb.append(INTERNAL_DELIMITER);
			sb.append(link);
			sb.append(INTERNAL_DELIMITER);
			if (a.getLetto())
				sb.append(GIALETTO_STRING);
			else
				sb.append(NONLETTO_STRING);
			// The separator goes after every notice but the last. With three notices, cont takes
			// 0, 1 and 2, and only 0<2 and 1<2 add it. An empty board gives an empty string.
			if (cont++ < (b.getAvvisi().size()-1))
				sb.append(EXTERNAL_DELIMITER);
		}		
		return sb.toString();
	}
	
	public static Bacheca creaBachecaDaStringa(String s){
		Bacheca b = new Bacheca();
		Scanner scEsterno = new Scanner(s);
		scEsterno.useDelimiter(EXTERNAL_DELIMITER_PATTERN);
		
		while(scEsterno.hasNext()){
			String avviso = scEsterno.next();
			Scanner scInterno = new Scanner(avviso);
			scInterno.useDelimiter(INTERNAL_DELIMITER_PATTERN);
			// Each record needs all three fields, and a record with fewer makes next() throw
			// NoSuchElementException. Any flag other than L reads as unread. The new flag is not
			// stored, so every parsed notice starts as new.
			String titolo = scInterno.next();
			String link = scInterno.next();
			Avviso a = new Avviso(titolo,link);
			String letto = scInterno.next();
			if (letto.equals(GIALETTO_STRING))
				a.setLetto(true);
			else
				a.setLetto(false);
			b.add(a);
		}	
		return b;
	}
	
	// La cosa potrebbe non essere del tutto efficiente O(n^2) 
	public void checkWhatsNew(Bacheca b){
		// Notices of this board with no match in b keep their new flag.
		for (Avviso x : this)
			for (Avviso y : b)
				if (x.equals(y)){
					x.setNuovo(false);
					x.setLetto(y.getLetto());
				}
	}
	
	// NOW OVERRIDES ARE AS FOLLOWING :)
	
	@Override
	public Iterator<Avviso> iterator(){
		return avvisi.iterator();
	}
	
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		for (Avviso a : avvisi)
			sb.append(a.toString());
		return sb.toString();
	}
}
