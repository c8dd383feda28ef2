/*
 * Builds the start cell, which offers three demo buttons and, after a failed earlier start, a
 * notice with a reload button. The constructor inflates cell_start, decides whether the failure
 * views are shown, and routes every button to onButtonClick.
 */
package de.evmevan.controltouch.cells;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.evmevan.controltouch.CTPageController;
import de.evmevan.controltouch.PageComponent;
import de.evmevan.controltouch.R;
import de.evmevan.controltouch.pageActivity;

@SuppressLint({ "ViewConstructor", "InflateParams" })
public class StartCell extends BaseCell {
	
	Button demoBut1, demoBut2, demoBut3, reloadButton;
	TextView loadfailed;
	public StartCell(Context context, CTPageController pageController, PageComponent component, int fgColor, int fgColor2) {
		super(context, pageController, component, fgColor, fgColor2);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		v = inflater.inflate(R.layout.cell_start, null);
		addView(v);		
		
		TextView text1 = (TextView) v.findViewById(R.id.name);
		if (text1 != null) text1.setTextColor(fgColor);
		demoBut1 = (Button)v.findViewById(R.id.demobut1);
		demoBut2 = (Button)v.findViewById(R.id.demobut2);
		demoBut3 = (Button)v.findViewById(R.id.demobut3);

		loadfailed = (TextView) v.findViewById(R.id.loadfailed);
		reloadButton = (Button)v.findViewById(R.id.reloadbutton);
		
		pageActivity PA = (pageActivity) context;
		// The failure views appear when previousBoot is 4 or more, or when it is 1 to 3 and
		// profiles exist and Profile is above 0.
		if (PA.previousBoot > 0) {
			if (PA.previousBoot < 4) {
				if ((PA.iKNX.appSettings.profiles.size() > 0 ) && (PA.iKNX.appSettings.Profile > 0)) {
					loadfailed.setVisibility(View.VISIBLE);
					reloadButton.setVisibility(View.VISIBLE);
				}
			} else {
				loadfailed.setVisibility(View.VISIBLE);
				reloadButton.setVisibility(View.VISIBLE);
			}
		}
		
		demoBut1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				onButtonClick(1);
			}});
		demoBut2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				onButtonClick(2);		
			}		
		});
		demoBut3.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				onButtonClick(3);		
			}
			
		});
		reloadButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				onButtonClick(-1);		
			}
		});
	}
	// A positive number opens the demo account as its negative, e.g. 2 calls gotoAccount(-2,
	// false, true); -1 reloads after a failure; 0 or below -1 does nothing.
	public void onButtonClick(int accNr)
	{
		pageActivity PA = (pageActivity) context;
		if (accNr > 0)
			PA.gotoAccount(accNr*-1, false, true);
		else
			if (accNr == -1)
			{
				PA.reloadAfterFail();
			}
	}
}
