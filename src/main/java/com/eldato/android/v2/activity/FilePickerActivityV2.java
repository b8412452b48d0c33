/*
 * Empty subclass that reuses FilePickerActivity unchanged under its own class name.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.FilePickerActivity;

public class FilePickerActivityV2 extends FilePickerActivity {}
