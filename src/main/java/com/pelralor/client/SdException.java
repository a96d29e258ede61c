/*
 * Checked exception that Client raises when external storage is unusable.
 */
package com.pelralor.client;

public class SdException extends Exception{

	private static final long serialVersionUID = 1454647098696959227L;
	
}
