/*
 * Base controller that owns a title, a lazily created message view and a list of closing
 * listeners, and turns server responses into application state changes or thrown exceptions.
 * getView builds the view through createView on first use, so a subclass that neither overrides
 * createView nor calls setView gets a RuntimeException. close acts once: it marks the controller
 * closed, notifies the listeners, drops the list and tells the application that the dialog with
 * this title closed. handleResponse checks for an expired session, a missing session and a missing
 * model, in that order, before rethrowing any other server exception.
 */
package app.controller;

import app.dialog.client.Response;
import app.core.DetailedServerException;
import app.core.ErrorHandler;
import app.core.ServerException;
import app.core.view.MessageView;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

public abstract class Controller
{
	private String title;
	private boolean closed = false, shown = false;
	private MessageView view;
	private List<ControllerListener> closingListeners = new ArrayList<ControllerListener>();
	
	public Controller(String title)
	{
		this.title=title;
	}
	
	protected MessageView createView() {
		throw new RuntimeException("newView not allowed for "+this.getClass().getName());
	}
	
    private void markClosed() {
        this.closed = true;
    }
	
	public void addClosingListener (ControllerListener l) {
		// Listeners already in the list (by equals) are not added again, so each one is notified
		// once per close.
		if(closingListeners != null && !closingListeners.contains(l)) {
			closingListeners.add(l);
		}
	}
	
	public void close() {
        if (!isClosed()) {
        	markClosed();
            for(ControllerListener listener : closingListeners) {listener.onControllerClosing();}
            // Listeners are dropped after close; adding one afterwards is
            // ignored.
            closingListeners=null;
            // The dialog is reported by title; for dialog controllers that title is the handle
            // value.
            getApplication().onDialogClosed( this.getTitle() );
        }
	}
	
	protected void onResponse(Response response) {
	}
	
	public String getTitle()
	{
		return title;
	}

	public void show()
	{
		getView().show(); 
		// shown is set only after the view's show returns, so an exception there leaves isShown
		// false.
		shown=true;
	}
	
	public MessageView getView() {
		if(null==view) {
			setView(createView()); 
		}
		return view;
	}
	
	public String getDisplayTitle() {
        return "Title";
	}
	
	public boolean isClosed() {return this.closed;}
	public boolean isShown() {return shown;}
	
	public void display() {
		getErrorHandler().reportErrorView(getView());
	}
	
	/**
	 * SneakyThrows lets the checked DetailedServerException leave without a throws clause.
	 */
	@SneakyThrows
	public void handleResponse(Response response) {
		// Expired and missing sessions only mark the application expired, then still reach the
		// exception check below, since both checks require the response to carry an exception.
		if (SessionErrors.isSessionExpired(response)) {
            getApplication().markExpired();
        } else if (SessionErrors.isSessionNotFound(response)) {
            getApplication().markExpired();
        } else if (SessionErrors.isModelNotFound(response)) {
            // onResponse runs before the throw so the subclass can record the lost model;
            // DialogController marks its properties destroyed here.
            this.onResponse(response);
            throw new DetailedServerException(
                    "The server-side window handler has been unexpectedly closed.",
                    response.getException(),
                    response.getException().getStackTrace());
        }
        if (response.getException() != null)
        {ServerException.throwFromResponse(response.getException());}
	}
	
    public void setView(MessageView v) {
		this.view=v;
	}
    
    public app.core.Application2 getApplication() {return app.core.Application2.getInstance();}
    
    public ErrorHandler getErrorHandler() {
    	
        return app.core.Application2.getInstance().getErrorHandler();
    }

}
