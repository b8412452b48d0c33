/*
 * Takes a photo or imports an image, downsamples and scales it to a size limit, rotates it by its
 * EXIF orientation, saves it as JPEG and passes a BinaryRef to the static callback. onResume reads
 * the extras once and reserves a timestamped temp path. It then either checks the camera
 * permission and launches the camera writing to that path, or launches a document or gallery
 * picker. onActivityResult can ask for a quality level that overrides maxWidth and maxHeight.
 * runWithProgress then decodes under a progress dialog, and its completion step publishes the
 * image and finishes. finish clears callback, so a caller must set it before each launch.
 */
package com.eldato.android.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.AppFileUtils;
import com.eldato.android.AppPreferences;
import com.eldato.android.DialogHelper;
import com.eldato.android.ExifUtils;
import com.eldato.android.field.ImageAttachmentOptions;
import com.eldato.android.resources.LayoutResources;
import com.eldato.android.resources.ResourceIds;
import com.eldato.android.util.BitmapHelper;
import com.eldato.android.util.DisplayUtils;
import com.eldato.android.v2.activity.FilePickerActivityV2;
import app.core.presenter.LargeBinaryPresenter;
import app.dialog.client.BinaryRef;
import app.dialog.client.PropertyBag;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class FilePickerActivity extends Activity {

	public static String EXTRA_PICK_ACTION = "requested_pick_action";
	public static String EXTRA_LONG_SIDE = "long_side";
	public static String EXTRA_SHORT_SIDE = "short_side";
	public static String EXTRA_PROMPT_QUALITY = "prompt_quality";

	/**
	 * Set by the caller before starting; buildFileName and publishImage read it and finish sets it
	 * back to null.
	 */
	public static ImageAttachmentOptions callback;

	/**
	 * Static, so once the user ticks "remember", later picks in the same process skip the quality
	 * dialog and use the stored preference.
	 */
	private static boolean qualityRemembered = false;

	/**
	 * Positions 0 to 3 map to the size caps in applyQualityLevel.
	 */
	private final static String[] qualityLabels = {"Small", "Medium", "Large", "Actual"};

	/**
	 * Appended after the timestamp, so the first name an instance builds ends in "_1.jpg".
	 */
	private int fileCounter = 1;

	/**
	 * Set before launching the camera or picker so that onResume, which runs again when the result
	 * returns, does not launch a second time.
	 */
	private boolean pickerStarted;

	/**
	 * Defaults, replaced by the intent extras in onResume and possibly by a quality choice.
	 */
	private int maxWidth = 800;
	private int maxHeight = 600;

	private boolean promptForQuality;

	/**
	 * Temp file the camera writes to; both decode paths delete it when they finish.
	 */
	private String imagePath;

	private Bitmap bitmap;
	private String mimeType;

	public FilePickerActivity() {
		bitmap = null;
		mimeType = null;
	}

	private String buildFileName() {
		return LargeBinaryPresenter.tempFilePath(callback.imageType, callback.name, callback.title);
	}

	public static Class<?> intentClass() {
		return FilePickerActivityV2.class;
	}

	/**
	 * Used for the camera result, which decodes from imagePath. It reads the
	 * bounds first to choose a sample size, then decodes once more. On OutOfMemoryError it frees
	 * memory and tries one more time. The temp file is deleted whatever the outcome.
	 */
	private Bitmap decodeScaledImage() {
		// The bounds-only pass fills outWidth and outHeight without allocating pixels;
		// computeSampleOptions needs these to pick the sample size.
		BitmapFactory.Options bounds = newBoundsOptions();
		BitmapFactory.decodeFile(imagePath, bounds);

		BitmapFactory.Options opts = computeSampleOptions(bounds);
		// Unlike the URI path, the mime type here comes from the file path.
		mimeType = AbstractDownloadActivity.getMimeType(imagePath);

		Bitmap b = null;
		try {
			b = decodeAndRotate(opts);
		} catch (Throwable t) {

			// Only an OutOfMemoryError is retried, after collectMemory; any other failure shows an
			// error and leaves b null, so publishImage then does nothing.
			if (t instanceof OutOfMemoryError) {
				collectMemory();
				try {
					b = decodeAndRotate(opts);
				} catch (Throwable t2) {
					if (t2 instanceof OutOfMemoryError) {
						DialogHelper.showErrorWithMessage("Could not process picture due to memory constraints.", t2);
					} else {
						DialogHelper.showErrorWithMessage("Failure loading file", t2);
					}
				}
			} else {
				DialogHelper.showErrorWithMessage("Failure loading file", t);
				t.printStackTrace();
			}
		}
		// Runs on every outcome because all throwables above are caught.
		AppFileUtils.deleteFile(new File(imagePath));
		return b;
	}

	/**
	 * The spinner and checkbox get the ids control_1 and control_2 so that the Continue handler in
	 * onActivityResult can find them again.
	 */
	private View buildQualityDialogView() {
		AppPreferences appPrefs = AppPreferences.getInstance(this);
		int imageQuality = appPrefs.getImageQuality();

		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);

		LinearLayout spinnerBox = new LinearLayout(this);
		spinnerBox.setOrientation(LinearLayout.HORIZONTAL);

		TextView prompt = new TextView(this);
		prompt.setText("Select image quality");
		Spinner s = new Spinner(this);
		s.setId(ResourceIds.control_1);
		s.setPrompt("Select image quality");
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, LayoutResources.support_simple_spinner_dropdown_item,
				qualityLabels);
		s.setAdapter(adapter);
		// -1 means no stored choice, and the spinner keeps its first item, "Small".
		if (imageQuality != -1) {
			s.setSelection(imageQuality);
		}

		spinnerBox.addView(prompt);
		spinnerBox.addView(s);

		CheckBox rememberChoice = new CheckBox(this);
		rememberChoice.setId(ResourceIds.control_2);
		rememberChoice.setText("Remember and do not show again");

		TextView nuanceText1 = new TextView(this);
		nuanceText1.setId(ResourceIds.control_3);
		nuanceText1.setText("Use the smallest size that accomplishes your mission.");
		TextView nuanceText2 = new TextView(this);
		nuanceText2.setId(ResourceIds.control_4);
		nuanceText2.setText("IMPORTANT: Large images require lots of data.  This data has to be transferred over the network which " +
				"can be slow and resides in your devices memory which can make this application run out of memory.");
		content.addView(spinnerBox);
		content.addView(rememberChoice);
		content.addView(nuanceText1);
		content.addView(nuanceText2);

		int pad = DisplayUtils.dpToPx(8);
		content.setPadding(pad, 0, pad, 0);

		return content;
	}

	/**
	 * Does nothing when decoding failed. Otherwise it writes the JPEG to the path from
	 * buildFileName and reports a BinaryRef whose URL is that local path and whose properties
	 * carry the mime type.
	 */
	private void publishImage() {
		if (bitmap != null) {
			String thePath = buildFileName();
			BitmapHelper.saveJpeg(bitmap, thePath);
			HashMap<String, String> propsMap = new HashMap<String, String>();
			propsMap.put("mime-type", mimeType);
			final PropertyBag props = new PropertyBag(propsMap);
			BinaryRef theRef = new BinaryRef(props);
			theRef.setUrl(thePath);
			callback.onValueChanged(theRef);
		}
	}

	/**
	 * Besides answering, this applies the remembered level to maxWidth and maxHeight, so it must
	 * run before decoding.
	 */
	private boolean shouldAskQuality() {
		boolean ask = promptForQuality;
		if (promptForQuality) {
			if (qualityRemembered) {
				applyQualityLevel(AppPreferences.getInstance(this).getImageQuality());
				ask = false;
			}
		}
		return ask;
	}

	/**
	 * Blocks the calling thread for about five seconds between two garbage collection requests
	 * before the single retry.
	 */
	private void collectMemory() {
		DialogHelper.showMessage("Memory is tight... be patient");
		System.gc();
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		System.gc();
	}

	@SuppressLint("InlinedApi")
	private void launchPicker() {
		final Intent pickerIntent;
		final int pickerRequestCode;
		// Request code 3 means a document URI, decoded through the content resolver; code 2 means
		// a gallery pick, also decoded from its returned URI.
		if (AndroidApplicationProvider.isKitKatOrLater()) {
			pickerIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			pickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
			pickerIntent.setType("image/*");
			// Request code 3 is chosen on KitKat and later, code 2 before; runWithProgress decodes
			// both from the returned URI.
			pickerRequestCode = 3;
		} else {
			pickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			pickerRequestCode = 2;
		}

		try {
			// Set before the call; if the launch throws, the activity shows the error and
			// finishes.
			pickerStarted = true;
			startActivityForResult(pickerIntent, pickerRequestCode);
		} catch (Throwable t) {
			DialogHelper.showError(t);
			this.finish();
		}
	}

	private void launchCamera() {
		final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File theFile = new File(imagePath);
		Uri cameraFileUri = null;
		if (AndroidApplicationProvider.isNougatOrLater()) {
			cameraFileUri = FileProvider.getUriForFile(FilePickerActivity.this,
					getApplicationContext().getPackageName() + ".provider",
					theFile);
			cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		} else {
			cameraFileUri = Uri.fromFile(theFile);
		}
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraFileUri);
		try {
			pickerStarted = true;
			// Request code 1 tells runWithProgress to decode from imagePath.
			startActivityForResult(cameraIntent, 1);
		} catch (Throwable t) {
			DialogHelper.showError(t);
			this.finish();
		}
	}

	@Override
	public void finish() {
		// Every exit path goes through here, so the callback never outlives one pick.
		FilePickerActivity.callback = null;
		super.finish();
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		// Any result other than OK, such as the user backing out of the camera, finishes without
		// publishing.
		if (resultCode == Activity.RESULT_OK) {
			if (shouldAskQuality()) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				alertDialogBuilder.setTitle("Image Quality");

				alertDialogBuilder.setCancelable(false);

				final View dialogView = buildQualityDialogView();
				alertDialogBuilder.setView(dialogView);
				alertDialogBuilder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						Spinner spinner = (Spinner) dialogView.findViewById(ResourceIds.control_1);
						CheckBox cb = (CheckBox) dialogView.findViewById(ResourceIds.control_2);
						// The spinner position goes to applyQualityLevel, so "Medium" at position
						// 1 caps both sides at 640.
						int selectedIndex = spinner.getSelectedItemPosition();
						applyQualityLevel(selectedIndex);
						if (cb.isChecked()) {
							// Stored only when the checkbox is ticked; the static flag makes
							// shouldAskQuality use this value from then on.
							AppPreferences.getInstance(FilePickerActivity.this).setImageQuality(selectedIndex);
							qualityRemembered = true;
						}
						runWithProgress(data, requestCode);
					}
				});

				alertDialogBuilder
						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {
										finish();
									}
								});

				AlertDialog alertDialog = alertDialogBuilder.create();

				alertDialog.show();
			} else {
				runWithProgress(data, requestCode);
			}
		} else {
			finish();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// 4 is the request code used by checkCameraPermission; the camera is launched only if the
		// first result is granted.
		if (4 == requestCode) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				launchCamera();
			} else {
				// Permission request was denied
				finish();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs only for the first resume of a live activity; later resumes, after the picker
		// returns, fall through.
		if (!isFinishing() && !pickerStarted) {

			final String pickAction = getIntent().getStringExtra(EXTRA_PICK_ACTION);
			this.promptForQuality = getIntent().getBooleanExtra(EXTRA_PROMPT_QUALITY, true);
			this.maxWidth = getIntent().getIntExtra(EXTRA_LONG_SIDE, 800);
			this.maxHeight = getIntent().getIntExtra(EXTRA_SHORT_SIDE, 600);
			// An intent without a pick action closes at once.
			if (pickAction == null) {
				this.finish();
			} else {
				// Set the intent parms & go...
				SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
				String fileNameZ = df.format(new Date());
				fileNameZ += "_" + Integer.toString(fileCounter++) + ".jpg";
				File parentDir = AppFileUtils.getTempDir(this);
				AppFileUtils.ensureDir(parentDir);
				File imageFile = new File(parentDir, fileNameZ);
				imagePath = imageFile.getAbsolutePath();
				// The action string must match exactly; any other non-null value starts neither
				// the camera nor the picker.
				if (pickAction.equals("Take Photo")) {
					// When the permission is missing, a request is made and the launch waits for
					// onRequestPermissionsResult.
					if (checkCameraPermission()) {
						launchCamera();
					}
				} else if (pickAction.equals("Import Image")) {
					launchPicker();
				}
			}
		}
	}

	private BitmapFactory.Options newBoundsOptions() {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		return opt;
	}

	/**
	 * Reads the bounds from the first pass and the current size caps, so a quality choice must be
	 * applied before this is called.
	 */
	private BitmapFactory.Options computeSampleOptions(BitmapFactory.Options options) {
		BitmapFactory.Options opt = new BitmapFactory.Options();

		int inSampleSize = BitmapHelper.calculateInSampleSize(options, maxWidth, maxHeight);
		opt.inJustDecodeBounds = false;
		opt.inSampleSize = inSampleSize;
		opt.inPurgeable = true;
		return opt;
	}

	/**
	 * The orientation is read from the file before decoding; the bitmap is decoded with sampling,
	 * scaled to the caps and then rotated.
	 */
	private Bitmap decodeAndRotate(BitmapFactory.Options opt) throws IOException {
		int orientation = ExifUtils.getExifOrientation(imagePath);
		Bitmap b = BitmapFactory.decodeFile(imagePath, opt);
		b = scaleBitmap(b, opt);
		return ExifUtils.rotateBitmap(b, orientation);
	}

	/**
	 * The stream is closed in the finally block even if decoding throws; scaling and rotation run
	 * only after a successful decode.
	 */
	private Bitmap decodeFromUri(BitmapFactory.Options opt, Uri uri) throws FileNotFoundException {
		int orientation = ExifUtils.getExifOrientation(this, uri);
		ContentResolver cr = getContentResolver();
		InputStream in = cr.openInputStream(uri);
		Bitmap b;
		try {
			b = BitmapFactory.decodeStream(in, null, opt);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		b = scaleBitmap(b, opt);
		return ExifUtils.rotateBitmap(b, orientation);
	}

	/**
	 * Indexes outside 0 to 3 leave the current caps unchanged; index 3 sets Integer.MAX_VALUE, so
	 * there is no cap.
	 */
	private void applyQualityLevel(int dropDownIndex) {
		switch (dropDownIndex) {
			case 0:
				this.maxWidth = 320;
				this.maxHeight = 320;
				break;
			case 1:
				this.maxWidth = 640;
				this.maxHeight = 640;
				break;
			case 2:
				this.maxWidth = 1280;
				this.maxHeight = 1280;
				break;
			case 3:
				this.maxWidth = Integer.MAX_VALUE;
				this.maxHeight = Integer.MAX_VALUE;
				break;
		}
	}

	/**
	 * Before Marshmallow this always returns true. Later versions return false while the runtime
	 * request with code 4 is pending.
	 */
	private boolean checkCameraPermission() {
		boolean permissionGranted = true;
		if (AndroidApplicationProvider.isMarshmallowOrLater()) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				permissionGranted = false;
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.CAMERA},
						4);
			}
		}
		return permissionGranted;
	}

	/**
	 * The first runnable fills the bitmap field according to the request code, and the second
	 * publishes and finishes. An unknown code leaves bitmap null, so nothing is published.
	 */
	private void runWithProgress(final Intent data, final int requestCode) {
		DialogHelper.runWithProgressDialog(new Runnable() {
					@Override
					public void run() {
						// Code 1 decodes from imagePath; codes 2 and 3 decode from the URI
						// returned in the intent.
						if (requestCode == 1) {
							bitmap = decodeScaledImage();
						} else if (requestCode == 2) {
							try {
								bitmap = decodeFromIntent(data);
							} catch (IOException e) {
								DialogHelper.showErrorWithMessage("FilePickerActivity.onActivityResult: " + e.getMessage(), e);
								e.printStackTrace();
							}
						} else if (requestCode == 3) {

							try {
								bitmap = decodeFromIntent(data);
							} catch (IOException e) {
								DialogHelper.showErrorWithMessage("FilePickerActivity.onActivityResult: " + e.getMessage(), e);
								e.printStackTrace();
							}
						}
					}
				}, new Runnable() {
					@Override
					public void run() {
						publishImage();
						FilePickerActivity.this.finish();
					}
				},
				"Image", "Working...");
	}

	@SuppressLint("NewApi")
	private Bitmap decodeFromIntent(final Intent data) throws IOException {
		BitmapFactory.Options options = newBoundsOptions();
		Uri uri = data.getData();
		ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r");
		if (parcelFileDescriptor == null) {
			throw new IOException("parcelFileDescriptor is null");
		}
		Bitmap image = BitmapFactory.decodeFileDescriptor(
				parcelFileDescriptor.getFileDescriptor(), null, options);
		BitmapFactory.Options opt = computeSampleOptions(options);
		parcelFileDescriptor.close();
		mimeType = "image/jpeg"; // publishImage always saves JPEG

		try {
			image = decodeFromUri(opt, uri);
		} catch (Throwable t) {

			if (t instanceof OutOfMemoryError) {
				collectMemory();
				try {
					image = decodeFromUri(opt, uri);
				} catch (Throwable t2) {
					if (t2 instanceof OutOfMemoryError) {
						DialogHelper.showErrorWithMessage("Could not process picture due to memory constraints.", t2);
					} else {
						DialogHelper.showErrorWithMessage("Failure loading file", t2);
					}
				}
			} else {
				DialogHelper.showErrorWithMessage("Failure loading file", t);
				t.printStackTrace();
			}
		}
		// Also deletes the temp path reserved in onResume, though this path never wrote to it.
		AppFileUtils.deleteFile(new File(imagePath));
		return image;
	}

	private Bitmap scaleBitmap(Bitmap bmp, BitmapFactory.Options options) {
		// The options passed in come from the sampled decode, so outWidth and outHeight hold the
		// decoded size, not the original size.
		Point scaledSize = BitmapHelper.computeCropSize(options.outWidth, options.outHeight, maxWidth, maxHeight);
		// create final scaled bitmap of desired resolution
		return Bitmap.createScaledBitmap(bmp, scaledSize.x, scaledSize.y, true);
	}
}
