/*
 * Provides the screen for creating or editing a finance statement: a value, description, date,
 * paid flag, bank, category, optional contact and an optional photo. Bank, category and contact
 * are picked on other screens, which hand the choice back through static fields of
 * ApplicationBundle; onActivityResult then shows the picked names. On save, if a photo file is
 * set, doRequestSendPhoto uploads it first and passes the returned image id to doRequestSave;
 * otherwise doRequestSave runs alone. Both tasks share one progress dialog. The value field
 * reformats itself on each keystroke so that the typed digits read as cents.
 */
package com.milavio.contaazul.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.milavio.contaazul.R;
import com.milavio.contaazul.request.RequestHandler;
import com.milavio.contaazul.util.ApplicationBundle;
import com.milavio.contaazul.util.ApplicationData;
import com.milavio.contaazul.util.FontUtil;
import com.milavio.contaazul.vo.Bank;
import com.milavio.contaazul.vo.Contact;
import com.milavio.contaazul.vo.FinanceCategory;
import com.milavio.contaazul.vo.FinanceStatement;
import com.milavio.contaazul.vo.StatementType;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * Registered as the TextWatcher of txtValue only, so onTextChanged sees edits to the value field
 * alone.
 */
public class AddFinanceStatementActivity extends ContaAzulMasterActivity implements TextWatcher {

	private static String CLASS_NAME = AddFinanceStatementActivity.class.getSimpleName();
	private static String JPEG_FILE_PREFIX = "CA_";
	/**
	 * createImageFile builds camera file names from these: the prefix, a timestamp and an
	 * underscore, with File.createTempFile adding its own digits before this suffix.
	 */
	private static String JPEG_FILE_SUFFIX = ".jpg";

	private ImageButton btnPhoto;
	private CheckBox chkPaid;
	private EditText txtValue;
	private TextView tvDate, tvChoosenBank, tvChoosenCategory, tvChoosenVendor,
			tvContact, txtDescription;

	/**
	 * Decides the screen title, the contact label, the type sent to the contact and category
	 * pickers, and the type sent when saving. EXTRACT is never kept here; doLoadViews turns it
	 * into EXPENSE.
	 */
	private StatementType type;

	/**
	 * Set only in edit mode, from ApplicationBundle.FINANCE_STATEMENT_TO_EDIT.
	 */
	private FinanceStatement st;

	private String MENU_SAVE = "save";

	/**
	 * Both are read from intent extras in doLoadViews and default to false.
	 */
	private boolean isEdit, takePhoto;

	/**
	 * Month is zero-based, as in Calendar. doRequestSave reads these three fields to build the
	 * timestamp it sends.
	 */
	private int mYear, mMonth, mDay;

	/**
	 * Shared by both network tasks. When a photo upload is chained into a save, the save task
	 * shows the same dialog again.
	 */
	private ProgressDialog dialog;

	/**
	 * These request codes tell onActivityResult which screen returned.
	 */
	private int REQUEST_CAMERA = 6, REQUEST_GALERY = 7;
	private int REQUEST_BANK = 2, REQUEST_CATEGORY = 3, REQUEST_CONTACT = 4;

	private RadioGroup rdoGroup;
	/**
	 * Layout ids that onRadioTypeClick compares against the checked radio button.
	 */
	private int RDO_EXPENSE = R.id.rdoExpense, RDO_REVENUE = R.id.rdoRevenue;

	/**
	 * Photo waiting for upload. Any non-null value sends doSave through the upload path. It is set
	 * by the camera branch, the gallery branch, or restored from saved state.
	 */
	private File file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// doLoadViews must run before setupActionBar and doLoadInfo, because it sets isEdit,
		// takePhoto, type and the view fields that they use.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_finance_statement);

		// the camera's file outlives a rebuild of the screen while the camera runs
		if (savedInstanceState != null && savedInstanceState.getString("file") != null)
			file = new File(savedInstanceState.getString("file"));

		
		doLoadViews();

		setupActionBar();

