/*
 * Shared hub between code that captures a signature and the listener waiting for it. A listener
 * must be set before setSignature, which passes a bitmap to onSignatureSave or treats null as
 * onSignatureCancel. It also sizes the signature dialog to 95% of the display width, with height
 * equal to width times heightRatio.
 */
package com.eldato.cnf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

public class SignatureWatcher {

	private static SignatureWatcher instance = new SignatureWatcher();
	private float heightRatio;
	private OnSignatureCompleteListener listener;
	
	private SignatureWatcher() { }
	
	public static SignatureWatcher getInstance()
	{
		return instance;
	}
	
	public void initDialogSize(Dialog mDialog) {
		
	    WindowManager wm = (WindowManager) mDialog.getContext().getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    Point point = new Point();

	    // Example: a display 1080 pixels wide gives width 1026, and height is that times
	    // heightRatio, truncated to int.
	    int width = (int) (display.getWidth() * .95);
	    int height = (int) (width * heightRatio);

	    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
	    Window window = mDialog.getWindow();
	    // Copying the current attributes first keeps the window's other settings; only width and
	    // height are overridden.
	    layoutParams.copyFrom(window.getAttributes());
	    layoutParams.width = width;
	    layoutParams.height = height;
	    
	    window.setAttributes(layoutParams);
	}

	public Point getLayoutSize(Context context)	{
	    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    int width = (int) (display.getWidth() * .95);
	    int height = (int) (width * heightRatio);
	    return new Point(width, height);
	}
	
	public void setOnSignatureCompleteListener(OnSignatureCompleteListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * Throws if no listener has been set. The listener is only replaced, never cleared, so it
	 * serves every later call.
	 */
	public void setSignature(Bitmap sig)
	{
		if(listener == null)
			throw new RuntimeException("The completion listener must be set.");
		
		if(sig == null)
			listener.onSignatureCancel();
		else
			listener.onSignatureSave(sig);
	}
	
	public abstract static class OnSignatureCompleteListener {
		
		public abstract void onSignatureSave(Bitmap sig);
		public abstract void onSignatureCancel();
		
	}
	
}
