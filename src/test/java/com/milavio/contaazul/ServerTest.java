package com.milavio.contaazul;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.milavio.contaazul.net.HttpManager;
import com.milavio.contaazul.request.RequestHandler;
import com.milavio.contaazul.util.ApplicationBundle;
import com.milavio.contaazul.util.ApplicationData;
import com.milavio.contaazul.vo.StatementType;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.ApiServer;

/**
 * Runs each test against its own ApiServer on a free port, with the app pointed at it, the shared
 * picks cleared and AsyncTasks run inline; seeds data through the app's own client.
 */
public abstract class ServerTest {
	protected ApiServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the stub server take a free port, which is read back through getPort.
		server = ApiServer.start(0);
		// Set before any request. getAction reads it on every call.
		ApplicationData.SERVER_URL = "http://127.0.0.1:" + server.getPort() + "/";
		// doInBackground runs on the calling thread. onPostExecute is still posted to the main
		// looper and needs idle().
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		// Static choices outlive a test in the same JVM, so each one starts cleared.
		ApplicationBundle.CHOOSEN_BANK = null;
		ApplicationBundle.CHOOSEN_CATEGORY = null;
		ApplicationBundle.CHOOSEN_CONTACT = null;
		ApplicationBundle.CHOOSEN_CITY = null;
		ApplicationBundle.FILTER_BANK = null;
		ApplicationBundle.FINANCE_STATEMENT_TO_EDIT = null;
		// A fresh Calendar, so a test that moves the month does not shift the next test.
		ApplicationBundle.CHOOSEN_MONTH = Calendar.getInstance();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, for work done on the loaders' own threads. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Tries up to 200 times at 20 ms each, about 4 s. It returns quietly on timeout, so the
		// caller must still assert.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(20);
			idle();
		}
	}

	/** Writes a small JPEG picture to the file. */
	protected static File writePhoto(File file) throws Exception {
		// TYPE_INT_RGB has no alpha channel, which the JPEG writer needs.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	protected static int created(HttpResponse response) {
		// The new id comes back in the "Identificator" header. Without that header this throws.
		return Integer.parseInt(response.getFirstHeader("Identificator").getValue());
	}

	/** POSTs a JSON object to a path, as the server's other clients would; returns the new id. */
	protected static int post(String path, JSONObject body) throws Exception {
		HttpPost post = new HttpPost(ApplicationData.getAction(path));
		post.setEntity(new StringEntity(body.toString(), "UTF-8"));
		return created(HttpManager.execute(post));
	}

	protected static byte[] get(String path) throws Exception {
		return EntityUtils.toByteArray(HttpManager.execute(new HttpGet(ApplicationData.getAction(path))).getEntity());
	}

	protected static int addStatement(double value, String memo, long date, boolean paid, int bank, int category, int contact, StatementType type) {
		return created(RequestHandler.RequestAddFinanceStatement(value, memo, date, paid, bank, category, contact, type, 0));
	}

	protected static int addCategory(String description, StatementType type) {
		return created(RequestHandler.RequestAddFinanceCategory(description, type.getName()));
	}

	protected static long millis(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		// Calendar months are 0-based. Noon keeps the value away from the midnight edge that
		// isExpired tests. Milliseconds keep the current clock's value.
		c.set(year, month, day, 12, 0, 0);
		return c.getTimeInMillis();
	}

	/** Clicks the action bar's view of a menu item added by title alone. */
	protected static void clickMenu(Activity a, int title) {
		// Found by title text, because these menu items are added without a view of their own id.
		View v = find(a.getWindow().getDecorView(), a.getString(title));
		assertNotNull(a.getString(title), v);
		v.performClick();
		idle();
	}

	protected static View find(View v, String text) {
		// contentEquals compares against any CharSequence, including styled text.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Opens the screen that the activity started for a result, as the system would. */
	protected static <T extends Activity> T openStarted(Activity from, Class<T> screen) {
		// peek leaves the intent queued, so call this before answer, which takes it off.
		Intent started = shadowOf(from).peekNextStartedActivity();
		assertNotNull(started);
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	/** Hands the started screen's result back to the activity that started it. */
	protected static void answer(Activity from, Activity screen) {
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		// The screen must have called setResult and finished before this, or the code and intent
		// are empty.
		shadowOf(from).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		idle();
	}

	/** Clicks the view that shows this text, such as a button with no id. */
	protected static void click(Activity a, String text) {
		// Throws when no view shows the text.
		find(a.getWindow().getDecorView(), text).performClick();
		idle();
	}

	/** Types into the text field of the latest dialog and presses its OK button. */
	protected static void answerDialog(String typed) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Takes the first EditText found depth-first.
		findEditText(dialog.getWindow().getDecorView()).setText(typed);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static EditText findEditText(View v) {
		if (v instanceof EditText)
			return (EditText) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText found = findEditText(((ViewGroup) v).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Opens a screen with the extras its callers give. */
	protected static <T extends Activity> T open(Class<T> screen, Intent extras) {
		// setClass replaces any component already set on the given intent.
		return Robolectric.buildActivity(screen, extras.setClass(org.robolectric.RuntimeEnvironment.getApplication(), screen)).setup().get();
	}
}
