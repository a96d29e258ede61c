/*
 * Loads one notice board, whose name and title prefix are read from shared preferences, and lets
 * the user open its notices. When the device is online, the constructor picks a site-specific
 * parser by name, fetches the board, hands it the previously saved copy through checkWhatsNew, and
 * stores the fresh board back under the same name. creazioneSchermata then fills the activity's
 * title and list from that board. A click marks the notice seen and saves the board again. A PDF
 * link is downloaded into the external-storage "download" directory and opened with an external
 * viewer, and any other link goes to the browser. verificaPDFgiaEsistente derives the same local
 * file name to check whether that PDF is already on disk.
 */
package com.cynotro.controllers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.cynotro.exception.DownloadException;
import com.cynotro.exception.SdException;
import com.cynotro.find.BachecaActivity;
import com.cynotro.find.PDFViewerActivity;
import com.cynotro.find.R;
import com.cynotro.parsing.Avviso;
import com.cynotro.parsing.Bacheca;
import com.cynotro.parsing.CentroResParser;
import com.cynotro.parsing.ChimicaParser;
import com.cynotro.parsing.DIMEGParser;
import com.cynotro.parsing.DIMESParser;
import com.cynotro.parsing.DiBESTParser;
import com.cynotro.parsing.EconomiaParser;
import com.cynotro.parsing.FarmaciaParser;
import com.cynotro.parsing.FisicaParser;
import com.cynotro.parsing.IngegneriaAmbientaleParser;
import com.cynotro.parsing.IngegneriaCivileParser;
import com.cynotro.parsing.LettereParser;
import com.cynotro.parsing.LingueEducazioneParser;
import com.cynotro.parsing.MatematicaInfParser;
import com.cynotro.parsing.Parser;
import com.cynotro.parsing.SciAziendaliGiuParser;
import com.cynotro.parsing.SciPolParser;
import com.cynotro.parsing.SegreterieParser;
import com.cynotro.parsing.SmfnParser;
import com.cynotro.parsing.StuUmanisticiParser;
import com.cynotro.parsing.CynotroParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class BachecaActivityController {



	/**
	 * Preference key whose value is the prefix placed before the board name in the screen title.
	 */
	static final String INTENT_PREFISSO_BACHECA = "prefisso";

	/**
	 * Preference key whose value is the board name; that name is in turn the preference key of the
	 * saved, serialized board.
	 */
	static final String INTENT_BACHECA = "bacheca";

	/**
	 * Default for absent preference keys. The saved-board check compares against it to tell a
	 * never-saved board from a stored one.
	 */
	private static String NULL_STRING = "";
	/**
	 * Localized board labels, set from resources by every controller constructor and shared by all
	 * instances. The stored board name is matched against them to choose a parser.
	 */
	public static String STRING_BACHECA_ECONOMIA;
	public static String STRING_BACHECA_FARMACIA;
	public static String STRING_BACHECA_LETTERE;
	public static String STRING_BACHECA_SCIPOL;
	public static String STRING_BACHECA_CYNOTRO;
	public static String STRING_BACHECA_SEGRETERIE;
	public static String STRING_BACHECA_SMFN;
	public static String STRING_BACHECA_CENTRORES;
	public static String STRING_NEWS_GENERALI;
	public static String STRING_AVVISI;
	public static String STRING_NEWS_AVVISI;
	public static String STRING_BACHECA_DIMES;
	public static String STRING_BACHECA_DIMEG;
	public static String STRING_BACHECA_INGCIVILE;
	public static String STRING_BACHECA_CHIMICA;
	public static String STRING_BACHECA_INGAMB;
	public static String STRING_BACHECA_DIBEST;
	public static String STRING_BACHECA_FISICA;
	public static String STRING_BACHECA_LINGUEEDU;
	public static String STRING_BACHECA_MATEMATICAINF;
	public static String STRING_BACHECA_SCIAZIENDALIGIU;
	public static String STRING_BACHECA_STUUMANISTICI;

	private GoogleAnalyticsTracker tracker;

	/**
	 * Returns false when there is no active network, otherwise whether it is connected or
	 * connecting. It reads the activity field, so the constructor assigns that field before
	 * calling this.
	 */
	public boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		return (net == null) ? false : net.isConnectedOrConnecting();
	}

	/**
	 * nome and nomeBacheca hold the same board name; nomeBacheca is used in analytics labels, and
	 * prefisso is the title prefix.
	 */
	String nome, nomeBacheca, prefisso;

	BachecaActivity activity;
	Context context;

	SharedPreferences pref;

	/**
	 * Current board. It is set only when the constructor ran online and parsing succeeded; every
	 * method below reads it.
	 */
	Bacheca bacheca;

	/**
	 * Order matters: the label fields must be filled before the name comparison below, and pref
	 * must be opened before any read.
	 */
	public BachecaActivityController(Context cxt, BachecaActivity activity,
			GoogleAnalyticsTracker tracker) throws Exception {
		this.activity = activity;
		context = cxt;
		this.tracker = tracker;

		// Opens the same preferences file name that UFActivityController defines, so both
		// controllers see the same keys.
		pref = activity.getSharedPreferences(UFActivityController.APP_PREFERENZE, Context.MODE_PRIVATE);

		STRING_BACHECA_CYNOTRO = context.getString(R.string.cynotro);
		STRING_BACHECA_SEGRETERIE = context.getString(R.string.segreterie);
		STRING_BACHECA_ECONOMIA = context.getString(R.string.economia);
		STRING_BACHECA_FARMACIA = context.getString(R.string.farmacia);
		STRING_BACHECA_LETTERE = context.getString(R.string.lettere);
		STRING_BACHECA_SMFN = context.getString(R.string.scienzemfn);
		STRING_BACHECA_SCIPOL = context.getString(R.string.scienzepolitiche);
		STRING_BACHECA_CENTRORES = context.getString(R.string.centroresidenziale);

		STRING_NEWS_GENERALI = context.getString(R.string.news_generali);
		STRING_AVVISI = context.getString(R.string._avvisi);
		STRING_NEWS_AVVISI = context.getString(R.string.news_avvisi);

		STRING_BACHECA_DIMES = context.getString(R.string.dimes);
		STRING_BACHECA_DIMEG = context.getString(R.string.dimeg);
		STRING_BACHECA_INGCIVILE = context.getString(R.string.ingegneriacivile);
		STRING_BACHECA_CHIMICA = context.getString(R.string.chimica);
		STRING_BACHECA_INGAMB = context.getString(R.string.ingegneriaambientale);
		STRING_BACHECA_DIBEST = context.getString(R.string.dibest);
		STRING_BACHECA_FISICA = context.getString(R.string.fisica);
		STRING_BACHECA_LINGUEEDU = context.getString(R.string.lingueedu);
		STRING_BACHECA_MATEMATICAINF = context.getString(R.string.matematicainf);
		STRING_BACHECA_SCIAZIENDALIGIU = context.getString(R.string.sciaziendaligiu);
		STRING_BACHECA_STUUMANISTICI = context.getString(R.string.stuumanistici);
		nome = pref.getString(INTENT_BACHECA, NULL_STRING);
		prefisso = pref.getString(INTENT_PREFISSO_BACHECA, NULL_STRING);
		nomeBacheca = nome;

		// Offline, nothing is parsed or saved and the board field keeps its default value.
		if (isConnected()) {
			Parser parser = null;


			// Chooses the parser by exact, case-sensitive string equality with the localized
			// labels; the first match wins.
			if (nome.equals(STRING_BACHECA_DIMES))
				parser = new DIMESParser();
			else if (nome.equals(STRING_BACHECA_CYNOTRO))
				parser = new CynotroParser();
			else if (nome.equals(STRING_BACHECA_ECONOMIA))
				parser = new EconomiaParser();
			else if (nome.equals(STRING_BACHECA_SMFN))
				parser = new SmfnParser();
			else if (nome.equals(STRING_BACHECA_SEGRETERIE))
				parser = new SegreterieParser();
			else if (nome.equals(STRING_BACHECA_LETTERE))
				parser = new LettereParser();
			else if (nome.equals(STRING_BACHECA_SCIPOL))
				parser = new SciPolParser();
			else if (nome.equals(STRING_BACHECA_FARMACIA))
				parser = new FarmaciaParser();
			else if (nome.equals(STRING_BACHECA_CENTRORES))
				parser = new CentroResParser();
			else if (nome.equals(STRING_BACHECA_INGCIVILE))
				parser = new IngegneriaCivileParser();
			else if (nome.equals(STRING_BACHECA_DIMEG))
				parser = new DIMEGParser();
			else if (nome.equals(STRING_BACHECA_CHIMICA))
				parser = new ChimicaParser();
			else if (nome.equals(STRING_BACHECA_INGAMB))
				parser = new IngegneriaAmbientaleParser();
			else if (nome.equals(STRING_BACHECA_DIBEST))
				parser = new DiBESTParser();
			else if (nome.equals(STRING_BACHECA_FISICA))
				parser = new FisicaParser();
			else if (nome.equals(STRING_BACHECA_LINGUEEDU))
				parser = new LingueEducazioneParser();
			else if (nome.equals(STRING_BACHECA_MATEMATICAINF))
				parser = new MatematicaInfParser();
			else if (nome.equals(STRING_BACHECA_SCIAZIENDALIGIU))
				parser = new SciAziendaliGiuParser();
			else if (nome.equals(STRING_BACHECA_STUUMANISTICI))
				parser = new StuUmanisticiParser();

			try {
				// The saved copy is read before it is overwritten by salvaBacheca below.
				String salvato = pref.getString(nome, NULL_STRING);
				bacheca = parser.parse();

				// With no saved copy, the fresh board is stored without being given an old one.
				if (!(salvato.equals(NULL_STRING))) {
					try {
						// Rebuilds the previous board from its string and passes it to
						// checkWhatsNew on the fresh board.
						Bacheca oldBac = Bacheca.creaBachecaDaStringa(salvato);
						bacheca.checkWhatsNew(oldBac);
					} catch (Exception e) {
						// If the saved string cannot be rebuilt or compared, its entry is cleared.
						// The fresh board is still saved just after, so the load itself does not
						// fail.
						SharedPreferences.Editor editor = pref.edit();
						editor.putString(nome, NULL_STRING);
						editor.commit();
						e.printStackTrace();
					}
				}

				// Saves after checkWhatsNew, so whatever that call set on the fresh board is
				// persisted too.
				salvaBacheca();

				tracker.trackEvent("caricamento_bacheca", "si", "Bacheca - " + nomeBacheca,
						0);
			} catch (Exception e) {
				e.printStackTrace();
				tracker.trackEvent("caricamento_bacheca", "no", "Bacheca - " + nomeBacheca,
						0);
				throw new RuntimeException(
						"Si è verificato un errore. Probabilmente il sito non è momentaneamente disponibile. Riprovare più tardi.");
			}
		}
	}


	/**
	 * Serializes the whole board and stores it under the board name. commit writes synchronously
	 * before returning.
	 */
	public void salvaBacheca() {
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(nome, Bacheca.creaStringaDaBacheca(bacheca));
		editor.commit();
	}

	/**
	 * Builds the title as prefix, one space, name; for example "A" and "B" give "A B".
	 */
	public void creazioneSchermata() {
		String label = prefisso + ' ' + nome;

		activity.setLabel(label);

		activity.creaListView(bacheca.getAvvisi());
	}

	/**
	 * The notice is marked seen and saved before any network work, so the seen state persists even
	 * if the download fails.
	 */
	public void avvisoCliccato(int ind) throws SdException, DownloadException,
			ActivityNotFoundException {
		Avviso avviso = bacheca.get(ind);
		avviso.vistoEletto();

		salvaBacheca();

		Uri uriUrl = Uri.parse(bacheca.get(ind).getLink());
		// null means the link is not treated as a PDF, and the browser branch is taken.
		Uri pdfUrl = verifyPDF(uriUrl);

		if (pdfUrl != null) {
			String path = pdfUrl.toString();

			try {
				// The connection is opened before storage is checked; its body is read only after
				// the target file is chosen.
				HttpURLConnection c = (HttpURLConnection) new URL(path).openConnection();
				c.setRequestMethod("GET");
				c.setDoOutput(false);
				c.connect();

				String state = Environment.getExternalStorageState();

				// This SdException passes through the SdException catch below unchanged, rather
				// than becoming a DownloadException.
				if (!state.equals(Environment.MEDIA_MOUNTED))
					throw new SdException(path);

				String sdcard = Environment.getExternalStorageDirectory()
						.getAbsolutePath();

				File cynotroFindDir = new File(sdcard + "/download");

				// A plain file named "download" is deleted so that the directory can be created in
				// its place.
				if (cynotroFindDir.exists() && !cynotroFindDir.isDirectory())
					cynotroFindDir.delete();
				if (!cynotroFindDir.exists())
					cynotroFindDir.mkdir();

				// This local nome shadows the board-name field inside this block; the field, which
				// keys the saved board, is unchanged.
				String nome = pdfNome(path);
				File target = new File(cynotroFindDir, nome);

				// Avoids overwriting by suffixing: "a.pdf" becomes "a_1.pdf", then "a_2.pdf", and
				// so on; a name without ".pdf" gets it first. The replace targets every ".pdf" in
				// the name, not only the extension.
				for (int nFile = 0; target.exists(); target = new File(cynotroFindDir,
						nome)) {
					++nFile;
					if (nFile == 1 && !nome.contains(".pdf"))
						nome = nome + ".pdf";
					if (nFile == 1)
						nome = nome.replace(".pdf", "_" + nFile + ".pdf");
					else
						nome = nome.replace("_" + (nFile - 1) + ".pdf", "_" + nFile
								+ ".pdf");
				}

				InputStream input = c.getInputStream();

				FileOutputStream output = new FileOutputStream(target);

				byte buffer[] = new byte[1024];

				int l = 0;
				// The loop stops on any read returning 0 or less, not only on -1. A download broken
				// off midway leaves no partial file behind.
				try {
					while ((l = input.read(buffer)) > 0) {
						output.write(buffer, 0, l);
					}
				} catch (IOException e) {
					output.close();
					target.delete();
					input.close();
					throw e;
				}

				output.flush();
				output.close();
				input.close();

				tracker.trackEvent("caricamento_avviso", "PDF scaricato", "Bacheca - "
						+ nomeBacheca, 0);

				openPDF(Uri.fromFile(target), path);
			} catch (ActivityNotFoundException e) {
				throw new ActivityNotFoundException(path);
			}
			catch (SdException e) {
				throw e;
			}
			catch (Exception e) {
				e.printStackTrace();
				throw new DownloadException(path);
			}
		}
		else {

			// Uses the notice link as stored, not the normalized form from verifyPDF.
			Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);

			tracker.trackEvent("caricamento_avviso", "Url aperto con browser",
					"Bacheca - " + nomeBacheca, 0);

			activity.startActivity(launchBrowser);
		}
	}

	private String pdfNome(String _percorsoUrl) {
		if (_percorsoUrl.charAt(_percorsoUrl.length() - 1) == '/')
			_percorsoUrl = _percorsoUrl.substring(0, _percorsoUrl.length() - 1);

		int indiceStart = _percorsoUrl.lastIndexOf("/");
		int indiceStop = _percorsoUrl.length();

		String nomePdf = _percorsoUrl.substring(indiceStart + 1, indiceStop).replace("%20", " ")
				.trim();

		return nomePdf;
	}

	/**
	 * Opens a local file with any app that handles "application/pdf". The event is tracked only
	 * after the start succeeds. A missing handler is rethrown with the web URL as its message.
	 */
	public void openPDF(Uri _url, String _urlWeb) throws ActivityNotFoundException {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(_url, "application/pdf");
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


		try {
			activity.startActivity(i);
			tracker.trackEvent("caricamento_avviso", "PDF aperto con programma esterno",
					"Bacheca - " + nomeBacheca, 0);
		} catch (ActivityNotFoundException e) {
			throw new ActivityNotFoundException(_urlWeb);
		}
	}

	/**
	 * Starts PDFViewerActivity with the URL in the "urlPDF" extra.
	 */
	public void pdfViewer(String _url) {

		Intent i = new Intent(context, PDFViewerActivity.class);

		i.putExtra("urlPDF", _url.toString());

		tracker.trackEvent("caricamento_avviso", "PDF aperto con visualizzatore interno",
				"Bacheca - " + nomeBacheca, 0);
		activity.startActivity(i);
	}

	/**
	 * A link counts as a PDF if ".pdf" or ".PDF" appears anywhere in it, not only at the end;
	 * other casings such as ".Pdf" give null. It uppercases nothing else, then trims and encodes
	 * spaces as "%20".
	 */
	private Uri verifyPDF(Uri _uriUrl) {
		String indirizzo = _uriUrl.toString();

		Uri fileLocale = null;

		if (indirizzo.contains(".pdf") || indirizzo.contains(".PDF")) {
			if (indirizzo
					.contains("http://www.ingegneria.cynotro.it/webingegneria/avvdocnew/avvisi.asp?avviso=")) {
				indirizzo = indirizzo.replace("webingegneria/avvdocnew/avvisi.asp?avviso=/",
						"");
			}


			indirizzo = indirizzo.replace(".PDF", ".pdf");

			indirizzo = indirizzo.trim();

			indirizzo = indirizzo.replace(" ", "%20");

			fileLocale = Uri.parse(indirizzo);
		}


		return fileLocale;
	}

	/**
	 * Does the same marking, saving and file-name derivation as avvisoCliccato, but without any
	 * network access. It returns [local file Uri, web path] when the unsuffixed file exists, and
	 * null when it is absent or the link is not a PDF. Suffixed copies such as "a_1.pdf" are not
	 * checked. It also creates the download directory as a side effect.
	 */
	public ArrayList verificaPDFgiaEsistente(int _indice) throws SdException {

		tracker.trackEvent("ui_interactions", "Click su avviso", "Bacheca - " + nome, 0);
		ArrayList valoriPDF = new ArrayList();
		Avviso avviso = bacheca.get(_indice);
		avviso.vistoEletto();

		salvaBacheca();

		Uri uriUrl = Uri.parse(bacheca.get(_indice).getLink());
		Uri pdfUrl = verifyPDF(uriUrl);

		if (pdfUrl != null) {
			String path = pdfUrl.toString();

			String state = Environment.getExternalStorageState();

			if (!state.equals(Environment.MEDIA_MOUNTED))
				throw new SdException(path);

			String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();

			File cynotroFindDir = new File(sdcard + "/download");

			if (cynotroFindDir.exists() && !cynotroFindDir.isDirectory())
				cynotroFindDir.delete();
			if (!cynotroFindDir.exists())
				cynotroFindDir.mkdir();

			String nome = pdfNome(path);
			File target = new File(cynotroFindDir, nome);

			if (target.exists()) {
				valoriPDF.add(Uri.fromFile(target));
				valoriPDF.add(path);
			} else {
				valoriPDF = null;
			}
		}
		else
			valoriPDF = null;

		return valoriPDF;
	}
}
