/*
 * Displays a form driven by CNFController inside a CNFFrameView and serves as that form's
 * DataSource. It reads current values, with pending edits taking precedence over stored record
 * values, and parses typed text back into the edited record. onCreateView builds the views once,
 * wires the buttons and shows a loading dialog. onDataRefreshed then creates the controller, or
 * updates its URL, and sets formLoaded. Only after that does onDataChanged put the form on screen,
 * fill its data, close the dialog and optionally schedule an auto-refresh. Saving runs through
 * commitChanges as a background step and a completion step, which share formModel, pendingAction
 * and saveCompleted.
 */
package com.eldato.android.fragment;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.dialog.client.BinaryRef;
import app.dialog.client.DialogHandle;
import app.dialog.client.FormModelComponent;
import app.dialog.client.MenuAction;
import app.dialog.client.PropertyBag;
import app.dialog.client.PropertyDef;
import app.dialog.client.DialogProperties;
import app.dialog.client.WriteResult;
import app.text.StringUtil;
import app.core.Application2;
import app.core.ObjectComparator;
import app.core.ValueFormatter;
import app.core.base.data.model.EditorContext;
import app.core.base.data.model.FieldTypes;
import app.core.base.data.model.RecordBase;
import app.core.base.data.model.StyleAttributes;
import app.core.presenter.LargeBinaryPresenter;

