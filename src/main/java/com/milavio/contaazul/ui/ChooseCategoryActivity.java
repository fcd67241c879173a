/*
 * Lets the user pick one finance category of a given type and returns it through
 * ApplicationBundle.CHOOSEN_CATEGORY. The type comes from the "type" extra; doRequestCategoryList
 * fetches every category and keeps only those whose "type" field equals it, then doLoadInfo binds
 * the list. A row tap stores the choice. The New item opens a name dialog, doRequestAddCategory
 * posts that name with the same type, and a 201 reply makes doSetNew build the category from the
 * name and the "Identificator" header. Each choice, like the Up button, ends with setResult and
 * finish.
 */
package com.milavio.contaazul.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.milavio.contaazul.R;
import com.milavio.contaazul.adapter.CategoryAdapter;
import com.milavio.contaazul.request.RequestHandler;
import com.milavio.contaazul.util.ApplicationBundle;
import com.milavio.contaazul.util.ApplicationData;
import com.milavio.contaazul.util.FontUtil;
import com.milavio.contaazul.vo.FinanceCategory;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;

public class ChooseCategoryActivity extends ContaAzulMasterActivity implements AdapterView.OnItemClickListener {

	private ListView lvBank;
	private CategoryAdapter categoryAdapter;
	private ProgressBar progress;
	private ArrayList<FinanceCategory> categoryList = new ArrayList<FinanceCategory>();
	/**
	 * Set in onCreate before the request starts; used both to filter the fetched list and to tag a
	 * newly created category.
	 */
	private String type = "";
	
	/**
	 * Only the initial title of the added item; it is retitled at once, so selection is recognised
	 * by the tvNew string, not by this value.
	 */
	private String MENU_NEW = "new";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_list);
		
		doLoadViews();
		setupActionBar();
		
		Bundle bundle = this.getIntent().getExtras();
	    // The caller must supply extras holding "type", since the value is read from the extras
	    // bundle without a check.
	    type = bundle.getString("type");
		
		new doRequestCategoryList().execute();
	}
	
	public void doLoadViews(){
		lvBank = (ListView) findViewById(R.id.lvBank);
		progress = (ProgressBar) findViewById(R.id.progress);
		setTitle(getResources().getString(R.string.title_activity_choose_category));
		
		Typeface appFont = Typeface.createFromAsset(getAssets(), ApplicationData.APP_FONT);
		FontUtil.setAppFont(this, findViewById(R.id.content), appFont);
	}
	
	private void setupActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Added without an explicit id, so onOptionsItemSelected finds it by comparing titles.
		MenuItem add = menu.add(MENU_NEW);
		add.setTitle(R.string.tvNew);
		add.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
	    return true;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		ApplicationBundle.CHOOSEN_CATEGORY = categoryList.get(position);
		setResult(RESULT_OK);
		finish();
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
				// After opening the dialog the call still goes on to the superclass, and its
				// return value is what gets returned.
				if(menu.equals(getResources().getString(R.string.tvNew))){
					doOpenCreateNewDialog();
				}
				result = super.onOptionsItemSelected(item);
					break;
		}
		return result;
	}
	
	public void doLoadInfo(){
		categoryAdapter = new CategoryAdapter(this, categoryList);
		lvBank.setOnItemClickListener(this);
		lvBank.setAdapter(categoryAdapter);
	}
	
	//Depois de ter criado uma categoria manualmente deve-se chamar essa funcao
	//para por a categoria como a escolhida
	public void doSetNew(HttpResponse response, String name){
		Header h = response.getFirstHeader("Identificator");
		
		FinanceCategory category = new FinanceCategory();
		category.setDescription(name);
		// Same rule as for banks: the header value must be a decimal int.
		category.setId(Integer.parseInt(h.getValue()));
		ApplicationBundle.CHOOSEN_CATEGORY = category;
		
		setResult(RESULT_OK);
		finish();
	}
	
	public void doOpenCreateNewDialog(){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(getResources().getString(R.string.dTitleDefault));
		alert.setMessage(getResources().getString(R.string.dMsgAddNew));
		final EditText input = new EditText(this);
		alert.setView(input);

		alert.setPositiveButton(getResources().getString(R.string.btnOk), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String value = input.getText().toString();
				new doRequestAddCategory().execute(new String[] { value });
			}
		});

		alert.setNegativeButton(getResources().getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		});

		alert.show();
	}
	
	private class doRequestCategoryList extends AsyncTask<Void, Void, JSONArray> {
		@Override
		protected void onPreExecute() {
			progress.setVisibility(View.VISIBLE); 
			super.onPreExecute();
		}
		@Override		
		protected JSONArray doInBackground(Void... arg0) {
			return RequestHandler.RequestGetFinanceCategory();
		}
		@Override
		protected void onPostExecute(JSONArray jaResult) {
			progress.setVisibility(View.GONE); 
			try {
				for(int i = 0; i < jaResult.length(); i++){
					// An entry without a "type" key throws JSONException, which stops the loop for
					// all later entries.
					if(jaResult.getJSONObject(i).getString("type").equals(type))
						categoryList.add(new FinanceCategory(jaResult.getJSONObject(i)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			doLoadInfo();
		}

	}
	
	private class doRequestAddCategory extends AsyncTask<String, Void, HttpResponse> {
		private final ProgressDialog dialog = new ProgressDialog(ChooseCategoryActivity.this);
		String name;

		@Override
		protected void onPreExecute() {
			dialog.setMessage(getResources().getString(R.string.dWaitDefault));
			dialog.show();
		}

		@Override
		protected HttpResponse doInBackground(String... name) {
			this.name = name[0];
			// The request carries the activity's type, so the new category belongs to the list it
			// was created from.
			return RequestHandler.RequestAddFinanceCategory(this.name, type);
		}

		@Override
		protected void onPostExecute(HttpResponse response) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			if(response != null){
				// Only 201 leads to doSetNew; other statuses show the error toast, and a null
				// response just closes the dialog.
				if(response.getStatusLine().getStatusCode() == 201){
					Toast.makeText(ChooseCategoryActivity.this, getResources().getString(R.string.tSuccessAdd) , Toast.LENGTH_LONG).show();
					doSetNew(response, name);
				}else{
					Toast.makeText(ChooseCategoryActivity.this, getResources().getString(R.string.tErrorAdd) , Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
}
