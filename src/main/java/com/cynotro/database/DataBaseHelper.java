package com.cynotro.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base dei database dell'applicazione: il file DB_NAME nella cartella DB_PATH,
 * aperto direttamente (senza il controllo di versione di SQLiteOpenHelper,
 * perche' un aggiornamento alza la user_version del database).
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	// cartella sulla sd card per esportare e importare il database
	private static final String SD_DIR = "/CynotroFind/";

	protected SQLiteDatabase dataBase;
	protected final String DB_PATH;
	protected final String DB_NAME;
	protected final Context context;

	public DataBaseHelper(Context context, String name) {
		super(context, name, null, 1);
		this.context = context;
		this.DB_NAME = name;
		// DB_PATH is the folder holding the app's database file, with a trailing slash, so DB_PATH
		// + DB_NAME is the file's full path.
		this.DB_PATH = context.getDatabasePath(name).getParent() + "/";
	}

	public void open() {
		// The file is opened by path, not through getWritableDatabase, so the helper's version 1
		// is never compared with it and onCreate and onUpgrade never run.
		dataBase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
	}

	@Override
	public synchronized void close() {
		// dataBase stays null when open() was never called.
		if (dataBase != null)
			dataBase.close();
		super.close();
	}

	/**
	 * @return true se il file del database esiste e si apre
	 */
	public boolean checkDataBase() {
		try {
			// A missing or unreadable file makes openDatabase throw SQLiteException, which here
			// counts as no database.
			SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
			db.close();
			return true;
		} catch (SQLiteException e) {
			return false;
		}
	}

	/**
	 * Crea il database copiandolo dagli asset, se non esiste gia'
	 */
	public synchronized void createDataBase() throws IOException {
		if (!checkDataBase())
			copia(context.getAssets().open(DB_NAME), new File(DB_PATH + DB_NAME));
	}

	/**
	 * Rende un valore sicuro dentro gli apici delle stringhe sql
	 */
	public String escapeSql(String s) {
		return s.replace("'", "''");
	}

	/**
	 * Copia il database sulla sd card
	 * @return true se lo ha copiato
	 */
	public boolean writeOnSD() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return false;
		try {
			copia(new FileInputStream(DB_PATH + DB_NAME), fileSuSD());
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Rimette al suo posto il database copiato sulla sd card
	 * @return true se lo ha ripreso
	 */
	public boolean recoverFromSD() {
		File f = fileSuSD();
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !f.exists())
			return false;
		try {
			copia(new FileInputStream(f), new File(DB_PATH + DB_NAME));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Mette al suo posto il database name degli asset, al primo avvio e a ogni nuova versione
	 */
	public static void inizializzaDataBase(Context context, String name) throws IOException {
		// Unlike createDataBase, this overwrites the file even when it already exists.
		copia(context.getAssets().open(name), context.getDatabasePath(name));
	}

	private File fileSuSD() {
		return new File(Environment.getExternalStorageDirectory() + SD_DIR + DB_NAME);
	}

	private static void copia(InputStream in, File dest) throws IOException {
		// The target folder may not exist yet, either the databases folder on a fresh install or
		// the SD folder. The result of mkdirs is ignored.
		dest.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(dest);
		try {
			byte[] buffer = new byte[4096];
			int n;
			// The loop stops at -1, the end of the stream.
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
		} finally {
			in.close();
			out.close();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
