/*
 * Drives the expense chart screen against the test server and reads back the HTML that each chart
 * WebView last loaded. The column chart holds one row for each month of the chosen month's year
 * that has expenses, with one column per category. The pie chart holds the chosen month's category
 * totals. The "+" and "-" buttons move the chosen month, and the month label, both charts and the
 * empty layout follow it.
 */
package com.milavio.contaazul.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ViewFlipper;

import com.milavio.contaazul.R;
import com.milavio.contaazul.ServerTest;
import com.milavio.contaazul.util.ApplicationBundle;
import com.milavio.contaazul.vo.StatementType;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FinanceGraphActivityTest extends ServerTest {

	/**
	 * Months are zero-based, as in Calendar, so open(2025, 2, 15) opens on 15 March 2025. The
	 * month is set before setup(), and the tests read the charts straight after it returns.
	 */
	private static FinanceGraphActivity open(int year, int month, int day) {
		ApplicationBundle.CHOOSEN_MONTH.set(year, month, day, 8, 35, 0);
		return Robolectric.buildActivity(FinanceGraphActivity.class,
				new Intent().putExtra("type", StatementType.EXPENSE.getId())).setup().get();
	}

	/**
	 * Returns the data last passed to loadDataWithBaseURL, as Robolectric's shadow records it.
	 */
	private static String page(FinanceGraphActivity graph, int chart) {
		return shadowOf((WebView) graph.findViewById(chart)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void chartsTheYearAndTheChosenMonth() {
		int rent = addCategory("Aluguel", StatementType.EXPENSE);
		int light = addCategory("Luz", StatementType.EXPENSE);
		// Both rent expenses in March count, paid or not: 200 + 25 gives the 225 asserted below.
		addStatement(200, "Aluguel", millis(2025, 2, 5), false, 1, rent, 0, StatementType.EXPENSE);
		addStatement(25, "Taxa", millis(2025, 2, 9), true, 1, rent, 0, StatementType.EXPENSE);
		addStatement(50, "Luz", millis(2025, 2, 10), false, 1, light, 0, StatementType.EXPENSE);
		addStatement(30, "Luz", millis(2025, 3, 10), false, 1, light, 0, StatementType.EXPENSE);
		// A revenue must stay out of the expense charts, so April's Aluguel is 0 and April's pie
		// holds Luz alone.
		addStatement(99, "Venda", millis(2025, 3, 11), false, 1, rent, 0, StatementType.REVENUE);

		FinanceGraphActivity graph = open(2025, 2, 15);
		String column = page(graph, R.id.wvColumnChart);
		assertTrue(column, column.contains("[[\"Mes\",\"Aluguel\",\"Luz\"],[\"Mar\",225,50],[\"Apr\",0,30]]"));
		assertTrue(page(graph, R.id.wvPieChart).contains("[[\"category\",\"value\"],[\"Aluguel\",225],[\"Luz\",50]]"));
		assertEquals(View.GONE, graph.findViewById(R.id.emptyLayout).getVisibility());

		click(graph, "+");
		assertEquals("April 2025", text(graph.findViewById(R.id.content), R.id.tvMonth));
		assertTrue(page(graph, R.id.wvPieChart).contains("[[\"category\",\"value\"],[\"Luz\",30]]"));
		// May has no expenses, so the empty layout shows until "-" goes back to April.
		click(graph, "+");
		assertEquals(View.VISIBLE, graph.findViewById(R.id.emptyLayout).getVisibility());
		click(graph, "-");
		assertEquals(View.GONE, graph.findViewById(R.id.emptyLayout).getVisibility());

		ViewFlipper flipper = (ViewFlipper) graph.findViewById(R.id.chartFlipper);
		// The toggle flips the flipper to the other chart, and a second click flips it back.
		graph.findViewById(R.id.btnToggleChart).performClick();
		assertEquals(1, flipper.getDisplayedChild());
		graph.findViewById(R.id.btnToggleChart).performClick();
		assertEquals(0, flipper.getDisplayedChild());
		click(graph, graph.getString(R.string.btnList));
		assertTrue(graph.isFinishing());
	}

	@Test
	public void yearRunsFromTheFirstOfJanuaryAndMovesWithTheMonth() {
		int rent = addCategory("Aluguel", StatementType.EXPENSE);
		addStatement(100, "Janeiro", millis(2025, 0, 1), false, 1, rent, 0, StatementType.EXPENSE);
		Calendar lastEvening = Calendar.getInstance();
		lastEvening.set(2025, 11, 31, 23, 0, 0);
		// Dated 23:00 on the year's last day, so the year's range must reach the end of 31
		// December.
		addStatement(7, "Fim do ano", lastEvening.getTimeInMillis(), false, 1, rent, 0, StatementType.EXPENSE);
		addStatement(55, "Frete", millis(2026, 0, 10), false, 1, rent, 0, StatementType.EXPENSE);
		FinanceGraphActivity graph = open(2025, 11, 12);
		String column = page(graph, R.id.wvColumnChart);
		assertTrue(column, column.contains("[\"Jan\",100]"));
		assertTrue(column, column.contains("[\"Dec\",7]"));

		click(graph, "+");
		assertEquals("January 2026", text(graph.findViewById(R.id.content), R.id.tvMonth));
		assertTrue(page(graph, R.id.wvPieChart).contains("[[\"category\",\"value\"],[\"Aluguel\",55]]"));
		column = page(graph, R.id.wvColumnChart);
		// After the move to January 2026 the year is 2026, and its table holds only January's 55,
		// dropping December 2025.
		assertTrue(column, column.contains("2026 - ") && column.contains("[[\"Mes\",\"Aluguel\"],[\"Jan\",55]]"));
		click(graph, "-");
		assertTrue(page(graph, R.id.wvPieChart).contains("[[\"category\",\"value\"],[\"Aluguel\",7]]"));
		assertTrue(page(graph, R.id.wvColumnChart).contains("[\"Dec\",7]"));
	}

	@Test
	public void noAnswerShowsTheError() {
		// With no server answering, the screen shows the error toast and the column chart's empty
		// layout but stays open.
		server.stop();
		FinanceGraphActivity graph = open(2025, 2, 15);
		assertEquals(graph.getString(R.string.tError), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, graph.findViewById(R.id.emptyLayoutColumn).getVisibility());
		assertFalse(graph.isFinishing());
	}
}
