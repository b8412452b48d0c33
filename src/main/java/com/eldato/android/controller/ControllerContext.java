package com.eldato.android.controller;

import android.content.Intent;

import app.controller.Controller;

import java.util.HashMap;

/**
 * This class contains the information needed to recall a view controller state. This is used for passing information for a
 * controller when an Activity Intent is created.
 */
public class ControllerContext extends HashMap<String, String> {

    private static final String VIEW_CONTROLLER_HANDLE = "com.eldato.android.view.controller.VIEW_CONTROLLER_HANDLE";
    private static final String MODEL_HANDLE = "com.eldato.android.view.controller.MODEL_HANDLE";
    private static final String PANE_ID = "com.eldato.android.view.controller.PANE_ID";
    private static final String VIEW_TYPE = "com.eldato.android.view.controller.VIEW_TYPE";
    private static final String ERROR_TEXT = "com.eldato.android.view.controller.ERROR_TEXT";
    private static final String CONTEXT_STRING = "com.eldato.android.view.controller.CONTEXT_STRING";

    /**
     * Extract the ControllerContext from an intent. An exception will be thrown if no context can be found.
     *
     * @param intent   The intent containing the context
     * @return The context
     */
    public static ControllerContext fromIntent(Intent intent) {

        ControllerContext context = new ControllerContext();

        // A missing extras bundle is treated the same as a missing context entry, so both end in
        // the exception below.
        @SuppressWarnings("unchecked")
        HashMap<String, String> map = intent.getExtras() == null ? null : (HashMap<String, String>) intent.getExtras().get("com.eldato.android.activity.VIEW_CONTROLLER_CONTEXT");
        if (map == null) {
            throw new RuntimeException("Controller Context not Found");
        }

        // The entries are copied into a new context, so later changes to it do not reach the
        // intent's map.
        context.putAll(map);

        return context;
    }

    /**
     * Creates a context without a view controller handle.
     */
    public ControllerContext() {

        // The handle key is stored with a null value, so it is present in the map even when unset.
        setViewControllerHandle(null);
    }

    public void setModelHandle(String modelHandle) {

        put(MODEL_HANDLE, modelHandle);
    }

    public String getModelHandle() {

        return get(MODEL_HANDLE);
    }

    public void setPaneId(String detailPaneId) {

        put(PANE_ID, detailPaneId);
    }

    public String getPaneId() {

        return get(PANE_ID);
    }

    public void setViewControllerHandle(String viewControllerHandle) {

        put(VIEW_CONTROLLER_HANDLE, viewControllerHandle);
    }

    public String getViewControllerHandle() {

        return get(VIEW_CONTROLLER_HANDLE);
    }

    public void setViewType(String viewType) {

        put(VIEW_TYPE, viewType);
    }

    public String getViewType() {

        return get(VIEW_TYPE);
    }

    public void setErrorText(String errorText) {

        put(ERROR_TEXT, errorText);
    }

    public String getErrorText() {

        return get(ERROR_TEXT);
    }

    public ControllerContext(Controller controller) {

        // The controller title is the handle, so two controllers with the same title give the same
        // handle.
        setViewControllerHandle(controller.getTitle());
    }

    public String getContextString() {
        return get(CONTEXT_STRING);
    }

    public void setContextString(String contextString) {
        put(CONTEXT_STRING, contextString);
    }
}
