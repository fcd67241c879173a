/*
 * Serves an ExpandableListView from a list of state names and a map from each state name to its
 * cities. Group positions index the states list, and a group's children are the map's list for
 * that state. Group and child rows both use the same simple cell layout, filled with the state
 * name or the city name in the app typeface.
 */
package com.milavio.contaazul.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.milavio.contaazul.R;
import com.milavio.contaazul.util.FontUtil;
import com.milavio.contaazul.vo.City;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Backs the city picker: one group per state, one child per city of that state.
 */
public class CityAdapter extends BaseExpandableListAdapter {

	/**
	 * Fixes the order of the groups. Every entry must be a key of cities: otherwise getGroup
	 * returns null and getChildrenCount throws a NullPointerException.
	 */
	private ArrayList<String> states;
	/**
	 * The map's list for a state is used as given, so each city's child position is its index in
	 * that list.
	 */
	private LinkedHashMap<String, ArrayList<City>> cities;
	private LayoutInflater inflater;

	public CityAdapter(Activity a, ArrayList<String> states, LinkedHashMap<String, ArrayList<City>> cities) {
		this.states = states;
		this.cities = cities;
		inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getGroupCount() {
		return states.size();
	}

	public int getChildrenCount(int groupPosition) {
		return getGroup(groupPosition).size();
	}

	public ArrayList<City> getGroup(int groupPosition) {
		return cities.get(states.get(groupPosition));
	}

	public City getChild(int groupPosition, int childPosition) {
		return getGroup(groupPosition).get(childPosition);
	}

	/**
	 * Ids are plain positions. Child ids restart at 0 in each group, so they are unique only
	 * within a group, which is why hasStableIds returns false.
	 */
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public boolean hasStableIds() {
		return false;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// The left padding below is set again on every call, so a recycled cell also gets it. At a
		// display density of 1.5, the 40 becomes 60 pixels.
		View vi = getCell(states.get(groupPosition), convertView);
		// Keeps the state's name clear of the list's expand arrow.
		vi.setPadding((int) (40 * vi.getResources().getDisplayMetrics().density), vi.getPaddingTop(), vi.getPaddingRight(), vi.getPaddingBottom());
		return vi;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return getCell(getChild(groupPosition, childPosition).getName(), convertView);
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Shared by group and child rows. It reuses convertView when one is given and inflates
	 * cell_simple only when none is, then sets the text and FontUtil.APP_TF, which
	 * FontUtil.setAppFont fills in.
	 */
	private View getCell(String text, View convertView) {
		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.cell_simple, null);
		TextView tv = (TextView) vi.findViewById(R.id.tvName);
		tv.setText(text);
		tv.setTypeface(FontUtil.APP_TF);
		return vi;
	}
}