		// Edit mode fills the form from the statement. New mode only seeds the date fields with
		// today and, when asked, opens the photo chooser at once.
		if (isEdit)
			doLoadInfo();
		else {
			setDate();

			if (takePhoto)
				onPhotoClick(null);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// onCreate reads this path back, so a capture that started before the screen was rebuilt
		// still finds its file.
		super.onSaveInstanceState(outState);
		if (file != null)
			outState.putString("file", file.getAbsolutePath());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item gets no id, so onOptionsItemSelected recognises it by comparing its title with
		// R.string.btnSave.
		MenuItem save = menu.add(MENU_SAVE);
		save.setTitle(R.string.btnSave);
		save.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	/**
	 * Reads the intent extras, binds the views, resolves the statement type and sets the contact
	 * label to match. It then clears the shared ApplicationBundle choices so that picks left from
	 * an earlier screen cannot pass validation. doLoadInfo refills them in edit mode.
	 */
	public void doLoadViews() {
		dialog = new ProgressDialog(this);
		isEdit = getIntent().getBooleanExtra("isEdit", false);
		takePhoto = getIntent().getBooleanExtra("takePhoto", false);

		btnPhoto = (ImageButton) findViewById(R.id.btnPhoto);
		tvChoosenBank = (TextView) findViewById(R.id.tvChoosenBank);
		tvChoosenCategory = (TextView) findViewById(R.id.tvChoosenCategory);
		tvChoosenVendor = (TextView) findViewById(R.id.tvChoosenVendor);
		tvDate = (TextView) findViewById(R.id.tvDate);
		chkPaid = (CheckBox) findViewById(R.id.chkPaid);
		txtValue = (EditText) findViewById(R.id.txtValue);
		txtDescription = (EditText) findViewById(R.id.txtDescription);
		tvContact = (TextView) findViewById(R.id.tvContact);
		rdoGroup = (RadioGroup) findViewById(R.id.StatementTypeGroup);

		txtValue.addTextChangedListener(this);

		// A missing "type" extra is converted from 0.
		type = StatementType.Convert(getIntent().getIntExtra("type", 0));

		// An EXTRACT entry starts as an expense and shows the radio group so the user can switch
		// to revenue.
		if (type.getId() == StatementType.EXTRACT.getId()) {
			type = StatementType.EXPENSE;
			rdoGroup.setVisibility(View.VISIBLE);
		}

		if (type.getId() == StatementType.EXPENSE.getId())
			tvContact.setText(getResources().getString(R.string.tvFornecedor));

		if (type.getId() == StatementType.REVENUE.getId())
			tvContact.setText(getResources().getString(R.string.tvCliente));

		// Opening straight into the camera flow also lets the user choose the type.
		if (takePhoto)
			rdoGroup.setVisibility(View.VISIBLE);

		Typeface font = Typeface.createFromAsset(getAssets(),
				ApplicationData.APP_FONT);
		FontUtil.setAppFont(this, findViewById(R.id.content), font);

		// clear any previously chosen bank, category and contact
		ApplicationBundle.CHOOSEN_BANK = null;
		ApplicationBundle.CHOOSEN_CATEGORY = null;
		ApplicationBundle.CHOOSEN_CONTACT = null;
	}

	/**
	 * The title depends on isEdit and type. A type other than EXPENSE or REVENUE leaves the
	 * default title.
	 */
	private void setupActionBar() {

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		if (isEdit) {
			if (type.getId() == StatementType.EXPENSE.getId())
				setTitle(this.getResources().getString(
						R.string.title_activity_edit_to_pay));

			if (type.getId() == StatementType.REVENUE.getId())
				setTitle(this.getResources().getString(
						R.string.title_activity_edit_to_receive));
		} else {
			if (type.getId() == StatementType.EXPENSE.getId())
				setTitle(this.getResources().getString(
						R.string.title_activity_add_to_pay));

			if (type.getId() == StatementType.REVENUE.getId())
				setTitle(this.getResources().getString(
						R.string.title_activity_add_to_receive));
		}
	}

	/**
	 * Copies the statement into the views. It seeds the ApplicationBundle choices with objects
	 * built only from ids, so validation passes and the same ids are sent again unless the user
	 * picks new ones.
	 */
	public void doLoadInfo() {

		st = ApplicationBundle.FINANCE_STATEMENT_TO_EDIT;

		// Currency format with an empty symbol, trimmed, gives the same text that onTextChanged
		// produces, so the field starts out in the form the save parser expects.
		NumberFormat nf = NumberFormat.getCurrencyInstance();

		DecimalFormatSymbols decimalFormatSymbols = ((DecimalFormat) nf)
				.getDecimalFormatSymbols();
		decimalFormatSymbols.setCurrencySymbol("");
		((DecimalFormat) nf).setDecimalFormatSymbols(decimalFormatSymbols);

		txtValue.setText(nf.format(st.getValor()).trim());
		txtDescription.setText(st.getMemo());

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(st.getDate());

		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		// Month is stored zero-based, so a March date is held as 2 and shown as "d/3/yyyy".
		tvDate.setText(new StringBuilder().append(mDay).append("/")
				.append((mMonth + 1)).append("/").append(mYear));
		chkPaid.setChecked(st.isDone());

		tvChoosenBank.setText(st.getBankAccountName());
		ApplicationBundle.CHOOSEN_BANK = new Bank(st.getBankAccountId());

		tvChoosenCategory.setText(st.getCategoryName());
		ApplicationBundle.CHOOSEN_CATEGORY = new FinanceCategory(
				st.getCategoryId());

		tvChoosenVendor.setText(st.getContactName());
		// Contact id 0 counts as no contact. This matches doRequestSave, which sends 0 when no
		// contact is chosen.
		if (st.getContactId() != 0)
			ApplicationBundle.CHOOSEN_CONTACT = new Contact(st.getContactId());

		// load photo
		if (st.getImages().size() > 0)
			new doRequestGetPhoto().execute(st.getImages().get(0).getId());
	}

	/**
	 * Downloads the statement's first image in the background and shows it as a 100x100 thumbnail
	 * on the photo button.
	 */
	private class doRequestGetPhoto extends AsyncTask<Integer, Void, Bitmap> {

		int imgId = 0;

		@Override
		protected Bitmap doInBackground(Integer... params) {

			imgId = params[0];

			return RequestHandler.RequestGetPhoto(imgId);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {

			// A null bitmap or image id 0 leaves the button image unchanged.
			if (imgId != 0 && bitmap != null)
				btnPhoto.setImageBitmap(Bitmap.createScaledBitmap(bitmap, 100,
						100, false));
		}
	}

	/**
	 * Only the date fields are set here. tvDate is written only by doLoadInfo and updateDate.
	 */
	public void setDate() {
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Shows the stored date as day/month/year, adding 1 to the zero-based month.
	 */
	public void updateDate() {
		tvDate.setText(new StringBuilder().append(mDay).append("/")
				.append((mMonth + 1)).append("/").append(mYear));
	}

	public void onDateClick(View v) {

		// Writes the picked date back to the fields that doRequestSave reads, then refreshes the
		// label.
		DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {

				mYear = year;
				mMonth = monthOfYear;
				mDay = dayOfMonth;

				updateDate();
			}
		};

		// The picker opens on the date currently stored in the fields.
		DatePickerDialog datePickerDialog = new DatePickerDialog(this, mDateSetListener,
				mYear, mMonth, mDay);
		datePickerDialog.show();
	}

	public void onChooseBankClick(View v) {
		Intent i = new Intent(this, ChooseBankActivity.class);
		startActivityForResult(i, REQUEST_BANK);
	}

	public void onPaidClick(View v) {
		chkPaid.setChecked(!chkPaid.isChecked());
	}

	public void onChooseCategoryClick(View v) {
		Intent i = new Intent(this, ChooseCategoryActivity.class);
		// The category picker receives the type's name, while the contact picker below receives
		// its id.
		i.putExtra("type", type.getName());
		startActivityForResult(i, REQUEST_CATEGORY);
	}

	public void onChooseVendorClick(View v) {
		Intent i = new Intent(this, ChooseContactActivity.class);
		i.putExtra("type", type.getId());
		startActivityForResult(i, REQUEST_CONTACT);
	}

	public void onPhotoClick(View v) {
		showTakePhotoDialog();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The title is the only way to recognise the save item, because it was added with no id.
		String menu = item.getTitle().toString();
		System.out.println(menu);
		boolean result = false;

		switch (item.getItemId()) {

		// Going up ends the screen as cancelled, so the caller does not see a change.
		case android.R.id.home:
			setResult(RESULT_CANCELED);
			finish();

			result = true;

			break;

		default:

			// After starting a save, the call still falls through to the superclass handler, whose
			// return value becomes the result.
			if (menu.equals(getResources().getString(R.string.btnSave)))
				doSave();

			result = super.onOptionsItemSelected(item);

			break;
		}

		return result;
	}

	/**
	 * Maps the checked radio button to a type, then refreshes the title and contact label through
	 * doReload.
	 */
	public void onRadioTypeClick(View v) {
		if (rdoGroup.getCheckedRadioButtonId() == RDO_EXPENSE)
			type = StatementType.EXPENSE;

		if (rdoGroup.getCheckedRadioButtonId() == RDO_REVENUE)
			type = StatementType.REVENUE;

		doReload();
	}

	/**
	 * Always uses the "add" titles, whatever isEdit is.
	 */
	public void doReload() {

		// Title
		if (type.getId() == StatementType.EXPENSE.getId())
			setTitle(this.getResources().getString(
					R.string.title_activity_add_to_pay));

		if (type.getId() == StatementType.REVENUE.getId())
			setTitle(this.getResources().getString(
					R.string.title_activity_add_to_receive));

		// Contact
		if (type.getId() == StatementType.EXPENSE.getId())
			tvContact.setText(getResources().getString(R.string.tvFornecedor));

		if (type.getId() == StatementType.REVENUE.getId())
			tvContact.setText(getResources().getString(R.string.tvCliente));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK is handled. Any other result leaves the form and file as they were.
		if (resultCode == RESULT_OK) {

			if (requestCode == REQUEST_CAMERA) {

				// The broadcast asks the media scanner to index the new photo so that it shows up
				// in gallery apps.
				galleryAddPic();

				BitmapFactory.Options btmapOptions = new BitmapFactory.Options();
				// The camera wrote the full image to file through EXTRA_OUTPUT, so the photo is
				// decoded from that path and then scaled to a 100x100 thumbnail without filtering.
				Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath(),
						btmapOptions);

				btnPhoto.setImageBitmap(Bitmap.createScaledBitmap(bm, 100, 100,
						false));

				// Asks whether to upload the photo on its own now or keep it for the next save.
				showSendPhotoDialog();

			} else if (requestCode == REQUEST_GALERY) {

				Uri selectedImageUri = data.getData();
				// If the URI cannot be resolved to a file path, the pick is ignored.
				String tempPath = getPath(selectedImageUri, this);
				if (tempPath == null)
					return;
				Bitmap btmap;
				BitmapFactory.Options btmapOptions = new BitmapFactory.Options();

				// The picked file replaces any earlier photo, so the next upload sends this one.
				file = new File(tempPath);
				btmap = BitmapFactory.decodeFile(tempPath, btmapOptions);
				btnPhoto.setImageBitmap(Bitmap.createScaledBitmap(btmap, 100,
						100, false));

				showSendPhotoDialog();

			} else if (requestCode == REQUEST_BANK) {
				// The picker screens return their choice through static fields, not intent data. A
				// null field means nothing was chosen and the label stays as it was.
				if (ApplicationBundle.CHOOSEN_BANK != null)
					tvChoosenBank.setText(ApplicationBundle.CHOOSEN_BANK
							.getName());
			} else if (requestCode == REQUEST_CATEGORY) {
				if (ApplicationBundle.CHOOSEN_CATEGORY != null)
					tvChoosenCategory
							.setText(ApplicationBundle.CHOOSEN_CATEGORY
									.getDescription());
			} else if (requestCode == REQUEST_CONTACT) {
				if (ApplicationBundle.CHOOSEN_CONTACT != null)
					tvChoosenVendor.setText(ApplicationBundle.CHOOSEN_CONTACT
							.getName());
			}
		}
	}

	/**
	 * Looks up the DATA column for the URI. Returns null when there is no cursor, no such column
	 * or no row, and otherwise returns the first row's path.
	 */
	public String getPath(Uri uri, Activity activity) {
		String[] projection = { MediaStore.MediaColumns.DATA };
		Cursor cursor = activity
				.managedQuery(uri, projection, null, null, null);
		if (cursor == null)
			return null;
		int column_index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
		return column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
	}

	// ---------------------------------------
	// SAVE ACTIONS
	// ---------------------------------------

	public void doSave() {
		// With a photo, the upload runs first and the save follows with the returned image id.
		// Without one, only the save runs.
		if (file != null)
			doSavePhotoWithInfo();
		else
			doSaveInfo();
	}

	public void doSaveInfo() {

		if (doValidateInfo(true))
			new doRequestSave().execute();
	}

	/**
	 * Uploads the photo on its own, without validating the form. It is used by the first option of
	 * the send-photo dialog.
	 */
	public void doSavePhoto() {
		if (file != null)
			new doRequestSendPhoto().execute(false);
	}

	/**
	 * Validation runs before the upload, so no image is sent for a form that would fail to save.
	 */
	public void doSavePhotoWithInfo() {

		if (doValidateInfo(true))
			new doRequestSendPhoto().execute(true);
	}

	// ---------------------------------------
	// VALIDATIONS
	// ---------------------------------------

	public boolean doValidateInfo(boolean showError) {

		// Checks run in order and only the first failure is reported, in a single toast. A contact
		// is optional.
		if (txtValue.getText().toString().length() < 1) {
			if (showError)
				Toast.makeText(
						this,
						getResources().getString(R.string.tErrorMissingValue),
						Toast.LENGTH_SHORT).show();
		} else if (txtDescription.getText().toString().length() < 1) {
			if (showError)
				Toast.makeText(this,
						getResources().getString(R.string.tErrorMissingDesc),
						Toast.LENGTH_SHORT).show();
		} else if (tvDate.getText().toString().length() < 1) {
			if (showError)
				Toast.makeText(this,
						getResources().getString(R.string.tErrorMissingDate),
						Toast.LENGTH_SHORT).show();
		} else if (ApplicationBundle.CHOOSEN_BANK == null) {
			if (showError)
				Toast.makeText(this,
						getResources().getString(R.string.tErrorMissingBank),
						Toast.LENGTH_SHORT).show();
		} else if (ApplicationBundle.CHOOSEN_CATEGORY == null) {
			if (showError)
				Toast.makeText(
						this,
						getResources().getString(R.string.tErrorMissingCategory),
						Toast.LENGTH_SHORT).show();
		} else
			return true;

		return false;
	}

	// ---------------------------------------
	// PHOTO FUNCTIONS
	// ---------------------------------------

	private File createImageFile() {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		// For example "CA_" plus a yyyyMMdd_HHmmss stamp plus "_" gives the prefix for
		// createTempFile.
		String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
		File image = null;
		try {
			// On IOException the method returns null. The camera branch checks for this and does
			// not start the camera.
			image = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX,
					getAlbumDir());
		} catch (IOException e) {
			e.printStackTrace();
		}

		return image;
	}