import com.eldato.android.AppFileUtils;
import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.DialogHelper;
import com.eldato.android.FieldValueParser;
import com.eldato.android.PlistArrayAdapter;
import com.eldato.android.WeakObjectCache;
import com.eldato.android.activity.ActivityController;
import com.eldato.android.activity.SignatureActivity;
import com.eldato.android.component.ValueItem;
import com.eldato.android.fragment.MenuHost.MenuEvent;
import com.eldato.android.EldatoLog.TaggedLogger;
import com.eldato.android.menu.ModelMenuItem;
import com.eldato.android.menu.MenuItem2;
import com.eldato.android.resources.DrawableRes;
import com.eldato.android.resources.LayoutResources;
import com.eldato.android.resources.ResourceIds;
import com.eldato.android.field.ImageAttachmentOptions;
import com.eldato.android.field.MultiSelectionHelper;
import com.eldato.android.util.BitmapHelper;
import com.eldato.android.util.TaskExecutor;
import com.eldato.cnf.CNFAnnotations;
import com.eldato.cnf.CNFCanvasView;
import com.eldato.cnf.CNFController;
import com.eldato.cnf.CNFFrameView;
import com.eldato.cnf.CvBinding;
import com.eldato.cnf.SignatureWatcher;
import com.eldato.cnf.gui.GUIComponent;
import com.eldato.cnf.gui.GUIComponentFactory;
import com.eldato.cnf.gui.GUIForm;
import com.eldato.cnf.gui.GUIImage;
import com.eldato.cnf.gui.GUISignatureCapture;
import com.eldato.cnf.gui.GUIValueHolder;
import com.eldato.cnf.gui.GUIValuePicker;
import com.eldato.cnf.spec.Binding;
import com.eldato.cnf.spec.CaptureBounds;
import com.eldato.cnf.spec.Color;
import com.eldato.cnf.spec.Component;
import com.eldato.cnf.spec.DataSource;
import com.eldato.cnf.spec.FormMode;
import com.eldato.cnf.spec.Image;
import com.eldato.cnf.spec.MetaValue;
import com.eldato.cnf.spec.Settings;
import com.eldato.cnf.spec.SignatureCapture;
import com.eldato.cnf.util.Continuation;
import com.eldato.cnf.util.Map;
import com.eldato.cnf.util.Vector;
import com.eldato.cnf.xml.reader.XMLParseProgressListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Plays three roles: click listener for the options menu items it adds, DataSource answering the
 * form engine's synchronous value, format and read-only queries, and XML parse listener that
 * drives the loading dialog's progress bar.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CNFViewFragment extends BaseFragment  implements
	MenuItem.OnMenuItemClickListener,
	DataSource,
	XMLParseProgressListener
{
	/**
	 * Traces timer setup and teardown, auto-refresh runs, refresh handling and button animation
	 * frames.
	 */
	private static TaggedLogger LOG = new TaggedLogger(CNFViewFragment.class, false);
	/**
	 * Called whenever the Cursor locks or releases; onCreateView registers the frame view as the
	 * listener.
	 */
	public interface CursorListener
	{
		public void onCursorChange(Cursor cursor);
	}
	
	/**
	 * Holds a lock state plus the row, column and index passed to the last lock. The constructor
	 * is private, so only this fragment creates one. lockCursor hides the footer and locks;
	 * showFooter shows it and releases.
	 */
	public static class Cursor
	{
		private enum LockState
		{
			LOCKED, RELEASED;
		}
		
		private CursorListener listener;
		private LockState state = LockState.RELEASED;
		private int row, column, index;
		
		/**
		 * Reads the field into a local so the null check and the call use the same reference.
		 */
		private void notifyListener()
		{
			CursorListener listener = this.listener;
			if(null!=listener)
			{
				listener.onCursorChange(this);
			}
		}
		
		public int getRow()
		{
			return this.row;
		}
		
		public int getColumn()
		{
			return this.column;
		}
		
		public int getIndex()
		{
			return this.index;
		}
		
		public boolean isLocked()
		{
			return (state == LockState.LOCKED);
		}

		/**
		 * Changes only the state; row, column and index keep the values from the last lock.
		 */
		public void release()
		{
			state = LockState.RELEASED;
			notifyListener();
		}
		
		private Cursor()
		{
		}
		
		public void setListener(CursorListener listener)
		{
			this.listener = listener;
		}
		
		/**
		 * Coordinates are stored before notifying, so the listener reads the new values from the
		 * cursor it receives.
		 */
		void lock(int row, int column, int index)
		{
			state = LockState.LOCKED;
			this.row = row;
			this.column = column;
			this.index = index;
			notifyListener();
		}
	}

	/**
	 * Starts true, is cleared in onStart and is set again in onStop.
	 */
	private boolean paused = true; 
	
	// map menuitems to actions;
	private List<MenuItem> menuItems;
	/**
	 * Parallel to menuItems: the action at index i belongs to the menu item at index i, and
	 * onMenuItemClick relies on that pairing.
	 */
	private List<ModelMenuItem> menuActions;
	// need refresh menu item;
	private MenuItem refreshMenuItem;
	
	//frame
	private ProgressDialog loadingDialog;
	private CNFController controller;
	private boolean formLoaded;
	/**
	 * File-name suffix derived from the record set key in onDataRefreshed; onDestroyView deletes
	 * files ending with it.
	 */
	private String formSnapshot;
	private String formsUrl;
	/**
	 * One cursor for the fragment's lifetime; its listener is set in onCreateView.
	 */
	private Cursor cursor = new Cursor();
	
	//view
	private CNFFrameView frameView;
	private RelativeLayout controlsLayout;
	private LinearLayout footerLayout;
	private Button editButton;
	private Button saveButton;
	private Button cancelButton;
	
	/**
	 * Result of the last commit. The background step of commitChanges writes it and the completion
	 * step reads it; null there means the commit failed.
	 */
	private WriteResult formModel;
	/**
	 * Action to run after a successful save. It is set by setPendingAction, sent with the commit
	 * as its follow-up action id, and cleared at the end of the background step.
	 */
	private ModelMenuItem pendingAction;
	/**
	 * Last menu event stored by updateMenu(MenuEvent); onCreate applies it if present.
	 */
	private MenuEvent pendingState;
	/**
	 * True once a pending action has run after a save; it suppresses the save message and is reset
	 * at the end of every completion step.
	 */
	private boolean saveCompleted;
	
	/**
	 * Created lazily by scheduleAutoRefresh and nulled on cancel, because a cancelled Timer cannot
	 * schedule again.
	 */
	private Timer refreshTimer;
	
	/**
	 * Registered with the receiver in onResume and unregistered in onPause, so hardware key saves
	 * only happen while the fragment is resumed.
	 */
	private IntentFilter yellowKeyFilter;
	private BroadcastReceiver yellowKeyReceiver;
	
	/**
	 * Set the first time a focused field is found and never reset, so automatic focus with
	 * keyboard happens at most once per fragment instance.
	 */
	private boolean focusRequested;

	/**
	 * Stops the frame view if it exists; discardChanges also calls this before resetting edits.
	 */
	@Override
	public void markDetached()
	{
		CNFFrameView frameView = this.frameView;
		if(null!=frameView)
		{
			frameView.stop();
		}
	}
	
	public boolean isPaused()
	{
		return paused;
	}
	
	/**
	 * Registers in the weak cache before super.onCreate. If there is no activity model, or it is
	 * finishing, the activity is finished instead.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		WeakObjectCache.getInstance().register("CNFViewFragment", this);
		super.onCreate(savedInstanceState);
		
		if ((getActivityModel() != null) && !getActivityModel().isFinishing()) {
			
			if(pendingState != null)
			{
				updateMenu(pendingState.menu, pendingState.visible);
			}
			
			// The page flag is set only on a fresh create, not when state is being restored.
			if(savedInstanceState == null)
			{
				getAppSession().setPageFlag(getActivityId(), true);
			}
			
		} else {
			getActivity().finish();
		}

		// On the yellow-key-down broadcast action, and only in maintenance mode, saves the current
		// record set directly with no confirmation dialog and no follow-up.
		yellowKeyReceiver = new BroadcastReceiver() {
		    @Override
		    public void onReceive(Context context, Intent intent) {
		        Log.d("sonim receiver", "broadcast recieved: " + intent.getAction());
		        if ("com.sonim.intent.action.YELLOW_KEY_DOWN".equals(intent.getAction())
		        		&& isMaintenanceMode()) {
		        	Log.d("sonim receiver", "yellow down, in maintenance mode, performing save");
		        	commitChanges(getRecordSet().getModelKey(), false);
		        }
		    }
		};
		
		yellowKeyFilter = new IntentFilter();
		yellowKeyFilter.addAction("com.sonim.intent.action.YELLOW_KEY_DOWN");
	}

	/**
	 * Stale data clears the displayed form and reloads with progress; otherwise data is reloaded
	 * in place, and any failure is shown as an error instead of propagating.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		
		getActivity().registerReceiver(yellowKeyReceiver, yellowKeyFilter);
		
		if(this.isDataStale())
		{
			frameView.setForm(null);
			this.loadWithProgress(null, null);
		}
		else
		{
			try {
				loadData();
			} catch (Exception e) {
				e.printStackTrace();
				DialogHelper.showError(e);
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		
		// The timer is cancelled before the receiver is unregistered, so no refresh fires while
		// paused; onDataChanged schedules it again after the next load.
		this.cancelAutoRefresh();
		
		getActivity().unregisterReceiver(yellowKeyReceiver);
	}

	@Override
	public void onStart()
	{
		// The frame view is started here and stopped in onStop, bracketing the visible period.
		super.onStart();
		if(null!=frameView)
		{
			frameView.start(); // framestop at onStop
		}
		paused = false;
	}

	@Override
	public void onStop()
	{
		super.onStop();
		frameView.stop();
		paused = true;
		this.cancelAutoRefresh();
	}

	/**
	 * Clears the form, closes any loading dialog, deletes this record's snapshot files and shuts
	 * down the shared TaskExecutor.
	 */
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		frameView.setForm(null);
		dismissLoadingDialog();
		AppFileUtils.clearFilesEnding(getActivity(), this.formSnapshot);
		TaskExecutor.getInstance().shutdown();
	}

	public void addControl(View control)
	{
		controlsLayout.addView(control);
	}
	
	public void clearControls()
	{
		controlsLayout.removeAllViews();
	}
	
	/**
	 * Posted to the content view so it runs on the UI thread after pending work. The activity is
	 * checked because the fragment may be detached by then.
	 */
	private void hideKeyboard()
	{
		Runnable dismisser = new Runnable()
		{
			@Override
			public void run()
			{
				Context c = getActivity();
				if(null!=c)
				{
					InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
				}
			}
		};
		contentView.post(dismisser);
	}
	
	/**
	 * Nulling the field makes a second call a no-op and stops onXMLParseProgress from updating a
	 * closed dialog.
	 */
	private void dismissLoadingDialog()
	{
		if(null!=loadingDialog)
		{
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
	
	/**
	 * In maintenance mode a pre-save action is deferred: it becomes the pending action and a save
	 * starts, running it afterwards. Every other action runs immediately and reloads the data when
	 * done, with failures shown as errors.
	 */
	public void updateMenu(ModelMenuItem entry)
	{
		if(null != entry)
		{
			if(isMaintenanceMode() && entry.getItem().isPreSave())
			{
				setPendingAction(entry);
			}
			else
			{
				Runnable r = new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							loadData();
						}
						catch(Throwable t)
						{
							DialogHelper.showError(t);
						}
					}
				};
				entry.executeAll(r);
			}
		}
	}
	
	public void setFormsUrl(String url)
	{
		this.formsUrl = url;
	}
	
	/**
	 * Returns null when the map is null or has no "formsURL" entry.
	 */
	public static String getFormsUrl(java.util.Map<String,String> appSessionValues)
	{
		String result = null;
		if(null!=appSessionValues)
		{
			result = appSessionValues.get("formsURL");
		}
		return result;
	}
	
	/**
	 * Schedules a single delayed run, converting the setting from seconds to milliseconds; for
	 * example, a setting of 30 gives 30000 ms. Repeating depends on this method being called
	 * again, which onDataChanged does after each load while the form has a refresh timer.
	 */
	private void scheduleAutoRefresh()
	{
		if(null==refreshTimer)
		{
			this.refreshTimer = new Timer();
			LOG.log("autoRefreshTimerSetup", "Timer created");
		}
		// Reads the refresh interval from the spec Form behind the controller's GUI form; callers
		// check hasRefreshTimer first, so intValue is not called on a null value.
		com.eldato.cnf.spec.Form guiForm = (com.eldato.cnf.spec.Form)((GUIForm)this.controller.getGUIForm()).component;
		int timer = guiForm.settings.refreshTimer.intValue();
		refreshTimer.schedule(new AutoRefreshTask(), (timer*1000));
		LOG.log("autoRefreshTimerSetup", "Timer scheduled: "+timer);
	}
	
	/**
	 * Cancelling discards any scheduled task; the field is nulled so the next schedule creates a
	 * fresh Timer.
	 */
	private void cancelAutoRefresh()
	{
		if(null!=refreshTimer)
		{
			LOG.log("autoRefreshTimerTeardown", "Timer destroyed");
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}
	
	/**
	 * True only when the form has settings and a refresh interval is set.
	 */
	private boolean hasRefreshTimer()
	{
		com.eldato.cnf.spec.Form guiForm = (com.eldato.cnf.spec.Form)((GUIForm)this.controller.getGUIForm()).component;
		Settings formSettings = guiForm.settings;
		return (null!=formSettings && null!= formSettings.refreshTimer);
	}

	/**
	 * Skipped once detached. The work is posted to the UI thread because it is also reached from
	 * commitChanges' background step. It stops the frame view, drops all pending edits and
	 * navigates back.
	 */
	private void discardChanges()
	{
		if(!isDetached())
		{
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					markDetached();
					getEntity().resetEdits();
					getActivityModel().goBack();
				}
			});
		}
	}
	
	/**
	 * Runs on the Timer's own thread, not the UI thread; it reloads the current data and shows any
	 * failure as an error.
	 */
	public class AutoRefreshTask extends TimerTask
	{
		@Override
		public void run()
		{
			try
			{
				LOG.log("AutoRefreshTask.run", "calling refresh data");
				reloadCurrent();
			}
			catch(Exception e)
			{
				e.printStackTrace();
				DialogHelper.showError(e);
			}
		}
	}
	
	/**
	 * In maintenance mode, save and cancel follow the form's hideSaveCancelButtons flag and edit
	 * is hidden. Otherwise save and cancel are hidden and edit shows only for an editable panel.
	 */
	private void updateButtonVisibility()
	{
		if(this.isMaintenanceMode())
		{
			com.eldato.cnf.spec.Form guiForm = (com.eldato.cnf.spec.Form)((GUIForm)this.controller.getGUIForm()).component;
			if(guiForm.hideSaveCancelButtons)
			{
				this.saveButton.setVisibility(View.GONE);
				this.cancelButton.setVisibility(View.GONE);
			}
			else
			{
				this.saveButton.setVisibility(View.VISIBLE);
				this.cancelButton.setVisibility(View.VISIBLE);
			}
			this.editButton.setVisibility(View.GONE);
		}
		else
		{
			this.saveButton.setVisibility(View.GONE);
			this.cancelButton.setVisibility(View.GONE);
			if(getPanelDef().isEditable())
			{
				this.editButton.setVisibility(View.VISIBLE);
			}
			else
			{
				this.editButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Non-cancelable horizontal bar from 0 to 100; onXMLParseProgress scales a fraction to it
	 * (0.42 becomes 42). onDataChanged, onXMLParseClose or a failure in onDataRefreshed closes it.
	 */
	private void showLoadingDialog()
	{
		loadingDialog = new ProgressDialog(getActivity());
		loadingDialog.setCancelable(false);
		loadingDialog.setTitle("Native Form");
		loadingDialog.setMessage("Loading...");
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		loadingDialog.setProgress(0);    
		loadingDialog.setMax(100);
		loadingDialog.show(); 
	}
	
	/**
	 * Editing is active only when the entity's label is exactly "WRITE" and the panel definition
	 * allows edits.
	 */
	public boolean isMaintenanceMode() {
		return getEntity().getLabel().equals("WRITE") && getPanelDef().isEditable();
	}
	
	/**
	 * Walks the query's child components, resolves each redirection handle to its model and
	 * returns the first handle whose editor context is labelled "WRITE"; returns null if none
	 * matches.
	 */
	private DialogHandle findWriteHandle() {
		for (FormModelComponent component : getFormContext().getQuery().getChildren()) {
			DialogHandle redirectionHandle = component.getRedirection().getDialogHandle();
			
			RecordBase dialog = getFormContext().findModelByKey(redirectionHandle);
			if (!(dialog instanceof EditorContext)) { continue; }

			EditorContext entity = (EditorContext) dialog;
			if (entity.getLabel() != null && entity.getLabel().equals("WRITE")) {
				return redirectionHandle;
			}
		}
		
		return null;
	}
	
	/**
	 * Reloads the query's binary in the given mode under a progress dialog, then reloads the view
	 * data; each step shows its own errors.
	 */
	private void switchMode(final String mode) {
		DialogHelper.runWithProgressDialog(new Runnable() 
		{
			public void run() 
			{
				try
				{
					getQueryResult().loadBinary(mode);
				}
				catch(Exception e)
				{
					e.printStackTrace();
					DialogHelper.showError(e);
				}
			}
		}, new Runnable() 
		{
			public void run()
			{
				try
				{
					loadData();
				}
				catch(Exception e)
				{
					e.printStackTrace();
					DialogHelper.showError(e);
				}
			}
		}, "Edit", DialogHelper.wirelessTransferMessage);
	}
	
	/**
	 * With no WRITE tab, this fragment switches to WRITE itself. If a WRITE tab exists and is
	 * editable, the user is sent there; otherwise the user is offered to commit that tab first.
	 */
	private void startEdit() 
	{
		
		DialogHandle handle = findWriteHandle();
		if (handle == null) 
		{
			switchMode("WRITE");
		} 
		else 
		{	
			LargeBinaryPresenter entity = (LargeBinaryPresenter)getFormContext().getChildControllerFor(handle);
			if (entity.getBinaryState().isEditable()) {
				showOtherTabDialog();
			} 
			else 
			{
				confirmCommit(handle);
			}
		}
		
	}
	
	/**
	 * Informational only: the single button just closes the dialog.
	 */
	private void showOtherTabDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity())
			.setTitle("Information")
			.setIcon(getResources().getDrawable(DrawableRes.ic_dialog_info))
			.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					;
				}
			});
		
		b.setMessage("Another tab has maintenance activity.  You must visit that tab and save or cancel.");
		AlertDialog a = b.create();
		a.show();
	}
	
	/**
	 * Continue commits the other tab's handle with fromConfirm set, so after that commit this
	 * fragment's query is reloaded in WRITE mode; Cancel does nothing.
	 */
	private void confirmCommit(final DialogHandle handle) {
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity())
		.setTitle("Confirmation")
		.setIcon(getResources().getDrawable(DrawableRes.ic_dialog_info))
		.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				commitChanges(handle, true);
			}
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				;
			}
		});
	
		b.setMessage("Another tab has maintenance activity.  Would you like to commit those changes?");
		AlertDialog a = b.create();
		a.show();
	}
	
	/**
	 * Runs the commit in the background under a progress dialog, then a completion step. With a
	 * pending action, the save runs that action and may close the view if the response requests
	 * it. Without one, the session is marked reset and the page flag cleared.
	 */
	private void commitChanges(final DialogHandle handle, final boolean fromConfirm) 
	{
		handle.equals(getRecordSet().getModelKey());
		
		DialogHelper.runWithProgressDialog(new Runnable() 
		{
			public void run() 
			{
				try
				{
					// Cleared first, so a commit that throws leaves null and the completion step
					// reports a failure.
					formModel = null;
					LargeBinaryPresenter presenter = (LargeBinaryPresenter)getFormContext().getChildControllerFor(handle);
					
					HashMap<String, String> props = new HashMap<String, String>();
					if(pendingAction != null) {
						// The pending action's id travels with the commit as its follow-up action.
						DialogProperties.setFollowupAction(props, pendingAction.getId());
					}
					
					formModel = presenter.commitChanges(false, props);
					if (formModel != null) 
					{
						// The response is applied to the presenter's owner before anything is
						// reloaded, so the reload sees the saved state.
						presenter.getOwner().applyResponse(formModel, presenter.getModelKey());
						
						if(pendingAction != null && !isDetached())
						{
							pendingAction.executeAll(buildRefreshRunnable(false));
							saveCompleted = true;
							
							if(DialogProperties.isRequestDestroy(formModel.getDialogProperties()))
							{
								discardChanges();
							}

						}
						else
						{
							getAppSession().markLastReset();
							getAppSession().setPageFlag(getActivityId(), false);
		
							if (fromConfirm && !isDetached()) 
							{
								// Only confirmed commits of another tab switch this fragment's
								// query into WRITE mode.
								getQueryResult().loadBinary("WRITE");
							}
						}
					}	
				}
				catch(Exception e)
				{
					e.printStackTrace();
					DialogHelper.showError(e);
				}
				
				// Cleared even after an exception, so a failed save does not replay the action on
				// the next save.
				pendingAction = null;
			}
		}, new Runnable() {
			public void run() 
			{
				if (formModel == null) 
				{
					DialogHelper.showAlertDialog("Error", "Unexpected failure occured");
				} 
				else if (!formModel.hasException()) 
				{
					// While attached and the activity is alive, data is reloaded and any save
					// message is shown in a dialog; otherwise the view navigates back and the
					// message becomes a toast.
					if(!isDetached() && !getActivityModel().isFinishing())
					{
						try
						{
							loadData();
						}
						catch(Throwable t)
						{
							t.printStackTrace();
							DialogHelper.showError(t);
						}
						
						if (formModel.hasMessage() && !saveCompleted) 
						{
							try
							{
								Application2.getInstance().showMessage(formModel.getMessage());
							}
							catch(Exception e)
							{
								DialogHelper.showError(e);
							}
						}
					}
					else
					{
						getActivityModel().goBack();
						
						if (formModel.hasMessage() && !saveCompleted) 
						{
							getActivityModel().showToast(formModel.getMessage());
						}
					}
	                
				}

	        	saveCompleted = false;
			}
		}, "Saving changes", DialogHelper.wirelessTransferMessage);
	}
	
	/**
	 * Everything is read-only unless the fragment is in maintenance mode.
	 */
	@Override
	public boolean isReadOnly()
	{
		return !this.isMaintenanceMode();
	}

	public void showFooter() 
	{
		footerLayout.setVisibility(View.VISIBLE);
		cursor.release();
	}

	/**
	 * Pads the button from 0 to a tenth of its smaller layout dimension and back: 250 ms out, then
	 * one reversed repeat. For example, 120 by 48 gives a peak of 4, since 4.8 is truncated.
	 */
	private void animateButtonPress(final View button) 
	{
		// animate button click
		int startValue = 0;
		int a = button.getLayoutParams().height;
		int b = button.getLayoutParams().width;
		int endValue = (int) (Math.min(a, b) * .1f);
		
		ValueAnimator animation = ValueAnimator.ofInt(startValue, endValue);
		animation.setDuration(250);
		animation.setRepeatCount(1);
		animation.setRepeatMode(ValueAnimator.REVERSE);
		
		animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			public void onAnimationUpdate(ValueAnimator animation) {
				Integer value = (Integer) animation.getAnimatedValue();
				button.setPadding(value, value, value, value);
				// Padding changes need a relayout of the controls each frame for the button to
				// visibly move.
				controlsLayout.invalidate();
				controlsLayout.requestLayout();
				LOG.log("animateButtonClick", "Animating pad: "+value);
			}
			
		});

		animation.start();
	}
	
	/**
	 * Dispatches on the button's action key. "#refresh" updates the title, "#save" commits,
	 * "#cancel" and "#close" discard. Any other key finds the first leaf menu action with the same
	 * action id and goes through updateMenu, so the pre-save deferral still applies; an unmatched
	 * key does nothing.
	 */
	public void handleButtonClick(com.eldato.cnf.spec.Button xmlButton, View androidButton)
	{
		animateButtonPress(androidButton);
		
		// drop the fixed-length binding prefix to get the action key
		String key = xmlButton.binding.path.substring(21);
		if (key.equals("#refresh"))
		{ 
			updateTitle();
		}
		else if (key.equals("#save"))
		{
			commitChanges(getRecordSet().getModelKey(), false);
		}
		else if (key.equals("#cancel") || key.equals("#close"))
		{
			discardChanges();
		}
		else
		{
			List<ModelMenuItem> all = new ArrayList<ModelMenuItem>();
			for (MenuAction mItem : RecordBase.flattenLeaves(getEntity().getMenuAction().getMenuDefs())) {
				all.add(new ModelMenuItem(mItem, getActivityModel().getViewControllerHandle(), getActivityId()));
			}
			ModelMenuItem action = null;		
			for (ModelMenuItem item : all)
			{
				if (item.getItem().getActionId() != null && item.getItem().getActionId().equals(key))
				{
					action = item;
					break;
				}
			}
			
			if (action != null)
			{
				this.updateMenu(action);
			}
		}
	}
	
	/**
	 * The action runs only after the save started here completes with a response.
	 */
	public void setPendingAction(ModelMenuItem action) 
	{
		pendingAction = action;
		this.commitChanges(getRecordSet().getModelKey(), false);
    }
	
	public void lockCursor(int row, int column, int index) 
	{
		footerLayout.setVisibility(View.GONE);
		cursor.lock(row, column, index);
	}
	
	/**
	 * Returns null when detached or when the binding is null.
	 */
	public PropertyDef findFieldForBinding(Binding binding)
	{
		PropertyDef result = null;
		if(!isDetached())
		{
			if(null!=binding)
			{
				String path = CvBinding.pathFromBinding(binding);
				result = getEntity().getRecord().getDefinitions().getField(path);
			}
		}
		return result;
	}
	
	/**
	 * Returns null unless the component has a binding path and the fragment is attached.
	 */
	public PropertyDef findFieldForComponent(Component component)
	{
		PropertyDef result = null;
		if(GUIComponent.hasBindingPath(component) && !isDetached())
		{
			String path = CvBinding.pathFromBinding(component.binding);
			result = getEntity().getRecord().getDefinitions().getField(path);
		}
		return result;
	}
	
	public void refreshView(View view)
	{
		frameView.invalidateView(view);
	}

	/**
	 * Writes into the entity's edits, not the stored record. Failures are shown as errors, not
	 * thrown.
	 */
	@Override
	public void setValue(Object value, String path, Binding binding) {
		try
		{
			
			// The binding is resolved against its field; the field is then looked up again from
			// the resolved binding.
			CvBinding localBinding = CvBinding.fromBinding(binding, findFieldForBinding(binding));
			PropertyDef field = findFieldForBinding(localBinding);
			
			// A constant binding acts as a toggle: true stores the constant at the path, and false
			// stores nothing. This pairs with value(), which reports whether the stored value
			// equals the constant.
			if(CvBinding.hasConstant(binding))
			{
				if((Boolean) value){
					//This is pretty much a toggle, there might not have been a value selected
					Object localVal = localBinding.constant;
					getEntity().setEditedValue(localBinding.path, localVal);
				}
				
				return;
			}

			// Typed text is parsed to the field's type; any other value is stored unchanged.
			if (value instanceof String || value instanceof SpannableStringBuilder) {
				value = FieldValueParser.parseValue(value.toString(), field);
			} 
			
			getEntity().setEditedValue(localBinding.path, value);
		}
		catch(Exception e)
		{
			DialogHelper.showError(e);
		}
		
	}
	
	/**
	 * Only the synchronous variants of the DataSource calls are served; every continuation variant
	 * throws.
	 */
	@Override
	public void setValue(Object value, String path, Binding binding,Continuation<Void> continuation) {
		throw new RuntimeException("Continuations are not supported for this request");
	}
	
	@Override
	public String format(Object value, FormMode mode, String path, Binding binding) {
		// Starts from toString, or "" for null, and is used as-is when no field definition
		// matches.
		String result = (null==value) ? "" : value.toString();
		String dataPath = binding.path;
		// A constant binding looks up its field through pathFromBinding; otherwise the raw binding
		// path is used.
		String fieldPath = CvBinding.hasConstant(binding) ? CvBinding.pathFromBinding(binding) : dataPath;
		PropertyDef field = getEntity().getRecord().getDefinitions().getField(fieldPath);
		if (field != null) {
			// The edit flag is passed only in FormMode.Edit, so the same value can format
			// differently while editing.
			result = ValueFormatter.formatValue(value, field, (mode == FormMode.Edit));						
		}
		return result;
	}
	
	@Override
	public void format(Object value, FormMode mode, String path, Binding binding, Continuation<String> continuation) {
		throw new RuntimeException("Continuations are not supported for this request");
	}
	
	/**
	 * Returns the pending edit if there is one, otherwise the stored value. For a constant binding
	 * it returns a Boolean telling whether that value equals the constant. The cast to T is
	 * unchecked, so the caller's expected type must match.
	 */
	@Override
	public <T> T value(String path, Binding binding) {
		Object value = null;
		T result = null;
		PropertyDef field = findFieldForBinding(binding);
		
		if(CvBinding.hasConstant(binding))
		{
			CvBinding localBinding = CvBinding.fromBinding(binding, field);
			Object localVal = readValue(localBinding.path);
			value = ObjectComparator.areEqual(localBinding.constant, localVal);
		}
		else{
			value = readValue(binding.path);
			
			// Text-block strings get their newlines normalized before the form sees them.
			if (field != null && value instanceof String && field.matchesDataDictionaryKey(FieldTypes.TEXT_BLOCK_TYPE)) {
				value = StringUtil.normalizeNewlines((String)value);
			}
		}
		
		result = (T) value;
		
		return result;
		
	}
	
	@Override
	public <T> void value(String path, Binding binding, Continuation<T> continuation) {
		throw new RuntimeException("Continuations are not supported for this request");
	}
	
	/**
	 * Option lists are not served through the DataSource; showValuePicker loads them itself.
	 */
	@Override
	public Vector<Object> availableValues(String path, Binding binding) {
		throw new RuntimeException("availableValues not supported via this call");
	}

	@Override
	public void availableValues(String path, Binding binding, Continuation<Vector<Object>> continuation) {
		throw new RuntimeException("availableValues not supported via this call");
	}
	
	/**
	 * When the fragment is writable, a field is editable only if its path resolves to a definition
	 * that is writable. A missing path or a missing definition makes it read-only.
	 */
	@Override
	public boolean isReadOnly(String path, Binding binding) {
		boolean result = isReadOnly();
		if(!result)
		{
			String fieldPath = CvBinding.pathFromBinding(binding);
			if(null!=fieldPath)
			{
				PropertyDef def = getEntity().getRecord().getDefinitions().getField(fieldPath);
				if(null!=def)
				{
					return !def.isWritable();
				}
			}
			result = true;
		}
		return result;
	}
	
	@Override
	public void isReadOnly(String path, Binding binding, Continuation<Boolean> continuation) {
		throw new RuntimeException("Continuations are not supported for this request");
	}
	
	@Override
	public Object parse(String value, String path, Binding binding) {
		throw new RuntimeException("parse not supported for this request");
	}
	
	@Override
	public void parse(String value, String path, Binding binding, Continuation<Object> continuation) {
		throw new RuntimeException("Continuations are not supported for this request");
	}
	
	/**
	 * Colors come from merging the record-level style attributes with that field's own attributes.
	 */
	@Override
	public CNFAnnotations annotations(String path, Binding binding) {
		String field = CvBinding.pathFromBinding(binding);
		StyleAttributes meta = getEntity().getRecord().getRecordAttributes();
		StyleAttributes fieldMeta = (StyleAttributes) getEntity().getRecord().getFieldAttributes().get(field);
		CNFAnnotations annots = new CNFAnnotations();
		annots.backgroundColor = StyleAttributes.mergeBackgroundColor(meta, fieldMeta);
		annots.foregroundColor = StyleAttributes.mergeForegroundColor(meta, fieldMeta);
		return annots;
	}

	@Override
	public Map<String, Object> sideEffects(Object value, String arg0, Binding arg1) {
		throw new RuntimeException("Side effects are not supported");
	}

	@Override
	public void sideEffects(Object value, String arg0, Binding arg1, Continuation<Map<String, Object>> arg2) {
		throw new RuntimeException("Side effects are not supported");
	}
	
	@Override
	public MetaValue metaValue(String path, Binding binding) {
		throw new RuntimeException("This call is not supported (metaValue)");
	}

	@Override
	public void metaValue(String path, Binding binding, Continuation<MetaValue> continuation) {
		throw new RuntimeException("Continuations are not supported for this request");
	}
	
	/**
	 * Acts only for this fragment's handle while its view exists and it is attached. formLoaded is
	 * false for the whole refresh, so onDataChanged ignores calls made meanwhile.
	 */
	@Override
	public void onDataRefreshed(String dialogHandle)
	{
		if (getActivityId().equals(dialogHandle) && contentView != null && !isDetached())
		{
			try
			{
				formSnapshot = LargeBinaryPresenter.suffixFor(getRecordSet().getModelKey());
				formLoaded = false;
				getAppSession().setPageFlag(getActivityId(), false);
				getQueryResult().refresh();
				// The controller is created on the first refresh. Later refreshes with a refresh
				// timer reread "formsURL" from the model properties and pass it to the controller.
				if(null==controller)
				{
					controller = new CNFController(this, formsUrl, this);
					frameView.setController(controller);
				}
				else if(hasRefreshTimer())
				{
					LOG.log("refreshData", "AutoRefresh of Form");
					formsUrl = (String) getFormContext().getModel().getProperties().get("formsURL");
					controller.updateFormURL(formsUrl);
				}
				formLoaded = true;
			}
			catch(Exception e)
			{
				// On failure the loading dialog is closed and the exception rethrown; formLoaded
				// stays false, so the form is not shown.
				dismissLoadingDialog();
				throw e;
			}
		}
	}
	
	@Override
	public void onDataChanged(String dialogHandle) 
	{
		if (!getActivityId().equals(dialogHandle) || contentView == null || isDetached()) return;
		
		LOG.log("refreshUi","Matching handle");
		
		// formLoaded is set only after onDataRefreshed has created or updated the controller; before
		// that the controller may be null or still hold the previous form.
		if(formLoaded)
		{
			GUIForm guiForm = controller.getGUIForm();
			if(null!=guiForm)
			{
				frameView.setForm(guiForm);
				updateButtonVisibility();
				// Loading data returns the holder for the panel's focus property, or null.
				final GUIValueHolder focused = controller.loadFormData(getPanelDef().getFocusPropertyName());
				dismissLoadingDialog();
				if(hasRefreshTimer())
				{
					scheduleAutoRefresh();
				}
				// The first time a focused holder exists, it gets focus with the keyboard after
				// 200 ms. Every other load moves focus to the controls layout and hides the
				// keyboard.
				if(!focusRequested && null!=focused)
				{
					focusRequested = true;
					Runnable r1 = new Runnable()
					{
						@Override
						public void run()
						{
							focused.requestFocusWithKeyboard();
						}
					};
					getActivityModel().getHandler().postDelayed(r1, 200);
				}
				else
				{
					Runnable dismisser = new Runnable()
					{
						@Override
						public void run()
						{
							controlsLayout.requestFocus();
							hideKeyboard();
						}
					};
					contentView.post(dismisser);
				}
			}
		}
	}

	@Override
	public void isReadOnly(Continuation<Boolean> continuation) {
		throw new RuntimeException("Continuations are not supported for this request");
	}
	
	@Override
	public String getSubtitle() {
		// Null when there is no panel definition; otherwise the panel's title.
		return (null==getPanelDef()) ? null : getPanelDef().getTitle();
	}

	
	/**
	 * A background load sets the page flag first; the title is updated only when this page is
	 * flagged.
	 */
	private Runnable buildRefreshRunnable(final boolean isBackgroundLoad) {		
		final CNFViewFragment self = this;
		return new Runnable() {

			@Override
			public void run() {				
				if(isBackgroundLoad)
				{
					getAppSession().setPageFlag(getActivityId(), true);
				}
				
				if(getAppSession().isFlagged(getActivityId()))
				{
					self.updateTitle();
				}
			}
		};
	}
	
	/**
	 * The temporary file path is keyed by the current record set handle and the given binding
	 * path.
	 */
	public String getCapturePath(String whichPath) {
		DialogHandle captureHandle = this.getRecordSet().getModelKey();
		
		return LargeBinaryPresenter.tempFilePath(captureHandle, null, whichPath);
	}
	
	/**
	 * The listener is put on the shared SignatureWatcher before the capture activity starts, so
	 * the result comes back here. Save and cancel stay hidden while capturing and are restored by
	 * either outcome.
	 */
	public void showSignatureCapture(final SignatureCapture capture) {
		SignatureWatcher.OnSignatureCompleteListener onSignatureListener = new SignatureWatcher.OnSignatureCompleteListener() {
			@Override
			public void onSignatureCancel() {
				updateButtonVisibility();
			}

			@Override
			public void onSignatureSave(Bitmap bitmap) {
				updateButtonVisibility();
				
				String localPath = capture.binding.path;
				String fullPath = getCapturePath(localPath);
				BitmapHelper.saveJpeg(bitmap, fullPath);
				BinaryRef val = new BinaryRef(new PropertyBag());
				val.setUrl(fullPath);
				setValue(val, capture.id, capture.binding);
				
				((GUISignatureCapture) getComponentFactory().get(capture)).setValue(val);
			}
		};
		
		GUISignatureCapture sigCapture = (GUISignatureCapture) getComponentFactory().get(capture);

		CaptureBounds sz = sigCapture.signatureCapture().captureBounds;
		// Defaults to 800 by 600 unless the component sets capture bounds.
		Point maxSize = new Point(800, 600);
		if (sz != null) {
			maxSize.x = (int)sz.width.richNum.value;
			maxSize.y = (int)sz.height.richNum.value;
		}
		
		Color lc =	sigCapture.signatureCapture().lineColor;
		// Component colors become fully opaque ARGB ints, or null when unset.
		Integer lineColor = (lc != null)? Integer.valueOf(android.graphics.Color.argb(255, (int)lc.red, (int)lc.green, (int)lc.blue)) : null;
		Color bc =	sigCapture.signatureCapture().backgroundColor;
		Integer bgColor = (bc != null)? Integer.valueOf(android.graphics.Color.argb(255, (int)bc.red, (int)bc.green, (int)bc.blue)) : null;
		
		this.saveButton.setVisibility(View.GONE);
		this.cancelButton.setVisibility(View.GONE);
		
		SignatureWatcher.getInstance().setOnSignatureCompleteListener(onSignatureListener);
		
		Intent i = new Intent(getActivity(), SignatureActivity.getCaptureActivityClass());
		// Passes the height-to-width ratio; for example, a 150 by 300 component sends 0.5.
		i.putExtra("SIGNATURE_SIZE_RATIO", (float)sigCapture.signatureCapture().height() / (float)sigCapture.signatureCapture().width());
		i.putExtra("SIGNATURE_MAX_SIZE", maxSize);
		i.putExtra("SIGNATURE_LINE_COLOR", lineColor);
		i.putExtra("SIGNATURE_BACK_COLOR", bgColor);
		
		getActivity().startActivity(i);
	}
	
	/**
	 * Needs the controller, which exists only after the first onDataRefreshed.
	 */
	private GUIComponentFactory getComponentFactory() {
		return controller.getGUIComponentFactory();
	}
	
	/**
	 * A pending edit for the key wins over the record's stored value.
	 */
	private Object readValue(String key) {
		return (getEntity().isEdited(key)) ? 
				getEntity().getEdits().getValue(key) : 
				getEntity().getRecord().getValue(key);
	}
	
	/**
	 * Lists the field's options in a dialog. Picking one stores it, updates the picker and sends
	 * it to the query as an operation. Data is reloaded only when that operation reports side
	 * effects. Closing without a pick changes nothing.
	 */
	public void showValuePicker(final String path, final Binding binding, final GUIValuePicker picker) {
		final PropertyDef field = this.getEntity().getRecord().getDefinitions().getField(binding.path);
		final String pid = field.getName();
		final PlistArrayAdapter adapter = new PlistArrayAdapter(getActivity(), android.R.layout.simple_list_item_1);
		MultiSelectionHelper.loadOptions(adapter, getEntity(), pid, field);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Choose a value");
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
				ValueItem item = (ValueItem) adapter.getItem(which);
				if (item != null) {
					
					setValue(item.getValue(), path, binding);
					picker.setValue(item.getValue());
					
					try {
						if (getQueryResult().callOperation(getEntity().getSource(), binding.path, item.getValue()).getSideEffects() != null) {
							loadData();
						}
					} catch (Exception e) {
						e.printStackTrace();
						DialogHelper.showError(e);
					}
				}
		    }
		});
		builder.create().show();
	}
	
	/**
	 * "Take Photo" is always offered and "Import Image" when picking is allowed. Delete, and
	 * annotate if allowed, appear only when an image is set. For example, with picking on, an
	 * image set and annotations off, the list is Take Photo, Import Image, Delete Image.
	 */
	public void showImageOptions(final Image image)
	{
		final GUIImage guiImage = (GUIImage) getComponentFactory().get(image);
		
		BinaryRef ref = (BinaryRef) value(image.id, image.binding);				
		ArrayList<String> options = new ArrayList<String>();
		options.add("Take Photo");

		if (image.allowPickOptions) {
			options.add("Import Image");
		}
		if (ref != null) {
			options.add("Delete Image");
			if (image.allowAnnotations) {
				options.add("Annotate Image");
			}
		}
		String[] opts = options.toArray(new String[]{});
		final ImageAttachmentOptions iao = new ImageAttachmentOptions(opts, ref, getEntity().getSource(), getEntity().getRecord().getName(), image.binding.path) {

			@Override
			public void onValueChanged(BinaryRef val)
			{
				// A new image is written to the edits and the component, then the home activity is
				// started.
				setValue(val, image.id, image.binding);
				guiImage.setValue(val);
				
				AndroidApplicationProvider.startHomeActivity();
			}
			
		};
		
		// limit the picked image to the form's capture bounds
		CaptureBounds sz = guiImage.image().captureBounds;
		if (sz != null) {
			iao.setSize((int)sz.width.richNum.value, (int)sz.height.richNum.value);
		}
		
		iao.show3();
	}
	
	/**
	 * Downloads the attachment to the given path; IOException propagates to the caller.
	 */
	public void saveAttachment(BinaryRef val, String absPath) throws IOException
	{
		getQueryResult().downloadTo(val, absPath);
	}

	/**
	 * Only stores the event; onCreate applies its menu and visibility.
	 */
	@Override
	public void updateMenu(MenuEvent event)
	{
		this.pendingState = event;
	}
	
	/**
	 * Rebuilds both parallel lists and adds one item per action, titled by the action. A refresh
	 * item with an icon is added when the enabled actions include "#refresh"; getRefreshActions
	 * returns at most one.
	 */
	private void updateMenu(final Menu menu, boolean visible)
	{
		if(isDetached())
		{
			return;
		}
		menuItems = new ArrayList<MenuItem>();
		menuActions = new ArrayList<ModelMenuItem>();		

		// add new items;
		for(ModelMenuItem a : this.loadActions(false, visible))
		{
			MenuItem i = menu.add(a.toString());
			i.setOnMenuItemClickListener(this);
			menuItems.add(i);
			menuActions.add(a);
		}
		
		List<MenuItem2> refreshActionItems = this.getRefreshActions();
		for(MenuItem2 item : refreshActionItems)
		{
			if(item.getId().equals("#refresh"))
			{
				this.refreshMenuItem = menu.add(item.toString());
				this.refreshMenuItem.setIcon(getResources().getDrawable(DrawableRes.ic_menu_refresh));
				this.refreshMenuItem.setOnMenuItemClickListener(this);
			}
		}
	}
	
	/**
	 * Scans enabled actions and keeps only the first whose action id is "#refresh".
	 */
	private List<MenuItem2> getRefreshActions()
	{
		List<MenuItem2> result = new ArrayList<MenuItem2>();
		for(ModelMenuItem action : loadActions(true, true)) {
			if(!action.getItem().getActionId().equals("#refresh")) {
				continue; // not the #refresh
			}
			
			if (result.size() == 0) {
				// only want one #refresh
				result.add(action);
			}
		}		
		return result;		
	}
	
	/**
	 * The model's menu actions are resolved through the activity model, with the model source's
	 * key as default text.
	 */
	private List<ModelMenuItem> loadActions(boolean enabledOnly, boolean visible) {
		
		MenuAction action = getFormContext().getModel().getMenuAction();
		String dfltText = Application2.keyOf(getFormContext().getModel().getSource());
		
		return getActivityModel().getContextMenuItems(action, dfltText, enabledOnly);
	}
	
	
	/**
	 * Menu items are matched by identity. The refresh item updates the title. Any other item runs
	 * the action at its index in menuActions, then refreshes. Returns false for items this
	 * fragment did not add.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item)
	{
		boolean result = true;
		// check refreshables
		if (item==this.refreshMenuItem)
		{
			this.updateTitle();
		}
		else 
		{
			int index = 0;
			for(MenuItem c : this.menuItems)
			{
				if(c == item)
				{
					ModelMenuItem action = this.menuActions.get(index);
					action.executeAll(buildRefreshRunnable(false));
					return result;
				}
				index++;
			}
			result = false;
		}
		return result;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		frameView.onMyConfigurationChanged(newConfig);
	}

	@Override
	public void onXMLParseClose() {
		dismissLoadingDialog();
	}

	@Override
	public void onXMLParseProgress(float percent) 
	{
		if(null!=loadingDialog)
		{
			// The parser reports a fraction, scaled to the dialog's 0 to 100 range.
			loadingDialog.setProgress((int)(percent*100));
		}
	}
	
	/**
	 * On later calls the existing view is reused, detached from its old parent, so views,
	 * listeners and the frame view survive. The first call inflates and wires everything.
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) 
	{

    	if (contentView != null) 
    	{
    		if (contentView.getParent() instanceof ViewGroup)
    		{
    			((ViewGroup) contentView.getParent()).removeView(contentView);
    		}
    	}
    	else
    	{
    		contentView = inflater.inflate(LayoutResources.panel_cnf, container, false);
    		contentView.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    		
    		frameView = (CNFFrameView) contentView.findViewById(ResourceIds.cCNFView);
    		
    		FrameLayout layout = (FrameLayout) contentView.findViewById(ResourceIds.cLayout);
    		controlsLayout = (RelativeLayout) contentView.findViewById(ResourceIds.cControls);
    		CNFCanvasView canvas = (CNFCanvasView) contentView.findViewById(ResourceIds.cCanvas);
    		frameView.initLayouts(layout, controlsLayout, canvas, this);
    		this.cursor.setListener(frameView);
    		
    		footerLayout = (LinearLayout) contentView.findViewById(ResourceIds.cFooter);
    		
    		// A URL given through setFormsUrl wins; otherwise it is read from the activity
    		// intent's extras.
    		if(null==this.formsUrl)
    		{
    			this.formsUrl = getActivity().getIntent().getExtras().getString("com.eldato.android.fragment.FORMS_URL");
    		}
    		this.showLoadingDialog();
    		this.editButton = (Button) contentView.findViewById(ResourceIds.cEditButton);
    		this.saveButton = (Button) contentView.findViewById(ResourceIds.cSaveButton);
    		this.cancelButton = (Button) contentView.findViewById(ResourceIds.cCancelButton);
    		this.editButton.setOnClickListener(new View.OnClickListener()
    		{
    			@Override public void onClick(View view)
    			{
    				startEdit();
    			}
    		});
    		this.saveButton.setOnClickListener(new View.OnClickListener()
    		{
    			@Override public void onClick(View view)
    			{
    				commitChanges(getRecordSet().getModelKey(), false);
    			}
    		});
    		this.cancelButton.setOnClickListener(new View.OnClickListener()
    		{
    			@Override public void onClick(View view)
    			{
    				discardChanges();
    			}
    		});
    	}
    	return contentView;
    }
}
