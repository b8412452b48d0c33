/*
 * Starts an Android activity for a controller. display asks the subclass for the activity class
 * through getIntent, then builds an intent from the application provider's activity context. It
 * attaches a ControllerContext that carries this controller's title as its handle, and starts the
 * activity.
 */
package com.eldato.android.controller;

import android.content.Intent;

import app.controller.Controller;
import app.core.view.MessageView;

import com.eldato.android.AndroidApplicationProvider;

/**
 * Base controller that starts an activity carrying its view controller context.
 * Subclasses supply the activity class.
 */
public abstract class AbstractActivityLauncher extends Controller {

    public AbstractActivityLauncher(String tag, MessageView model) {

        super(tag);
        setView(model);
    }

    protected Intent createIntent(Class<?> intentClass) {

        AndroidApplicationProvider appContext = getModel();
        Intent intent = new Intent(appContext.getActivityContext(), intentClass);
        intent.putExtra("com.eldato.android.activity.VIEW_CONTROLLER_CONTEXT", new ControllerContext(this));
        return intent;
    }

    @Override
    public void display() {

        AndroidApplicationProvider appContext = getModel();
        appContext.getActivityContext().startActivity(getIntent());
    }

    /**
     * Returns the shared provider singleton rather than any model set on the controller, so
     * overriding it changes which context builds intents and starts activities.
     */
    protected AndroidApplicationProvider getModel() {
        return AndroidApplicationProvider.getInstance();
    }

    protected Intent getIntent() {
        Class<?> intentClass = getActivityClass();
        return createIntent(intentClass);
    }

    protected abstract Class<?> getActivityClass();
}
