/*
 * Runs DbLibretto on a freshly set-up booklet for each test. The first test checks the
 * weighted-average figures and the projection as exams are added. The second checks that
 * sincronizza adds missing exams and replaces existing ones only when its flag is true.
 */
package com.cynotro.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.text.format.Time;

import com.cynotro.parsing.Esame;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The booklet's figures and projection and the career sync's overwrite choice. */
@RunWith(RobolectricTestRunner.class)
public class DbLibrettoTest {

	private DbLibretto db;

	@Before
	public void apri() throws Exception {
		DbLibretto.inizializzaLibretto(RuntimeEnvironment.getApplication());
		db = new DbLibretto(RuntimeEnvironment.getApplication());
		db.open();
	}

	@After
	public void chiudi() {
		db.close();
	}

	@Test
	public void idoneoContaSoloNeiCreditiE30LValeTrentaPiuLaLode() {
		db.insertEsame("Inglese", "", -1, 3, 0, "");
		// Per the test's name, the -1 grade only adds its 3 credits and leaves every average at 0;
		// the comparison is exact, with tolerance 0.
		assertArrayEquals(new double[] { 0, 0, 0, 1, 3, 0 }, db.calcolaAritmeticaPonderataBaseLaureaEsamiCrediti(2), 0);
		// the projection with no graded exam yet: a 27 on 6 credits
		assertArrayEquals(new double[] { 27, 99, 6, 0, 0, 27, 99 }, db.proiezione(2, 6, 27), 1e-9);
		db.insertEsame("Analisi", "", 24, 6, 0, "");
		db.insertEsame("Fisica", "", 31, 3, 0, "");
		// lode 2: (24*6 + 32*3) / 9 = 26.667, base 26.667/30*110
		assertArrayEquals(new double[] { 28, 240 / 9.0, 240 / 9.0 / 30 * 110, 3, 12, 9 },
				db.calcolaAritmeticaPonderataBaseLaureaEsamiCrediti(2), 1e-9);
		// a 30L on 9 more credits: (240 + 32*9) / 18 = 29.333, base 107.6 -> 108 from 97.8 -> 98
		assertArrayEquals(new double[] { 29.333, 108, 18, 26.667, 98, 29.333 - 26.667, 10 }, db.proiezione(2, 9, 31), 1e-9);
	}

	/**
	 * Every synced exam carries 6 credits, so only name, grade and date differ.
	 */
	private static Esame esame(String nome, int voto, String data) {
		Esame e = new Esame();
		e.setNome(nome);
		e.setVoto(voto);
		e.setCrediti(6);
		e.setData(data);
		return e;
	}

	/**
	 * Orders rows by Nome and joins name, second column and grade, each row ending in ';', so an
	 * empty second column shows as two spaces.
	 */
	private String esami() {
		StringBuilder sb = new StringBuilder();
		Cursor c = db.queryOrdinata("Nome", 0);
		while (c.moveToNext())
			sb.append(c.getString(0)).append(' ').append(c.getString(1)).append(' ').append(c.getInt(2)).append(';');
		c.close();
		return sb.toString();
	}

	@Test
	public void laSincronizzazioneSovrascriveGliEsamiPresentiSoloSeRichiesto() {
		db.insertEsame("Analisi", "Rossi", 24, 6, 0, "");
		// With the flag false, Analisi keeps its 24 and Rossi, and only Fisica is added, with an
		// empty second column.
		db.sincronizza(Arrays.asList(esame("Analisi", 28, "14/02/2011"), esame("Fisica", 31, "3-7-2011")), false);
		assertEquals("Analisi Rossi 24;Fisica  31;", esami());
		// Order 1 reverses the listing, so Fisica comes first; its fifth column holds its date in
		// milliseconds.
		Cursor c = db.queryOrdinata("Nome", 1);
		c.moveToFirst();
		Time t = new Time();
		t.set(c.getLong(4));
		c.close();
		// The dashed 3-7-2011 is read as 3 July, and Time counts months from 0, hence 6.
		assertEquals("3/6/2011", t.monthDay + "/" + t.month + "/" + t.year);
		// With the flag true, the listed Analisi is replaced, second column included, while Fisica
		// stays even though it is absent from the list.
		db.sincronizza(Arrays.asList(esame("Analisi", 28, "14/02/2011")), true);
		assertEquals("Analisi  28;Fisica  31;", esami());
	}
}
