/*
 * Holds the settings of a Google Charts chart and turns them into the JSON text that a page passes
 * to the charts library. getData builds the data table as an array of rows, with the column titles
 * first, and getOptions gathers the title, legend, background, chart area and color list into one
 * options object. The inner Legend, BackgroundColor and ChartArea classes each serialize their own
 * part, and subclasses override getOptions and paste both strings into an HTML template.
 */
package com.milavio.contaazul.chart;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleChart {

	private int width;
	private int height;
	private String title;
	private ArrayList<String> dataTitle;
	private ArrayList<ArrayList<Object>> data;
	private HAxis hAxis;
	public Legend legend = new Legend();
	public ChartArea chartArea = new ChartArea();
	public BackgroundColor backgroundColor = new BackgroundColor();
	/**
	 * The constructor fills this with a default palette of ten colors; getColors sends them in
	 * list order, so callers may clear or append to change the series colors.
	 */
	public ArrayList<String> colors = new ArrayList<String>();
	
	public class HAxis {
		public String title;
		public Style titleTextStyle;
	}
	
	public class Style {
		public String title;
		public String titleTextStyle;
	}

	public GoogleChart() {
		// Defaults of 500 by 250, which subclasses write as pixel sizes on the chart div.
		this.width = 500;
		this.height = 250;
		this.dataTitle = new ArrayList<String>();
		this.title = "";
		this.data = new ArrayList<ArrayList<Object>>();
		colors.add("#C18AEF");
		colors.add("#BBDCE3");
		colors.add("#C3D44A");
		colors.add("#EBB869");
		colors.add("#CC6E3B");
		colors.add("#C44146");
		colors.add("#DC9DCC");
		colors.add("#88B453");
		colors.add("#7AB4DA");
		colors.add("#63ADD4");
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getTitle(){
		return this.title;
	}

	public void setDataTitle(ArrayList<String> dataTitle) {
		this.dataTitle = dataTitle;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setData(ArrayList<ArrayList<Object>> data) {
		this.data = data;
	}

	public ArrayList<String> getDataTitle() {
		return this.dataTitle;
	}

	public String getData() {
		// The header row comes first, as arrayToDataTable expects; e.g. titles ["Month","Income"]
		// and data [["Jan",100]] give [["Month","Income"],["Jan",100]].
		JSONArray jaDataTitle = new JSONArray(this.dataTitle);
		JSONArray jaData = new JSONArray();
		jaData.put(jaDataTitle);
		for (ArrayList<Object> singleData : data) {
			JSONArray jaSingleData = new JSONArray(singleData);
			jaData.put(jaSingleData);
		}
		return jaData.toString();
	}
	
	public JSONArray getColors() {
		JSONArray jaColors = new JSONArray(colors);
		return jaColors;
	}
	
	public class Legend {

		/**
		 * Values for the legend position; Legend starts as NONE, which hides the legend.
		 */
		public static final String NONE = "none";
		public static final String TOP = "top";
		public static final String RIGHT = "right";
		public static final String LEFT = "left";
		public static final String BOTTOM = "bottom";
		public static final String IN = "in";

		private String position;

		public Legend() {
			this.position = NONE;
		}

		public void setPosition(String position) {
			this.position = position;
		}

		public JSONObject getLegend() {
			JSONObject joLegend = new JSONObject();
			try {
				// An empty position is left out of the JSON, so the library uses its own default.
				if(position.length() >= 1){
					joLegend.put("position", position);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return joLegend;
		}
	}

	public class BackgroundColor {
		private String fill;
		private String stroke;
		private int strokeWidth;

		public BackgroundColor() {
			this.fill = "white";
			this.stroke = "red";
			this.strokeWidth = 0;
		}

		public void setFill(String fill) {
			this.fill = fill;
		}

		public void setStroke(String stroke) {
			this.stroke = stroke;
		}

		public void setStrokeWidth(int strokeWidth) {
			this.strokeWidth = strokeWidth;
		}

		public JSONObject getBackgroundColor() {
			JSONObject joBackgroundColor = new JSONObject();
			try {
				joBackgroundColor.put("fill", fill);
				joBackgroundColor.put("stroke", stroke);
				joBackgroundColor.put("strokeWidth", strokeWidth);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return joBackgroundColor;
		}
	}

	public class ChartArea {
		/**
		 * Typed Object so each side holds either the string "auto" or an int from a setter, and
		 * the JSON gets "auto" or a number accordingly.
		 */
		private Object left;
		private Object top;
		private Object width;
		private Object height;

		public ChartArea() {
			this.left = "auto";
			this.top = "auto";
			this.width = "auto";
			this.height = "auto";
		}
		
		public void setLeft(int left) {
			this.left = left;
		}

		public void setTop(int top) {
			this.top = top;
		}

		public void setWidth(int width) {
			this.width = width;
		}

		public void setHeight(int height) {
			this.height = height;
		}

		public JSONObject getChartArea() {
			JSONObject joChartArea = new JSONObject();
			try {
				joChartArea.put("left", left);
				joChartArea.put("top", top);
				joChartArea.put("width", width);
				joChartArea.put("height", height);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return joChartArea;
		}
	}

	public String getOptions() {
		JSONObject joOptions = new JSONObject();
		try {
			// An empty title is omitted rather than sent as "".
			if(this.title.length() >= 1){
				joOptions.put("title", title);
			}
			joOptions.put("legend", legend.getLegend());
			joOptions.put("backgroundColor", backgroundColor.getBackgroundColor());
			joOptions.put("chartArea", chartArea.getChartArea());
			joOptions.put("colors", getColors());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return joOptions.toString();
	}

}
