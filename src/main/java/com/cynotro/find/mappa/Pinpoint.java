/*
 * Keeps a list of overlay items on a map. When one is tapped, it looks up the place's data with
 * DbMappa using the item's snippet and hands the name, cursors and id to
 * GoogleMapsActivity.mostraDatiLuogo. Items are added one at a time through insertPinpoint.
 */
package com.cynotro.find.mappa;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.cynotro.database.DbMappa;
import com.cynotro.find.GoogleMapsActivity;

import java.util.ArrayList;
import java.util.List;

public class Pinpoint extends ItemizedOverlay<OverlayItem>{
    
	private ArrayList<OverlayItem> pinpoints = new ArrayList<OverlayItem>();
    private Context c;
    private DbMappa db;
    private GoogleMapsActivity activity;
	
	public Pinpoint(Drawable drawable) {
		super(drawable);
	}
	
	public Pinpoint(Drawable m, Context context, GoogleMapsActivity activity) {
		this(m);
		c = context;
		db = new DbMappa(context);
		this.activity = activity;
	}
	
    @Override
    protected boolean onTap(int index){	
        OverlayItem item = pinpoints.get(index);
    	
    	// il titolo è il nome del luogo, lo snippet il suo id
    	String nome_luogo = item.getTitle();
        String id_luogo = item.getSnippet();
    	// The database is opened before the query and closed only after the activity has been
    	// given the cursors.
    	db.open();
    	List<Cursor> listCursor= db.getAllWithId(id_luogo);
    	activity.mostraDatiLuogo(nome_luogo, listCursor, id_luogo);
    	db.close();
    	
        return super.onTap(index);
    }
    
	protected OverlayItem createItem(int index) {
		return pinpoints.get(index);
	}
		
	public int size(){
		return pinpoints.size();
	}
	
	public void insertPinpoint(OverlayItem pinpoint){
		pinpoints.add(pinpoint);
		// populate() makes ItemizedOverlay re-read size() and createItem(), so an item added
		// without it would not be drawn or tappable.
		populate(); //IMPORTANTE
	}
	
	// disegna sempre senza ombra
	@Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        super.draw(canvas, mapView, false);
    }
	
}
