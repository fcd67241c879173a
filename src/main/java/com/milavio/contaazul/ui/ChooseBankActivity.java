/*
 * Lets the user pick one bank, or in filter mode several banks, from a server-fetched list, and
 * hands the result back through static fields on ApplicationBundle instead of intent extras.
 * onCreate reads the "isFilter" extra and starts doRequestBankList; its onPostExecute fills
 * bankList and calls doLoadInfo, which binds the adapter and, in filter mode, re-checks the banks
 * of the previous filter. In single mode a row tap stores CHOOSEN_BANK, and the New item opens a
 * name dialog whose text goes to doRequestAddBank, where a 201 reply makes doSetNew store the
 * created bank. In filter mode OK writes the checked banks to FILTER_BANK and All sets it to null.
 * Each of these outcomes, like the Up button, ends with setResult and finish.
 */
package com.milavio.contaazul.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.milavio.contaazul.R;
import com.milavio.contaazul.adapter.BankAdapter;
import com.milavio.contaazul.request.RequestHandler;
import com.milavio.contaazul.util.ApplicationBundle;
import com.milavio.contaazul.util.ApplicationData;
import com.milavio.contaazul.util.FontUtil;
import com.milavio.contaazul.vo.Bank;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;

public class ChooseBankActivity extends ContaAzulMasterActivity implements AdapterView.OnItemClickListener {
	/**
	 * Item ids are offsets from Menu.FIRST; onCreateOptionsMenu adds them and
	 * onOptionsItemSelected matches them in its switch.
	 */
	private static final int MENU_NEW = Menu.FIRST+2;
	private static final int MENU_ALL = Menu.FIRST+3;
	private static final int MENU_OK = Menu.FIRST+4;
	
