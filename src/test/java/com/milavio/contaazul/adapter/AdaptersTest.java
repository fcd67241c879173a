/*
 * Robolectric tests of the statement list adapters and the category data loader, run against the
 * test server that ServerTest provides. Each test creates its records through RequestHandler,
 * builds an adapter over FinanceStatement objects read back from the server, and checks the views
 * that getView returns. Some tests pass a view back in as convertView to check that a recycled row
 * is reset for its new statement. Asynchronous loads are awaited with waitFor, and stopping the
 * server mid-test shows whether a value was kept from an earlier fetch.
 */
package com.milavio.contaazul.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.milavio.contaazul.R;
import com.milavio.contaazul.ServerTest;
import com.milavio.contaazul.cache.FinanceCategoryDataLoader;
import com.milavio.contaazul.request.RequestHandler;
import com.milavio.contaazul.util.ApplicationData;
import com.milavio.contaazul.vo.FinanceStatement;
import com.milavio.contaazul.vo.StatementType;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest extends ServerTest {

	/**
	 * A bare Activity taken through setup, used only as a Context for adapters and views.
	 */
	private static Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Adds a statement with memo "Conta" on bank 1 and category 0, then reads it back by id so the
	 * adapter gets the statement exactly as the server returns it.
	 */
	private static FinanceStatement statement(double value, long date, boolean paid, int contact, StatementType type) throws Exception {
		int id = addStatement(value, "Conta", date, paid, 1, 0, contact, type);
		return new FinanceStatement(RequestHandler.RequestFindFinanceStatement(id));
	}

	/**
	 * Returns the resource id a drawable was inflated from, read through Robolectric's shadow: an
	 * ImageButton's image, or any other view's background.
	 */
	private static int resource(View v, int id) {
		View view = v.findViewById(id);
		return shadowOf(view instanceof ImageButton ? ((ImageButton) view).getDrawable() : view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void extractRowFetchesTheSupplierOnce() throws Exception {
		int supplier = created(RequestHandler.RequestAddContactVendor("Imobiliária"));
		ExtractAdapter adapter = new ExtractAdapter(activity(), Arrays.asList(statement(900, millis(2026, 2, 10), false, supplier, StatementType.EXPENSE)));
		// The category cell is filled at once with the type's general name, while the supplier
		// name arrives asynchronously and has to be waited for.
		final View row = adapter.getView(0, null, null);
		assertEquals(StatementType.EXPENSE.getNameGeneral(), text(row, R.id.tvCategory));
		waitFor(() -> text(row, R.id.tvOwner).equals("Imobiliária"));
		assertEquals("Imobiliária", text(row, R.id.tvOwner));
		// With the server stopped, a freshly built row can show the name only if the first fetch
		// was kept, which is what "once" in the test name means.
		server.stop();
		assertEquals("Imobiliária", text(adapter.getView(0, null, null), R.id.tvOwner));
	}

	@Test
	public void recycledExtractRowOfNoContactKeepsItsDashes() throws Exception {
		int supplier = created(RequestHandler.RequestAddContactVendor("Imobiliária"));
		final ExtractAdapter adapter = new ExtractAdapter(activity(), Arrays.asList(statement(900, millis(2026, 2, 10), false, supplier, StatementType.EXPENSE),
				statement(50, millis(2026, 2, 11), false, 0, StatementType.EXPENSE)));
		// Row 0's view, whose supplier fetch is still pending, is handed back as convertView for
		// row 1, which has no contact.
		View row = adapter.getView(1, adapter.getView(0, null, null), null);
		waitFor(() -> text(adapter.getView(0, null, null), R.id.tvOwner).equals("Imobiliária"));
		// The sleep and idle let a late answer for row 0 reach the main looper; the recycled row
		// must still show "---" rather than the supplier name.
		Thread.sleep(100);
		idle();
		assertEquals("---", text(row, R.id.tvOwner));
	}

	@Test
	public void categoryLoaderShowsTheDescription() throws Exception {
		int rent = addCategory("Aluguel", StatementType.EXPENSE);
		final TextView tv = new TextView(activity());
		new FinanceCategoryDataLoader(tv.getContext()).DisplayData(ApplicationData.getAction(ApplicationData.GET_USER_FINANCE_CATEGORY_URL) + rent, tv);
		waitFor(() -> tv.getText().toString().equals("Aluguel"));
		assertEquals("Aluguel", tv.getText().toString());
	}

	@Test
	public void statementRowsShowPaidExpiredAndAmount() throws Exception {
		Activity a = activity();
		FinanceStatementAdapter adapter = new FinanceStatementAdapter(a, Arrays.asList(
				statement(1234.5, millis(2020, 0, 1), true, 0, StatementType.EXPENSE),
				statement(10, millis(2020, 0, 1), false, 0, StatementType.REVENUE)), StatementType.EXTRACT);
		// Row 0 is a paid expense of 1234.5, which is formatted with the "R$" prefix and a
		// thousands separator as "R$ 1,234.50".
		View paid = adapter.getView(0, null, null);
		assertEquals(R.drawable.btn_paid, resource(paid, R.id.btnPaid));
		assertEquals(View.VISIBLE, paid.findViewById(R.id.icPaid).getVisibility());
		assertEquals(R.drawable.trans_btn_main_list, resource(paid, R.id.front_container));
		assertEquals("R$ 1,234.50", text(paid, R.id.tvValue));
		assertEquals(a.getResources().getColor(R.color.txtRed), ((TextView) paid.findViewById(R.id.tvValue)).getCurrentTextColor());

		// Row 1 is an unpaid revenue dated in 2020, already past, so it gets the not-paid button
		// and the expired background, with its amount in green.
		View expired = adapter.getView(1, null, null);
		assertEquals(R.drawable.btn_not_paid, resource(expired, R.id.btnPaid));
		assertEquals(R.drawable.trans_btn_main_list_expired, resource(expired, R.id.front_container));
		assertEquals(a.getResources().getColor(R.color.txtGreen), ((TextView) expired.findViewById(R.id.tvValue)).getCurrentTextColor());
	}

	@Test
	public void recycledPaidRowHidesTheIconOfAnUnpaidBill() throws Exception {
		FinanceStatementAdapter adapter = new FinanceStatementAdapter(activity(), Arrays.asList(
				statement(50, System.currentTimeMillis(), true, 0, StatementType.EXPENSE),
				statement(60, System.currentTimeMillis() + 86400000L * 30, false, 0, StatementType.EXPENSE)), StatementType.EXPENSE);
		// The unpaid bill is due 30 days from now (86400000 ms per day times 30), so it is not
		// expired; drawing it into the paid row's view must set the paid icon back to INVISIBLE.
		View row = adapter.getView(1, adapter.getView(0, null, null), null);
		assertEquals(View.INVISIBLE, row.findViewById(R.id.icPaid).getVisibility());
	}
}
