/*
 * Subclass of the support library FileProvider adding no behaviour of its own.
 */
package com.eldato.android.util;

import android.support.v4.content.FileProvider;

public class CvFileProvider extends FileProvider {
}
