/*
 * Country dial-code row showing a flag and a "+code" prefix; once a click listener is set, the
 * whole row including its children acts as one click target.
 */
package com.alritec.android.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallafen.Data.CountryCode;
import com.alritec.android.R;

import java.util.Locale;

public class PrefixView extends RelativeLayout {
	
	EditText prefixEt;
	TextView prefixTv;
	
	ImageView flagIv;
	
	CountryCode country;
	private OnClickListener listener;
		
	public PrefixView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.prefix_view, this);
		prefixEt = (EditText) findViewById(R.id.prefixEt);
		prefixTv = (TextView) findViewById(R.id.prefixTv);
		flagIv = (ImageView) findViewById(R.id.flagIv);	
		
		setListenerOnChildren();
		setClickable(true);
	}
	
	/**
	 * Children that take clicks themselves, like the EditText, would otherwise swallow taps, so
	 * the same listener is copied to each; in the constructor the listener is still null and
	 * nothing is set.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
		listener = l;
		setListenerOnChildren();
	}
	
	private void setListenerOnChildren() {
		View[] views = new View[] { 
 				prefixTv, 
 				prefixEt, 
 				flagIv
 			};
 
			if (listener != null) {
				for (View v : views) {
 				if (v != null)
 					v.setOnClickListener(listener);
					}
 		}
	}

	/**
	 * country must be non-null here since getDialCode is called on it; dial code 44 becomes "+44".
	 */
	public void setCountry(CountryCode country){
		this.country = country;
					
		//Flag
		int resource = getFlagResource();
		// getIdentifier returns 0 when no flag_<iso> drawable exists; the flag is then INVISIBLE,
		// keeping its space in the layout.
		if(resource != 0){
			flagIv.setImageResource(resource);
			flagIv.setVisibility(View.VISIBLE);
		} else {
			flagIv.setVisibility(View.INVISIBLE);
		}
								
		//Prefix
		prefixTv.setText(String.format("+%d",country.getDialCode()));
	}
	
	private int getFlagResource(){
		int returnId = 0;
		
		if(country != null){
			//Get flag drawable id
			String flagName = String.format("flag_%s", country.getIso().toLowerCase(Locale.US));
			returnId = getContext().getResources().getIdentifier(flagName, "drawable", getContext().getPackageName());
		}
					
		return returnId;
	}
	
	/**
	 * Returns the displayed text, so it includes the leading plus.
	 */
	public String getPrefix() {
		return prefixTv.getText().toString();
	}
	
}
