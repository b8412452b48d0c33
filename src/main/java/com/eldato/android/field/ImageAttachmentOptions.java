/*
 * Shows a list of image actions and carries out the chosen one. Take Photo and Import Image launch
 * FilePickerActivity, Annotate Image launches the annotator, and Delete Image removes a local file
 * and reports null. The object passes itself to those activities through static fields, so they
 * can report back through the abstract onValueChanged that subclasses implement. Choices are
 * matched by exact label text, so any option label other than these four is ignored.
 */
package com.eldato.android.field;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import app.dialog.client.BinaryRef;
import app.dialog.client.DialogHandle;
import app.dialog.client.UrlUtils;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.activity.FilePickerActivity;
import com.eldato.android.activity.ImageAnnotaterActivity;
import com.eldato.android.controller.ControllerContext;

import java.io.File;
import java.io.Serializable;

public  abstract class ImageAttachmentOptions implements Serializable {

    private String[] options;
    public DialogHandle imageType;
    public BinaryRef value;
    public String title, name;
    /**
     * Sent as the long and short side limits, 800 and 600 by default. setSize replaces both
     * values.
     */
    private int width = 800, height = 600;
    /**
     * Sent as EXTRA_PROMPT_QUALITY; it stays true until setSize is called.
     */
    private boolean useDefaultSize = true;

    public ImageAttachmentOptions(String[] options, BinaryRef value, DialogHandle imageType, String name, String title) {
        this.options = options;
        this.value = value;
        this.imageType = imageType;
        this.name = name;
        this.title = title;
    }

    public abstract void onValueChanged(BinaryRef value);

    private void showOptions() {
        new AlertDialog.Builder(AndroidApplicationProvider.getInstance().getActivityContext())
        .setTitle("Image Options")
        .setItems(options,
                  new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                          String action = options[which];
                          if (action.equals("Take Photo") || action.equals("Import Image")) {

                              Activity activity = AndroidApplicationProvider.getInstance().getActivityHolder().getActivity();
                              Intent intent = new Intent(activity, FilePickerActivity.intentClass());
                              intent.putExtra(FilePickerActivity.EXTRA_PICK_ACTION, action);
                              intent.putExtra(FilePickerActivity.EXTRA_LONG_SIDE, width);
                              intent.putExtra(FilePickerActivity.EXTRA_SHORT_SIDE, height);
                              intent.putExtra(FilePickerActivity.EXTRA_PROMPT_QUALITY, useDefaultSize);
                              // This is a single static slot, so launching from another instance
                              // replaces it and only the latest instance receives the picker's
                              // result.
                              FilePickerActivity.callback = ImageAttachmentOptions.this;
                              activity.startActivity(intent);


                          } else if (action.equals("Delete Image")) {
                              String url = value.getUrl();
                              // The file is deleted only when the URL is a local path that exists;
                              // other URLs are just cleared through onValueChanged(null).
                              File pathCheck = new File(url);
                              if (UrlUtils.isLocalPath(url) && pathCheck.exists()) {
                                  pathCheck.delete();
                              }
                              onValueChanged(null);
                              // After the null value is reported, control returns to the home
                              // activity.
                              AndroidApplicationProvider.startHomeActivity();
                          } else if (action.equals("Annotate Image")) {
                              Context context = AndroidApplicationProvider.getInstance().getActivityContext();
                              Intent intent = new Intent(context, ImageAnnotaterActivity.getV2ActivityClass());
                              // A newly constructed ControllerContext is sent as the
                              // view-controller extra.
                              ControllerContext controllerContext = new ControllerContext();
                              intent.putExtra("com.eldato.android.activity.VIEW_CONTROLLER_CONTEXT", controllerContext);
                              ImageAnnotaterActivity.sharedImageSource = ImageAttachmentOptions.this;
                              context.startActivity(intent);
                          }
                      }
                  }
        )
        .create()
        .show();
    }

    /**
     * The public entry point; it only opens the options list.
     */
    public void show3() {
        showOptions();
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        this.useDefaultSize = false;
    }
}
