package app.controller;

import app.dialog.client.DialogRedirection;
import app.dialog.client.DialogService;
import app.core.Application2;
import app.core.ServiceRegistry;
import app.core.base.data.model.EditorContext;
import app.core.view.MessageView;

public class EditorController extends DialogController
{
	public EditorController(DialogRedirection r)
	{
		super(r);
		setModel(new EditorContext(r.getDialogHandle()));
		// Marked modified (already opened) when the dialog is open or already carries an editor
		// model, as RecordBase(DialogRedirection) does; loadDialog then does not open it again.
		boolean editable = r.isOpen() || r.getEditorModel()!=null;
		getEditorContext().setModified(editable);
	}
	
	public EditorContext getEditorContext() {return ((EditorContext)getModel());}

	@Override
	protected MessageView createView() {
		// View is created on first getView() using the handle-based title.
		return Application2.getInstance().getContext().getMessageView(getTitle());
	}
	
	@Override
	public DialogService getDialogService() {
		return ServiceRegistry.getInstance().getSessionService();
	}
	
}
