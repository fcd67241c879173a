/*
 * Draws one year of revenue or expense reports as two charts in WebViews: a stacked column chart
 * of every month by category, and a donut pie for the chosen month. doLoadInfo reads the statement
 * type and starts a task that fetches the whole year of ApplicationBundle.CHOOSEN_MONTH. Its rows
 * become MonthlyReport objects, which doPrepareInfo groups by month and category before
 * doLoadGraphColumn and doLoadGraphPie render generated HTML. The month buttons move the shared
 * CHOOSEN_MONTH: staying inside the year redraws only the pie, while leaving it refetches. A
 * ViewFlipper switches between the two charts.
 */
package com.milavio.contaazul.ui;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.milavio.contaazul.R;
import com.milavio.contaazul.chart.GoogleChart;
import com.milavio.contaazul.chart.GoogleColumnChart;
import com.milavio.contaazul.chart.GooglePieChart;
import com.milavio.contaazul.request.RequestHandler;
import com.milavio.contaazul.util.AppLog;
import com.milavio.contaazul.util.ApplicationBundle;
import com.milavio.contaazul.util.ApplicationData;
import com.milavio.contaazul.util.FontUtil;
import com.milavio.contaazul.vo.MonthlyReport;
import com.milavio.contaazul.vo.StatementType;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinanceGraphActivity extends ContaAzulMasterActivity{
	private static String CLASS_NAME = FinanceGraphActivity.class.getSimpleName();
	
	
	private WebView wvColumnChart, wvPieChart;
	private TextView tvMonth;
	private ProgressBar progress;
	private ImageButton btnToggleChart;
	private ViewFlipper chartFlipper;
	private LinearLayout emptyLayout, emptyLayoutColumn;
	private StatementType type;
	/**
	 * Raw rows of the loaded year, cleared and refilled on each fetch.
	 */
	private ArrayList<MonthlyReport> monthlyReportList = new ArrayList<MonthlyReport>();

	private int height = 0;
	private int width = 0;
	
	private SimpleDateFormat SDF = new SimpleDateFormat ("MMMM yyyy");
	private SimpleDateFormat SDFyear = new SimpleDateFormat ("yyyy");
	private NumberFormat nf = NumberFormat.getInstance();
	/**
	 * Maps a month key to that month's reports; LinkedHashMap keeps months in the order they first
	 * appear in the response, and that is the column order.
	 */
	private LinkedHashMap<String, ArrayList<MonthlyReport>> monthlyReportHM = new LinkedHashMap<String, ArrayList<MonthlyReport>>();
	/**
	 * Maps a category name to its 1-based slot in a column row; slot 0 holds the month key.
	 */
	private HashMap<String, Integer> categoryHM = new HashMap<String, Integer>();
	/**
	 * Header row for the column chart: "Mes" first, then the categories in the same order as their
	 * categoryHM slots.
	 */
	ArrayList<String> columnDataTitle = new ArrayList<String>();
	ArrayList<ArrayList<Object>> columnData = new ArrayList<ArrayList<Object>>();
	ArrayList<String> pieDataTitle = new ArrayList<String>();
	ArrayList<ArrayList<Object>> pieData = new ArrayList<ArrayList<Object>>();
	
	/**
	 * Child indexes of chartFlipper.
	 */
	private static final int COLUMN_CHART = 0;
	private static final int PIE_CHART = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finance_graph);
		
		doLoadViews();
		doLoadInfo();
	}
	
	public void doLoadViews(){
		wvColumnChart = (WebView) findViewById(R.id.wvColumnChart);
		wvPieChart = (WebView) findViewById(R.id.wvPieChart);
		progress = (ProgressBar) findViewById(R.id.progress);
		tvMonth = (TextView) findViewById(R.id.tvMonth);
		btnToggleChart = (ImageButton) findViewById(R.id.btnToggleChart);
		chartFlipper = (ViewFlipper) findViewById(R.id.chartFlipper);
		emptyLayout = (LinearLayout) findViewById(R.id.emptyLayout);
		emptyLayoutColumn = (LinearLayout) findViewById(R.id.emptyLayoutColumn);
		
		// Set font
		Typeface appFont = Typeface.createFromAsset(getAssets(), ApplicationData.APP_FONT);
		FontUtil.setAppFont(FinanceGraphActivity.this, findViewById(R.id.content), appFont);
	}
	
	public void doLoadInfo(){
		type = StatementType.Convert(getIntent().getIntExtra("type", 0));
		tvMonth.setText(SDF.format(ApplicationBundle.CHOOSEN_MONTH.getTime()));
		
		(new doRequestList()).execute();
	}
	
	public void doPrepareInfo(){
		// Added before any category so that header index 0 lines up with the month slot of each
		// data row.
		columnDataTitle.add("Mes");
		
		if(monthlyReportList.size() < 1) emptyLayoutColumn.setVisibility(View.VISIBLE);
		else emptyLayoutColumn.setVisibility(View.GONE);
		
		for(MonthlyReport mr : monthlyReportList){
			if(monthlyReportHM.containsKey(mr.getMonth())){
				monthlyReportHM.get(mr.getMonth()).add(mr);
			}else{
				ArrayList<MonthlyReport> mrList = new ArrayList<MonthlyReport>();
				mrList.add(mr);
				monthlyReportHM.put(mr.getMonth(), mrList);
			}
			
			if(!categoryHM.containsKey(mr.getCategoryName())){
				// A new category takes the next slot: the first one seen gets 1 and the second
				// gets 2, matching where each is appended to columnDataTitle.
				categoryHM.put(mr.getCategoryName(), categoryHM.size() + 1);
				columnDataTitle.add(mr.getCategoryName());
			}
		}
		
		doLoadGraphColumn();
		doLoadGraphPie();
	}
	
	public void doLoadGraphColumn(){
		final GoogleColumnChart gcc = new GoogleColumnChart();
		
		gcc.setStacked(true);
		gcc.chartArea.setLeft(70);
		gcc.setFocusTarget(GoogleColumnChart.FOCUS_TARGET_CATEGORY);
		gcc.backgroundColor.setFill("transparent");
		
		final float scale = getResources().getDisplayMetrics().density;
		
		
		// Each month gets 100 units of width, so 12 months give 1200.
		gcc.setWidth(monthlyReportHM.size()*100);
		// Pixels divided by density give dp, so 600 px at density 2.0 gives 300.
		gcc.setHeight((int)((wvColumnChart.getHeight()/scale)));
		
	
		String typeName = "";
		if(type.getId() == StatementType.EXPENSE.getId()) typeName = getResources().getString(R.string.title_activity_expense);
		else typeName = getResources().getString(R.string.title_activity_receive);
		gcc.setTitle(SDFyear.format(ApplicationBundle.CHOOSEN_MONTH.getTime())+" - "+typeName);

		for(Map.Entry<String,ArrayList<MonthlyReport>> entry : monthlyReportHM.entrySet()) {
		  String key = entry.getKey();
		  ArrayList<MonthlyReport> value = entry.getValue();
		
		  ArrayList<Object> data = new ArrayList<Object>();
		  data.add(0, key);
		  // Every category starts at 0, so a month lacking one still has a full row.
		  for(int i = 0; i < categoryHM.size(); i++){
			  data.add(0);  
		  }
		  
		  for(MonthlyReport mr : value){
			  // With Rent in slot 1 and Food in slot 2, a month key K holding only Food 50 becomes
			  // [K, 0, 50]; a category listed twice in one month keeps the later value.
			  data.set(categoryHM.get(mr.getCategoryName()), mr.getCategoryValue());
		  }
		  
		  columnData.add(data);
		}
		
		gcc.setDataTitle(columnDataTitle);
		gcc.setData(columnData);
		
		String content = gcc.generateHTML();
		System.out.println(content);
		WebSettings webSettings = wvColumnChart.getSettings();
		webSettings.setJavaScriptEnabled(true);
		wvColumnChart.requestFocusFromTouch();
		// With the asset folder as base URL, relative paths in the generated page resolve against
		// the app's assets.
		wvColumnChart.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "utf-8", null);
		// Returning true stops links inside the chart from moving the WebView away, and page start
		// and finish show and hide the progress bar.
		wvColumnChart.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
				return true;
		    }
		    public void onPageStarted(WebView view, String url, Bitmap favicon) {
		        progress.setVisibility(View.VISIBLE);
		        AppLog.logString(CLASS_NAME, "doLoadGraphColumn", "onPageStarted");
		    }
		    public void onPageFinished(WebView view, String url) {
		        progress.setVisibility(View.GONE);
		        AppLog.logString(CLASS_NAME, "doLoadGraphColumn", "onPageFinished");
		    }
		});
	}
	
	public void doLoadGraphPie(){
		// The month label turns green only when the chosen month is the current month of the
		// current year.
		if(ApplicationBundle.CHOOSEN_MONTH.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR) &&
				ApplicationBundle.CHOOSEN_MONTH.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH)) tvMonth.setTextColor(getResources().getColor(R.color.txtGreen2));
		else tvMonth.setTextColor(getResources().getColor(R.color.white));
		
		// New lists on each call, because this runs again on every month move within a year and
		// the old slices must not carry over.
		pieDataTitle = new ArrayList<String>(); 
		pieData = new ArrayList<ArrayList<Object>>();
		
		pieDataTitle.add("category");
		pieDataTitle.add("value");
		
		SimpleDateFormat sdfPie = new SimpleDateFormat("MMM");
		// The pie looks up its month by the short localised name from "MMM". It finds data only
		// when a key in monthlyReportHM equals that text; otherwise the empty placeholder shows.
		String month = sdfPie.format(ApplicationBundle.CHOOSEN_MONTH.getTime());
		
		ArrayList<MonthlyReport> mrPie = monthlyReportHM.get(month);
		
		if(mrPie == null) emptyLayout.setVisibility(View.VISIBLE);
		else emptyLayout.setVisibility(View.GONE);
		
		if(mrPie != null){
			for(MonthlyReport mr : mrPie){
				  ArrayList<Object> data = new ArrayList<Object>();
				  data.add(mr.getCategoryName());
				  data.add(mr.getCategoryValue());
				  
				  pieData.add(data);
			}
		}

		GooglePieChart gpc = new GooglePieChart();
		gpc.setTitle(SDF.format(ApplicationBundle.CHOOSEN_MONTH.getTime()));
		gpc.setDataTitle(pieDataTitle);
		gpc.setData(pieData);
		gpc.legend.setPosition(GoogleChart.Legend.LEFT);
		gpc.chartArea.setLeft(0);
		gpc.setPieHole(0.4);	
		
		final float scale = getResources().getDisplayMetrics().density;
		// Sized from the column WebView's height in dp, less 40, so both charts take their size
		// from the same view.
		gpc.setHeight((int)((wvColumnChart.getHeight()/scale)-40));
		
		String content = gpc.generateHTML();
		System.out.println(content);
		WebSettings webSettings = wvPieChart.getSettings();
		webSettings.setJavaScriptEnabled(true);
		wvPieChart.requestFocusFromTouch();
		wvPieChart.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "utf-8", null);
	}
	
	/*
	 * Action binds
	 */
	
	public void onListClick(View v){
		finish();
	}
	
	public void onMinusMonthClick(View v){
		// Calendar.add rolls the year as needed, moving from January back to December of the prior
		// year; a move into another year loads that year.
		doMoveMonth(-1);
	}
	
	public void onPlusMonthClick(View v){
		doMoveMonth(1);
	}
	
	/**
	 * Moving from December by 1 gives January of the next year, so the years differ and doLoadInfo
	 * fetches that year; moving from March to April only redraws the pie.
	 */
	private void doMoveMonth(int months){
		int year = ApplicationBundle.CHOOSEN_MONTH.get(Calendar.YEAR);
		ApplicationBundle.CHOOSEN_MONTH.add(Calendar.MONTH, months);
		tvMonth.setText(SDF.format(ApplicationBundle.CHOOSEN_MONTH.getTime()));
		if(year == ApplicationBundle.CHOOSEN_MONTH.get(Calendar.YEAR)) doLoadGraphPie();
		else doLoadInfo();
	}
	
	public void onToggleChartClick(View v){
		// Shows the pie when the column chart is up and the column chart otherwise, swapping the
		// button icon to match.
		if(chartFlipper.getDisplayedChild() == COLUMN_CHART){
			btnToggleChart.setImageDrawable(getResources().getDrawable(R.drawable.trans_btn_toggle_chart));
			chartFlipper.setDisplayedChild(PIE_CHART);
		}
		else{ 
			btnToggleChart.setImageDrawable(getResources().getDrawable(R.drawable.trans_btn_toggle_pie_chart));
			chartFlipper.setDisplayedChild(COLUMN_CHART);
		}
	}
	
	/*
	 * Asynctasks
	 */
	
	private class doRequestList extends AsyncTask<Void, Void, JSONArray>{

		@Override
		protected void onPreExecute() {
			progress.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected JSONArray doInBackground(Void... params) {
			// Range runs from 1 January 00:00:00.000 of the chosen year to 31 December
			// 23:59:59.999, so one request covers the whole year.
			Calendar start = (Calendar)ApplicationBundle.CHOOSEN_MONTH.clone(); 
			start.set(start.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0, 0);
			start.set(Calendar.MILLISECOND, 0);
			
			Calendar end = (Calendar)start.clone(); 
			end.add(Calendar.YEAR, 1);
			end.add(Calendar.MILLISECOND, -1);
			// Start and end are sent as epoch milliseconds in strings; a type other than REVENUE
			// or EXPENSE yields an empty array, so both charts come out empty.
			return (type.getId() == StatementType.REVENUE.getId()) ? RequestHandler.RequestGetFinanceReportRevenueMonth(String.valueOf(start.getTimeInMillis()), String.valueOf(end.getTimeInMillis())) : (type.getId() == StatementType.EXPENSE.getId()) ? RequestHandler.RequestGetFinanceReportExpenseMonth(String.valueOf(start.getTimeInMillis()), String.valueOf(end.getTimeInMillis())) : new JSONArray();
		}
		
		@Override
		protected void onPostExecute(JSONArray jaResult) {
			// Each answer replaces the year's data, so nothing of a year loaded before stays.
			monthlyReportList.clear();
			monthlyReportHM.clear();
			categoryHM.clear();
			columnDataTitle.clear();
			columnData.clear();
			if(jaResult != null){
				try {
						// A JSONException stops at the bad element, and the reports read before it
						// are still charted.
						for(int i = 0; i < jaResult.length(); i++){
							JSONObject jo = jaResult.getJSONObject(i);
							monthlyReportList.add(new MonthlyReport(jo));
						}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
		
				doPrepareInfo();
			}else{
				// A null result leaves all lists cleared and shows the empty column placeholder;
				// neither chart is redrawn.
				Toast.makeText(FinanceGraphActivity.this, getResources().getString(R.string.tError), Toast.LENGTH_SHORT).show();
				progress.setVisibility(View.GONE);
				emptyLayoutColumn.setVisibility(View.VISIBLE);
			}
		}
		
	};
	
}
