/*
 * Drives AddFinanceStatementActivity through Robolectric: creating a bill through its picker
 * screens, switching type on the extract variant, editing a bill opened from FinanceListActivity,
 * and taking or choosing a receipt photo. Picker screens are started for result and answered back
 * through the ServerTest helpers openStarted and answer. The camera is played by takePhoto, which
 * writes a picture to the file named in the capture intent. MediaStoreProvider is registered under
 * the MediaStore authority where a test needs a uri for a file, and outcomes are checked on the
 * server through RequestHandler and the images endpoint, and on screen through toasts, titles and
 * field text.
 */
package com.milavio.contaazul.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.actionbarsherlock.view.Menu;
import com.milavio.contaazul.R;
import com.milavio.contaazul.ServerTest;
import com.milavio.contaazul.request.RequestHandler;
import com.milavio.contaazul.util.ApplicationBundle;
import com.milavio.contaazul.util.ApplicationData;
import com.milavio.contaazul.vo.Bank;
import com.milavio.contaazul.vo.FinanceCategory;
import com.milavio.contaazul.vo.FinanceStatement;
import com.milavio.contaazul.vo.StatementType;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddFinanceStatementActivityTest extends ServerTest {

	/**
	 * Taps the date field to open its dialog, sets the date and confirms; idle runs the posted
	 * callbacks so the choice has landed before the caller goes on.
	 */
	private static void pickDate(Activity add, int year, int month, int day) {
		add.findViewById(R.id.tvDate).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Taps the first row of the picker that the field opens and hands the pick back. */
	private static void pickFirst(Activity add, int field, Class<? extends Activity> picker) {
		add.findViewById(field).performClick();
		Activity screen = openStarted(add, picker);
		// The picker screens used here all list their rows in a ListView with id lvBank, so the
		// same id serves banks, categories and contacts.
		shadowOf((ListView) screen.findViewById(R.id.lvBank)).performItemClick(0);
		answer(add, screen);
	}

	private static JSONArray expenses() {
		// Bounds from 0 to Long.MAX_VALUE cover every date, so only the type filter narrows the
		// result.
		return RequestHandler.RequestGetFinanceStatement("0", String.valueOf(Long.MAX_VALUE), "statementType", "EXPENSE");
	}

	@Test
	public void addsABillToPayThroughThePickers() throws Exception {
		int bank = created(RequestHandler.RequestAddBank("Banco A"));
		addCategory("Vendas", StatementType.REVENUE);
		int rent = addCategory("Aluguel", StatementType.EXPENSE);
		int supplier = created(RequestHandler.RequestAddContactVendor("Imobiliária"));
		// The type extra carries the StatementType id, and EXPENSE gives the to-pay title.
		AddFinanceStatementActivity add = open(AddFinanceStatementActivity.class, new Intent().putExtra("type", StatementType.EXPENSE.getId()));
		assertEquals(add.getString(R.string.title_activity_add_to_pay), add.getSupportActionBar().getTitle().toString());

		// Saving with no value is refused with the missing-value toast.
		clickMenu(add, R.string.btnSave);
		assertEquals(add.getString(R.string.tErrorMissingValue), ShadowToast.getTextOfLatestToast());
		EditText value = (EditText) add.findViewById(R.id.txtValue);
		// The value field reads typed digits as cents: "12345" is shown as "123.45" and later
		// saved as 123.45.
		value.setText("12345");
		assertEquals("123.45", value.getText().toString());
		((EditText) add.findViewById(R.id.txtDescription)).setText("Aluguel março");
		pickDate(add, 2026, 2, 10);
		// With value, description and date set but no bank, the save is refused and nothing
		// reaches the server, as the count of 0 shows.
		clickMenu(add, R.string.btnSave);
		assertEquals(add.getString(R.string.tErrorMissingBank), ShadowToast.getTextOfLatestToast());
		assertEquals(0, expenses().length());

		pickFirst(add, R.id.tvChoosenBank, ChooseBankActivity.class);
		assertEquals("Banco A", text(add.findViewById(R.id.content), R.id.tvChoosenBank));
		pickFirst(add, R.id.tvChoosenCategory, ChooseCategoryActivity.class);
		assertEquals("Aluguel", text(add.findViewById(R.id.content), R.id.tvChoosenCategory));
		pickFirst(add, R.id.tvChoosenVendor, ChooseContactActivity.class);
		assertEquals("Imobiliária", text(add.findViewById(R.id.content), R.id.tvChoosenVendor));
		// Clicks the view labelled with the paid text, which is why "done" is saved as true.
		click(add, add.getString(R.string.tvPago));
		clickMenu(add, R.string.btnSave);

		assertEquals(add.getString(R.string.tSuccessAdd), ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		JSONObject saved = expenses().getJSONObject(0);
		assertEquals(123.45, saved.getDouble("valor"), 0);
		assertEquals("Aluguel março", saved.getString("memo"));
		// The stored date is compared with a tolerance of one second.
		assertEquals(millis(2026, 2, 10), saved.getLong("date"), 1000);
		assertEquals(bank, saved.getInt("bankAccountId"));
		assertEquals(rent, saved.getInt("categoryId"));
		assertEquals(supplier, saved.getInt("contactId"));
		assertTrue(saved.getBoolean("done"));

		// A second screen must not reuse the bank picked on the first, so its save is refused and
		// the count of expenses stays at 1.
		AddFinanceStatementActivity next = open(AddFinanceStatementActivity.class, new Intent().putExtra("type", StatementType.EXPENSE.getId()));
		((EditText) next.findViewById(R.id.txtValue)).setText("100");
		((EditText) next.findViewById(R.id.txtDescription)).setText("Outra");
		pickDate(next, 2026, 2, 11);
		clickMenu(next, R.string.btnSave);
		assertEquals(next.getString(R.string.tErrorMissingBank), ShadowToast.getTextOfLatestToast());
		assertEquals(1, expenses().length());
	}

	@Test
	public void extractsNewBillSwitchesToRevenue() {
		// The EXTRACT type shows the expense/revenue radio group and starts with the supplier
		// label; choosing revenue switches the title to the to-receive one and the label to
		// customer.
		AddFinanceStatementActivity add = open(AddFinanceStatementActivity.class, new Intent().putExtra("type", StatementType.EXTRACT.getId()));
		assertEquals(android.view.View.VISIBLE, add.findViewById(R.id.StatementTypeGroup).getVisibility());
		assertEquals(add.getString(R.string.tvFornecedor), text(add.findViewById(R.id.content), R.id.tvContact));
		add.findViewById(R.id.rdoRevenue).performClick();
		assertEquals(add.getString(R.string.title_activity_add_to_receive), add.getSupportActionBar().getTitle().toString());
		assertEquals(add.getString(R.string.tvCliente), text(add.findViewById(R.id.content), R.id.tvContact));
	}

	@Test
	public void editsABillFromTheList() throws Exception {
		Calendar now = Calendar.getInstance();
		// Day 7 of the current month and year; the date field is expected in d/m/yyyy form with
		// the month counted from 1, so a Calendar.MONTH of 4 shows as 5.
		long day = millis(now.get(Calendar.YEAR), now.get(Calendar.MONTH), 7);
		int bank = created(RequestHandler.RequestAddBank("Banco A"));
		int category = addCategory("Luz", StatementType.EXPENSE);
		int supplier = created(RequestHandler.RequestAddContactVendor("Companhia"));
		int photo = RequestHandler.RequestSendPhoto(writePhoto(File.createTempFile("receipt", ".jpg"))).getInt("id");
		int id = created(RequestHandler.RequestAddFinanceStatement(1234.5, "Luz", day, true, bank, category, supplier,
				StatementType.EXPENSE, photo));
		// The expense list loads from the server, and idle lets that load finish before its first
		// row is clicked.
		FinanceListActivity list = Robolectric.buildActivity(FinanceListActivity.class,
				new Intent().putExtra("type", StatementType.EXPENSE.getId())).setup().get();
		idle();
		shadowOf((ListView) list.findViewById(R.id.lvStatement)).performItemClick(0);
		AddFinanceStatementActivity edit = openStarted(list, AddFinanceStatementActivity.class);
		idle();

		assertEquals(edit.getString(R.string.title_activity_edit_to_pay), edit.getSupportActionBar().getTitle().toString());
		// The edit field shows 1234.5 as "1,234.50", without the "R$" prefix that list rows use.
		assertEquals("1,234.50", text(edit.findViewById(R.id.content), R.id.txtValue));
		assertEquals("7/" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.YEAR), text(edit.findViewById(R.id.content), R.id.tvDate));
		assertTrue(((CheckBox) edit.findViewById(R.id.chkPaid)).isChecked());
		assertEquals("Banco A", text(edit.findViewById(R.id.content), R.id.tvChoosenBank));
		assertEquals("Luz", text(edit.findViewById(R.id.content), R.id.tvChoosenCategory));
		assertEquals("Companhia", text(edit.findViewById(R.id.content), R.id.tvChoosenVendor));
		// The attached receipt is fetched from the server and set as the photo button's bitmap.
		assertEquals(100, ((BitmapDrawable) ((ImageButton) edit.findViewById(R.id.btnPhoto)).getDrawable()).getBitmap().getWidth());

		((EditText) edit.findViewById(R.id.txtDescription)).setText("Luz de maio");
		// Editing only the memo must keep the rest: the saved statement still has 1234.5 and the
		// original image id.
		clickMenu(edit, R.string.btnSave);
		assertEquals(edit.getString(R.string.tSuccessEdit), ShadowToast.getTextOfLatestToast());
		JSONObject saved = RequestHandler.RequestFindFinanceStatement(id);
		assertEquals("Luz de maio", saved.getString("memo"));
		assertEquals(1234.5, saved.getDouble("valor"), 0);
		assertEquals(photo, saved.getJSONArray("images").getJSONObject(0).getInt("id"));

		// Registers MediaStoreProvider so that media store calls made by the screen are answered
		// with the file's own uri.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		shadowOf((ListView) list.findViewById(R.id.lvStatement)).performItemClick(0);
		AddFinanceStatementActivity again = openStarted(list, AddFinanceStatementActivity.class);
		again.findViewById(R.id.btnPhoto).performClick();
		File file = takePhoto(again);
		// Item 1 of the dialog shown after the picture attaches it to the bill; after the save,
		// the bill points at a new image whose bytes match the taken file.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		clickMenu(again, R.string.btnSave);
		int image = RequestHandler.RequestFindFinanceStatement(id).getJSONArray("images").getJSONObject(0).getInt("id");
		assertNotEquals(photo, image);
		assertArrayEquals(Files.readAllBytes(file.toPath()), get("images/" + image));
	}

	/** The phone's media store, as far as a camera intent naming a file asks it: the file's own uri. */
	public static class MediaStoreProvider extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Treats the path argument as a file path and returns its uri under EXTRA_STREAM, whatever
		 * the method name.
		 */
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}
		/**
		 * The remaining operations do nothing: queries and inserts give null, and updates and
		 * deletes report zero rows.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** Plays the camera: writes a picture to the file that the intent names and answers OK. */
	private static File takePhoto(AddFinanceStatementActivity add) throws Exception {
		// Item 0 of the photo dialog is the take-photo option.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
		// The capture intent must name its output file in EXTRA_OUTPUT, because the result below
		// comes back with null data.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File file = writePhoto(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// receiveResult delivers RESULT_OK to the screen, and idle lets the follow-up dialog
		// appear.
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
		idle();
		return file;
	}

	@Test
	public void photoTakenWhileTheScreenIsRebuiltIsStillSent() throws Exception {
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		ActivityController<AddFinanceStatementActivity> screen = Robolectric.buildActivity(AddFinanceStatementActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AddFinanceStatementActivity.class).putExtra("type", StatementType.EXPENSE.getId())).setup();
		screen.get().findViewById(R.id.btnPhoto).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(screen.get()).getNextStartedActivityForResult();
		File file = writePhoto(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// The screen is rebuilt between starting the camera and getting its answer, so the path of
		// the output file must outlive the first instance.
		AddFinanceStatementActivity rebuilt = screen.recreate().get();
		// callOnActivityResult hands the saved request code straight to the new instance.
		shadowOf(rebuilt).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
		// Item 0 of the follow-up dialog sends the photo alone; it is the only upload in this test
		// and is expected under image id 1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		assertEquals(rebuilt.getString(R.string.tSuccessAddImg), ShadowToast.getTextOfLatestToast());
		assertArrayEquals(Files.readAllBytes(file.toPath()), get("images/1"));
	}

	@Test
	public void photosThatCannotBeHadLeaveTheBillAsItIs() throws Exception {
		// The statement refers to photo id 99, which was never uploaded, and it is set as the one
		// to edit before the server is stopped.
		int id = created(RequestHandler.RequestAddFinanceStatement(10.0, "Luz", millis(2026, 2, 1), false, 1, 1, 0, StatementType.EXPENSE, 99));
		ApplicationBundle.FINANCE_STATEMENT_TO_EDIT = new FinanceStatement(RequestHandler.RequestFindFinanceStatement(id));
		server.stop();
		// With the server down, the screen still fills its fields from FINANCE_STATEMENT_TO_EDIT.
		AddFinanceStatementActivity edit = open(AddFinanceStatementActivity.class, new Intent().putExtra("type", StatementType.EXPENSE.getId()).putExtra("isEdit", true));
		idle();
		assertEquals("Luz", text(edit.findViewById(R.id.content), R.id.txtDescription));

		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		pictures.mkdirs();
		// A plain file is created at the pictures directory path joined with ALBUM_NAME; with it
		// in place, choosing to take a photo starts no camera activity.
		assertTrue(new File(pictures + ApplicationData.ALBUM_NAME).createNewFile());
		edit.findViewById(R.id.btnPhoto).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertNull(shadowOf(edit).getNextStartedActivityForResult());

		edit.findViewById(R.id.btnPhoto).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The provider is registered after the gallery intent has been sent and before its result
		// is delivered.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		ShadowActivity.IntentForResult gallery = shadowOf(edit).getNextStartedActivityForResult();
		// A gallery result with a content uri arrives while the server is stopped; the test then
		// expects the latest alert to be one whose first item is the take-photo text.
		shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		idle();
		assertEquals(edit.getString(R.string.tvTirarFoto), ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0));
	}

	@Test
	public void receiptPhotoSentAloneOrWithTheBill() throws Exception {
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		// The takePhoto extra makes the screen open the photo dialog as soon as it starts.
		Intent photoIntent = new Intent().putExtra("type", StatementType.EXTRACT.getId()).putExtra("takePhoto", true);
		AddFinanceStatementActivity later = open(AddFinanceStatementActivity.class, photoIntent);
		AlertDialog take = ShadowAlertDialog.getLatestAlertDialog();
		File file = takePhoto(later);
		AlertDialog send = ShadowAlertDialog.getLatestAlertDialog();
		// Taking the picture raises a second dialog rather than the first one again; its item 0
		// sends the photo alone, after which the screen finishes.
		assertTrue(send != take);
		shadowOf(send).clickOnItem(0);
		idle();
		assertEquals(later.getString(R.string.tSuccessAddImg), ShadowToast.getTextOfLatestToast());
		assertTrue(later.isFinishing());
		assertArrayEquals(Files.readAllBytes(file.toPath()), get("images/1"));

		FinanceListActivity toReceive = open(FinanceListActivity.class, new Intent().putExtra("type", StatementType.REVENUE.getId()));
		// Menu.FIRST + 1 on the revenue list opens the add screen, which still starts with the
		// expense radio checked.
		shadowOf(toReceive).clickMenuItem(Menu.FIRST + 1);
		AddFinanceStatementActivity now = openStarted(toReceive, AddFinanceStatementActivity.class);
		assertEquals(R.id.rdoExpense, ((RadioGroup) now.findViewById(R.id.StatementTypeGroup)).getCheckedRadioButtonId());
		takePhoto(now);
		// Item 1 keeps the photo for the bill being filled in.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		((EditText) now.findViewById(R.id.txtValue)).setText("5000");
		((EditText) now.findViewById(R.id.txtDescription)).setText("Almoço");
		pickDate(now, 2026, 5, 1);
		// Bank and category are set directly in ApplicationBundle instead of through the pickers,
		// and the save uses them from there.
		ApplicationBundle.CHOOSEN_BANK = new Bank(created(RequestHandler.RequestAddBank("Banco A")));
		ApplicationBundle.CHOOSEN_CATEGORY = new FinanceCategory(addCategory("Refeição", StatementType.EXPENSE));
		clickMenu(now, R.string.btnSave);
		assertEquals(now.getString(R.string.tSuccessAdd), ShadowToast.getTextOfLatestToast());
		JSONObject saved = expenses().getJSONObject(0);
		// The "5000" typed earlier is read as cents, so the value saved is 50.
		assertEquals(50, saved.getDouble("valor"), 0);
		int image = saved.getJSONArray("images").getJSONObject(0).getInt("id");
		// Here only the length of the stored image is compared with the file.
		assertEquals(Files.readAllBytes(file.toPath()).length, get("images/" + image).length);
	}
}
