package com.alritec.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.rallafen.Data.CountryCode;
import com.rallafen.Data.providers.CountryCodeProvider;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.inject.Inject;
import com.alritec.android.R;
import com.alritec.android.ui.views.PrefixView;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectResource;

/**
 * Base for screens that ask for a phone number. It binds its views when the layout is set,
 * prefills the device number and country, and enables Next by length.
 */
public abstract class PhoneNumberActivity extends RoboSherlockFragmentActivity {

	protected static final int FINISH_CODE = 1;
	protected Button nextBtn;
	protected PrefixView prefixView;
	protected EditText phoneEt;
	final int MIN_NUMBER = 6;
	protected NextTextWatcher nextTextWatcher = new NextTextWatcher();
	@InjectResource(R.string.country_codes1) private String countryCodesString;
	@Inject private CountryCodeProvider countryCodeProvider;
	@Inject private TelephonyManager telephonyManager;
	private ArrayList<CountryCode> countryCodes;
	private Phonenumber.PhoneNumber phoneNumber;
	private static final int COUNTRY_CODE = 2;
	
	@Override
	public void onCreate(Bundle savedInstanceState){		
		super.onCreate(savedInstanceState);
		getActionBar().hide();
	}
	
	/**
	 * Subclasses must pass a layout that contains nextBtn, prefixView and phoneEt; the views are
	 * bound here rather than in onCreate.
	 */
	@Override
	public void setContentView(int layoutResId){
		super.setContentView(layoutResId);
		nextBtn = (Button)findViewById(R.id.nextBtn);
		prefixView = (PrefixView)findViewById(R.id.prefixView);
		phoneEt = (EditText)findViewById(R.id.phoneEt);
		phoneEt.addTextChangedListener(nextTextWatcher);
		String number = telephonyManager.getLine1Number();
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		String countryISO = getISO(); 
		try {
	         // When parsing works, the region comes from the number itself and the field shows
	         // only the national part; "+14155550123" gives region "US" and "4155550123".
	         phoneNumber = phoneUtil.parse(number, countryISO);
	         countryISO = phoneUtil.getRegionCodeForNumber(phoneNumber);
	         number = Long.toString(phoneNumber.getNationalNumber());

	    } catch (NumberParseException e) {
	         e.printStackTrace();
	    }
		// Falls back to "us" when no region is known.
		if (countryISO ==null) countryISO = "us";
		phoneEt.setText(number);
		List<CountryCode> codes = countryCodeProvider.get(countryCodesString);
		countryCodes = new ArrayList<CountryCode>(codes);
		prefixView.setCountry(getCountry(countryISO));
	}
	
	private String getISO(){
		if (telephonyManager.getSimCountryIso() !=null ) return telephonyManager.getSimCountryIso();
		else return telephonyManager.getNetworkCountryIso();
	}	
	
	/**
	 * Matches the ISO case-insensitively and stops at the first match. If nothing matches it
	 * returns the "us" entry, or null if the list has none.
	 */
	private CountryCode getCountry(String countryISO){
		CountryCode match = null;
		CountryCode us = null;
		for (CountryCode countryCode : countryCodes){
			if ("us".equals(countryCode.getIso().toLowerCase())) us = countryCode;
			if (countryISO.toLowerCase().equals(countryCode.getIso().toLowerCase())){
				match = countryCode;
				break;
			}
		}
		if (match ==null) match = us;
		return match;
	}
	
	public void onPrefixViewClick(View v){
		Intent intent = new Intent(this, CountryActivity.class);
		// The whole list goes to CountryActivity, and the chosen entry comes back as the "country"
		// extra under COUNTRY_CODE.
		intent.putParcelableArrayListExtra("country_codes", countryCodes);
		startActivityForResult(intent, COUNTRY_CODE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		
		// When the next step succeeds, this screen passes RESULT_OK to its own caller and closes,
		// so the chain of screens unwinds together.
		if (requestCode == FINISH_CODE && resultCode == RESULT_OK){
			setResult(RESULT_OK);
			finish();
		} else if (requestCode == COUNTRY_CODE && resultCode == RESULT_OK){
			prefixView.setCountry((CountryCode)data.getParcelableExtra("country"));
		}
	}

	/**
	 * Prefix and typed text are joined with no separator.
	 */
	protected String getNumber(){
		return prefixView.getPrefix() + phoneEt.getText().toString();
	}
	
	/**
	 * The prefix characters count toward MIN_NUMBER of 6, so fewer than 6 typed digits can be
	 * enough.
	 */
	protected boolean enableNext(){
		String number = getNumber();
		return (number.length() >= MIN_NUMBER);
	}
	
	/**
	 * Only phoneEt has this watcher, so picking another country does not re-check Next.
	 */
	class NextTextWatcher implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (enableNext()) nextBtn.setEnabled(true);
			else nextBtn.setEnabled(false);
		}
	}	
}
