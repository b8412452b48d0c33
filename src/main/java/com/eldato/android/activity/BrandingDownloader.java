/*
 * Downloads a URL into an OutputStream while a horizontal progress dialog shows the bytes copied,
 * then reports the outcome to a CompletionListener. startDownload posts to the handler, which
 * shows the dialog and starts the subclass's thread. download runs openSource, opens the URL
 * through HttpStreams and copies it in transfer. The cancelled flag and progressDialog are
 * volatile because the dialog's cancel listener, showError and dismissProgress change them while
 * the thread running download reads them. setUrl and setOutput must be called before download,
 * because it reads both.
 */
package com.eldato.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;

import app.core.Application2;

import com.eldato.android.DialogHelper;
import com.eldato.android.util.HttpStreams;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

abstract class BrandingDownloader {
	
	private Activity activity;
	private CompletionListener listener;
	private Handler handler;

	/**
	 * Once download gets past openSource, this stream is closed on every path, so each download
	 * needs a fresh one.
	 */
	private OutputStream output;
	private URL url;
	/**
	 * startDownload starts the returned thread right after the dialog is shown, so it must not be
	 * started already.
	 */
	protected abstract Thread createThread();
	/**
	 * Runs first in download, before url is read; a FileNotFoundException thrown here ends
	 * download before any connection is opened.
	 */
	protected abstract void openSource() throws FileNotFoundException;
	private HttpStreams.StreamResponse source; 
	/**
	 * Null whenever no dialog is showing; dismissProgress clears it.
	 */
	private volatile ProgressDialog progressDialog;
	private String errorMessage; 
	/**
	 * Set by the dialog's cancel listener or by showError; transfer checks it before each read, so
	 * copying stops after the current chunk.
	 */
	private volatile boolean cancelled;

	BrandingDownloader(Activity activity, CompletionListener listener, Handler handler) {
		this.activity = activity;
		this.listener = listener;
		this.handler = handler;
	}
	/**
	 * Clearing the field makes a second call do nothing, as when complete runs after showError has
	 * already dismissed the dialog.
	 */
	private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
	}
    private void showProgress() {
    	// Must run on the handler's thread; startDownload posts it there.
    	progressDialog = new ProgressDialog(getHostActivity());
    	progressDialog.setCancelable(true);
		progressDialog.setTitle("One Time Branding");
		progressDialog.setMessage("Loading...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgress(0);
		// Placeholder range; transfer replaces it with the content length once the source is open.
		progressDialog.setMax(100);
		progressDialog.show();
		// Cancelling the dialog, for example with the back key, stops the copy loop and reports
		// failure to the listener.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelled = true;
				complete(false);
			}
		});
    }
    private void transfer() throws IOException {
    	try {
    		int count;
	        byte[] buffer = new byte[4096];
	        // Copying the volatile field into a local means a dismissProgress on another thread
	        // can't null it between the check and the call.
	        ProgressDialog dialog = progressDialog;
	        if (dialog != null) {
	            // The maximum is in bytes, so progress matches the total: a 10000-byte body gives
	            // max 10000, and after three full reads the bar shows 12288 clipped to 10000.
	            dialog.setMax(source.getLength().intValue());
	        }
	        int total = 0;
	        // Ends on cancel, at end of stream (read returns -1) or on a zero-byte read.
	        while (!cancelled && (count = source.getStream().read(buffer)) > 0) {
	            output.write(buffer, 0, count);
	            total += count;
	            dialog = progressDialog;
	            if (dialog != null) {
	                dialog.setProgress(total);
	            }
	            Log.d("eldato", "Download progress: " + total + " of " + source.getLength());
	        }
    	} finally {
    		try {
    			source.close();
    		} catch (Exception ex) {
    			ex.printStackTrace();
    		}
    		try {
    			output.close();
    		} catch (Exception ex) {
    			ex.printStackTrace();
    		}
    	}
    }
    final void download() throws IOException {

    	openSource();
    	// If openStream throws, transfer never runs, so output is closed here instead; on success
    	// transfer's finally owns closing both streams.
    	boolean opened = false;
    	try {
    		source = HttpStreams.openStream(url);
    		opened = true;
    	} finally {
    		if (!opened) {
    			try {
    				output.close();
    			} catch (Exception ex) {
    				ex.printStackTrace();
    			}
    		}
    	}
    	transfer();
	}

    public void startDownload() {
		// The dialog is created before the thread starts, so transfer finds progressDialog already
		// set.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
		    	showProgress();
		    	createThread().start();
			}			
		};
		handler.post(runnable);
    }

	boolean isCancelled() {
		return cancelled;
	}
	
	String getErrorMessage() {
		return errorMessage;
	}

	protected final String getSessionKey() {
		return Application2.getInstance().getTenantId();
	}

	private void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	protected Activity getHostActivity() {
		return activity;
	}

	void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * Callable from any thread; the text is applied on the handler's thread and dropped if the
	 * dialog is already gone.
	 */
	final void setProgressMessage(final String message) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if (progressDialog!=null) {
					progressDialog.setMessage(message);	
				}	
			}			
		};
		handler.post(runnable);
	}

	void setUrl(URL url) {
		this.url = url;
	}

	void setOutput(OutputStream output) {
		this.output = output;
	}

	/**
	 * The dialog is dismissed before the listener hears the result.
	 */
	protected void complete(boolean success) {
		dismissProgress();
		listener.onComplete(success);
	}

	void showError(final Exception ex) {
		// Set at once on the calling thread so a running transfer stops at its next chunk, while
		// the dialog work waits for the handler.
		setCancelled(true);
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// A FileNotFoundException always gets the "Not found:" prefix. Other exceptions
				// with a message show it unchanged. With no message, a MalformedURLException shows
				// the URL, and anything else shows its class: an IOException with a null message
				// shows "class java.io.IOException".
				String reason = ex.getMessage();
				if (ex instanceof FileNotFoundException) {
					reason = "Not found:\n" + ex.getMessage();
				} else if (reason == null) {
					if (ex instanceof MalformedURLException) {
						reason = "The URL to the document is not valid:\n" + String.valueOf(url);
					} else {
						reason = ex.getClass().toString();
					}
				}
				dismissProgress();
				DialogHelper.prepareDialog();
				// The listener hears of the failure only when the user taps Continue.
				AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity()).setTitle("Error").setIcon(getHostActivity().getResources().getDrawable(android.R.drawable.ic_dialog_alert))
						.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						complete(false);
					}
				});
				builder.setMessage(reason);
				builder.create().show();
			}			
		};
		handler.post(runnable);
	}
}
