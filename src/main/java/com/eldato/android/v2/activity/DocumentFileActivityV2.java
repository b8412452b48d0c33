/*
 * Empty subclass that reuses FileDocumentActivity unchanged under its own class name.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.FileDocumentActivity;

public class DocumentFileActivityV2 extends FileDocumentActivity {}
