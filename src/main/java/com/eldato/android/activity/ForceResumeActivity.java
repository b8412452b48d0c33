/*
 * Finishes as soon as it is created and shows nothing; intentClass names the V2 subclass that
 * callers start.
 */
package com.eldato.android.activity;

import android.app.Activity;
import android.os.Bundle;

import com.eldato.android.v2.activity.ForceResumeActivityV2;

public class ForceResumeActivity extends Activity {

	public static Class<?> intentClass() {
        return ForceResumeActivityV2.class;
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}

}
