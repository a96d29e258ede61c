package com.cynotro.find;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * Adapter delle righe dei risultati: lega ogni chiave di from alla vista di to nella stessa posizione.
 */
public class ProfessoriAdapter extends SimpleAdapter {

	/**
	 * Adds nothing to SimpleAdapter. from[i] fills the view to[i], so both arrays must have the
	 * same length.
	 */
	public ProfessoriAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
}
