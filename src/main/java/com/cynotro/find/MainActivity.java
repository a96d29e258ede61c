package com.cynotro.find;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.pelralor.controllers.Controller;
import com.pelralor.controllers.PelraLorController;

/**
 * Schermata di PelraLor: le sue schermate (corsi, menu del corso, iscrizione)
 * si alternano qui, ognuna con il suo controller, a cui vanno il menu e il tasto indietro.
 */
public class MainActivity extends Activity {

	private Controller controller;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setController must be called before the menu or the back key is used, because both go
		// straight to controller.
		new PelraLorController(this).start();
	}

	public void setController(Controller controller) {
		this.controller = controller;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt each time it opens, so items left by the previous screen's
		// controller do not stay.
		menu.clear();
		return controller.createMenu(menu);
	}

	@Override
	public void onBackPressed() {
		controller.onBackPressed();
	}
}
