/*
 * Base for presenters that pair a DialogController owner with a record model. At construction each
 * presenter registers itself with the owner under the model's source handle, so the model must
 * already have its source; this happens before subclass constructors run.
 */
package app.core.presenter;

import app.controller.DialogController;
import app.core.Application2;
import app.core.base.data.model.RecordBase;
import app.dialog.client.DialogHandle;

public abstract class PresenterBase {
    private DialogController owner;
    private RecordBase model;
    
    public PresenterBase(DialogController owner, RecordBase model) {
        super();
        this.owner = owner;
        this.model = model;
        getOwner().setChildControllerFor(getModelKey(), this);
    }

    public Application2 getApp() {
        return Application2.getInstance();
    }

    /**
     * The model's source handle is the key under which this presenter is registered and under
     * which responses are applied.
     */
    public final DialogHandle getModelKey() {
        return getModel().getSource();
    }

    public RecordBase getModel() {
        return model;
    }

    public DialogController getOwner() {
        return owner;
    }
}
