/*
 * Shows Android UI on behalf of a plugin and blocks the calling thread until the user responds:
 * message dialogs, code or captcha entry, camera capture, a web login page and an account
 * link-or-create picker. executeWithContext posts to the UI thread, obtains the current resumed
 * BaseActivity, runs a ContextAction with it, and waits on a latch for the action's callback or
 * the timeout. State shared across calls lives in fields: companyId picks the dialog title,
 * codeInput and enteredCode carry the typed code back to exchangeData, imagePath remembers where
 * the camera writes, and webViewClient points at the active login page for loadUrl. Web login is
 * asynchronous: runRequest hands a WebLoginCallback to runWithCurrentActivity, its view client
 * lets the ResponseProcessor intercept navigations, and the first result or error recorded under
 * the lock is reported to the outer callback when the fragment finishes.
 */
package ru.dalretra.android.zenplugin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;

import app.screens.WebLoginFragment;
import activity.host.BaseActivity;
import ru.dalretra.android.FileProvider;
import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.fragments.LinkOrCreateAccountFragment;
import ru.dalretra.android.infrastructure.permissions.Permission;
import ru.dalretra.android.support.QueuedCallback;
import ru.dalretra.android.support.ValueHolder;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.Account;
import ru.dalretra.android.tableobjects.Company;
import ru.dalretra.android.tableobjects.ObjectTable;
import ru.dalretra.android.widget.ImageView;
import ru.dalretra.android.widget.TextView;

class PluginUserInteraction implements AccountCreator {

	/**
	 * Work run on the UI thread with the current activity as context; it signals completion
	 * through the callback it receives, and executeWithContext waits for that signal or its
	 * timeout.
	 */
	protected interface ContextAction {
		void run(Context context, QueuedCallback callback);
	}

	/**
	 * Receives the current activity from runWithCurrentActivity and opens a WebLoginFragment in
	 * the modal frame for the request. finished, result and error are written by
	 * WebLoginResultCallback and read by finishLoading, both while holding this object's monitor,
	 * since this object is passed as the lock.
	 */
	static class WebLoginCallback extends QueuedCallback {
		final PluginUserInteraction owner;
		final QueuedCallback callback;
		boolean finished;
		Object[] result;
		Throwable error;
		final PluginBridge.ResponseProcessor responseProcessor;
		final Request request;

		WebLoginCallback(PluginUserInteraction owner, QueuedCallback callback, PluginBridge.ResponseProcessor responseProcessor, Request request) {
			this.owner = owner;
			this.callback = callback;
			this.responseProcessor = responseProcessor;
			this.request = request;
		}

		@Override
		public void onResult(Object... results) {
			// Anything other than a BaseActivity as the first value, including a null or empty
			// array, falls through to the activity error.
			if (results != null && results.length > 0 && results[0] instanceof BaseActivity) {
				BaseActivity activity = (BaseActivity) results[0];
				final WebLoginFragment webLoginFragment = new WebLoginFragment();
				CookieSyncManager.createInstance(activity);
				// Clears every stored WebView cookie before the page loads, so the login starts
				// without an earlier session.
				CookieManager.getInstance().removeAllCookies(null);
				// Only with a response processor does the fragment get a WebLoginViewClient that
				// can intercept navigations.
				if (this.responseProcessor != null) {
					webLoginFragment.setWebViewClient(new WebLoginViewClient(this, this, webLoginFragment, activity));
				}
				// Deferred until the fragment has started, since configureWebView reads the
				// fragment's webView.
				webLoginFragment.runWhenStarted(() -> configureWebView(webLoginFragment, request));

				final WebLoginCallback lock = this;

				if (this.callback != null) {
					final QueuedCallback outerCallback = this.callback;
					// When the fragment finishes, the outcome recorded under the lock is forwarded
					// to the outer callback; without an outer callback nothing is reported.
					webLoginFragment.addFinishAction(() -> finishLoading(webLoginFragment, lock, outerCallback));
				}
				try {
					// A failure attaching the fragment goes to onError, which forwards it to the
					// outer callback.
					webLoginFragment.replaceFragmentIn(activity.getSupportFragmentManager(), R.id.modal_frame, 2, true);
				} catch (Throwable error) {
					onError(error);
				}
				return;
			}
			onError(new Exception("[IAE] Error getting a current activity"));
		}

