/*
 * Shows each contact of the given list as one row of the simple cell layout, with its name in the
 * app typeface. Positions index the list directly, and item ids are those positions.
 */
package com.milavio.contaazul.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.milavio.contaazul.R;
import com.milavio.contaazul.util.FontUtil;
import com.milavio.contaazul.vo.Contact;

import java.util.List;

/**
 * Backs a list of customers or suppliers, showing each name in a simple cell.
 */
public class ContactAdapter extends BaseAdapter {

	/**
	 * The caller's list is kept as given, not copied, so count and items follow that list.
	 */
	private List<Contact> data;
	private LayoutInflater inflater = null;

	public ContactAdapter(Activity a, List<Contact> d) {
		data = d;
		inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.size();
	}

	public Contact getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a new cell only when the list offers no view to recycle. A recycled view has its
	 * text overwritten, so no name from an earlier row remains.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.cell_simple, null);

		TextView text = (TextView) vi.findViewById(R.id.tvName);
		text.setText(getItem(position).getName());
		text.setTypeface(FontUtil.APP_TF);

		return vi;
	}
}
