/*
 * Exercises RequestHandler's calls end to end against the test server: account creation and login,
 * user data, the one-time web view token, the simple named lists, the life of a finance statement,
 * photo upload and the per-bank finance report. Records are set up with ServerTest helpers such as
 * created, addStatement and post, then read back through the matching RequestHandler call, so each
 * test checks that what one call writes another returns. Failures show up as HTTP status codes
 * (204 for edits and deletes, 200 and 401 for the web view) or as an "error" key in the JSON body,
 * not as exceptions.
 */
package com.milavio.contaazul.request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.milavio.contaazul.ServerTest;
import com.milavio.contaazul.vo.StatementType;

import java.io.File;
import java.nio.file.Files;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestHandlerTest extends ServerTest {

	@Test
	public void accountLoginAndAccountInfo() throws Exception {
		// Before any account exists, the info request answers with an "error" object rather than
		// failing.
		assertTrue(RequestHandler.RequestUserAccountInfo().has("error"));
		JSONObject account = RequestHandler.RequestAddUser("Ana", "Padaria", "1199", "ana@mail.com", "secret");
		// The new account's JSON must not echo the password; its companyToken is what later logins
		// return.
		assertFalse(account.has("password"));
		String token = account.getString("companyToken");

		assertEquals(token, RequestHandler.RequestLogin("ana@mail.com", "secret").getString("companyToken"));
		// A wrong password yields a body without companyToken, and reusing the e-mail for a second
		// account is refused with "error".
		assertFalse(RequestHandler.RequestLogin("ana@mail.com", "wrong").has("companyToken"));
		assertTrue(RequestHandler.RequestAddUser("Bia", "Loja", "1198", "ana@mail.com", "x").has("error"));
		// Account info still reports the first account's company, so the refused duplicate changed
		// nothing.
		assertEquals("Padaria", RequestHandler.RequestUserAccountInfo().getString("company"));
	}

	@Test
	public void userDataSavedThenRead() throws Exception {
		assertEquals(204, RequestHandler.RequestEditUserInfo("Ana", "Padaria Ltda", "1199", "123", 7, "Campinas", "Rua A", "13000")
				.getStatusLine().getStatusCode());
		JSONObject user = RequestHandler.RequestUserInfo();
		assertEquals(7, user.getInt("cityId"));
		assertEquals("Padaria Ltda", user.getString("corporateName"));

		// A city id of 0 leaves the saved user with no cityId key at all, while the free-text city
		// name is still stored.
		RequestHandler.RequestEditUserInfo("Ana", "Padaria Ltda", "1199", "123", 0, "Sorocaba", "Rua B", "18000");
		user = RequestHandler.RequestUserInfo();
		assertFalse(user.has("cityId"));
		assertEquals("Sorocaba", user.getString("city"));
	}

	@Test
	public void webViewTokenServesOnePage() throws Exception {
		RequestHandler.RequestEditUserInfo("Padaria da Ana", "", "", "", 0, "", "", "");
		// The redirect token opens the web view page once, and that page shows the company name
		// saved just above; a second use of the same token gets 401.
		String token = RequestHandler.RequestRedirectUrl().getString("token");
		HttpResponse page = RequestHandler.RequestWebViewUrl(token);
		assertEquals(200, page.getStatusLine().getStatusCode());
		assertTrue(EntityUtils.toString(page.getEntity()).contains("Padaria da Ana"));
		HttpResponse again = RequestHandler.RequestWebViewUrl(token);
		assertEquals(401, again.getStatusLine().getStatusCode());
		// The 401 body is consumed so that its connection is released.
		EntityUtils.consume(again.getEntity());
	}

	@Test
	public void namedListsHoldWhatWasAdded() throws Exception {
		post("tasks", new JSONObject().put("name", "Entrega"));
		post("products", new JSONObject().put("name", "Pão"));
		post("costcentres", new JSONObject().put("name", "Loja"));
		post("cities", new JSONObject().put("name", "Campinas").put("state", "SP"));
		// With null as the argument, each getter still returns the row posted above at index 0.
		assertEquals("Entrega", RequestHandler.RequestGetTask(null).getJSONObject(0).getString("name"));
		assertEquals("Pão", RequestHandler.RequestGetProduct(null).getJSONObject(0).getString("name"));
		assertEquals("Loja", RequestHandler.RequestGetCostCentre(null).getJSONObject(0).getString("name"));
		assertEquals("SP", RequestHandler.RequestGetCity().getJSONObject(0).getString("state"));
	}

	@Test
	public void statementFoundEditedPaidAndDeleted() throws Exception {
		int bank = created(RequestHandler.RequestAddBank("Banco A"));
		int category = addCategory("Aluguel", StatementType.EXPENSE);
		int supplier = created(RequestHandler.RequestAddContactVendor("Imobiliária"));
		int customer = created(RequestHandler.RequestAddContactCustomer("Cliente X"));
		int rent = addStatement(900, "Aluguel", millis(2026, 2, 10), false, bank, category, supplier, StatementType.EXPENSE);
		addStatement(300, "Venda", millis(2026, 2, 20), true, bank, category, customer, StatementType.REVENUE);
		addStatement(50, "Abril", millis(2026, 3, 2), false, bank, category, 0, StatementType.EXPENSE);

		// Finding by id returns the bank, category and contact names alongside the statement's own
		// fields.
		JSONObject found = RequestHandler.RequestFindFinanceStatement(rent);
		assertEquals("Banco A", found.getString("bankAccountName"));
		assertEquals("Aluguel", found.getString("categoryName"));
		assertEquals("Imobiliária", found.getString("contactName"));

		String march = String.valueOf(millis(2026, 2, 1)), april = String.valueOf(millis(2026, 2, 31));
		// Of the two expenses, only the rent at millis(2026, 2, 10) falls between these bounds;
		// the one at millis(2026, 3, 2) lies past the upper bound, hence a count of 1.
		JSONArray expenses = RequestHandler.RequestGetFinanceStatement(march, april, "statementType", "EXPENSE");
		assertEquals(1, expenses.length());
		JSONArray revenues = RequestHandler.RequestGetFinanceStatement(march, april, "statementType", "REVENUE");
		assertEquals("Cliente X", revenues.getJSONObject(0).getString("contactName"));

		// An edit sends every field again, here with value 950 and a last argument of 0, and the
		// value read back under "valor" follows it.
		assertEquals(204, RequestHandler.RequestEditFinanceStatement(rent, 950.0, "Aluguel março", millis(2026, 2, 11), false, bank,
				category, supplier, StatementType.EXPENSE, 0).getStatusLine().getStatusCode());
		assertEquals(950, RequestHandler.RequestFindFinanceStatement(rent).getDouble("valor"), 0);

		// Paying with true sets "done" and paying with false clears it again, so the call works in
		// both directions.
		RequestHandler.RequestPayFinanceStatement(rent, true);
		assertTrue(RequestHandler.RequestFindFinanceStatement(rent).getBoolean("done"));
		RequestHandler.RequestPayFinanceStatement(rent, false);
		assertFalse(RequestHandler.RequestFindFinanceStatement(rent).getBoolean("done"));

		// After a 204 delete, finding the same id yields an "error" body.
		assertEquals(204, RequestHandler.RequestDeleteFinanceStatement(rent).getStatusLine().getStatusCode());
		assertTrue(RequestHandler.RequestFindFinanceStatement(rent).has("error"));
	}

	@Test
	public void photoSentAndReadBack() throws Exception {
		File f = writePhoto(File.createTempFile("receipt", ".jpg"));
		int id = RequestHandler.RequestSendPhoto(f).getInt("id");
		// The upload returns the new image id, and the raw bytes the server stored under that id
		// must equal the file's bytes.
		assertArrayEquals(Files.readAllBytes(f.toPath()), get("images/" + id));
		assertNotNull(RequestHandler.RequestGetPhoto(id));
		// Once the server is stopped, RequestGetPhoto returns null instead of throwing.
		server.stop();
		assertNull(RequestHandler.RequestGetPhoto(id));
	}

	@Test
	public void financeIndicatorsPerBank() throws Exception {
		int a = created(RequestHandler.RequestAddBank("Banco A"));
		int b = created(RequestHandler.RequestAddBank("Banco B"));
		addStatement(1000, "Venda", millis(2026, 0, 5), true, a, 0, 0, StatementType.REVENUE);
		addStatement(400, "Luz", millis(2026, 0, 6), true, a, 0, 0, StatementType.EXPENSE);
		addStatement(70, "Aberta", millis(2026, 0, 7), false, a, 0, 0, StatementType.EXPENSE);
		addStatement(30, "Depois", millis(2026, 5, 1), true, a, 0, 0, StatementType.EXPENSE);
		addStatement(20, "Tarifa", millis(2026, 0, 8), true, b, 0, 0, StatementType.EXPENSE);
		String date = String.valueOf(millis(2026, 1, 1));

		// Worked numbers for bank a: revenue 1000 minus the paid 400 gives 600. The unpaid 70 is
		// left out, and so is the 30 dated millis(2026, 5, 1), which is past the report date
		// millis(2026, 1, 1).
		JSONArray one = RequestHandler.RequestGetFinanceReport(date, String.valueOf(a));
		assertEquals(1, one.length());
		assertEquals(600, one.getJSONObject(0).getDouble("balance"), 0);
		// An empty bank filter reports every bank; entry 1 is bank b, whose only statement is the
		// paid 20 expense, hence -20.
		JSONArray all = RequestHandler.RequestGetFinanceReport(date, "");
		assertEquals(2, all.length());
		assertEquals(-20, all.getJSONObject(1).getDouble("balance"), 0);
	}
}
