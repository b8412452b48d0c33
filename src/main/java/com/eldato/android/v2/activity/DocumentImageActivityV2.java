/*
 * Empty subclass that reuses ImageDocumentActivity unchanged under its own class name.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.ImageDocumentActivity;

public class DocumentImageActivityV2 extends ImageDocumentActivity {}
