/*
 * Renders FinanceStatement entries as cell_to_pay rows for screens listing statements of a given
 * StatementType. Each call fills the row's texts and picks the paid button image, paid icon and
 * background from whether the entry is done or expired. It colours the value red or green only in
 * extract mode and writes the value as the resource prefix plus a locale currency number without
 * its symbol. Both branches of the done check set the button, icon and background, so a recycled
 * row keeps no paid state from its previous entry.
 */
package com.milavio.contaazul.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milavio.contaazul.R;
import com.milavio.contaazul.cache.ContactDataLoader;
import com.milavio.contaazul.cache.FinanceCategoryDataLoader;
import com.milavio.contaazul.util.FontUtil;
import com.milavio.contaazul.vo.FinanceStatement;
import com.milavio.contaazul.vo.StatementType;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.List;

public class FinanceStatementAdapter extends BaseAdapter {

	private Activity activity;
	private List<FinanceStatement> data;
	private LayoutInflater inflater = null;
	public FinanceCategoryDataLoader financeCategoryLoader;
	public ContactDataLoader contactDataLoader;
	/**
	 * Selects the display mode; only StatementType.EXTRACT changes behaviour here, turning on the
	 * value colouring.
	 */
	public StatementType type;

	public FinanceStatementAdapter(Activity a, List<FinanceStatement> d,
			StatementType type) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		financeCategoryLoader = new FinanceCategoryDataLoader(
				a.getApplicationContext());
		contactDataLoader = new ContactDataLoader(a.getApplicationContext());
		this.type = type;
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
		TextView textStatementCategoryName = (TextView) vi.findViewById(R.id.tvCategory);
		TextView textStatementContact = (TextView) vi.findViewById(R.id.tvOwner);
		// tvId holds the row position as text, e.g. "3" for the fourth row, not the statement's
		// own id.
		TextView textStatementId = (TextView) vi.findViewById(R.id.tvId);

		LinearLayout mFront = (LinearLayout) vi.findViewById(R.id.front_container);
		ImageView icPaid = (ImageView) vi.findViewById(R.id.icPaid);
		ImageButton btnPaid = (ImageButton) vi.findViewById(R.id.btnPaid);

		textStatementMonth.setText(statement.getMonth());
		textStatementTitle.setText(statement.getMemo());
		textStatementDate.setText(statement.getDay());
		textStatementId.setText(position + "");
		textStatementCategoryName.setText(statement.getCategoryName());
		textStatementContact.setText(statement.getContactName());

		// setBackgroundResource resets the padding, so keep the original values
		int l_pb = mFront.getPaddingBottom();
		int l_pt = mFront.getPaddingTop();
		int l_pr = mFront.getPaddingRight();
		int l_pl = mFront.getPaddingLeft();

		// Done entries always get the paid image, the visible icon and the normal background; the
		// expired check applies only to entries that are not done.
		if (statement.isDone()) {
			btnPaid.setImageResource(R.drawable.btn_paid);
			icPaid.setVisibility(View.VISIBLE);
			mFront.setBackgroundResource(R.drawable.trans_btn_main_list);
			mFront.setPadding(l_pl, l_pt, l_pr, l_pb);
		} else {

			btnPaid.setImageResource(R.drawable.btn_not_paid);
			// Unpaid entries hide the paid icon, also in a recycled row that showed a paid entry.
			icPaid.setVisibility(View.INVISIBLE);

			// The normal background is set first and replaced only when the entry is expired, so
			// an unpaid row recycled from an expired one returns to normal.
			mFront.setBackgroundResource(R.drawable.trans_btn_main_list);
			mFront.setPadding(l_pl, l_pt, l_pr, l_pb);

			if (statement.isExpired()){

				mFront.setBackgroundResource(R.drawable.trans_btn_main_list_expired);
				// Each setBackgroundResource call, the expired one included, is followed by
				// restoring the saved padding.
				mFront.setPadding(l_pl, l_pt, l_pr, l_pb);
			}
		}

		// Modes are compared by id; entries whose type matches neither the EXPENSE nor the REVENUE
		// name keep whatever colour the TextView already has.
		if (type.getId() == StatementType.EXTRACT.getId()) {
			if (statement.getStatementType().equals(StatementType.EXPENSE.getName())) {
				textStatementValor.setTextColor(activity.getResources().getColor(R.color.txtRed));
			}
			if (statement.getStatementType().equals(StatementType.REVENUE.getName())) {
				textStatementValor.setTextColor(activity.getResources().getColor(R.color.txtGreen));
			}
		}

		// currency format without the currency symbol
		NumberFormat nf = NumberFormat.getCurrencyInstance();
	 	DecimalFormatSymbols decimalFormatSymbols = ((DecimalFormat) nf).getDecimalFormatSymbols();
	 	decimalFormatSymbols.setCurrencySymbol("");
	 	((DecimalFormat) nf).setDecimalFormatSymbols(decimalFormatSymbols);
		
		// Builds the tvCifrao string, one space and the trimmed number; under a US default locale
		// 1234.5 yields that prefix, a space, then 1,234.50.
		String valueView = activity.getResources().getString(R.string.tvCifrao)
				+ " " + nf.format(statement.getValor()).trim();
		
		textStatementValor.setText(valueView);

		// The shared typeface goes on the six content views; tvId keeps the layout's own font.
		Typeface tf = FontUtil.APP_TF;

		textStatementTitle.setTypeface(tf);
		textStatementDate.setTypeface(tf);
		textStatementMonth.setTypeface(tf);
		textStatementCategoryName.setTypeface(tf);
		textStatementContact.setTypeface(tf);
		textStatementValor.setTypeface(tf);

		return vi;
	}
}
