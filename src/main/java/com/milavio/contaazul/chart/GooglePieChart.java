/*
 * Produces an HTML page that draws a Google Charts pie or donut chart from the base chart's data.
 * Its getOptions sends the title, legend, chart area, colors and pieHole, but no background color.
 * generateHTML fills the template with the data JSON, options, and width and height in pixels.
 */
package com.milavio.contaazul.chart;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePieChart extends GoogleChart{
	
	private double pieHole;

	public GooglePieChart() {
		// 0 draws a full pie; a value between 0 and 1 cuts a hole of that fraction of the radius,
		// making a donut.
		this.pieHole = 0;
	}
	
	public void setPieHole(double pieHole) {
		this.pieHole = pieHole;
	}
	
	@Override
	public String getOptions() {
		JSONObject joOptions = new JSONObject();
		try {
			if(this.getTitle().length() >= 1){
				joOptions.put("title", getTitle());
			}
			joOptions.put("legend", legend.getLegend());
			joOptions.put("chartArea", chartArea.getChartArea());
			joOptions.put("colors", getColors());
			joOptions.put("pieHole", pieHole);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return joOptions.toString();
	}
	
	public String generateHTML(){
		String content = "<html>" + 
				"  <head>" +
				"    <script type=\"text/javascript\" src=\"jsapi.js\"></script>" +
				"    <script type=\"text/javascript\">" +
			    "      google.load(\"visualization\", \"1\", {packages:[\"corechart\"], \"language\": \"pt-br\"});" +
			    "      google.setOnLoadCallback(drawChart);" +
			    "      function drawChart() {" +
			    		"        var data = google.visualization.arrayToDataTable(" +
			    				"\t\t\t%%DATA%%" +
			            "        );" +
						"\t\t\tvar formatter = new google.visualization.NumberFormat(" +
								"\t\t\t\t{pattern: '#,###.##'});" +
						"\t\t\tformatter.format(data, 1);" +
			            "        var options = " +
			            "\t\t\t%%OPTIONS%%" +
			            "        ;" +
			            "        var chart = new google.visualization.PieChart(document.getElementById('chart_div'));" +
			            "        chart.draw(data, options);" +
			    "      }" +
			"    </script>" +
				"  </head>" +
				"  <body>" +
				"    <div id=\"chart_div\" style=\"width: %%WIDTH%%; height: %%HEIGHT%%;\"></div>" +
				"  </body>" +
				"</html>";
		// Unlike the column chart there is no %%FORMAT%% placeholder, so these four replacements
		// fill every slot in the template.
		content = content.replace("%%DATA%%", getData());
		content = content.replace("%%OPTIONS%%", getOptions());
		content = content.replace("%%WIDTH%%", getWidth() + "px");
		content = content.replace("%%HEIGHT%%", getHeight() + "px");
		return content;
	}

}
