/*
 * Produces a self-contained HTML page that draws a Google Charts column chart. getOptions extends
 * the base options with isStacked and focusTarget, getNumberFormat writes one formatter call per
 * value column, and generateHTML fills the template's placeholders with the data JSON, options
 * JSON, pixel sizes and those formatter calls. The page loads jsapi.js by a relative path.
 */
package com.milavio.contaazul.chart;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleColumnChart extends GoogleChart{
	
	/**
	 * Sent as the isStacked option; false by default.
	 */
	private boolean isStacked;
	private String focusTarget;
	
	/**
	 * Possible focusTarget values: one bar, or all bars in a category; DATUM is the default.
	 */
	public static final String FOCUS_TARGET_DATUM  = "datum";
	public static final String FOCUS_TARGET_CATEGORY  = "category";

	public GoogleColumnChart() {
		this.isStacked = false;
		this.focusTarget = FOCUS_TARGET_DATUM;
	}
	
	public void setStacked(boolean isStacked) {
		this.isStacked = isStacked;
	}

	public void setFocusTarget(String focusTarget) {
		this.focusTarget = focusTarget;
	}
	
	@Override
	public String getOptions() {
		JSONObject joOptions = new JSONObject();
		try {
			if(this.getTitle().length() >= 1){
				joOptions.put("title", getTitle());
			}
			joOptions.put("isStacked", isStacked);
			joOptions.put("legend", legend.getLegend());
			joOptions.put("backgroundColor", backgroundColor.getBackgroundColor());
			joOptions.put("chartArea", chartArea.getChartArea());
			joOptions.put("colors", getColors());
			joOptions.put("focusTarget", focusTarget);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return joOptions.toString();
	}
	
	public String getNumberFormat(){
		String format = "";
		// Starts at 1 because column 0 holds the category labels; e.g. three titles give
		// "formatter.format(data, 1);formatter.format(data, 2);", and one or no titles give "".
		for(int i = 1; i < getDataTitle().size(); i++){
			format += "formatter.format(data, "+i+");";
		}
		return format;
	}
	
	public String generateHTML(){
		String content = "<html>" + 
				"  <head>" +
				"    <script type=\"text/javascript\" src=\"jsapi.js\"></script>" +
				"  </head>" +
				"  <body>" +
				"    <div id=\"chart_div\" style=\"width: %%WIDTH%%; height: %%HEIGHT%%;\"></div>" +
				"  </body>" +
				"</html>" +
				"  " +
				"  " +
				"<script type=\"text/javascript\">" +
			    "      google.load(\"visualization\", \"1\", {packages:[\"corechart\"], \"language\": \"pt-br\"});" +
			    "      google.setOnLoadCallback(drawChart);" +
			    "      function drawChart() {" +
			    		"        var data = google.visualization.arrayToDataTable(" +
			            "%%DATA%%" +
			            "        );" +
						"\t\t\tvar formatter = new google.visualization.NumberFormat(" +
								"\t\t\t\t{pattern: '#,###.##'});" +
						"%%FORMAT%%" +
						"        var options = " +
			            "%%OPTIONS%%" +
			            "        ;" +
			            "        var chart = new google.visualization.ColumnChart(document.getElementById('chart_div'));" +
			            "        chart.draw(data, options);" +		        
			    "      }" +
			"    </script>";
		// The JSON from getData and getOptions is inserted as is and works as a JavaScript
		// literal; each placeholder is replaced wherever it appears.
		content = content.replace("%%DATA%%", getData());
		content = content.replace("%%OPTIONS%%", getOptions());
		content = content.replace("%%WIDTH%%", getWidth() + "px");
		content = content.replace("%%HEIGHT%%", getHeight() + "px");
		content = content.replace("%%FORMAT%%", getNumberFormat());
		return content;
	}
	
}