	private File getAlbumDir() {
		// The album name is appended straight to the pictures directory path, with no separator
		// added here.
		File storageDir = new File(Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
				+ ApplicationData.ALBUM_NAME);

		// Creates the directory on first use, so createTempFile has a place to write.
		if (storageDir != null)
			if (!storageDir.exists())
				storageDir.mkdirs();

		return storageDir;
	}

	private void galleryAddPic() {
		Intent mediaScanIntent = new Intent(
				"android.intent.action.MEDIA_SCANNER_SCAN_FILE");
		Uri contentUri = Uri.fromFile(file);
		mediaScanIntent.setData(contentUri);
		this.sendBroadcast(mediaScanIntent);
	}

	public void showTakePhotoDialog() {

		// Option 0 launches the camera and option 1 the gallery picker. onClick depends on this
		// order.
		final CharSequence[] items = {
				getResources().getString(R.string.tvTirarFoto),
				getResources().getString(R.string.tvAbrirGaleria) };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.tvSelecionarImagem));
		builder.setItems(items, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int item) {

				if (item == 0) {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// The file is created before the camera starts and passed as EXTRA_OUTPUT, so
					// the full image lands at a path that onSaveInstanceState can keep.
					file = createImageFile();
					if (file == null)
						return;
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(file));
					startActivityForResult(intent, REQUEST_CAMERA);

				} else if (item == 1) {
					Intent intent = new Intent(

					Intent.ACTION_PICK,

					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI

					);
					intent.setType("image/*");
					startActivityForResult(

					Intent.createChooser(intent, "Select File"),

					REQUEST_GALERY

					);
				}
			}
		});

		builder.show();
	}

	public void showSendPhotoDialog() {

		// Option 0 uploads the photo on its own right away. Option 1 does nothing here, which
		// leaves file set so that the next save uploads it together with the form.
		final CharSequence[] items = {
				getResources().getString(R.string.tvConciliarDepois),
				getResources().getString(R.string.tvEspecificarAgora) };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.dTitleSendPhoto));
		builder.setItems(items, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int item) {

				if (item == 0) {
					doSavePhoto();
				}
			}
		});

		builder.show();
	}

	// ---------------------------------------
	// THREADS
	// ---------------------------------------

	private class doRequestSave extends
			AsyncTask<Integer, Void, HttpResponse> {

		/**
		 * Stays 0 when the task runs with no arguments, which means no image is attached.
		 */
		public int imgId = 0;

		@Override
		protected void onPreExecute() {

			// The dialog may already be showing after a chained photo upload, so it is only shown
			// if it is hidden.
			dialog.setMessage(getResources().getString(R.string.dWaitDefault));
			if (!dialog.isShowing())
				dialog.show();
		}

		@Override
		protected HttpResponse doInBackground(Integer... params) {

			if (params.length > 0)
				imgId = params[0];

			Calendar c = Calendar.getInstance();
			// Noon on the chosen day is sent, with seconds set to zero. Milliseconds are kept from
			// the current time.
			c.set(mYear, mMonth, mDay, 12, 0, 0);

			// Both fields are non-null here because doValidateInfo checked them before the task
			// started.
			int bankId = ApplicationBundle.CHOOSEN_BANK.getId();
			int categoryId = ApplicationBundle.CHOOSEN_CATEGORY.getId();
			int contactId = (ApplicationBundle.CHOOSEN_CONTACT != null ? ApplicationBundle.CHOOSEN_CONTACT
					.getId() : 0);

			// Parses with the default locale. For example, in a locale that formats as "1,234.56",
			// the text "1,234.56" gives 1234.56. If parsing fails, the value stays 0.
			NumberFormat nf = NumberFormat.getInstance();
			double value = 0;
			try {
				value = nf.parse(txtValue.getText().toString()).doubleValue();
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// Edit mode updates the statement with its id. Otherwise a new statement is added.
			// Both calls get the same fields and the image id.
			return (isEdit ? RequestHandler.RequestEditFinanceStatement(
					ApplicationBundle.FINANCE_STATEMENT_TO_EDIT.getId(),
					value, txtDescription.getText().toString(),
					c.getTimeInMillis(), chkPaid.isChecked(), bankId,
					categoryId, contactId, type, imgId) : RequestHandler
					.RequestAddFinanceStatement(value, txtDescription.getText()
							.toString(), c.getTimeInMillis(),
							chkPaid.isChecked(), bankId, categoryId,
							contactId, type, imgId));
		}

		@Override
		protected void onPostExecute(HttpResponse response) {

			if (dialog.isShowing())
				dialog.dismiss();

			// A null response dismisses the dialog and shows nothing. The form stays open.
			if (response != null) {
				// Status 201 or 204 counts as success. Any other status shows an error toast and
				// keeps the form open.
				if ((response.getStatusLine().getStatusCode() == 201)
						|| (response.getStatusLine().getStatusCode() == 204)) {

					if (isEdit)
						Toast.makeText(
								AddFinanceStatementActivity.this,
								getResources()
										.getString(R.string.tSuccessEdit),
								Toast.LENGTH_LONG).show();
					else
						Toast.makeText(AddFinanceStatementActivity.this,
								getResources().getString(R.string.tSuccessAdd),
								Toast.LENGTH_LONG).show();

					setResult(RESULT_OK);
					finish();

				} else {

					if (isEdit)
						Toast.makeText(
								AddFinanceStatementActivity.this,
								getResources().getString(R.string.tErrorEdit),
								Toast.LENGTH_LONG).show();
					else
						Toast.makeText(AddFinanceStatementActivity.this,
								getResources().getString(R.string.tErrorAdd),
								Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	private class doRequestSendPhoto extends
			AsyncTask<Boolean, Void, JSONObject> {

		/**
		 * Set from the first argument. True chains the upload into doRequestSave.
		 */
		public boolean isWithInfo = false;

		@Override
		protected void onPreExecute() {

			dialog.setMessage(getResources().getString(R.string.dWaitDefault));
			if (!dialog.isShowing())
				dialog.show();
		}

		@Override
		protected JSONObject doInBackground(Boolean... params) {
			isWithInfo = params[0];

			return RequestHandler.RequestSendPhoto(file);
		}

		@Override
		protected void onPostExecute(JSONObject response) {

			if (dialog.isShowing())
				dialog.dismiss();

			if (response != null) {
				// The image id comes back in the "id" field. A response without it counts as a
				// failed upload.
				if (response.has("id")) {

					if (isWithInfo)
						new doRequestSave().execute(response.optInt("id"));
					else {
						Toast.makeText(
								AddFinanceStatementActivity.this,
								getResources().getString(
										R.string.tSuccessAddImg),
								Toast.LENGTH_LONG).show();

						setResult(RESULT_OK);
						finish();
					}
				} else
					Toast.makeText(AddFinanceStatementActivity.this,
							getResources().getString(R.string.tErrorAdd),
							Toast.LENGTH_LONG).show();
			} else
				Toast.makeText(AddFinanceStatementActivity.this,
						getResources().getString(R.string.tErrorAdd),
						Toast.LENGTH_LONG).show();
		}
	}

	// ---------------------------------------
	// CURRENCY INPUT FORMATTING
	// ---------------------------------------

	private String current = "";

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * Reformats the value as cents with each edit. The listener is removed before setText and
	 * added back afterwards so that its own change does not trigger it again. current also skips
	 * text the method wrote itself.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (!s.toString().equals(current)) {
			txtValue.removeTextChangedListener(this);

			// Strips commas, dots and whitespace, as well as the characters '%' and 's', leaving
			// the typed digits.
			String cleanString = s.toString().replaceAll("[%s,.\\s]", "");

			// field was cleared: nothing to format
			if (cleanString.length() == 0) {
				current = "";
				txtValue.addTextChangedListener(this);
				return;
			}

			// The digits are treated as cents. For example, after "12.34" the user types 5: the
			// text "12.345" cleans to "12345", becomes 123.45, and is shown as "123.45" in a
			// locale of that form.
			double parsed = Double.parseDouble(cleanString);

			NumberFormat nf = NumberFormat.getCurrencyInstance();

			DecimalFormatSymbols decimalFormatSymbols = ((DecimalFormat) nf)
					.getDecimalFormatSymbols();
			decimalFormatSymbols.setCurrencySymbol("");
			((DecimalFormat) nf).setDecimalFormatSymbols(decimalFormatSymbols);

			String formated = nf.format((parsed / 100)).trim();

			current = formated;
			txtValue.setText(formated);
			// Moves the cursor to the end, so the next digit is typed after the reformatted text.
			txtValue.setSelection(formated.length());

			txtValue.addTextChangedListener(this);
		}
	}
}
