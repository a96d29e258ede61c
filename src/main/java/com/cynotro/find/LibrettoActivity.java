/*
 * Shows a student's exam record book (libretto): a list of exams with summary averages, sorting
 * and settings dialogs, a grade projection calculator, password management, and file import,
 * export and remote sync. Work is delegated to a LibrettoActivityController, which owns the
 * database, preferences and calculations; the activity only builds dialogs and copies controller
 * results into views. The controller keeps two dirty flags, one for the summary texts and one for
 * the exam list, and onResume redraws only the parts whose flag is set, then clears it. Actions
 * that change data set the flags through setTrueUpdateAll and then call onResume directly to
 * repaint.
 */
package com.cynotro.find;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.cynotro.controllers.LibrettoActivityController;
import com.cynotro.controllers.UFActivityController;

import java.util.HashMap;
import java.util.List;

/**
 * Also acts as the click listener for the five toolbar image views; onClick tells them apart by
 * comparing the clicked view with each field.
 */
public class LibrettoActivity extends Activity implements OnClickListener {

	/**
	 * Created in onCreate and used by every handler afterwards, so no handler may run before
	 * onCreate finishes.
	 */
	LibrettoActivityController controller;
	/**
	 * Kept so that anonymous listeners can build dialogs against the activity itself rather than
	 * against the inner class instance.
	 */
	Context context = this;

	TextView tvMediaPonderata;
	TextView tvBaseDiLaurea;
	TextView tvCrediti;
	TextView tvCreditiTotali;
	TextView tvNEsami;
	ListView lvEsami;
	ImageView ivAggiungi;
	ImageView ivOrdina;
	ImageView ivImpostazioni;
	ImageView ivPrevisioni;
	ImageView ivImportazione;
	RadioGroup rgVersoOrdinamento;
	RelativeLayout rlConsiglio;

	/**
	 * Private preferences file named by UFActivityController.APP_PREFERENZE; this class uses it
	 * only for the saved sync credentials.
	 */
	SharedPreferences pref;
	/**
	 * Preference keys for the sync credentials; an empty string stored under them means nothing is
	 * saved.
	 */
	final String NUMERO_MATRICOLA = "numero_matricola";
	final String NUMERO_PIN = "numero_pin";

	private GoogleAnalyticsTracker tracker;

	RadioButton rbCrescente;
	RadioButton rbDecrescente;

	/**
	 * Used only for the short haptic pulse on a long press of an exam row.
	 */
	Vibrator vibe;

	/**
	 * Assigned only when the ad-supported build flag is on, so it stays null otherwise; onResume
	 * loads an ad under the same flag, and onDestroy checks for null.
	 */
	AdView ad;

	/**
	 * Runs after onCreate and again whenever a handler calls it directly after changing data;
	 * either way it repaints only what the controller has flagged as stale.
	 */
	@Override
	protected void onResume() {

		super.onResume();
		if (UFActivityController.APP_VERSIONE_CONPUBBLICITA)
			ad.loadAd(new AdRequest());

		tracker.trackPageView("/" + getLocalClassName());

		// Both flags are read before either refresh runs, so the summary refresh cannot change
		// which list refresh is chosen.
		boolean aggiornamentoListView = controller.getUpdateListView();
		boolean aggiornamentoTextView = controller.getUpdateTextView();

		// Indexes of the returned array: 0 weighted average, 1 degree base, 2 number of exams, 3
		// credits earned, 4 total credits; the same mapping is used in onCreate.
		if (aggiornamentoTextView) {

			String[] tvRisultati = controller.aggiornamentoTextView();

			tvMediaPonderata.setText(tvRisultati[0]);
			tvBaseDiLaurea.setText(tvRisultati[1]);
			tvNEsami.setText(tvRisultati[2]);
			tvCrediti.setText(tvRisultati[3]);
			tvCreditiTotali.setText(tvRisultati[4]);

			// Clearing the flag keeps a later onResume, for example after returning from another
			// activity, from recomputing unchanged values.
			controller.setFalseUpdateTextView();

		}

		// Rebuilds the whole adapter from a new query instead of changing rows in place, so sort
		// order and deletions show up together.
		if (aggiornamentoListView) {

			// Order matters: open the database, query, copy rows into maps, close the cursor, then
			// close the database; the rows must be copied before either is closed, because the
			// adapter reads only the maps.
			controller.openDatabase();

			Cursor c = controller.getCursorOrdinato();
			// Advances the cursor by one row before cursorToMap reads it, the same way as in
			// onCreate.
			c.moveToNext();

			List<HashMap<String, String>> listMap = controller.cursorToMap(c);
			c.close();

			controller.closeDatabase();

			// An empty record swaps the list for the instruction panel; with one or more exams the
			// panel is hidden and the list shown.
			if (listMap.size() == 0) {
				rlConsiglio.setVisibility(View.VISIBLE);
				lvEsami.setVisibility(View.GONE);
			} else {

				rlConsiglio.setVisibility(View.GONE);
				lvEsami.setVisibility(View.VISIBLE);

				// Each map's keys nome, professore, voto, cfu, data and commento fill, by
				// position, the six text views of the row layout.
				SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), listMap,
						R.layout.librettogruppi, new String[] { "nome",
								"professore", "voto", "cfu", "data", "commento" },
						new int[] { R.id.tvNomeEsame, R.id.tvProfessore,R.id.tvVoto,
								R.id.tvCFU,R.id.tvData,R.id.tvCommento });

				lvEsami.setAdapter(adapter);
			}
			
