package com.pelralor.parsing;

/**
 * Classe che rappresenta un'eccezione verificatasi durante la fase di login
 * dell'utente a pelraLor.
 * 
 * @see Exception
 */
public class FailedLoginException extends Exception {

	/**
	 * Fixed serialization id for this exception, which has no fields.
	 */
	private static final long serialVersionUID = -5112999986955931148L;

}
