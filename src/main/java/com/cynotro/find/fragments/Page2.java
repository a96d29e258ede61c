/*
 * Builds the second page of the main screen the same way as the first. It inflates main_fragment2,
 * opens an analytics session, creates a UFActivityController for the hosting CynotroFindActivity
 * with that tracker, and forwards taps on its single image to the controller by view id.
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

public class Page2 extends Fragment implements View.OnClickListener {
	
	ImageView ivPelraLor;
	private GoogleAnalyticsTracker tracker;
	UFActivityController controller;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View v = null;
		
		// A null container makes the method return null at once, so the tracker, controller and
		// view are set up only when a parent container is given.
		if (container == null)
			return null;
		else
			setUpAndShowAnalytics();
			controller = new UFActivityController(getActivity().getBaseContext(),
					(CynotroFindActivity) getActivity(),	tracker);
		
			v = (LinearLayout) 
				inflater.inflate(R.layout.main_fragment2, container, false);
			
			ivPelraLor = (ImageView)v.findViewById(R.id.ivPelraLor);
			
			ivPelraLor.setOnClickListener(this);
		
		return v;
	}
	
	private void setUpAndShowAnalytics(){

		tracker = GoogleAnalyticsTracker.getInstance();
		String api_id = getString(R.string.ga_api_key);
		
		tracker.startNewSession(api_id, 15, getActivity().getApplicationContext());
	}

	@Override
	public void onClick(View v) {
		// Only ivPelraLor is wired, so the controller gets just that id from this page.
		controller.bottoneCliccato(v.getId());
	}
}
