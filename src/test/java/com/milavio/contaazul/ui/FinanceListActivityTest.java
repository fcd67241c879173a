/*
 * Drives the statement list against the test server in the current month. The list opens on the
 * paid statements of both kinds. The expense menu item lists the month's expenses whether paid or
 * not, "+" and "-" move the month, and a bank picked in ChooseBankActivity narrows the list.
 * Marking a row paid must reach the server and show the paid icon.
 */
package com.milavio.contaazul.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.milavio.contaazul.R;
import com.milavio.contaazul.ServerTest;
import com.milavio.contaazul.request.RequestHandler;
import com.milavio.contaazul.vo.StatementType;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FinanceListActivityTest extends ServerTest {

	@Test
	public void listsTheMonthByKindAndBankAndPays() throws Exception {
		Calendar now = Calendar.getInstance();
		int y = now.get(Calendar.YEAR), m = now.get(Calendar.MONTH);
		int a = created(RequestHandler.RequestAddBank("Banco A"));
		int b = created(RequestHandler.RequestAddBank("Banco B"));
		// Unpaid, so it is missing from the opening list; its id is kept to read it back from the
		// server once it is paid.
		int rent = addStatement(900, "Aluguel", millis(y, m, 1), false, a, 0, 0, StatementType.EXPENSE);
		addStatement(300, "Venda", millis(y, m, 2), true, b, 0, 0, StatementType.REVENUE);
		addStatement(40, "Tarifa", millis(y, m, 3), true, b, 0, 0, StatementType.EXPENSE);
		addStatement(75, "Próximo", millis(y, m + 1, 1), false, a, 0, 0, StatementType.EXPENSE);

		ActivityController<FinanceListActivity> controller = Robolectric.buildActivity(FinanceListActivity.class).setup();
		FinanceListActivity list = controller.get();
		idle();
		ListView lv = (ListView) list.findViewById(R.id.lvStatement);
		assertEquals("[Venda, Tarifa]", memos(lv));

		// Menu.FIRST + 5 is the item for expenses, as the new title shows.
		shadowOf(list).clickMenuItem(Menu.FIRST + 5);
		idle();
		assertEquals(list.getString(R.string.title_activity_expense), list.getSupportActionBar().getTitle().toString());
		assertEquals("[Aluguel, Tarifa]", memos(lv));

		click(list, "+");
		assertEquals("[Próximo]", memos(lv));
		click(list, "-");

		// Menu.FIRST + 2 opens the bank filter; its first row is Banco A, since only Aluguel stays
		// after picking it.
		shadowOf(list).clickMenuItem(Menu.FIRST + 2);
		ChooseBankActivity filter = openStarted(list, ChooseBankActivity.class);
		shadowOf((ListView) filter.findViewById(R.id.lvBank)).performItemClick(0);
		clickMenu(filter, R.string.btnOk);
		// Pause and resume stand for returning from the filter screen before the list is read.
		controller.pause().resume();
		idle();
		assertEquals("[Aluguel]", memos(lv));

		View row = lv.getAdapter().getView(0, null, lv);
		row.findViewById(R.id.btnPaid).performClick();
		idle();
		assertTrue(RequestHandler.RequestFindFinanceStatement(rent).getBoolean("done"));
		// The row is built again so that it shows the state after the click.
		row = lv.getAdapter().getView(0, null, lv);
		assertEquals(View.VISIBLE, row.findViewById(R.id.icPaid).getVisibility());
	}

	/**
	 * Joins each row's tvName text as "[a, b]", building every row with getView.
	 */
	private static String memos(ListView lv) {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			sb.append(i > 0 ? ", " : "").append(text(lv.getAdapter().getView(i, null, lv), R.id.tvName));
		return sb.append("]").toString();
	}
}
