package com.eldato.android.controller;

import android.content.Intent;

import app.controller.Controller;
import app.core.framework.runtime.model.Model;

import com.eldato.android.AppContext;

/**
 * Base controller that starts an activity carrying its view controller context.
 * Subclasses supply the activity class.
 */
public abstract class AbstractActivityLauncher extends Controller {

    public AbstractActivityLauncher(String tag, Model model) {

        super(tag);
        setModel(model);
    }

    protected Intent createIntent(Class<?> intentClass) {

        AppContext appContext = getAppContext();
        Intent intent = new Intent(appContext.getActivityContext(), intentClass);
        // The extra key must match the one ControllerContext.fromIntent reads, or the started
        // activity throws "Controller Context not Found".
        intent.putExtra("com.eldato.android.activity.VIEW_CONTROLLER_CONTEXT", new ControllerContext(this));
        return intent;
    }

    @Override
    public void display() {

        AppContext appContext = getAppContext();
        // The intent is rebuilt on every call, so each display carries a fresh ControllerContext.
        appContext.getActivityContext().startActivity(getIntent());
    }

    protected AppContext getAppContext() {
        return AppContext.getInstance();
    }

    protected Intent getIntent() {
        // getActivityClass is called on every display, so a subclass may return a different class
        // over time.
        Class<?> intentClass = getActivityClass();
        return createIntent(intentClass);
    }

    protected abstract Class<?> getActivityClass();
}
