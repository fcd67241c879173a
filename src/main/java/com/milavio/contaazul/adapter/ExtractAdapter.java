/*
 * Shows a list of FinanceStatement entries as cell_to_pay rows for an account extract. Each row
 * gets the memo, day and month, a general label chosen by whether the entry is an expense, a
 * contact that is handed to ContactDataLoader to fill in, and the value formatted as currency. The
 * loaders are built once in the constructor from the application context and kept for the
 * adapter's life.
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
import com.milavio.contaazul.cache.ContactDataLoader;
import com.milavio.contaazul.cache.FinanceCategoryDataLoader;
import com.milavio.contaazul.util.ApplicationData;
import com.milavio.contaazul.vo.FinanceStatement;
import com.milavio.contaazul.vo.StatementType;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.List;

public class ExtractAdapter extends BaseAdapter {

	private Activity activity;
	private List<FinanceStatement> data;
	private LayoutInflater inflater = null;
	public FinanceCategoryDataLoader financeCategoryLoader;
	public ContactDataLoader contactDataLoader;

	public ExtractAdapter(Activity a, List<FinanceStatement> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		financeCategoryLoader = new FinanceCategoryDataLoader(a.getApplicationContext());
		contactDataLoader = new ContactDataLoader(a.getApplicationContext());
	}

	public int getCount() {
		return data.size();
	}

	public FinanceStatement getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.cell_to_pay, null);

		FinanceStatement statement = getItem(position);

		TextView textStatementTitle = (TextView) vi.findViewById(R.id.tvName);
		TextView textStatementDate = (TextView) vi.findViewById(R.id.tvDate);
		TextView textStatementMonth = (TextView) vi.findViewById(R.id.tvMonth);

		TextView textStatementValor = (TextView) vi.findViewById(R.id.tvValue);
		TextView textStatementCategoryName = (TextView) vi
				.findViewById(R.id.tvCategory);
		TextView textStatementContact = (TextView) vi.findViewById(R.id.tvOwner);

		textStatementTitle.setText(statement.getMemo());
		textStatementDate.setText(statement.getDay());
		textStatementMonth.setText(statement.getMonth());
		// Any type string other than the EXPENSE name, revenue included, is labelled with the
		// REVENUE general name.
		if (statement.getStatementType().equals(StatementType.EXPENSE.getName())) {
			textStatementCategoryName.setText(StatementType.EXPENSE.getNameGeneral());
		} else {
			textStatementCategoryName.setText(StatementType.REVENUE.getNameGeneral());
		}

		// A contact id of 0 means the entry has no contact. Otherwise the request key is the
		// action URL followed by the id: an expense with contact 42 uses the supplier action plus
		// 42, and every other type uses the customer action.
		if (statement.getContactId() != 0) {
			if (statement.getStatementType().equals(
					StatementType.EXPENSE.getName())) {
				contactDataLoader.DisplayData(
						ApplicationData
								.getAction(ApplicationData.GET_USER_CONTACT_SUPPLIER_URL)
								+ statement.getContactId(), textStatementContact);
			} else {
				contactDataLoader.DisplayData(
						ApplicationData
								.getAction(ApplicationData.GET_USER_CONTACT_CUSTOMER_URL)
								+ statement.getContactId(), textStatementContact);
			}
		} else {
			// The row may be recycled from one that asked the loader to fill this view, so the
			// view is cancelled with the loader before the placeholder is written.
			contactDataLoader.cancelDisplay(textStatementContact);
			textStatementContact.setText("---");
		}

		// currency format without the currency symbol
		NumberFormat nf = NumberFormat.getCurrencyInstance();
	 	DecimalFormatSymbols decimalFormatSymbols = ((DecimalFormat) nf).getDecimalFormatSymbols();
	 	// With the symbol blanked, formatting leaves only the grouped number and its separators,
	 	// and trim drops leftover spaces; under a US default locale 1234.5 becomes 1,234.50.
	 	decimalFormatSymbols.setCurrencySymbol("");
	 	((DecimalFormat) nf).setDecimalFormatSymbols(decimalFormatSymbols);

		String valueView = activity.getResources().getString(R.string.tvCifrao)
				+ " " + nf.format(statement.getValor()).trim();
		
		textStatementValor.setText(valueView);

		return vi;
	}
}
