/*
 * Shows a searchable list of country codes passed in the intent as "country_codes" and returns the
 * tapped one to the caller. CountryAdapter keeps the full list and a visible list, which start as
 * the same object. Typing in the search view runs ArrayFilter over the full list, and
 * publishResults swaps in the matching list and refreshes the rows. A tap reads the item from the
 * visible list, puts it in the result intent under "country" and finishes with RESULT_OK.
 */
package com.alritec.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.rallafen.Data.CountryCode;
import com.alritec.android.R;

import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboListActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.country_activity)
public class CountryActivity extends RoboListActivity{

	@InjectView(R.id.searchView)
	private SearchView searchView;
	
	private CountryAdapter arrayAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		
		// The parcelable extras are converted to CountryCode objects by CountryCode.toObjects
		// before they reach the adapter.
		ArrayList<CountryCode> countryCodes = CountryCode.toObjects(getIntent().getParcelableArrayListExtra("country_codes"));
		arrayAdapter = new CountryAdapter(this, android.R.id.text1, countryCodes);
		setListAdapter(arrayAdapter);
		searchView.setOnQueryTextListener(new QueryListener());
		// Opens the search field expanded rather than as an icon.
		searchView.setIconified(false);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent();
		// Position indexes the filtered list, because getItem reads visibleCountryCodes, so the
		// returned country is the row that was tapped.
		intent.putExtra("country", arrayAdapter.getItem(position));
		setResult(RESULT_OK, intent);
		finish();
	}
	
	class CountryAdapter extends ArrayAdapter<CountryCode> {
			
		private Context context;
		public List<CountryCode> countryCodes;
		private List<CountryCode> visibleCountryCodes;
		private Filter filter;
		
		public CountryAdapter(Context context, int textViewResourceId,
				List<CountryCode> countryCodes) {
			// No items are given to the base ArrayAdapter; getItem and getCount are overridden so
			// that rows come from visibleCountryCodes instead.
			super(context, textViewResourceId);
			this.context = context;
			this.countryCodes = countryCodes;
			this.visibleCountryCodes = countryCodes;
		}
		

		@Override
		public CountryCode getItem(int position) {
			return visibleCountryCodes.get(position);
		}
		
		@Override
		public int getCount() {
			return visibleCountryCodes.size();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as it is; a new country_item layout is inflated only when
			// convertView is null.
			RelativeLayout relativeLayout = (RelativeLayout) convertView;
			if(convertView == null) {
				relativeLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.country_item, parent, false);
			}
			
			TextView countryNameTv = (TextView) relativeLayout.findViewById(R.id.countryNameTv);
			countryNameTv.setText(visibleCountryCodes.get(position).getCountry());
			
			TextView dialCodeTv = (TextView) relativeLayout.findViewById(R.id.dialCodeTv);
			// A dial code of 33 is shown as "+33".
			dialCodeTv.setText("+" + String.valueOf(visibleCountryCodes.get(position).getDialCode()));
			
			return relativeLayout;
		}
		
		@Override
		public Filter getFilter(){
			// one filter, so that a newer query cancels the pending one
			if (filter == null) filter = new ArrayFilter();
			return filter;
		}
		
		// Matches the query against the country name and dial code, case-insensitively
		private class ArrayFilter extends Filter {
			
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				
				int count = countryCodes.size();
				List<CountryCode> filteredUsers = new ArrayList<CountryCode>(50);
				for(int i = 0; i < count; i++) {
					CountryCode countryCode = countryCodes.get(i);
					// For example, country "France" with dial code 33 gives "France+33", so the
					// queries "fra", "+33" and "e+3" all match it.
					String country = countryCode.getCountry() + "+" + countryCode.getDialCode();
					
					// A null query matches nothing, while an empty query matches every country
					// because every string contains the empty string.
					if(constraint != null) {
						if(country.toLowerCase().contains(constraint.toString().toLowerCase())) {
							filteredUsers.add(countryCode);
						}
					}
				}
				
				results.values = filteredUsers;
				
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// The visible list is replaced rather than edited, so countryCodes keeps the full
				// list for the next query.
				visibleCountryCodes = (List<CountryCode>) results.values;
				notifyDataSetChanged();
			}
		}
	}
	

	private class QueryListener implements SearchView.OnQueryTextListener {

		@Override
		public boolean onQueryTextSubmit(String query) {
			// Returning false leaves submit handling to the SearchView; filtering already happens
			// on each change of text.
			return false;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			arrayAdapter.getFilter().filter(newText);
			return false;
		}
		
	}
	

	public void onBackClick(View v) {
		finish();
	}
}
