/*
 * Lets the user pick a customer or supplier contact, or create a new one, and hands the choice
 * back to the screen that opened it. The statement type from the launching intent sets the title
 * and picks the requests: REVENUE uses the customer requests and EXPENSE the vendor ones. On start
 * a background task fetches the list and turns each JSON object into a Contact. Only then are the
 * adapter and click listener bound. Picking a row or creating a contact stores it in
 * ApplicationBundle.CHOOSEN_CONTACT, sets RESULT_OK and finishes, while the Up button finishes
 * with RESULT_CANCELED.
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
import com.milavio.contaazul.adapter.ContactAdapter;
import com.milavio.contaazul.request.RequestHandler;
import com.milavio.contaazul.util.ApplicationBundle;
import com.milavio.contaazul.util.ApplicationData;
import com.milavio.contaazul.util.FontUtil;
import com.milavio.contaazul.vo.Contact;
import com.milavio.contaazul.vo.StatementType;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;

public class ChooseContactActivity extends ContaAzulMasterActivity implements AdapterView.OnItemClickListener{

	private ProgressBar progress;
	private ListView lvBank;
	private ContactAdapter vendorAdapter;
	/**
	 * Filled only by the list task and read by position in onItemClick; the adapter wraps this
	 * same list, so row positions match.
	 */
	private ArrayList<Contact> vendorList = new ArrayList<Contact>();
	private String MENU_NEW = "new";
	private StatementType type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_list);
		
		// doLoadViews must run first because it sets type, which setupActionBar and the list task
		// both read.
		doLoadViews();
		setupActionBar();
		new doRequestVendorList().execute();
	}
	
	public void doLoadViews(){
		lvBank = (ListView) findViewById(R.id.lvBank);
		progress = (ProgressBar) findViewById(R.id.progress);
		// A missing "type" extra is passed to StatementType.Convert as 0.
		type = StatementType.Convert(getIntent().getIntExtra("type", 0));
		
		// Set font
		Typeface appFont = Typeface.createFromAsset(getAssets(), ApplicationData.APP_FONT);
		FontUtil.setAppFont(ChooseContactActivity.this, findViewById(R.id.content), appFont);
	}

	private void setupActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Only REVENUE and EXPENSE set a title; any other type keeps the default one.
		if(type.getId() == StatementType.REVENUE.getId()) setTitle(getResources().getString(R.string.tvCliente));
		if(type.getId() == StatementType.EXPENSE.getId()) setTitle(getResources().getString(R.string.tvFornecedor));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem add = menu.add(MENU_NEW);
		// The item is matched later by this title text, not by an id.
		add.setTitle(R.string.tvNew);
		add.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The choice goes back through a shared static field rather than intent extras, so the
		// caller reads ApplicationBundle.CHOOSEN_CONTACT on RESULT_OK.
		ApplicationBundle.CHOOSEN_CONTACT = vendorList.get(position);
		setResult(RESULT_OK);
		finish();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String menu = item.getTitle().toString();
		System.out.println(menu);
		
		boolean result = false;
		switch(item.getItemId()){
	        case android.R.id.home:
	        	setResult(RESULT_CANCELED);
	            finish();
	            result = true;
	            break;
	        default:
	        	// The new item is recognised by its title; after opening the dialog the call still
	        	// goes on to the superclass.
	        	if(menu.equals(getResources().getString(R.string.tvNew))) doOpenCreateNewDialog();
	        	result = super.onOptionsItemSelected(item);
	        break;
		}
		return result;
	}
	
	public void doLoadInfo(){
		// Runs only after the list task has filled vendorList, so the adapter and click listener
		// see the loaded contacts.
		vendorAdapter = new ContactAdapter(ChooseContactActivity.this, vendorList);
		lvBank.setOnItemClickListener(ChooseContactActivity.this);
		lvBank.setAdapter(vendorAdapter);
	}
	
	
	/*
	 * Asynctasks 
	 */
	
	private class doRequestVendorList extends AsyncTask<Void, Void, JSONArray>{

		@Override
		protected void onPreExecute() {
			progress.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}
		
		@Override
		protected JSONArray doInBackground(Void... arg0) {
			return (type.getId() == StatementType.REVENUE.getId()) ? RequestHandler.RequestGetContactCustomer() : (type.getId() == StatementType.EXPENSE.getId()) ? RequestHandler.RequestGetContactVendor() : new JSONArray();
		}
		
		@Override
		protected void onPostExecute(JSONArray jaResult) {
			progress.setVisibility(View.GONE);
			
			try {
				// A JSONException stops the loop at the bad element; contacts parsed before it
				// stay, and the list is still shown.
				for(int i = 0; i < jaResult.length(); i++){
					vendorList.add(new Contact(jaResult.getJSONObject(i)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			doLoadInfo();
		}
		
	};
	
	private class doRequestAddVendor extends AsyncTask<String, Void, HttpResponse>{
		private final ProgressDialog dialog = new ProgressDialog(ChooseContactActivity.this);
		String name;
		
		@Override
		protected void onPreExecute() {
			dialog.setMessage(getResources().getString(R.string.dWaitDefault));
			dialog.show();
		}
		
		@Override
		protected HttpResponse doInBackground(String... arg0) {
			// Kept in a field so onPostExecute can build the new Contact from the typed name.
			name = arg0[0];	
			// Returns null for a type that is neither REVENUE nor EXPENSE, and then onPostExecute
			// shows no message.
			return (type.getId() == StatementType.REVENUE.getId()) ? RequestHandler.RequestAddContactCustomer(name) : (type.getId() == StatementType.EXPENSE.getId()) ? RequestHandler.RequestAddContactVendor(name) : null;
		}
		
		@Override
		protected void onPostExecute(HttpResponse response) {
			if (dialog.isShowing()) {
			    dialog.dismiss();
			}
			if(response != null){
				// Only 201 counts as created; any other status shows the error toast and leaves
				// the screen open.
				if(response.getStatusLine().getStatusCode() == 201){
					Toast.makeText(ChooseContactActivity.this, getResources().getString(R.string.tSuccessAdd), Toast.LENGTH_LONG).show();
					doSetNew(response, name);
				}else{
					Toast.makeText(ChooseContactActivity.this, getResources().getString(R.string.tErrorAdd), Toast.LENGTH_LONG).show();
				}
				
				 
			}
		}
		
	};
	
	/*
	 * Custom functions
	 */
	
	public void doSetNew(HttpResponse response, String name){
		// The new contact's id comes from the Identificator response header, parsed as an int; a
		// value of "42" gives id 42.
		Header h = response.getFirstHeader("Identificator");
		Contact contact = new Contact();
		contact.setName(name);
		contact.setId(Integer.parseInt(h.getValue()));
		ApplicationBundle.CHOOSEN_CONTACT = contact;
		setResult(RESULT_OK);
		finish();
	}
	
	public void doOpenCreateNewDialog(){
		   AlertDialog.Builder alert = new AlertDialog.Builder(this);

		   alert.setTitle(getResources().getString(R.string.dTitleDefault));
		   alert.setMessage(getResources().getString(R.string.dMsgAddNew));

		   // Set an EditText view to get user input 
		   final EditText input = new EditText(this);
		   alert.setView(input);

		   alert.setPositiveButton(getResources().getString(R.string.btnOk), new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int whichButton) {
		     // The text is sent as typed, even when empty; the Cancel button only closes the
		     // dialog.
		     String value = input.getText().toString();
		     new doRequestAddVendor().execute(value);
		   }
		});

		alert.setNegativeButton(getResources().getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
		    // Canceled.
		  }
		});

		alert.show();
	}
}
