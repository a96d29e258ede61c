/*
 * Builds the first page of the main screen: it inflates main_fragment1, starts an analytics
 * session, creates a UFActivityController bound to the hosting CynotroFindActivity and the
 * tracker, and sends the controller the view id of whichever of the six image buttons is tapped.
 * The tracker must exist before the controller is built, since it is passed to the controller's
 * constructor.
 */
package com.cynotro.find.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.cynotro.controllers.UFActivityController;
import com.cynotro.find.R;
import com.cynotro.find.CynotroFindActivity;

public class Page1 extends Fragment implements View.OnClickListener{
	
	ImageView ivAule;
	ImageView ivUffici;
	ImageView ivLibretto;
	ImageView ivBacheche;
	ImageView ivMappa;
	ImageView ivEmail;
	private GoogleAnalyticsTracker tracker;
	
	UFActivityController controller;
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		
		View v = null;
		
		// With no container there is nothing to attach a view to, so the method returns null
		// before any analytics or controller work. Every later step runs only when a container is
		// given.
		if (container == null)
			return null;
		else
			setUpAndShowAnalytics();
						
			controller = new UFActivityController(getActivity().getBaseContext(),
					(CynotroFindActivity) getActivity(), tracker);
			
			v = (LinearLayout) 
				inflater.inflate(R.layout.main_fragment1, container, false);
			
			ivAule = (ImageView)v.findViewById(R.id.ivAule);
			ivUffici = (ImageView)v.findViewById(R.id.ivUffici);
			ivLibretto = (ImageView)v.findViewById(R.id.ivLibretto);
			ivBacheche = (ImageView)v.findViewById(R.id.ivBacheche);
			ivMappa = (ImageView)v.findViewById(R.id.ivMappa);
			ivEmail = (ImageView)v.findViewById(R.id.ivEmailCynotro);
			
			ivAule.setOnClickListener(this);
			ivUffici.setOnClickListener(this);
			ivLibretto.setOnClickListener(this);
			ivBacheche.setOnClickListener(this);
			ivMappa.setOnClickListener(this);
			ivEmail.setOnClickListener(this);
		
		return v;
	}

	@Override
	public void onClick(View v) {
		controller.bottoneCliccato(v.getId());
	}
	
	private void setUpAndShowAnalytics(){

		tracker = GoogleAnalyticsTracker.getInstance();
		String api_key = getString(R.string.ga_api_key);
		
		// 15 is passed as the dispatch period argument of startNewSession, and the key is read
		// from the string resources.
		tracker.startNewSession(api_key, 15, getActivity().getApplicationContext());
	}
	
}
