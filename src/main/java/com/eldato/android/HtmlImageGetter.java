/*
 * Each image request returns an empty placeholder at once while an AsyncTask fetches the source
 * URL through HttpStreams. When the fetch succeeds, the placeholder receives the loaded drawable
 * and its bounds on the main thread. The host view is then invalidated so the text redraws with
 * the image.
 */
package com.eldato.android;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;

import com.eldato.android.util.HttpStreams;

/**
 * An Html.ImageGetter that loads images on a background thread.
 */
public class HtmlImageGetter implements Html.ImageGetter {
	
	private View hostView;
	
    public HtmlImageGetter(View hostView) {
    	this.hostView = hostView;
    }

	@Override
	public Drawable getDrawable(String source) {
        DeferredDrawable drawable = new DeferredDrawable();
        new ImageLoadTask(drawable).execute(source);

        return drawable;
	}
	
    /**
     * Draws nothing and keeps empty bounds until wrappedDrawable is set.
     */
    private class DeferredDrawable extends BitmapDrawable {
    	
        protected Drawable wrappedDrawable;

        @Override
        public void draw(Canvas canvas) {
            if (wrappedDrawable != null) {
                wrappedDrawable.draw(canvas);
            }
        }
    }

   private class ImageLoadTask extends AsyncTask<String, Void, Drawable> {

        DeferredDrawable target;

        private ImageLoadTask(DeferredDrawable target) {
            this.target = target;
        }

        @Override
        protected Drawable doInBackground(String... paths) {
            return loadImage(paths[0]);
        }

        @Override
        protected void onPostExecute(Drawable result) {
            if (result != null) {
                target.setBounds(0, 0,result.getIntrinsicWidth(), result.getIntrinsicHeight());
                target.wrappedDrawable = result;

                if (hostView != null) {
                	// force a redraw with the loaded image
                	hostView.invalidate();
                }
            }
        }

        /**
         * Returns null for a null URL or for any exception while opening or decoding, including
         * the one from a null createFromStream result. The finally block closes the response
         * whenever it was opened.
         */
        Drawable loadImage(String urlString) {
        	if (urlString == null) return null;
        	Drawable drawable = null;
        	HttpStreams.StreamResponse response = null;
        	try {
        		response = HttpStreams.openUrlStream(urlString);
				drawable = Drawable.createFromStream(response.getStream(), "src");
                drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
                response.close();
			} catch (Exception ioExc) {
				return null;
			} finally {
				if (response != null) {
					try {
						response.close();
					}
					catch (Exception ioExc2) {
						ioExc2.printStackTrace();
					}
				}
			}
            return drawable;
        }
    }
}
