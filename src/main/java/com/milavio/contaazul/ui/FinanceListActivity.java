/*
 * Lists the finance statements of the month held in ApplicationBundle.CHOOSEN_MONTH for the
 * current StatementType. onCreate finds the views and reads the type from the intent. On every
 * resume, menu type change, month step and paid toggle, doLoadInfo sets the title and the month
 * label and starts doRequestList. That task fetches the month's range, keeps the statements whose
 * bank is in FILTER_BANK when a filter is set, and replaces the list's adapter. Tapping a row
 * places that statement in ApplicationBundle and opens it for editing.
 */
package com.milavio.contaazul.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.milavio.contaazul.R;
import com.milavio.contaazul.adapter.FinanceStatementAdapter;
import com.milavio.contaazul.request.RequestHandler;
import com.milavio.contaazul.util.ApplicationBundle;
import com.milavio.contaazul.util.ApplicationData;
import com.milavio.contaazul.util.FontUtil;
import com.milavio.contaazul.vo.Bank;
import com.milavio.contaazul.vo.FinanceStatement;
import com.milavio.contaazul.vo.StatementType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * The app's start: the chosen month's statements of one kind (the extract shows the paid ones of
 * both kinds), with the bank filter applied. Reloads whenever it comes back to the front.
 */
public class FinanceListActivity extends ContaAzulMasterActivity implements AdapterView.OnItemClickListener {
	/**
	 * Item ids Menu.FIRST to Menu.FIRST+6 must stay distinct, because onOptionsItemSelected tells
	 * the items apart by these values alone.
	 */
	private static final int MENU_NEW = Menu.FIRST;
	private static final int MENU_PHOTO = Menu.FIRST+1;
	private static final int MENU_FILTER = Menu.FIRST+2;
	private static final int MENU_GRAPH = Menu.FIRST+3;
	private static final int MENU_EXTRACT = Menu.FIRST+4;
	private static final int MENU_TO_PAY = Menu.FIRST+5;
	private static final int MENU_TO_RECEIVE = Menu.FIRST+6;

	private ListView lvStatement;
	private TextView tvMonth;
	private ProgressBar progress;
	/**
	 * Starts from the intent's "type" extra. A missing extra reads as 0, which Convert turns into
	 * EXTRACT.
	 */
	private StatementType type;
	/**
	 * Replaced as a whole on every load. onItemClick and onPaidClick index it by row position, so
	 * it must match the adapter last set.
	 */
	private ArrayList<FinanceStatement> statementList = new ArrayList<FinanceStatement>();