		private void configureWebView(WebLoginFragment webLoginFragment, Request request) {
			WebSettings webSettings = webLoginFragment.webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				webSettings.setSaveFormData(false);
			}
			// Publishes the page's client so loadUrl can later feed URLs to it; finishLoading
			// clears it only if it is still this page's client.
			owner.webViewClient = webLoginFragment.getWebViewClient();
			String ua = request.header("User-Agent");
			if (ua != null) {
				webLoginFragment.webView.getSettings().setUserAgentString(ua);
			}
			// The initial request goes through the same interception as later navigations; the URL
			// is loaded with the request's headers only when there is no client or handleRequest
			// returns false.
			if (webLoginFragment.getWebViewClient() == null || !((WebLoginViewClient) webLoginFragment.getWebViewClient()).handleRequest(request)) {
				webLoginFragment.webView.loadUrl(request.url().toString(), PluginHttpClient.headersToMap(request.headers()));
			}
		}

		/**
		 * If finished is set the captured result is delivered; otherwise the recorded error, or a
		 * timeout error when the page closed with neither.
		 */
		private void finishLoading(WebLoginFragment webLoginFragment, QueuedCallback lock, QueuedCallback outerCallback) {
			if (owner.webViewClient == webLoginFragment.getWebViewClient()) {
				owner.webViewClient = null;
			}
			synchronized (lock) {
				if (finished) {
					outerCallback.onResult(result);
				} else {
					outerCallback.onError(error == null ? new Exception("[IIE] Timed out") : error);
				}
			}
		}

