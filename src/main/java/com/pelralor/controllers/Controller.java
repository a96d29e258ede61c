package com.pelralor.controllers;

import android.view.Menu;

/**
 * Il ruolo preponderante di un controller
 * è a livello logico: un controller si occupa principalmente
 * di inizializzare tutte le variabili necessarie
 * alla logica della nuova schermata che viene aperta 
 * (e di creare un'activity che la rappresenta), e può
 * fare anche da contenitore del riferimento all'activity 
 * corrente, per poterla modificare.
 * */
public interface Controller 
{
	/**
	 * start opens this screen from scratch; resume is called when a later controller hands control
	 * back.
	 */
	void start();
	void resume();
	boolean createMenu(Menu menu);
	void onBackPressed();
}