	/**
	 * Formats the label as the full month name followed by the four-digit year, in the device's
	 * default locale.
	 */
	private SimpleDateFormat SDF = new SimpleDateFormat ("MMMM yyyy");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finance_list);

		doLoadViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		doLoadInfo();
	}

	public void doLoadViews(){
		lvStatement = (ListView) findViewById(R.id.lvStatement);
		tvMonth = (TextView) findViewById(R.id.tvMonth);
		progress = (ProgressBar) findViewById(R.id.progress);
		// Convert returns EXTRACT for any id it does not know.
		type = StatementType.Convert(getIntent().getIntExtra("type", 0));
		lvStatement.setOnItemClickListener(this);

		Typeface appFont = Typeface.createFromAsset(getAssets(), ApplicationData.APP_FONT);
		FontUtil.setAppFont(this, findViewById(R.id.content), appFont);
	}

	public void doLoadInfo(){
		// Compares by id. Any type other than EXPENSE or REVENUE gets the extract title.
		if(type.getId() == StatementType.EXPENSE.getId()) setTitle(getResources().getString(R.string.title_activity_expense));
		else if(type.getId() == StatementType.REVENUE.getId()) setTitle(getResources().getString(R.string.title_activity_receive));
		else setTitle(getResources().getString(R.string.title_activity_extract));
		// The month lives in a shared static Calendar, so it stays chosen when the user leaves
		// this screen and comes back.
		tvMonth.setText(SDF.format(ApplicationBundle.CHOOSEN_MONTH.getTime()));

		// A new task is built on each call because an AsyncTask runs only once. Tasks started
		// close together can overlap, and whichever finishes last sets the adapter.
		new doRequestList().execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only New and Photo ask to be shown in the action bar; the other items go to the overflow
		// menu.
		menu.add(0, MENU_NEW, 0, getResources().getString(R.string.tvNew)).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, MENU_PHOTO, 0, getResources().getString(R.string.tvPhoto)).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, MENU_FILTER, 0, getResources().getString(R.string.tvFilter));
		menu.add(0, MENU_GRAPH, 0, getResources().getString(R.string.tvGraph));
		menu.add(0, MENU_EXTRACT, 0, getResources().getString(R.string.title_activity_extract));
		menu.add(0, MENU_TO_PAY, 0, getResources().getString(R.string.title_activity_expense));
		menu.add(0, MENU_TO_RECEIVE, 0, getResources().getString(R.string.title_activity_receive));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_NEW:
				// In the extract view this passes id 0, the EXTRACT type.
				startActivity(new Intent(this, AddFinanceStatementActivity.class).putExtra("type", type.getId()));
				return true;
			case MENU_PHOTO:
				startActivity(new Intent(this, AddFinanceStatementActivity.class).putExtra("takePhoto", true));
				return true;
			case MENU_FILTER:
				// The bank screen is expected to leave its choice in
				// ApplicationBundle.FILTER_BANK. onResume reloads when this screen returns, so the
				// filter applies straight away.
				startActivity(new Intent(this, ChooseBankActivity.class).putExtra("isFilter", true));
				return true;
			case MENU_GRAPH:
				startActivity(new Intent(this, FinanceGraphActivity.class).putExtra("type", type.getId()));
				return true;
			case MENU_EXTRACT:
				doChangeType(StatementType.EXTRACT);
				return true;
			case MENU_TO_PAY:
				doChangeType(StatementType.EXPENSE);
				return true;
			case MENU_TO_RECEIVE:
				doChangeType(StatementType.REVENUE);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Changes the type in memory only. The intent's extra is left as it was, and onCreate reads
	 * that extra again if the activity is recreated.
	 */
	public void doChangeType(StatementType newType){
		type = newType;
		doLoadInfo();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		FinanceStatement st = statementList.get(position);
		ApplicationBundle.FINANCE_STATEMENT_TO_EDIT = st;
		// Any statement whose server type is not "EXPENSE" opens as a revenue.
		StatementType stType = st.getStatementType().equals(StatementType.EXPENSE.getName()) ? StatementType.EXPENSE : StatementType.REVENUE;
		Intent i = new Intent(this, AddFinanceStatementActivity.class);
		i.putExtra("isEdit", true);
		i.putExtra("type", stType.getId());
		startActivity(i);
	}

	public void onMinusMonthClick(View v){
		// Calendar.add carries across years: one month back from January gives December of the
		// year before.
		ApplicationBundle.CHOOSEN_MONTH.add(Calendar.MONTH, -1);
		doLoadInfo();
	}

	public void onPlusMonthClick(View v){
		ApplicationBundle.CHOOSEN_MONTH.add(Calendar.MONTH, 1);
		doLoadInfo();
	}

	// The row's hidden tvId holds its position in the list.
	public void onPaidClick(View v){
		// The clicked view's parent is the row, which also holds the tvId view.
		TextView tvId = (TextView) ((View) v.getParent()).findViewById(R.id.tvId);
		FinanceStatement st = statementList.get(Integer.parseInt(tvId.getText().toString()));
		// Sends the opposite of the current state: 0 to mark a paid statement unpaid, 1 to mark it
		// paid. doRequestPay turns this number back into a boolean.
		new doRequestPay().execute(st.getId(), st.isDone() ? 0 : 1);
	}

	/*
	 * Asynctasks
	 */

	private class doRequestList extends AsyncTask<Void, Void, JSONArray>{
		@Override
		protected void onPreExecute() {
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected JSONArray doInBackground(Void... params) {
			// From the first millisecond of the chosen month to its last one.
			Calendar start = (Calendar) ApplicationBundle.CHOOSEN_MONTH.clone();
			// Moves the copy to day 1 at 00:00:00.000. Because of the clone, the shared month
			// itself is not changed.
			start.set(Calendar.DAY_OF_MONTH, 1);
			start.set(Calendar.HOUR_OF_DAY, 0);
			start.set(Calendar.MINUTE, 0);
			start.set(Calendar.SECOND, 0);
			start.set(Calendar.MILLISECOND, 0);
			// Adding one month from day 1 always lands on day 1 of the next month, with no
			// clamping for short months. Taking off 1 ms then gives the last day at 23:59:59.999.
			Calendar end = (Calendar) start.clone();
			end.add(Calendar.MONTH, 1);
			end.add(Calendar.MILLISECOND, -1);

			// The extract asks for done=true across both kinds. The other views ask for
			// statementType equal to EXPENSE or REVENUE.
			boolean isExtract = type.getId() == StatementType.EXTRACT.getId();
			return RequestHandler.RequestGetFinanceStatement(String.valueOf(start.getTimeInMillis()), String.valueOf(end.getTimeInMillis()),
					isExtract ? "done" : "statementType", isExtract ? "true" : type.getName());
		}

		@Override
		protected void onPostExecute(JSONArray jaResult) {
			progress.setVisibility(View.GONE);
			statementList = new ArrayList<FinanceStatement>();
			try {
				// A null result from a failed request leaves the list empty rather than failing.
				for(int i = 0; jaResult != null && i < jaResult.length(); i++){
					FinanceStatement st = new FinanceStatement(jaResult.getJSONObject(i));
					// Bank equality uses the id alone, so a bare new Bank(id) finds the match. An
					// empty but non-null FILTER_BANK hides every row.
					if(ApplicationBundle.FILTER_BANK == null || ApplicationBundle.FILTER_BANK.contains(new Bank(st.getBankAccountId())))
						statementList.add(st);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			lvStatement.setAdapter(new FinanceStatementAdapter(FinanceListActivity.this, statementList, type));
		}
	}

	private class doRequestPay extends AsyncTask<Integer, Void, HttpResponse>{
		@Override
		protected HttpResponse doInBackground(Integer... params) {
			// params[0] is the statement id, and params[1] equal to 1 means paid.
			return RequestHandler.RequestPayFinanceStatement(params[0], params[1] == 1);
		}

		@Override
		protected void onPostExecute(HttpResponse response) {
			// Reloads whether or not the call succeeded, so the rows always show the server's
			// current state.
			doLoadInfo();
		}
	}
}