		@Override
		public void onError(Throwable error) {
			if (this.callback != null) {
				this.callback.onError(error);
			}
		}
	}

	/**
	 * Intercepts navigations in the login WebView and hands each, as an OkHttp Request, to the
	 * response processor; returning true stops the WebView from loading the URL itself.
	 */
	static class WebLoginViewClient extends WebLoginFragment.WebLoginFragmentBase {
		final WebLoginCallback loginCallback;
		final QueuedCallback lock;
		final WebLoginFragment fragment;
		private final QueuedCallback errorHandler;
		final BaseActivity activity;

		public WebLoginViewClient(WebLoginCallback loginCallback, QueuedCallback lock, WebLoginFragment fragment, BaseActivity activity) {
			super(fragment);

			this.loginCallback = loginCallback;
			this.lock = lock;
			this.fragment = fragment;
			this.activity = activity;

			// errorHandler receives the processor's outcome; it is null without a processor, and
			// handleRequest then returns false before using it.
			this.errorHandler = this.loginCallback.responseProcessor == null ? null : new WebLoginResultCallback(this);
		}

		final boolean handleRequest(Request request) {
			if (request == null) {
				return true;
			}
			// Once a result or error has been recorded, every further navigation is blocked.
			synchronized (lock) {
				if (loginCallback.error != null || loginCallback.finished) {
					return true;
				}
			}
			PluginBridge.ResponseProcessor processor = loginCallback.responseProcessor;
			if (processor == null) {
				return false;
			}
			try {
				// Status as used here: zero or below lets the WebView load the URL, any positive
				// value blocks it, and 2 also opens the URL in an external app via ACTION_VIEW; a
				// status of 1, for example, only stops the load.
				int status = processor.process(request, errorHandler);
				if (status == 2) {
					String url = request.url().toString();
					DalreTra.runOnUiThread(() -> openExternalUrl(url, activity));
				}
				return status > 0;
			} catch (Throwable e) {
				errorHandler.onError(e);
				return true;
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String source) {
			// Older overload: builds a GET request from the bare URL; overrideUrl also calls this
			// with a null view.
			return handleRequest(PluginHttpClient.createGetRequest(source));
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return handleRequest(PluginHttpClient.fromWebRequest(request));
		}

		private static void openExternalUrl(String url, BaseActivity activity) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			activity.startActivity(intent);
		}
	}

	/**
	 * Records the processor's outcome on the WebLoginCallback. Only the first call of either
	 * method takes effect: once finished or error is set, later results and errors are ignored.
	 * Either way the fragment's attachToHost is then run on the UI thread once the fragment has
	 * started.
	 */
	static class WebLoginResultCallback extends QueuedCallback {
		final WebLoginViewClient viewClient;

		WebLoginResultCallback(WebLoginViewClient viewClient) {
			this.viewClient = viewClient;
		}

		@Override
		public void onResult(Object... results) {
			synchronized (viewClient.lock) {
				if (viewClient.loginCallback.error == null && !viewClient.loginCallback.finished) {
					viewClient.loginCallback.finished = true;
					viewClient.loginCallback.result = results;
					final WebLoginFragment f = viewClient.fragment;
					DalreTra.runOnUiThread(() -> finishWithResult(f));
				}
			}
		}

		private static void finishWithResult(WebLoginFragment f) {
			f.runWhenStarted(f::attachToHost);
		}

		@Override
		public void onError(Throwable error) {
			synchronized (viewClient.lock) {
				if (viewClient.loginCallback.error == null && !viewClient.loginCallback.finished) {
					viewClient.loginCallback.error = error;
					final WebLoginFragment f = viewClient.fragment;
					DalreTra.runOnUiThread(() -> failWithResult(f));
				}
			}
		}

		private static void failWithResult(WebLoginFragment f) {
			f.runWhenStarted(f::attachToHost);
		}
	}

	/**
	 * Continues camera capture after the permission request: a grant starts capturePhoto, a denial
	 * reports an insufficient-permissions error. Both paths complete done, releasing the waiting
	 * showDialog call, while the photo itself arrives later on callback.
	 */
	static class CameraPermissionCallback extends QueuedCallback {
		final PluginUserInteraction owner;
		final Context context;
		final String format;
		final QueuedCallback callback;
		final QueuedCallback done;

		CameraPermissionCallback(PluginUserInteraction owner, Context context, String format, QueuedCallback callback, QueuedCallback done) {
			this.owner = owner;
			this.context = context;
			this.format = format;
			this.callback = callback;
			this.done = done;
		}

		@Override
		public void onError(Throwable error) {
			callback.onError(new Exception("[IIP] Insufficient permissions"));
			done.onComplete();
		}

		@Override
		public void onResult(Object... results) {
			owner.capturePhoto(context, format, callback);
			done.onComplete();
		}
	}

	/**
	 * Forwards each picker outcome to the caller's listener and then completes done, so the
	 * createAccount wait ends on select, save or skip alike.
	 */
	static class AccountPickerCallback implements LinkOrCreateAccountFragment.AccountSelectionListener {
		final PluginUserInteraction owner;
		final LinkOrCreateAccountFragment.AccountSelectionListener listener;
		final QueuedCallback done;

		AccountPickerCallback(PluginUserInteraction owner, LinkOrCreateAccountFragment.AccountSelectionListener listener, QueuedCallback done) {
			this.owner = owner;
			this.listener = listener;
			this.done = done;
		}

		@Override
		public void onAccountSelected(Account account) {
			listener.onAccountSelected(account);
			done.onComplete();
		}

		@Override
		public void onAccountSaved(Account account) {
			listener.onAccountSaved(account);
			done.onComplete();
		}

		@Override
		public void onSkipped() {
			listener.onSkipped();
			done.onComplete();
		}
	}

	/**
	 * Creates an empty .jpg in the app's external pictures directory for the camera app to write
	 * into; createTempFile adds a random part after the timestamp prefix, so two captures in the
	 * same second get different files.
	 */
	private File createImageFile(Context context) throws IOException {
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = timeStamp;
		File image = File.createTempFile(
				imageFileName,  /* prefix */
				".jpg",         /* suffix */
				context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)      /* directory */
		);

		// Remember where the camera app writes the photo
		imagePath = image.getAbsolutePath();
		return image;
	}

	/**
	 * Looks up the title of the company set by the last deliverMessage or exchangeData; null when
	 * no such company exists, leaving the dialog untitled.
	 */
	private String getCompanyTitle() {
		String id = String.valueOf(this.companyId);
		Company company = (Company) ObjectTable.fetchOne(Company.class, "id = " + id);
		return company == null ? null : company.title;
	}

	private static void completeOnDismiss(QueuedCallback callback, DialogInterface dialogInterface) {
		callback.onComplete();
	}

	/**
	 * The dialog cannot be cancelled, so it closes only through OK; dismissing it completes the
	 * callback that releases deliverMessage.
	 */
	private void showMessageDialog(String message, Context context, QueuedCallback callback) {
		new AlertDialog.Builder(context, R.style.BlueTheme_Dialog)
				.setTitle(getCompanyTitle())
				.setMessage(message)
				.setPositiveButton("OK", null)
				.setCancelable(false)
				.setOnDismissListener((DialogInterface dialogInterface) -> completeOnDismiss(callback, dialogInterface))
				.create()
				.show();
	}

	/**
	 * Delivers the activity captured earlier, but only if some activity is still current when it
	 * resumes.
	 */
	private static void runWithActivity(QueuedCallback callback, BaseActivity activity) {
		if (DalreTra.getCurrentActivity() == null) {
			callback.onError(new Exception("[IAE] Error getting a current activity"));
		} else {
			callback.onResult(activity);
		}
	}

	/**
	 * Waits until the activity is resumed before delivering it, so dialogs and fragments are shown
	 * on a visible activity; having no activity at all is an immediate error.
	 */
	private static void runOnActivity(QueuedCallback callback) {
		BaseActivity a = DalreTra.getCurrentActivityOrNull();
		if (a == null) {
			callback.onError(new Exception("[IAE] Error getting a current activity"));
		} else {
			a.runWhenResumed(() -> runWithActivity(callback, a));
		}
	}

	private void showFragmentDialog(AccountResolver.ResolvedAccount account, LinkOrCreateAccountFragment.AccountSelectionListener listener, Context context, QueuedCallback callback) {
		// context is the activity supplied by executeWithContext, hence the cast.
		BaseActivity activity = (BaseActivity) context;
		LinkOrCreateAccountFragment fragment = new LinkOrCreateAccountFragment();
		// Sets fragment options before it is shown; show then displays it through the activity's
		// fragment manager.
		fragment.setShowsDialog(true);
		fragment.setCancelable(false);
		fragment.prefillAccount(account);
		AccountPickerCallback cb = new AccountPickerCallback(
				this,
				listener,
				callback);
		fragment.setListener(cb);
		fragment.show(activity.getSupportFragmentManager(), null);
	}

	/**
	 * Feeds a URL to the active login page's client as if the WebView had navigated there; with no
	 * active page the URL is dropped.
	 */
	private void overrideUrl(String url) {
		WebViewClient client = this.webViewClient;
		if (client != null) {
			client.shouldOverrideUrlLoading(null, url);
		}
	}

	private void onCodeConfirmed(View view, DialogInterface dialog, int which) {
		// Stores the entered code for exchangeData to return while this dialog is still the
		// current one. Cancelling leaves it null.
		EditText input = (EditText) view.findViewById(R.id.code_text);
		ZenUtils.hideSoftInput(view);
		// A newer exchangeData replaces codeInput, so a confirm from a stale dialog cannot
		// overwrite the current code.
		if (codeInput == input) {
			enteredCode = input.getText().toString();
			codeInput = null;
		}
	}

	/**
	 * Clearing codeInput also stops updateCodeText from writing into this dialog.
	 */
	private void onCodeCancelled(View view, DialogInterface dialogInterface) {
		ZenUtils.hideSoftInput(view);
		codeInput = null;
	}

	/**
	 * Runs after confirm and cancel alike and completes the callback that releases exchangeData.
	 */
	private static void onCodeDismissed(View view, QueuedCallback callback, DialogInterface dialog) {
		ZenUtils.hideSoftInput(view);
		callback.onComplete();
	}

	/**
	 * codeInput is set before the dialog shows so updateCodeText can prefill the field while it is
	 * open; InputType.TYPE_NULL keeps the layout's own input type, and a null image hides the
	 * captcha view.
	 */
	private void showCodeDialog(int inputType, String message, Bitmap image, Context context, QueuedCallback callback) {
		View view = ZenUtils.inflateDetached(R.layout.plugin_popup_code);
		codeInput = (EditText) view.findViewById(R.id.code_text);
		if (inputType != InputType.TYPE_NULL) {
			codeInput.setInputType(inputType);
		}

		TextView messageView = (TextView) view.findViewById(R.id.message);
		messageView.setText(message);

		if (image == null) {
			view.findViewById(R.id.ivCaptcha).setVisibility(View.GONE);
		} else {
			ImageView img = (ImageView) view.findViewById(R.id.ivCaptcha);
			img.setImageBitmap(image);
		}

		AlertDialog.Builder builder = createDialogBuilder(context);
		builder.setTitle(getCompanyTitle());
		builder.setView(view);
		builder.setCancelable(false);
		builder.setPositiveButton(ZenUtils.getString2(R.string.ok_button), (dialogInterface, i) -> onCodeConfirmed(view, dialogInterface, i));
		builder.setOnCancelListener((dialogInterface) -> onCodeCancelled(view, dialogInterface));
		Dialog dialog = builder.create();
		dialog.setOnDismissListener((dialogInterface) -> onCodeDismissed(view, callback, dialogInterface));
		// Hook for subclasses, called after the dialog is built and before it is shown.
		onDialogCreated(dialog);
		dialog.show();
	}

	/**
	 * Runs on a background thread: decodes the captured file, scales it so its longer side is at
	 * most 2592 pixels, compresses at quality 100 and posts the bytes or an error back on the UI
	 * thread.
	 */
	private static void compressAndDeliverImage(String path, QueuedCallback callback, Bitmap.CompressFormat pngOrJpeg) {
		Bitmap original = BitmapFactory.decodeFile(path);

		if (original == null) {
			DalreTra.runOnUiThread(() -> reportPictureError(callback));
			return;
		}

		int width = original.getWidth();
		int height = original.getHeight();
		int max = Math.max(width, height);
		// Example: a 5184x3888 photo gives k = 0.5 and becomes 2592x1944; images whose longer side
		// is already 2592 or less keep their size.
		if (max > 2592) {
			float k = 2592.0f / max;
			width = (int) (width * k);
			height = (int) (height * k);
		}

		Bitmap scaled = Bitmap.createScaledBitmap(original, width, height, false);
		original.recycle();
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		scaled.compress(pngOrJpeg, 100, stream);
		final byte[] b = stream.toByteArray();
		scaled.recycle();
		DalreTra.runOnUiThread(() -> deliverImageBytes(callback, b));
	}

	private static void reportPictureError(QueuedCallback callback) {
		callback.onError(new Exception("[INU] Could not take picture"));
	}

	private static void deliverImageBytes(QueuedCallback callback, byte[] b) {
		callback.onResult(new Object[]{b});
	}

	/**
	 * Asks for camera permission; CameraPermissionCallback continues the capture or reports the
	 * denial.
	 */
	private void requestCameraPermission(String format, QueuedCallback callback, Context context, QueuedCallback done) {
		BaseActivity activity = (BaseActivity) context;
		activity.getPermissionsDelegate().request(Permission.PERMISSION_CAMERA, new CameraPermissionCallback(this, context, format, callback, done));
	}

	private void deliverFormattedImage(QueuedCallback callback, String format, String path) {
		Bitmap.CompressFormat pngOrJpeg;
		// Only png and jpeg, in any letter case, are accepted; anything else fails at once without
		// reading the file.
		if ("png".equalsIgnoreCase(format)) {
			pngOrJpeg = Bitmap.CompressFormat.PNG;
		} else if ("jpeg".equalsIgnoreCase(format)) {
			pngOrJpeg = Bitmap.CompressFormat.JPEG;
		} else {
			callback.onError(new Exception("[ITP] Unsupported format " + format));
			return;
		}
		DalreTra.runInBackground(() -> compressAndDeliverImage(path, callback, pngOrJpeg));
	}

	/**
	 * Starts the camera app writing into a new temp file exposed through FileProvider and handles
	 * its result through request code 4 on the activity. On RESULT_OK the file at imagePath is
	 * converted to the requested format; any other result, a missing camera app or a file error
	 * reports a picture failure on callback.
	 */
	final void capturePhoto(Context context, String format, QueuedCallback callback) {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		takePictureIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);
		if (takePictureIntent.resolveActivity(context.getPackageManager()) == null) {
			callback.onError(new Exception("[INU] Could not take picture"));
			return;
		}

		// Create the File where the photo should go
		File photoFile;
		try {
			photoFile = createImageFile(context);
		} catch (IOException ex) {
			callback.onError(new Exception("[INU] Could not take picture"));
			return;
		}

		// Continue only if the File was successfully created
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(photoFile));
		BaseActivity activity = (BaseActivity) context;
		QueuedCallback onImageCaptured = new QueuedCallback() {
			@Override
			public void onResult(Object... results) {
				// results[0] is the activity result code delivered by the activity's handler.
				if (((Integer)results[0]) == Activity.RESULT_OK) {
					try {
						deliverFormattedImage(callback, format, imagePath);
					} catch (Exception e) {
						callback.onError(new Exception("[INU] Could not take picture"));
					}
				} else {
					callback.onError(new Exception("[INU] Could not take picture"));
				}
			}
		};
		activity.registerActivityResultHandler(4, onImageCaptured);
		activity.startActivityForResult(takePictureIntent, 4);
	}

	private volatile Long companyId;
	private volatile EditText codeInput;
	private volatile String enteredCode;
	/**
	 * Path of the latest temp photo; a second capture before the first result arrives would
	 * replace it.
	 */
	private String imagePath;
	WebViewClient webViewClient;

	/**
	 * Posts to the UI thread and passes the current activity to callback.onResult once it is
	 * resumed, or an error if there is none.
	 */
	void runWithCurrentActivity(QueuedCallback callback) {
		DalreTra.runOnUiThread(() -> runOnActivity(callback));
	}

	protected final Object runWithDefaultTimeout(ContextAction action) throws Exception {
		// Ten minutes, that is 600 seconds.
		int timeoutSeconds = (int) TimeUnit.MINUTES.toSeconds(10);
		return executeWithContext(action, timeoutSeconds);
	}

	/**
	 * Blocks the calling thread; called on the UI thread it would hold up the very thread the
	 * action is posted to until the timeout. Returns the first value given to the action's
	 * onResult, null for no values, or rethrows the recorded error.
	 */
	protected Object executeWithContext(ContextAction action, int timeoutSeconds) throws Exception {
		final CountDownLatch latch = new CountDownLatch(1);
		final ValueHolder result = new ValueHolder();
		final ValueHolder error = new ValueHolder();
		QueuedCallback callback = new QueuedCallback() {
			@Override
			public void onError(Throwable e) {
				error.value = (Exception) e;
				latch.countDown();
			}

			@Override
			public void onResult(Object... o) {
				try {
					action.run((Context) o[0], new QueuedCallback() {
						@Override
						public void onError(Throwable e) {
							// Non-Exception throwables are wrapped so they can be rethrown as
							// Exception.
							error.value = e instanceof Exception ? (Exception) e : new Exception(e);
							latch.countDown();
						}

						@Override
						public void onResult(Object... o) {
							try {
								// Only the first value is kept; a null or empty array yields null.
								result.value = o == null || o.length <= 0 ? null : o[0];
								latch.countDown();
							} catch (Exception e) {
								onError(e);
							}
						}
					});
				} catch (Exception e) {
					error.value = e;
					latch.countDown();
				}
			}
		};
		runWithCurrentActivity(callback);
		try {
			long timeout = timeoutSeconds;
			// A timeout leaves error and result unset, so the call then returns null.
			latch.await(timeout, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			// Interruption is reported as a timeout.
			error.value = new Exception("[IIE] Timed out");
		}
		if (error.value != null) {
			throw (Exception) error.value;
		}
		return result.value;
	}

	/**
	 * Subclasses may override to supply a differently configured builder for the code dialog.
	 */
	protected AlertDialog.Builder createDialogBuilder(Context context) {
		return new AlertDialog.Builder(context);
	}

	protected void onDialogCreated(Dialog dialog) {
	}

	void loadUrl(String url) {
		// Posts to the UI thread so overrideUrl reaches the WebView client there.
		DalreTra.runOnUiThread(() -> this.overrideUrl(url));
	}

	//region PluginBridge interface implementation

	public void updateCodeText(String inputText, Long companyId) {
		// Only updates the open code dialog of the same company; the companyId argument must be
		// non-null, or equals throws.
		if (this.codeInput != null && this.companyId != null && companyId.equals(this.companyId)) {
			codeInput.setText(inputText);
		}
	}

	public void deliverMessage(Long companyId, String message) throws Exception {
		this.companyId = companyId;
		// Blocks until the message dialog is dismissed or ten minutes pass.
		executeWithContext((context, callback) -> showMessageDialog(message, context, callback), (int) TimeUnit.MINUTES.toSeconds(10));
	}

	public void showDialog(String format, QueuedCallback callback) {
		try {
			// Waits only until the permission request is answered; the photo bytes or errors come
			// later through callback, and errors from the wait itself also go to callback.
			executeWithContext((context, callback1) -> requestCameraPermission(format, callback, context, callback1), (int) TimeUnit.MINUTES.toSeconds(10));
		} catch (Exception e) {
			callback.onError(e);
		}
	}

	/**
	 * Returns the code typed and confirmed in the dialog, or null if the user cancelled or the
	 * wait timed out. A timeout of zero or below means ten minutes. Fields are reset first so a
	 * code from an earlier exchange is never returned.
	 */
	public String exchangeData(Long companyId, String message, byte[] image, int timeoutSeconds, int keyboardType) throws Exception {
		this.companyId = companyId;
		this.codeInput = null;
		this.enteredCode = null;
		Bitmap b = null;
		if (image != null) {
			try {
				// decodeByteArray returns null for data it cannot decode, which shows no image;
				// only a thrown error becomes the decode exception.
				b = BitmapFactory.decodeByteArray(image, 0, image.length);
			} catch (Throwable error) {
				throw new Exception("[IID] Could not decode image");
			}
		}
		final Bitmap bitmap = b;
		//noinspection ConstantConditions
		executeWithContext((context, callback) -> showCodeDialog(keyboardType, message, bitmap, context, callback), timeoutSeconds <= 0 ? (int) TimeUnit.MINUTES.toSeconds(10) : timeoutSeconds);
		return this.enteredCode;
	}

	public void storeAccounts(List accounts, boolean rememberChosen, QueuedCallback callback) {
	}

	public void runRequest(Request request, PluginBridge.ResponseProcessor responseProcessor, QueuedCallback callback) {
		// Returns at once; the login outcome arrives later on callback when the page finishes.
		runWithCurrentActivity(new WebLoginCallback(this, callback, responseProcessor, request));
	}
	//endregion

	//region AccountCreator interface implementation
	@Override
	public void createAccount(AccountResolver.ResolvedAccount account, LinkOrCreateAccountFragment.AccountSelectionListener callback) {
		try {
			// Blocks until the picker reports an outcome; any failure, including no current
			// activity, reaches the listener as a skip.
			runWithDefaultTimeout((context, callback1) -> showFragmentDialog(account, callback, context, callback1));
		} catch (Exception e) {
			callback.onSkipped();
		}
	}
	//endregion
}