	private ListView lvBank;
	private BankAdapter bankAdapter;
	private ProgressBar progress;
	/**
	 * Kept in server order and handed to the adapter as is, so list positions index straight into
	 * it in onItemClick and doSetFilter.
	 */
	private ArrayList<Bank> bankList = new ArrayList<Bank>();
	/**
	 * Read once in doLoadViews; it decides the choice mode, which menu items exist and whether a
	 * row tap returns a bank.
	 */
	private boolean isFilter = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_list);
		
		doLoadViews();
		setupActionBar();
		
		new doRequestBankList().execute();
	}
	
	public void doLoadViews(){
		lvBank = (ListView) findViewById(R.id.lvBank);
		progress = (ProgressBar) findViewById(R.id.progress);
		// Defaults to false when the caller sends no extra, giving the single-choice picker.
		isFilter = getIntent().getBooleanExtra("isFilter", false);
		setTitle(getResources().getString(R.string.title_activity_choose_bank));
		// Multiple choice makes the ListView track checked positions, which doSetFilter later
		// reads.
		if(isFilter)
			lvBank.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		Typeface appFont = Typeface.createFromAsset(getAssets(), ApplicationData.APP_FONT);
		FontUtil.setAppFont(this, findViewById(R.id.content), appFont);
	}
	
	private void setupActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if(!isFilter){
			MenuItem add = menu.add(0, MENU_NEW, 0, getResources().getString(R.string.tvNew));
			add.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}else{
			MenuItem all = menu.add(0, MENU_ALL, 0, getResources().getString(R.string.tvAll));
			all.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			MenuItem ok = menu.add(0, MENU_OK, 0, getResources().getString(R.string.btnOk));
			ok.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
	    return true;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if(!isFilter){
			// The adapter wraps bankList itself, so the tapped position is the bank's index.
			ApplicationBundle.CHOOSEN_BANK = bankList.get(position);
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Own items report true; only unknown ids defer to the superclass.
		boolean result = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				setResult(RESULT_CANCELED);
				finish();
				return true;
			case MENU_NEW:
				doOpenCreateNewDialog();
				
				break;
			case MENU_ALL:
				doRemoveFilter();
				break;
			case MENU_OK:
				doSetFilter();
				break;
			default:
				result = super.onOptionsItemSelected(item);
					break;
		}
		return result;
	}
	
	public void doLoadInfo(){
		bankAdapter = new BankAdapter(this, bankList);
		lvBank.setOnItemClickListener(this);
		lvBank.setAdapter(bankAdapter);
		// Runs after setAdapter so the restored checks land on rows that exist.
		if(isFilter)
			doSetPreviousFilter();
	}
	
	//Depois de ter criado um banco manualmente deve-se chamar essa funcao
	//para por o banco como o escolhido
	public void doSetNew(HttpResponse response, String name){
		// The new bank's id comes from the "Identificator" response header, whose value must parse
		// as a decimal int.
		Header h = response.getFirstHeader("Identificator");
		
		Bank b = new Bank();
		b.setName(name);
		b.setId(Integer.parseInt(h.getValue()));
		ApplicationBundle.CHOOSEN_BANK = b;
		
		setResult(RESULT_OK);
		finish();
	}
	
	public void doSetFilter(){
		// Rows checked and then unchecked stay in the array with value false; checking rows 0 and
		// 2 then unchecking 0 gives {0:false, 2:true}, so only bankList.get(2) is added.
		SparseBooleanArray checked = lvBank.getCheckedItemPositions();
		// A fresh list replaces the old filter; with nothing checked it stays empty, which differs
		// from the null set by doRemoveFilter.
		ApplicationBundle.FILTER_BANK = new ArrayList<Bank>();
		for (int i = 0; i < checked.size(); i++) {
			int position = checked.keyAt(i);
			if (checked.valueAt(i))
				ApplicationBundle.FILTER_BANK.add(bankList.get(position));
		}
		setResult(RESULT_OK);
		finish();
	}
	
	public void doRemoveFilter(){
		// Null stands for no bank filter at all.
		ApplicationBundle.FILTER_BANK = null;
		setResult(RESULT_OK);
		finish();
	}
	
	public void doSetPreviousFilter(){
		if(ApplicationBundle.FILTER_BANK != null){
			for(Bank b : ApplicationBundle.FILTER_BANK){
				// Matching goes through Bank.equals; banks from the old filter that are absent
				// from the new list give -1 and are skipped.
				int pos = bankList.indexOf(b);
				if(pos != -1)
					lvBank.setItemChecked(pos, true);
			}
		}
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
				// The typed text is sent as is, including when empty.
				new doRequestAddBank().execute(new String[] { value });
			}
		});

		alert.setNegativeButton(getResources().getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		});

		alert.show();
	}
	
	private class doRequestBankList extends AsyncTask<Void, Void, JSONArray> {
		@Override
		protected void onPreExecute() {
			progress.setVisibility(View.VISIBLE); 
			super.onPreExecute();
		}
		@Override		
		protected JSONArray doInBackground(Void... arg0) {
			return RequestHandler.RequestGetBank();
		}
		@Override
		protected void onPostExecute(JSONArray jaResult) {
			// If an entry fails to parse, the later entries are skipped, but those already added
			// stay and the list is still shown.
			progress.setVisibility(View.GONE); 
			try {
				for(int i = 0; i < jaResult.length(); i++)
					bankList.add(new Bank(jaResult.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			doLoadInfo();
		}

	}
	
	private class doRequestAddBank extends AsyncTask<String, Void, HttpResponse> {
		private final ProgressDialog dialog = new ProgressDialog(ChooseBankActivity.this);
		/**
		 * Saved in doInBackground so onPostExecute can pass the same name to doSetNew.
		 */
		String name;

		@Override
		protected void onPreExecute() {
			dialog.setMessage(getResources().getString(R.string.dWaitDefault));
			dialog.show();
		}

		@Override
		protected HttpResponse doInBackground(String... name) {
			this.name = name[0];
			return RequestHandler.RequestAddBank(this.name);
		}

		@Override
		protected void onPostExecute(HttpResponse response) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// On a null response the dialog closes with no message and the screen stays open.
			if(response != null){
				// Only 201 counts as created; any other status shows the error toast and keeps the
				// screen open.
				if(response.getStatusLine().getStatusCode() == 201){
					Toast.makeText(ChooseBankActivity.this, getResources().getString(R.string.tSuccessAdd) , Toast.LENGTH_LONG).show();
					doSetNew(response, name);
				}else{
					Toast.makeText(ChooseBankActivity.this, getResources().getString(R.string.tErrorAdd) , Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
}
