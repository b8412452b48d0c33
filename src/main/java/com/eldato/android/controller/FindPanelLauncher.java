/*
 * Opens the find panel activity for a FindSortController. Each constructor registers a no-op
 * closing listener under the controller's title. display starts FindPanelActivity's intent class
 * with a ControllerContext extra, which the activity can read back to recover this controller.
 */
package com.eldato.android.controller;

import android.content.Intent;

import app.controller.FindSortController;
import app.dialog.client.DialogRedirection;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.NoOpListener;
import com.eldato.android.activity.FindPanelActivity;

/**
 * View Controller to ensuring FindPanel is opened.
 */
public class FindPanelLauncher extends FindSortController {

    public FindPanelLauncher(DialogRedirection redirection, String tag) {

        super(redirection, tag);

        addClosingListener(new NoOpListener(getTitle()));
    }

    public FindPanelLauncher(DialogRedirection redirection, String tag, Object appContext) {

        super(redirection, tag, appContext);

        addClosingListener(new NoOpListener(getTitle()));
    }

    protected Class<?> getActivityClass() {

        return FindPanelActivity.intentClass();
    }

    /**
     * Unlike AbstractActivityLauncher.createIntent, this takes no class argument and always
     * targets getActivityClass. The extra key must match the one ControllerContext.fromIntent
     * reads, or the activity throws when it looks for its context.
     */
    protected Intent createIntent() {

        Intent intent = new Intent(AndroidApplicationProvider.getInstance().getActivityContext(), getActivityClass());
        intent.putExtra("com.eldato.android.activity.VIEW_CONTROLLER_CONTEXT", new ControllerContext(this));
        return intent;
    }

    @Override
    public void display() {

        AndroidApplicationProvider.getInstance().getActivityContext().startActivity(createIntent());
    }
}
