/*
 * Shows cities grouped by state in an expandable list and returns the tapped one through
 * ApplicationBundle.CHOOSEN_CITY. doRequestCityList fetches the cities; onPostExecute groups them
 * into cityHash keyed by state and records each new state once in statesList. doLoadInfo sorts the
 * state names and binds the adapter, and onChildClick maps a group index through the sorted
 * statesList back to that state's cities.
 */
package com.milavio.contaazul.ui;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import com.actionbarsherlock.view.MenuItem;
import com.milavio.contaazul.R;
import com.milavio.contaazul.adapter.CityAdapter;
import com.milavio.contaazul.request.RequestHandler;
import com.milavio.contaazul.util.ApplicationBundle;
import com.milavio.contaazul.util.ApplicationData;
import com.milavio.contaazul.util.FontUtil;
import com.milavio.contaazul.vo.City;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class ChooseCityActivity extends ContaAzulMasterActivity implements ExpandableListView.OnChildClickListener{
	
	private static String CLASS_NAME = ChooseCityActivity.class.getSimpleName();
	
	private ExpandableListView elvCity;
	private CityAdapter cityAdapter;
	private ProgressBar progress;
	
	private ArrayList<String> statesList = new ArrayList<String>();
	/**
	 * State name to its cities; lookups go by key, so sorting statesList does not disturb it.
	 */
	private LinkedHashMap<String, ArrayList<City> > cityHash = new LinkedHashMap<String, ArrayList<City> >();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_expandable_list);
		
		doLoadViews();
		setupActionBar();
		
		new doRequestCityList().execute();
	}
	
	public void doLoadViews(){
		elvCity = (ExpandableListView) findViewById(R.id.elvCity);
		progress = (ProgressBar) findViewById(R.id.progress);
		
		setTitle(getResources().getString(R.string.title_activity_choose_city));
		
		Typeface appFont = Typeface.createFromAsset(getAssets(), ApplicationData.APP_FONT);
		FontUtil.setAppFont(this, findViewById(R.id.content), appFont);
	}
	
	private void setupActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	public void doLoadInfo(){
		// Only the state names are sorted; cities within a state keep server order.
		Collections.sort(statesList);
		cityAdapter = new CityAdapter(this, statesList, cityHash);
		elvCity.setAdapter(cityAdapter);
		elvCity.setOnChildClickListener(this);
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
		// With states arriving as "SP" then "MG", statesList sorts to ["MG","SP"], so group 1,
		// child 0 is the first "SP" city received.
		ApplicationBundle.CHOOSEN_CITY = cityHash.get(statesList.get(groupPosition)).get(childPosition);
		setResult(RESULT_OK);
		finish();
		// Returns false, so the click is not reported as handled, even though the screen is
		// already finishing.
		return false;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String menu = item.getTitle().toString();
		System.out.println(menu);

		boolean result = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				setResult(RESULT_CANCELED);
				finish();
				return true;
			default:
				result = super.onOptionsItemSelected(item);
					break;
		}
		return result;
	}
	
	private class doRequestCityList extends AsyncTask<Void, Void, JSONArray> {
		@Override
		protected void onPreExecute() {
			progress.setVisibility(View.VISIBLE); 
			super.onPreExecute();
		}
		@Override		
		protected JSONArray doInBackground(Void... arg0) {
			return RequestHandler.RequestGetCity();
		}
		@Override
		protected void onPostExecute(JSONArray jaResult) {
			progress.setVisibility(View.GONE); 
			try {
				for(int i = 0; i < jaResult.length(); i++){
					City c = new City(jaResult.getJSONObject(i));
					// The first city of a state creates its list and registers the state, so
					// statesList never holds duplicates.
					if(cityHash.containsKey(c.getState()))
						cityHash.get(c.getState()).add(c);
					else{
						ArrayList<City> data = new ArrayList<City>();
						data.add(c);
						cityHash.put(c.getState(), data);
						statesList.add(c.getState());
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs even after a parse error, showing the cities grouped so far.
			doLoadInfo();
		}

	}

}
