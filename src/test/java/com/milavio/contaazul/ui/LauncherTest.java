/*
 * Built with no intent extras, FinanceListActivity must open as the extract, which its action bar
 * title shows.
 */
package com.milavio.contaazul.ui;

import static org.junit.Assert.assertEquals;

import com.milavio.contaazul.R;
import com.milavio.contaazul.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest extends ServerTest {

	@Test
	public void launcherOpensTheExtract() {
		FinanceListActivity a = Robolectric.buildActivity(FinanceListActivity.class).setup().get();
		assertEquals(a.getString(R.string.title_activity_extract), a.getSupportActionBar().getTitle().toString());
	}
}
