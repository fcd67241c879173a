/*
 * Tests the picker screens for banks, categories, contacts and cities. Each test seeds the server
 * and opens the screen, then either taps a row or adds a new entry through the menu and its text
 * dialog. It then checks the choice left in the matching ApplicationBundle static field, along
 * with the screen's result or finishing state. The bank picker is also tested in filter mode,
 * where several rows can be checked and the set is kept in ApplicationBundle.FILTER_BANK from one
 * opening to the next.
 */
package com.milavio.contaazul.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.milavio.contaazul.R;
import com.milavio.contaazul.ServerTest;
import com.milavio.contaazul.request.RequestHandler;
import com.milavio.contaazul.util.ApplicationBundle;
import com.milavio.contaazul.util.ApplicationData;
import com.milavio.contaazul.vo.StatementType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChooseActivitiesTest extends ServerTest {

	/**
	 * The bank, category and contact screens all keep their rows in the view with id lvBank.
	 */
	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.lvBank);
	}

	@Test
	public void banksPickedOrAdded() throws Exception {
		RequestHandler.RequestAddBank("Banco A");
		int b = created(RequestHandler.RequestAddBank("Banco B"));
		ChooseBankActivity banks = open(ChooseBankActivity.class, new Intent());
		assertEquals(2, list(banks).getAdapter().getCount());
		// Row 1 is the second bank added, so the chosen id must be b.
		shadowOf(list(banks)).performItemClick(1);
		assertEquals(b, ApplicationBundle.CHOOSEN_BANK.getId());
		assertEquals(Activity.RESULT_OK, shadowOf(banks).getResultCode());

		banks = open(ChooseBankActivity.class, new Intent());
		// A bank added from the menu is chosen at once; two banks already exist, so the new one
		// gets id 3, and the screen closes.
		clickMenu(banks, R.string.tvNew);
		answerDialog("Banco C");
		assertEquals("Banco C", ApplicationBundle.CHOOSEN_BANK.getName());
		assertEquals(3, ApplicationBundle.CHOOSEN_BANK.getId());
		assertTrue(banks.isFinishing());

		banks = open(ChooseBankActivity.class, new Intent());
		// Appending a path segment to the static SERVER_URL makes the add request fail, so the
		// screen shows the add error and stays open.
		ApplicationData.SERVER_URL += "refused/";
		clickMenu(banks, R.string.tvNew);
		answerDialog("Banco D");
		assertEquals(banks.getString(R.string.tErrorAdd), ShadowToast.getTextOfLatestToast());
		assertFalse(banks.isFinishing());
	}

	@Test
	public void banksFilterKeptAndCleared() throws Exception {
		for (String name : new String[] { "Banco A", "Banco B", "Banco C" })
			RequestHandler.RequestAddBank(name);
		Intent filter = new Intent().putExtra("isFilter", true);
		ChooseBankActivity banks = open(ChooseBankActivity.class, filter);
		// In filter mode, taps check rows instead of choosing one; OK stores the checked banks in
		// list order, so entry 1 is the third bank, id 3.
		shadowOf(list(banks)).performItemClick(0);
		shadowOf(list(banks)).performItemClick(2);
		clickMenu(banks, R.string.btnOk);
		assertEquals(2, ApplicationBundle.FILTER_BANK.size());
		assertEquals(3, ApplicationBundle.FILTER_BANK.get(1).getId());

		// Reopening in filter mode restores the checks from FILTER_BANK; after idle, a checked row
		// has a txtGreen2 background while an unchecked one has no current drawable.
		banks = open(ChooseBankActivity.class, filter);
		assertTrue(list(banks).isItemChecked(0));
		assertFalse(list(banks).isItemChecked(1));
		assertTrue(list(banks).isItemChecked(2));
		idle();
		assertEquals(banks.getResources().getColor(R.color.txtGreen2),
				((ColorDrawable) list(banks).getChildAt(0).getBackground().getCurrent()).getColor());
		assertNull(list(banks).getChildAt(1).getBackground().getCurrent());
		// The all option clears the filter by setting FILTER_BANK to null, not to an empty list.
		clickMenu(banks, R.string.tvAll);
		assertNull(ApplicationBundle.FILTER_BANK);
	}

	@Test
	public void categoriesOfTheAskedType() throws Exception {
		addCategory("Vendas", StatementType.REVENUE);
		int rent = addCategory("Aluguel", StatementType.EXPENSE);
		// Here the type extra is the name "EXPENSE", while the contact picker takes
		// StatementType.getId(); only the one expense category is listed.
		ChooseCategoryActivity categories = open(ChooseCategoryActivity.class, new Intent().putExtra("type", "EXPENSE"));
		assertEquals(1, list(categories).getAdapter().getCount());
		shadowOf(list(categories)).performItemClick(0);
		assertEquals(rent, ApplicationBundle.CHOOSEN_CATEGORY.getId());

		categories = open(ChooseCategoryActivity.class, new Intent().putExtra("type", "EXPENSE"));
		// A category added from this screen takes the screen's type, which is checked by finding
		// it on the server.
		clickMenu(categories, R.string.tvNew);
		answerDialog("Luz");
		JSONObject added = RequestHandler.RequestFindFinanceCategory(String.valueOf(ApplicationBundle.CHOOSEN_CATEGORY.getId()));
		assertEquals("Luz", added.getString("description"));
		assertEquals("EXPENSE", added.getString("type"));
	}

	@Test
	public void contactsOfTheStatementsKind() throws Exception {
		int customer = created(RequestHandler.RequestAddContactCustomer("Cliente X"));
		RequestHandler.RequestAddContactVendor("Fornecedor Y");
		RequestHandler.RequestAddContactVendor("Fornecedor Z");
		// A revenue lists only customers, and an expense lists only suppliers.
		ChooseContactActivity customers = open(ChooseContactActivity.class, new Intent().putExtra("type", StatementType.REVENUE.getId()));
		assertEquals(1, list(customers).getAdapter().getCount());
		shadowOf(list(customers)).performItemClick(0);
		assertEquals(customer, ApplicationBundle.CHOOSEN_CONTACT.getId());

		ChooseContactActivity suppliers = open(ChooseContactActivity.class, new Intent().putExtra("type", StatementType.EXPENSE.getId()));
		assertEquals(2, list(suppliers).getAdapter().getCount());
		clickMenu(suppliers, R.string.tvNew);
		answerDialog("Fornecedor W");
		assertEquals("Fornecedor W", ApplicationBundle.CHOOSEN_CONTACT.getName());
		JSONArray all = RequestHandler.RequestGetContactVendor();
		assertEquals(3, all.length());
		// The new supplier is appended as the third in the server's list, and its id is the one
		// chosen.
		assertEquals(ApplicationBundle.CHOOSEN_CONTACT.getId(), all.getJSONObject(2).getInt("id"));
	}

	@Test
	public void citiesGroupedBySortedState() throws Exception {
		post("cities", new JSONObject().put("name", "Campinas").put("state", "SP"));
		post("cities", new JSONObject().put("name", "Uberaba").put("state", "MG"));
		post("cities", new JSONObject().put("name", "Santos").put("state", "SP"));
		ChooseCityActivity cities = open(ChooseCityActivity.class, new Intent());
		ExpandableListView elv = (ExpandableListView) cities.findViewById(R.id.elvCity);
		// Three cities fall in two states; group 1 holding two cities means MG sorts before SP.
		assertEquals(2, elv.getExpandableListAdapter().getGroupCount());
		assertEquals(2, elv.getExpandableListAdapter().getChildrenCount(1));
		elv.expandGroup(1);
		// Flat positions with only group 1 expanded: 0 is the MG header, 1 the SP header, 2
		// Campinas and 3 Santos, so the click picks Santos with state SP.
		elv.performItemClick(null, 3, 0);
		assertEquals("Santos", ApplicationBundle.CHOOSEN_CITY.getName());
		assertEquals("SP", ApplicationBundle.CHOOSEN_CITY.getState());
		assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());
	}
}