			// Cleared even when the list turned out empty, so the instruction panel stays until
			// the data is flagged as changed again.
			controller.setFalseUpdateListView();

		}

	}

	/**
	 * Builds the screen and fills it once unconditionally, ignoring the dirty flags; the onResume
	 * that follows in the lifecycle then redraws only if a flag is already set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.libretto);

		// The ad view is looked up only in the ad-supported build; elsewhere ad stays null.
		if (UFActivityController.APP_VERSIONE_CONPUBBLICITA)
			ad = (AdView) findViewById(R.id.ad10);

		if (savedInstanceState != null)
			super.onSaveInstanceState(savedInstanceState);

		pref = getSharedPreferences(UFActivityController.APP_PREFERENZE, MODE_PRIVATE);

		tracker = GoogleAnalyticsTracker.getInstance();

		tracker.startNewSession(getString(R.string.ga_api_key), 15,getApplicationContext());

		// The controller receives both the application context and this activity, and shares the
		// analytics tracker started on the line above.
		controller = new LibrettoActivityController(getApplicationContext(), this, tracker);

		vibe = (Vibrator) context.getSystemService(VIBRATOR_SERVICE);

		lvEsami = (ListView) findViewById(R.id.lvEsami);
		ivAggiungi = (ImageView) findViewById(R.id.ivAggiungi);
		ivOrdina = (ImageView) findViewById(R.id.ivOrdina);
		ivImpostazioni = (ImageView) findViewById(R.id.ivImpostazioni);
		ivPrevisioni = (ImageView) findViewById(R.id.ivPrevisioni);
		ivImportazione = (ImageView) findViewById(R.id.ivImporta);
		tvBaseDiLaurea = (TextView) findViewById(R.id.tvBaseDiLaurea);
		tvCrediti = (TextView) findViewById(R.id.tvCrediti);
		tvMediaPonderata = (TextView) findViewById(R.id.tvMediaPonderata);
		tvNEsami = (TextView) findViewById(R.id.tvNEsami);
		tvCreditiTotali = (TextView) findViewById(R.id.tvCreditiTotali);
		rlConsiglio = (RelativeLayout) findViewById(R.id.rlIstruzioniEsami);

		ivAggiungi.setOnClickListener(this);
		ivOrdina.setOnClickListener(this);
		ivImpostazioni.setOnClickListener(this);
		ivPrevisioni.setOnClickListener(this);
		ivImportazione.setOnClickListener(this);

		// Same initial fill as in onResume, but without checking or clearing the update flags.
		String[] tvRisultati = controller.aggiornamentoTextView();

		tvMediaPonderata.setText(tvRisultati[0]);
		tvBaseDiLaurea.setText(tvRisultati[1]);
		tvNEsami.setText(tvRisultati[2]);
		tvCrediti.setText(tvRisultati[3]);
		tvCreditiTotali.setText(tvRisultati[4]);

		controller.openDatabase();

		Cursor c = controller.getCursorOrdinato();
		c.moveToNext();

		List<HashMap<String, String>> listMap = controller.cursorToMap(c);
		c.close();

		controller.closeDatabase();

		// With no exams the hint panel replaces the list, as in onResume.
		if (listMap.size() == 0) {
			rlConsiglio.setVisibility(View.VISIBLE);
			lvEsami.setVisibility(View.GONE);
		} else {

			rlConsiglio.setVisibility(View.GONE);
			lvEsami.setVisibility(View.VISIBLE);

			SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), listMap,				
					R.layout.librettogruppi, new String[] { "nome",
							"professore", "voto", "cfu", "data", "commento" },
					new int[] { R.id.tvNomeEsame, R.id.tvProfessore,
							R.id.tvVoto, R.id.tvCFU, R.id.tvData, R.id.tvCommento });

			lvEsami.setAdapter(adapter);
		}

		// A tap expands or collapses the detail area of a row; the row keeps no state of its own,
		// so the view's visibility is the state.
		lvEsami.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View v, final int position,
					long id) {

				final LinearLayout ll = (LinearLayout) v.findViewById(R.id.llExpand);
					
				// Any visibility other than GONE, including INVISIBLE, counts as expanded and is
				// collapsed.
				if(ll.getVisibility()!=View.GONE)
					ll.setVisibility(View.GONE);
				else
				{
					
					ll.setVisibility(View.VISIBLE);
									
					TextView tvProfLabel=(TextView)ll.findViewById(R.id.tvProfLabel);
					TextView tvProfessore=(TextView)ll.findViewById(R.id.tvProfessore);
					TextView tvCommentoLabel=(TextView)ll.findViewById(R.id.tvCommentoLabel);
					TextView tvCommento=(TextView)ll.findViewById(R.id.tvCommento);
					
					// An empty professor or comment hides both the label and the value, so
					// expanding never shows a bare label.
					if(tvProfessore.getText().length()==0){
						tvProfLabel.setVisibility(View.GONE);
						tvProfessore.setVisibility(View.GONE);
					}
						
					if(tvCommento.getText().length()==0){
						tvCommentoLabel.setVisibility(View.GONE);
						tvCommento.setVisibility(View.GONE);
					}					
				}				
			}
		});
		
		// A long press opens a menu of three actions: edit, delete one, delete all.
		lvEsami.setOnItemLongClickListener(new OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

				// Vibrates for 50 milliseconds as feedback that the long press registered.
				vibe.vibrate(50);

				String[] opzioni = { getString(R.string.modifica_esame),
						getString(R.string.elimina_esame),
						getString(R.string.elimina_tutti_esami) };

				AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
				builder2.setTitle(getString(R.string.scegli_operazione));
				builder2.setItems(opzioni, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, final int item) {

						// The adapter holds the HashMap built by cursorToMap, so the row's item
						// can be cast back to read its fields.
						@SuppressWarnings("unchecked")
						final HashMap<String, String> itemMap = (HashMap<String, String>) lvEsami
								.getItemAtPosition(position);

						// Menu positions follow the opzioni array: 0 edit, 1 delete this exam, and
						// any other index (2) delete all exams.
						if (item == 0) {
							
							tracker.trackEvent("ui_interactions","Modifica Esame","LibrettoActivity",0);
							controller.startIntentAggiungiEsame(itemMap);
							
						} else if (item == 1) {
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setTitle(getString(R.string.elimina_esame));
							builder.setCancelable(false);
							builder.setMessage(getString(R.string.sicuro_eliminare_esame));

							// Deletion is keyed by the row's "nome" value; after it, all update
							// flags are set and onResume is called so the summary and list reflect
							// the removal at once.
							builder.setPositiveButton("Si",new DialogInterface.OnClickListener() {
										public void onClick(	DialogInterface arg0, int arg1) {

											// Elimina esame

											controller.rimuoviEsame(
															itemMap.get("nome"));

											tracker.trackEvent("ui_interactions","Esame eliminato","LibrettoActivity",0);
											Toast.makeText(getApplicationContext(),
													getString(R.string.esame_eliminato),
													Toast.LENGTH_SHORT).show();

											// aggiornamento View

											controller.setTrueUpdateAll();
											onResume();
										}
									});

							builder.setNegativeButton("No",new DialogInterface.OnClickListener() {
										public void onClick(	DialogInterface arg0, int arg1) {
											// Niente, si torna al Libretto
										}

									});

							// The confirmation is not cancelable, so the user must answer Si or
							// No.
							builder.show();

						} else {
							// ELIMINA TUTTI ESAMI

							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setTitle(getString(R.string.elimina_tutti_esami));
							builder.setCancelable(false);
							builder.setMessage(getString(R.string.sicuro_eliminare_tutti_esami));

							// Delete-all takes the same refresh path as single delete: clear the
							// data, set every update flag, then repaint through onResume.
							builder.setPositiveButton("Si",new DialogInterface.OnClickListener() {
										public void onClick(	DialogInterface arg0, int arg1) {

											controller.rimuoviTutti();

											tracker.trackEvent("ui_interactions","Tutti gli esami eliminati","LibrettoActivity",0);
											Toast.makeText(getApplicationContext(),
													getString(R.string.esami_eliminati),
													Toast.LENGTH_LONG).show();

											// Aggiornamento View

											controller.setTrueUpdateAll();
											onResume();
										}
									});

							builder.setNegativeButton(getString(R.string.no),new DialogInterface.OnClickListener() {
										public void onClick(	DialogInterface arg0, int arg1) {
											// Niente, si torna al Libretto
										}
									});

							builder.show();

						}
					}
				});
				AlertDialog alert2 = builder2.create();
				alert2.show();

				// Returning true consumes the long press, so the plain item-click handler does not
				// also toggle the row.
				return true;
			}
		});

		// Runs after every view and listener is set up, so anything the controller does here finds
		// a complete screen.
		controller.verificaVisualizzazioneInfo();

	}

	/**
	 * Each branch inflates its own layout and builds a new AlertDialog on every click; no dialog
	 * is reused between clicks.
	 */
	@Override
	public void onClick(View v) {

		if (v.equals(ivAggiungi)) {

			controller.bottoneAggiungiCliccato();

		} else if (v.equals(ivOrdina)) {

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.ordinamento,
					(ViewGroup) findViewById(R.id.llOrdinamento));

			final Spinner sOrdinamento = (Spinner) layout.findViewById(R.id.sOrdinamento);
			setSpinnerOrdinamento(sOrdinamento);

			// The radio fields are reassigned to the newly inflated dialog each time, and
			// selezionaRadioButton depends on them, so these lookups must come before the call
			// below.
			rgVersoOrdinamento = (RadioGroup) layout.findViewById(R.id.rgOrdinamento);
			rbCrescente = (RadioButton) layout.findViewById(R.id.rbCrescente);
			rbDecrescente = (RadioButton) layout.findViewById(R.id.rbDecrescente);

			// Direction 0 means ascending and any other value descending, both here and in the
			// analytics label below.
			int versoOrdinamento = controller.getVersoOrdinamento();
			selezionaRadioButton(versoOrdinamento);

			// The stored choice is used as a spinner position: 0 name, 1 grade, 2 credits, 3 date,
			// the order set in setSpinnerOrdinamento.
			int opzioneDiOrdinamentoScelta = controller.getOrdinamentoScelto();
			sOrdinamento.setSelection(opzioneDiOrdinamentoScelta);

			// Passes the checked RadioButton's view id to the controller as soon as the selection
			// changes, before OK is pressed.
			rgVersoOrdinamento.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				public void onCheckedChanged(RadioGroup group, int checkedId) {

					controller.setOrdinamentoScelto(checkedId);

				}
			});

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.ordinamento));
			builder.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// The new order is sent as the displayed localized label, not as a
							// position, so the controller compares it against the same labels.
							String ordinamentoNuovo = sOrdinamento.getItemAtPosition(
									sOrdinamento.getSelectedItemPosition()).toString();

							// The controller reports whether the order actually changed; only then
							// is the event sent and the screen repainted.
							boolean aggiornamento = controller
									.verificaCambiamentoOrdinamento(ordinamentoNuovo);

							// Invio GA
							int versoOrdinamento = controller.getVersoOrdinamento();
							// Example: direction 1 with the grade label sends the event label
							// "<grade label> - Decrescente".
							String s = versoOrdinamento == 0 ? "Crescente" : "Decrescente";
							
							if (aggiornamento) {
								
								tracker.trackEvent("scelta_ordinamento",ordinamentoNuovo+" - "+s,"LibrettoActivity",0);
								
								// aggiornamento della visualizzazione
								onResume();
							}
						}
					});

			builder.setView(layout);
			builder.show();

		} else if (v.equals(ivImpostazioni)) {

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.impostazioni,
					(ViewGroup) findViewById(R.id.llImpostazioni));

			// Options are "0" to "3" in order, so the stored lode value doubles as the spinner
			// position; a stored 2 selects "2".
			final Spinner sValoreLode = (Spinner) layout.findViewById(R.id.sLode);
			setSpinnerLode(sValoreLode);
			int valoreLodeSelezionato = controller.getValoreLode();
			sValoreLode.setSelection(valoreLodeSelezionato);

			final Spinner sCreditiTot = (Spinner) layout.findViewById(R.id.sCrediti);
			setSpinnerCrediti(sCreditiTot);
			// Unlike lode, this value is a row index: 0 selects "180", 1 "120" and 2 "300",
			// following the array order in setSpinnerCrediti.
			int creditiTotaliRiga = controller.getCreditiTotali();
			sCreditiTot.setSelection(creditiTotaliRiga);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout);

			builder.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						// parseInt cannot fail here because every lode option is a numeric string.
						public void onClick(DialogInterface dialog, int which) {
							// aggiornamento preferenze e View
							int nuovoValoreLode = Integer.parseInt(sValoreLode
									.getItemAtPosition(sValoreLode.getSelectedItemPosition())
									.toString());
							controller.verificaCambiamentoLode(nuovoValoreLode);

							String nuoviCrediti = sCreditiTot.getItemAtPosition(
									sCreditiTot.getSelectedItemPosition()).toString();
							controller.verificaCambiamentoCrediti(nuoviCrediti);

							// Relies on the two verifica calls to set the summary update flag when
							// a value changed; with nothing changed, no repaint happens.
							boolean aggiornamento = controller.getUpdateTextView();

							if (aggiornamento)
								onResume();

						}

					});

			// Password

			final AlertDialog dialogImpostazioni = builder.show();

			// The buttons are wired after builder.show() because their listeners need the shown
			// dialog's reference in order to dismiss it.
			final Button btPassword = (Button) layout.findViewById(R.id.btPassword);

			btPassword.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The settings dialog is closed before the controller takes over the password
					// flow, so the two dialogs never stack.
					dialogImpostazioni.dismiss();
					controller.bottonePasswordCliccato();

				}
			});

			Button btInfoLibretto = (Button) layout.findViewById(R.id.btInfoLibretto);
			btInfoLibretto.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					tracker.trackEvent("ui_interactions","Click su Info","LibrettoActivity",0);
				
					// false hides the "don't show again" checkbox, since this is a manual request
					// rather than the startup display.
					showInfo(false);					
					
				}
			});

			Button btSegnala = (Button) layout.findViewById(R.id.btSegnala);
			btSegnala.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					tracker.trackEvent("ui_interactions","Email di Segnalazione","LibrettoActivity",0);
					controller.bottoneSegnalaCliccato();
				
				}
			});

		} else if (v.equals(ivPrevisioni)) {

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.proiezione,
					(ViewGroup) findViewById(R.id.llProiezione));
			
			final Button btCalcola = (Button) layout.findViewById(R.id.btCalcola);
			final TextView tvMediaPonderataAttuale = (TextView) layout.findViewById(R.id.tvMediaA);
			final TextView tvMediaPonderataPrevista = (TextView) layout.findViewById(R.id.tvMediaP);
			final TextView tvBaseDiLaureaAttuale = (TextView) layout.findViewById(R.id.tvBaseDiLaureaA);
			final TextView tvBaseDiLaureaPrevista = (TextView) layout.findViewById(R.id.tvBaseDiLaureaP);

			final TextView tv1 = (TextView) layout.findViewById(R.id.tv1);
			final TextView tv2 = (TextView) layout.findViewById(R.id.tv2);
			final TextView tvDiff = (TextView) layout.findViewById(R.id.tvDiff);
			final TextView tvBDLDiff=(TextView) layout.findViewById(R.id.tvBaseDiLaureaDiff);

			final View v2 =layout.findViewById(R.id.v2);
			final View v3 =layout.findViewById(R.id.v3);
			final View v4 =layout.findViewById(R.id.v4);
			final View v5 =layout.findViewById(R.id.v5);
			
			// These rows, labels and separators appear only after the first valid calculation.
			final LinearLayout ll1 =(LinearLayout) layout.findViewById(R.id.ll1);
			final LinearLayout ll2 =(LinearLayout) layout.findViewById(R.id.ll2);
			final LinearLayout ll3 =(LinearLayout) layout.findViewById(R.id.ll3);
			final LinearLayout ll4 =(LinearLayout) layout.findViewById(R.id.ll4);
					
			
			final EditText etCrediti = (EditText) layout.findViewById(R.id.etCreditiP);

			final Spinner sVotoP = (Spinner) layout.findViewById(R.id.sVotoP);
			setSpinnerVoti(sVotoP);

			btCalcola.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					String creditiPre = etCrediti.getText().toString();
					String votoPre = sVotoP.getItemAtPosition(sVotoP.getSelectedItemPosition()).toString();

					// Starts optimistic; any exception from validation flips it and supplies the
					// message shown to the user.
					boolean inseritiCorrettamente = true;
					double crP = 0, vP = 0;
					String mexErrore = "";

					try {

						// The returned array puts the grade at index 0 and the credits at index 1,
						// while getPrevisione below takes credits first, so the two reads swap the
						// order on purpose.
						double[] d=controller.verificaCorrettezzaDatiInput(votoPre,creditiPre);
						
						vP=d[0];
						crP=d[1];
						
					} catch (Exception e1) {
						inseritiCorrettamente = false;
						e1.printStackTrace();
						mexErrore = e1.getMessage();
					}

					// Invalid input only shows a toast with the exception's message; the result
					// area keeps whatever it showed before.
					if (!inseritiCorrettamente) {
						Toast.makeText(getApplicationContext(), mexErrore,Toast.LENGTH_LONG).show();
					} else {

						tv1.setVisibility(View.VISIBLE);
						tv2.setVisibility(View.VISIBLE);
						v2.setVisibility(View.VISIBLE);
						v3.setVisibility(View.VISIBLE);
						v4.setVisibility(View.VISIBLE);
						v5.setVisibility(View.VISIBLE);
						ll1.setVisibility(View.VISIBLE);
						ll2.setVisibility(View.VISIBLE);
						ll3.setVisibility(View.VISIBLE);
						ll4.setVisibility(View.VISIBLE);					
						tvDiff.setVisibility(View.VISIBLE);
						tvBDLDiff.setVisibility(View.VISIBLE);

						tracker.trackEvent("ui_interactions","Calcolo proiezione","LibrettoActivity",0);

						// Ok, calcolo la variazione

						String[] previsione = controller
						.getPrevisione(crP, vP);

						// Indexes: 0 and 1 are the current average and degree base, 2 and 3 the
						// projected ones, 4 and 5 their differences as text.
						tvMediaPonderataAttuale.setText(previsione[0]);
						tvBaseDiLaureaAttuale.setText(previsione[1]);
						tvMediaPonderataPrevista.setText(previsione[2]);
						tvBaseDiLaureaPrevista.setText(previsione[3]);

						// Variazione media ponderata

						if (previsione[4].charAt(0) == '-') {

							// A difference starting with '-' is drawn red; anything else is drawn
							// green, for example "-0.25" in red and "0.40" in green.
							tvDiff.setTextColor(Color.RED);
							tvDiff.setText(previsione[4]);

						} else {

							tvDiff.setTextColor(Color.GREEN);
							tvDiff.setText(previsione[4]);

						}

						// Variazione base di laurea

						if (previsione[5].charAt(0) == '-') {

							// Same sign rule as above, applied to the degree-base difference.
							tvBDLDiff.setTextColor(Color.RED);
							tvBDLDiff.setText(previsione[5]);

						} else {

							tvBDLDiff.setTextColor(Color.GREEN);
							tvBDLDiff.setText(previsione[5]);

						}

					}

				}
			});

			// The close button has an empty handler; the dialog's default button behavior is
			// enough to dismiss it.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setPositiveButton(getString(R.string.chiudi),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.setView(layout);
			builder.show();

		} else if (v.equals(ivImportazione)) {

			// Finestra di sincronizzazione, importazione ed esportazione del libretto
			
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			// Hub dialog with three choices: remote sync, file import, file export.
			final View layout = inflater.inflate(R.layout.importazione, (ViewGroup) findViewById(R.id.llImportazione));

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setPositiveButton(getString(R.string.annulla),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.setView(layout);
			
			// Kept so the sync button can close this dialog before opening its own.
			final AlertDialog dialogImport=builder.show();

			Button btSincronizza = (Button) layout.findViewById(R.id.btSincronizza);
			Button btImporta = (Button) layout.findViewById(R.id.btImporta);
			Button btEsporta = (Button) layout.findViewById(R.id.btEsporta);

			// Captures the activity as a Context for the nested listeners, where "this" would
			// refer to the listener.
			final Context cont = this;

			btSincronizza.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					
					dialogImport.dismiss();
					
					LayoutInflater inflaterSync = (LayoutInflater) cont
							.getSystemService(LAYOUT_INFLATER_SERVICE);
					
					View layoutSync = inflaterSync.inflate(
							R.layout.sos_sync,
							(ViewGroup) findViewById(R.id.llsos_sync));

					final EditText etMatrSos = (EditText) layoutSync
							.findViewById(R.id.etMatrSos);
					final EditText etPinSos = (EditText) layoutSync
							.findViewById(R.id.etPinSos);
					Button btConfermaSync = (Button) layoutSync
							.findViewById(R.id.btConfermaSync);
					Button btAnnullaSync = (Button) layoutSync
							.findViewById(R.id.btAnnullaSync);
					final CheckBox cbSovrascrivi = (CheckBox) layoutSync
							.findViewById(R.id.cbSovrascrivi);
					final CheckBox cbSalvaMatricolaPIN = (CheckBox) layoutSync
							.findViewById(R.id.cbSalvaMatricolaPIN);

					// Recupero i dati salvati

					String matricola = LibrettoActivity.this.pref
							.getString(NUMERO_MATRICOLA, "");
					String pin = LibrettoActivity.this.pref.getString(NUMERO_PIN,"");

					// Fields start with the saved credentials, or stay empty when nothing is
					// stored.
					etMatrSos.setText(matricola);
					etPinSos.setText(pin);

					// The save box starts ticked only when a matricola was saved earlier, so the
					// choice carries over between syncs.
					if (matricola.length() > 0)
						cbSalvaMatricolaPIN.setChecked(true);

					AlertDialog.Builder builder = new AlertDialog.Builder(
							cont);

					builder.setView(layoutSync);

					// The dialog's own buttons close it only through these listeners, so
					// syncDialog must be kept.
					final AlertDialog syncDialog = builder.show();

					btAnnullaSync.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							syncDialog.dismiss();
						}
					});

					btConfermaSync.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							// Only the matricola is trimmed; the PIN is used exactly as typed, so
							// a PIN made only of spaces passes the emptiness check.
							final String matr = etMatrSos.getText().toString().trim();
							final String pin = etPinSos.getText().toString();

							if (matr.length() == 0 || pin.length() == 0) {
								// Occorre inserire matricola e PIN
								Toast.makeText(getApplicationContext(),getString(R.string.inserire_matricola_pin),
										Toast.LENGTH_LONG).show();
							} else {

								// Saving writes the field text as typed, so the stored matricola
								// may keep surrounding spaces that the sync value drops.
								if (cbSalvaMatricolaPIN.isChecked()) {
									// Salvo i dati
									Editor editor = LibrettoActivity.this.pref.edit();
									editor.putString(NUMERO_MATRICOLA,etMatrSos.getText().toString());
									editor.putString(NUMERO_PIN,etPinSos.getText().toString());
									editor.commit();
								} else {
									// Salvo stringhe vuote ed elimino le
									// preferenze

									Editor editor = LibrettoActivity.this.pref.edit();
									// Unticking the box overwrites both keys with empty strings,
									// which the loader above treats as nothing saved.
									editor.putString(NUMERO_MATRICOLA, "");
									editor.putString(NUMERO_PIN,"");
									editor.commit();

								}

								// Sincronizzazione

								// verifico connessione

								boolean connected = controller.isConnected();

								// Without a connection the sync dialog stays open, so the user can
								// retry without retyping.
								if (!connected) {

									Toast.makeText(
											getApplicationContext(),
											R.string.no_connessione_internet_libretto,
											Toast.LENGTH_SHORT).show();
								} else {

									syncDialog.dismiss();

									// The holder starts empty; the background task fills in the
									// result text and onPostExecute shows it.
									final Messaggio mex = new LibrettoActivity.Messaggio(null);

									// Passes the trimmed matricola, the PIN, and whether existing
									// exams should be overwritten.
									new SincronizzazioneTask(matr, pin, cbSovrascrivi.isChecked(),mex).execute();

								}

							}

						}

					});
				}
			});

			btImporta.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					// A successful import changes the stored exams, so every update flag is set
					// before repainting.
					boolean esito = controller.bottoneImportaCliccato();

					if (!esito) {
						
						tracker.trackEvent("ui_interactions","Importazione libretto senza successo","LibrettoActivity",0);
						Toast.makeText(getApplicationContext(),getString(R.string.errore_importazione),Toast.LENGTH_LONG).show();						
					} else {

						tracker.trackEvent("ui_interactions","Importazione libretto con successo","LibrettoActivity",0);
						Toast.makeText(getApplicationContext(),getString(R.string.importazione_con_successo),Toast.LENGTH_LONG).show();
						controller.setTrueUpdateAll();
						onResume();
					}

				}

			});

			btEsporta.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					// Export leaves the update flags untouched and does not repaint.
					boolean esito = controller.bottoneEsportaCliccato();

					if (!esito) {

						tracker.trackEvent("ui_interactions","Esportazione libretto senza successo","LibrettoActivity",0);
						Toast.makeText(getApplicationContext(),getString(R.string.errore_esportazione),Toast.LENGTH_LONG).show();						
					} else {

						tracker.trackEvent("ui_interactions","Esportazione libretto con successo","LibrettoActivity",0);
						Toast.makeText(getApplicationContext(),getString(R.string.esportazione_con_successo),Toast.LENGTH_LONG).show();
					}
				}

			});
		}

	}

	/**
	 * allAvvio selects the startup form, which adds a "don't show again" checkbox; the settings
	 * button calls this with false.
	 */
	public void showInfo(final boolean allAvvio) {
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.libretto_info, (ViewGroup) findViewById(R.id.llLibrettoinfo));
		
		final CheckBox cbLibrettoInfo = (CheckBox) layout.findViewById(R.id.cbLibrettoInfo);
		// The checkbox is shown only for the startup form; otherwise it keeps its visibility from
		// the layout.
		if(allAvvio) cbLibrettoInfo.setVisibility(View.VISIBLE);

		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);

		builder.setTitle(getString(R.string.info));

		builder.setPositiveButton(getString(R.string.chiudi),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						// Opt-out is recorded only when the dialog came from startup and the box
						// is ticked; closing it any other way changes nothing.
						if( allAvvio && cbLibrettoInfo.isChecked() )
							controller.nonVisualizzareMessaggioInfo();
					}
				});

		builder.show();		
		
	}
	
	/**
	 * The array order defines the positions that the sort dialog reads and writes: 0 name, 1
	 * grade, 2 credits, 3 date.
	 */
	public void setSpinnerOrdinamento(Spinner spinner) {

		String[] opzioniOrdinamento = { getString(R.string.nome),
				getString(R.string.voto), getString(R.string.crediti),
				getString(R.string.data) };

		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, opzioniOrdinamento);

		spinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinner.setAdapter(spinnerArrayAdapter);
	}

	public void setSpinnerLode(Spinner spinner) {

		// Position equals value, which the settings dialog relies on when it selects the stored
		// lode.
		String[] opzioniLode = { "0", "1", "2", "3" };

		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, opzioniLode);

		spinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinner.setAdapter(spinnerArrayAdapter);
	}

	public void setSpinnerCrediti(Spinner spinner) {

		// Row order is 180, 120, 300, not ascending; the controller's row index for total credits
		// must follow this order.
		String[] opzioniCrediti = { "180", "120", "300" };

		ArrayAdapter<String> spinnerArrayAdapter2 = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, opzioniCrediti);

		spinnerArrayAdapter2
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinner.setAdapter(spinnerArrayAdapter2);
	}

	public void setSpinnerVoti(Spinner spinner) {

		// Italian grades 18 to 30 plus "30L"; the projection passes the chosen string to the
		// controller unparsed.
		String[] voti = { "18", "19", "20", "21", "22", "23", "24", "25", "26",
				"27", "28", "29", "30", "30L" };

		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, voti);

		spinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinner.setAdapter(spinnerArrayAdapter);

	}

	/**
	 * Requires the radio fields already bound by the sort dialog; 0 checks ascending and any other
	 * value checks descending.
	 */
	public void selezionaRadioButton(int versoOrdinamento) {

		if (versoOrdinamento == 0) {
			rbCrescente.setChecked(true);
			rbDecrescente.setChecked(false);
		} else {
			rbCrescente.setChecked(false);
			rbDecrescente.setChecked(true);
		}
	}

	/**
	 * Receives the current password from the caller; both change and remove require the typed text
	 * to equal it exactly, case-sensitive and untrimmed.
	 */
	public void opzioniPassword(final String password) {

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.pwlibretto,
				(ViewGroup) findViewById(R.id.llpwlibretto));

		final EditText etVecchiaPw = (EditText) layout
				.findViewById(R.id.etVecchiaPw);

		Button btRimuoviPw = (Button) layout.findViewById(R.id.btRimuoviPw);

		Button btCambiaPw = (Button) layout.findViewById(R.id.btCambiaPw);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.cambia_password));
		builder.setPositiveButton(getString(R.string.chiudi),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});

		builder.setView(layout);

		final AlertDialog dialogOpzioni = builder.show();

		btCambiaPw.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String pwImmessa = etVecchiaPw.getText().toString();
				// On a match the options dialog closes before the controller starts the change
				// flow.
				if (pwImmessa.equals(password)) {
					dialogOpzioni.dismiss();
					controller.cambiaPassword();
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.password_non_corretta),
							Toast.LENGTH_LONG).show();
				}
			}
		});

		btRimuoviPw.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				String pwImmessa = etVecchiaPw.getText().toString();
				if (pwImmessa.equals(password)) {

					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(getString(R.string.elimina_password));
					// The removal confirmation is not cancelable, so the options dialog stays open
					// until the user picks Si or No.
					builder.setCancelable(false);
					builder.setMessage(getString(R.string.rimuovere_password_domanda));
					builder.setPositiveButton(getString(R.string.si),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
									// RIMUOVI PASSWORD
									controller.rimuoviPassword();	
									// The options dialog closes only after the removal is
									// confirmed.
									dialogOpzioni.dismiss();
									Toast.makeText(getApplicationContext(),getString(R.string.password_rimossa),Toast.LENGTH_LONG).show();
								}
							});

					builder.setNegativeButton(getString(R.string.no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
									// annulla eliminazione
								}
							});

					builder.show();

				} else {
					// password errata
					Toast.makeText(getApplicationContext(),getString(R.string.password_non_corretta),Toast.LENGTH_LONG).show();

				}

			}
		});

	}

	/**
	 * Dialog for setting a new password with an optional secret question and answer; nothing is
	 * saved until every check passes.
	 */
	public void impostaNuovaPassword() {

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.cambiapwlibretto,
				(ViewGroup) findViewById(R.id.llCambiaPwLibretto));

		final EditText etNuovaPw = (EditText) layout.findViewById(R.id.etNuovaPw);
		final EditText etConfermaPw = (EditText) layout.findViewById(R.id.etConfermaPw);
		final EditText etDomandaSegreta = (EditText) layout.findViewById(R.id.etDomandaSegreta);
		final EditText etRispostaSegreta = (EditText) layout.findViewById(R.id.etRispostaSegreta);

		Button btSalvaPw = (Button) layout.findViewById(R.id.btSalvaPw);

		controller.getDomandaSegreta();
		controller.getRispostaSegreta();		

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton(getString(R.string.chiudi),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});

		builder.setView(layout);

		final AlertDialog dialogImpostaPassword = builder.show();

		btSalvaPw.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// Only the question is trimmed, so an answer made of spaces counts as non-empty.
				String nuovaPw = etNuovaPw.getText().toString();
				String newDom = etDomandaSegreta.getText().toString().trim();
				String newRisp = etRispostaSegreta.getText().toString();

				// verifica password

				if (nuovaPw.length() < 4) {
					// La password deve contenere almeno 4 caratteri
					Toast.makeText(getApplicationContext(),
							getString(R.string.password_4char),
							Toast.LENGTH_LONG).show();
				} else {

					// Checks run in order and stop at the first failure: length, characters,
					// question and answer pairing, confirmation; for example "ab1" fails length
					// and "abc!" fails the character rule.
					if (!nuovaPw.matches("[a-zA-Z0-9]+")) {
						// Non sono ammessi caratteri speciali
						Toast.makeText(getApplicationContext(),
								getString(R.string.password_restrizioni),
								Toast.LENGTH_LONG).show();
					} else {

						// The question and answer must be given together or both left empty;
						// "Pet?" with an empty answer is rejected here.
						if (newDom.length() > 0
								&& newRisp.length() == 0) {

							Toast.makeText(
									getApplicationContext(),
									getString(R.string.inserire_risposta_segreta),
									Toast.LENGTH_LONG).show();
						} else {

							// The mirror case: an answer without a question is rejected.
							if (newDom.length() == 0
									&& newRisp.length() > 0) {

								Toast.makeText(
										getApplicationContext(),
										getString(R.string.inserire_domanda_segreta),
										Toast.LENGTH_LONG).show();
							} else {

								String confermaPw = etConfermaPw
										.getText().toString();

								// Confirmation is checked last, so an earlier toast can appear
								// even when the two fields differ.
								if (!nuovaPw.equals(confermaPw)) {
									// password non corrispondono
									Toast.makeText(
											getApplicationContext(),
											getString(R.string.password_non_coincidenti),
											Toast.LENGTH_LONG).show();
								} else {

									// Salvataggio della nuova password

									dialogImpostaPassword.dismiss();
									// The password is saved before the question and answer; empty
									// question and answer are passed through as given.
									controller.setPassword(nuovaPw);

									// Salvataggio della domanda e della risposta segreta

									controller.setDomandaRisposta(newDom, newRisp);

									Toast.makeText(getApplicationContext(),
											getString(R.string.password_salvata),
											Toast.LENGTH_LONG).show();

									// GA

									tracker.trackEvent("ui_interactions","Password Libretto salvata","LibrettoActivity",0);

									// The second event is sent only when both question and answer
									// were filled in.
									if (newDom.length() != 0
											&& newRisp.length() != 0)
										tracker.trackEvent("ui_interactions","Domanda Segreta salvata","LibrettoActivity",0);

								}
							}
						}
					}
				}
			}
		});

	}

	/**
	 * The analytics session started in onCreate is stopped here; the ad is destroyed only if the
	 * ad-supported build created it.
	 */
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		tracker.stopSession();		
		if(ad!=null) ad.destroy();

	}

	/**
	 * Only delegates; no activity state is added to the bundle.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		super.onSaveInstanceState(savedInstanceState);

	}

	/**
	 * Runs the remote sync off the UI thread, showing a non-cancelable progress dialog and locking
	 * screen rotation until it ends.
	 */
	class SincronizzazioneTask extends AsyncTask<Void, Void, Void> {

		ProgressDialog pd;
		/**
		 * The orientation request in force before the task, restored in onPostExecute.
		 */
		int prevOrientation;

		String matr;
		String pin;
		boolean sovrascrivi;
		/**
		 * Holder shared with the caller: doInBackground writes the outcome text and onPostExecute
		 * reads it; AsyncTask makes the background write visible to the UI-thread read.
		 */
		Messaggio mex;

		SincronizzazioneTask(String matr, String pin, boolean sovr, Messaggio mex) {
			this.matr = matr;
			this.pin = pin;
			this.sovrascrivi = sovr;

			this.mex = mex;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			// Locks to the current orientation so a rotation cannot recreate the activity while
			// the progress dialog and task are running; an orientation that is neither landscape
			// nor portrait falls back to NOSENSOR.
			prevOrientation = getRequestedOrientation();

			// Blocca l'orientamento durante la sincronizzazione
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			else
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

			// The empty title and true (indeterminate) show a plain spinner, and
			// setCancelable(false) keeps back presses from dismissing it mid-sync.
			pd = ProgressDialog.show(LibrettoActivity.this, "",getString(R.string.attendere), true);
			pd.setCancelable(false);

		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// Blocking network and database work belongs here, off the UI thread; only the boolean
			// outcome is used.
			boolean esito = controller.sincronizzazione(matr, pin, sovrascrivi);

			if (esito) {
				mex.setString(getString(R.string.sincronizzazione_con_successo));
				tracker.trackEvent("ui_interactions","Sincronizzazione SOSCynotro del Libretto con successo","LibrettoActivity",0);
				
				// Only success marks the screen stale; after a failure the onResume call in
				// onPostExecute repaints nothing new unless a flag was already set.
				controller.setTrueUpdateAll();
			} else {
				mex.setString(getString(R.string.errore_sosunical));

				tracker.trackEvent("ui_interactions","Sincronizzazione SOSCynotro del Libretto senza successo","LibrettoActivity",0);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The progress dialog is dismissed and the saved orientation restored before the
			// toast, so rotation is unlocked as soon as the result appears.
			pd.dismiss();
			setRequestedOrientation(prevOrientation);
			Toast.makeText(getApplicationContext(), mex.getString(),Toast.LENGTH_LONG).show();

			// Called directly to repaint with whatever flags doInBackground set.
			onResume();

		}
	}

	/**
	 * Mutable string holder that lets a result produced on the background thread reach the UI
	 * callback; it is created with null and filled by doInBackground.
	 */
	class Messaggio {

		Messaggio(String s) {
			this.s = s;
		}

		void setString(String s) {
			this.s = s;
		}

		String getString() {
			return s;
		}

		String s = null;
	}

}
