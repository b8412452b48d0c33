/*
 * Shows one record's details and lets the user edit and save them, using one of two layouts: a
 * parsed GML layout built into header, body and footer regions, or a plain column of input
 * components with one per panel row. Entering or leaving edit mode calls loadBinary with "WRITE"
 * or "READ", then parses the GML again and reloads. Saving runs commitChanges behind a progress
 * dialog and can run a queued follow-up action afterwards. Each property edit passes from
 * onPropertyChanged into SideEffects, which debounces it and then may call the server and reload.
 * The resumed flag and isBusy() decide when rebuilds, refreshes and dialogs may happen. When a
 * save needs a location it waits for a fix from LocationFetcher.
 */
package com.eldato.android.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.dialog.client.CellValueDef;
import app.dialog.client.CellValueList;
import app.dialog.client.DialogHandle;
import app.dialog.client.DialogProperties;
import app.dialog.client.FieldDef;
import app.dialog.client.FormModelComponent;
import app.dialog.client.GeoPointDetail;
import app.dialog.client.MenuAction;
import app.dialog.client.PropertyDef;
import app.dialog.client.ValueProperty;
import app.dialog.client.WriteResult;

import app.core.Application2;
import app.core.base.data.model.PropertyDefinitions;
import app.core.base.data.model.EditorContext;
import app.core.base.data.model.EditorRecord;
import app.core.base.data.model.RecordBase;
import app.controller.SessionErrors;
import app.core.presenter.LargeBinaryPresenter;

import com.eldato.android.AppConfigProvider;
import com.eldato.android.EldatoLog;
import com.eldato.android.ComponentFactory;
import com.eldato.android.DialogHelper;
import com.eldato.android.FieldValueParser;
import com.eldato.android.LocationFetcher;
import com.eldato.android.SpanFormatter;
import com.eldato.android.component.ComponentEditText;
import com.eldato.android.component.ComponentListener;
import com.eldato.android.component.MultiSelectionSpinner;
import com.eldato.android.component.PendingChangeListener;
import com.eldato.android.component.PropertyInput;
import com.eldato.android.component.TitleMenuBar;
import com.eldato.android.form.field.ButtonFieldPresenter;
import com.eldato.android.field.CheckBoxFieldPresenter;
import com.eldato.android.field.FieldPresenter;
import com.eldato.android.form.field.ListFieldPresenter;
import com.eldato.android.field.MultiSelectionHelper;
import com.eldato.android.field.DateTimePicker;
import com.eldato.android.form.field.SwitchFieldPresenter;
import com.eldato.android.field.TextEditControl;
import com.eldato.android.menu.MenuItem2;
import com.eldato.android.menu.ModelMenuItem;
import com.eldato.android.resources.DrawableRes;
import com.eldato.android.resources.LayoutResources;
import com.eldato.android.resources.ResourceIds;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.android.util.DisplayUtils;
import com.eldato.gml.CascadingGML;
import com.eldato.gml.DetailGML;
import com.eldato.gml.GMLDetailViewBuilder;
import com.eldato.gml.GMLViewBuilder;
import com.eldato.gml.GMLViewBuilder.CommonID;
import com.eldato.gml.GMLViewBuilder.ConditionalBinding;
import com.eldato.gml.GMLViewBuilder.GMLBinding;
import com.eldato.gml.GMLViewBuilder.GMLPropertySpec;
import com.eldato.gml.GMLViewBuilder.ViewContext;
import com.eldato.gml.GMLViewSource;
import com.eldato.gml.GmlXmlHandler;
import com.eldato.gml.QualifierSet;
import com.eldato.gml.TopGML;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Also acts as the GMLViewSource that the detail view builder reads constants, property specs and
 * the image loader from, and as the LocationCallback that receives location fixes.
 */
public class DetailsViewFragment extends BaseFragment implements MenuItem.OnMenuItemClickListener,
		ComponentListener, GMLViewSource, LocationFetcher.LocationCallback {

	/**
	 * findViews looks these buttons up inside detailsPanel, and rebuildView sets their visibility
	 * from the edit mode.
	 */
	private Button saveButton, cancelButton, editButton;
	/**
	 * Holds the body rows in both layouts; its tag holds the ViewContext that bindView leaves
	 * behind for the GML layout.
	 */
	private LinearLayout detailsHolder;
	private LinearLayout headerLayout;
	private LinearLayout footerLayout;

	/**
	 * Built in addMenuItems; onMenuItemClick matches clicks against it by identity.
	 */
	private MenuItem refreshMenuItem;

	private AsyncImageLoader imageLoader;
	/**
	 * Null when the panel has no override GML, when parsing fails, or when the GML carries the
	 * "ignore" qualifier; rebuildView then uses the component layout.
	 */
	private TopGML topGML;
	/**
	 * Created lazily the first time a GML rebuild runs and kept for later rebuilds; its root
	 * width, set by the layout listener, decides when the views are rebuilt.
	 */
	private GMLDetailViewBuilder detailViewBuilder;

	/**
	 * Properties that conditional bindings depend on; a change to any of them reloads the whole
	 * view. Stays null until the first full GML build.
	 */
	private Set<String> conditionalProperties;

	/**
	 * Names of the attribute rows in row order, filled by loadProperties and passed to
	 * finalizeGML.
	 */
	private ArrayList<String> propertyNames;

	/**
	 * Cached choice lists for multi-selection spinners, keyed by property name; cleared on data
	 * refresh and when a server call reports side effects.
	 */
	private MultiSelectionHelper.ValueCache valueCache = new MultiSelectionHelper.ValueCache();
	/**
	 * Set while a follow-up action runs after a commit, so the commit's own message is not shown;
	 * cleared when the commit's completion step ends.
	 */
	private boolean actionInProgress;
	/**
	 * Guards SideEffects' pending queue, which is used from the UI thread and from the Timer
	 * thread.
	 */
	public final Object lock = new Object();
	/**
	 * Gives the view ids of the component-layout rows; it is reset before each such rebuild so
	 * that onDataChanged can find rows again by id.
	 */
	private CommonID idGenerator = new CommonID();
	private SideEffects sideEffects = new SideEffects();
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
	private BroadcastReceiver yellowKeyReceiver;
	private IntentFilter yellowKeyFilter;
	/**
	 * Set when findViews fails; from then on showPanel shows only the error panel.
	 */
	private boolean loadError;
	/**
	 * menuItems and menuActions are parallel lists: the item at index i runs the action at index
	 * i.
	 */
	private List<MenuItem> menuItems;
	private List<ModelMenuItem> menuActions;
	/**
	 * Created only once the fine location permission is granted.
	 */
	private LocationFetcher locationProvider;
	private Map<String, GMLPropertySpec> propertySpecs;
	/**
	 * Label texts of rows that have no attribute, with "" for rows that have neither a label nor
	 * an attribute, in row order.
	 */
	private String[] constants;
	/**
	 * True while a save waits for the first location fix; onLocation clears it and retries the
	 * save.
	 */
	private boolean awaitingLocation;
	/**
	 * Menu event stored by updateMenu so that onCreate can add its items.
	 */
	private MenuHost.MenuEvent pendingFocusState;
	/**
	 * Latest location fix, or the fallback location when permission is denied; onSaveClicked
	 * treats null as no fix yet.
	 */
	private GeoPointDetail pendingRecord;
	/**
	 * False until the first onDataRefreshed completes, and false while each refresh is running;
	 * onDataChanged, refreshDetails and the parseGML error dialog act only while it is true.
	 */
	private boolean resumed;
	/**
	 * Makes sure initial focus is applied on the first rebuild of onDataChanged and never again.
	 */
	private boolean focusRequested;
	/**
	 * Component-layout input whose property matches the panel's focus property; takes priority
	 * over focusView.
	 */
	private PropertyInput focusedComponent;
	private FieldPresenter focusView;

	/**
	 * Model action to run after the next commit; it is sent as the follow-up parameter and cleared
	 * once the commit attempt ends.
	 */
	private ModelMenuItem pendingAction;

	/**
	 * Result of the latest commit; commitChanges sets it to null before committing, so null
	 * afterwards means the commit failed.
	 */
	private WriteResult saveResult;
	/**
	 * All three panels are stacked in one FrameLayout; showPanel makes one of them visible.
	 */
	private View loadingPanel, detailsPanel, errorPanel;

	/**
	 * Called from the commit's work runnable, so it posts to the UI thread before it empties the
	 * holder, hides progress and navigates back; it does nothing once the fragment is inactive.
	 */
	private void resetLayout() {
		if (!isInactive()) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					markDetached();
					getActivityModel().hideProgress();
					getActivityModel().goBack();
				}
			});
		}

	}

	/**
	 * A property name and its latest value, waiting in the SideEffects queue.
	 */
	class PendingUpdate {
		protected String key;
		protected Object value;

		PendingUpdate(String key, Object value) {
			this.key = key;
			this.value = value;
		}
	}

	/**
	 * Debounces property changes before applyPropertyChange runs: a non-text value is sent at
	 * once, text values wait until 1.5 s pass with no further change.
	 */
	private class SideEffects {
		boolean flushing;
		List<PendingUpdate> pendingUpdates = Collections
				.synchronizedList(new ArrayList<PendingUpdate>());
		Timer timer = null;

		/**
		 * Keeps at most one entry per key, and a replaced key moves to the end: with queue [a, b],
		 * queuing a again gives [b, a].
		 */
		void queueUpdate(String key, Object value) {
			synchronized (lock) {
				// a newer value replaces any queued one for the same key
				for (int i = 0; i < pendingUpdates.size(); i++) {
					PendingUpdate existingUpdate = pendingUpdates.get(i);
					if (existingUpdate.key.equals(key)) {
						pendingUpdates.remove(existingUpdate);
						Log.d("timer", "Side Effect Updated");
						break;
					}
				}
				pendingUpdates.add(new PendingUpdate(key, value));
			}
			return;
		}

		/**
		 * flushing stays true from the first immediate dispatch until the timer finds the queue
		 * empty. Example: a checkbox toggled twice within 1.5 s is sent once at once, and the
		 * second value is queued and sent by the timer.
		 */
		void onUpdate(String key, Object value) {

			// non-text values are sent at once, text is batched by the timer
			if (!(value instanceof String) && !flushing) {
				flushing = true;
				dispatchUpdate(new PendingUpdate(key, value));
				resetTimer();
			} else {
				queueUpdate(key, value);
				resetTimer();
			}

		}

		/**
		 * Each call cancels the pending flush and schedules a new one 1500 ms out, so continuous
		 * typing keeps postponing it; a cancelled java.util.Timer cannot be reused, hence the new
		 * Timer.
		 */
		void resetTimer() {
			if (timer != null) {
				timer.cancel();
			}
			this.timer = new Timer();
			timer.schedule(new FlushTask(), 1500);

		}

		/**
		 * Called from onDestroy so that no flush runs after the fragment is gone.
		 */
		void stopTimer() {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}

		/**
		 * Drops the update when the fragment is inactive or busy, because the screen is leaving.
		 */
		void dispatchUpdate(PendingUpdate p) {
			if (!isInactive() && !isBusy()) {
				applyPropertyChange(p.key, p.value);
			}

		}

		/**
		 * Runs on the Timer's own thread, not the UI thread.
		 */
		class FlushTask extends TimerTask {

			/**
			 * Ends a debounce cycle: the queue is emptied, flushing is cleared so the next
			 * non-text change goes out at once again, and the timer is cancelled.
			 */
			private void clearPending() {
				synchronized (lock) {
					pendingUpdates.clear();
				}
				flushing = false;
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
			}

			@Override
			public void run() {
				// The queue is copied under the lock so that dispatching, which may start a server
				// call, runs outside the lock while new updates keep queuing.
				ArrayList<PendingUpdate> copy = new ArrayList<PendingUpdate>();
				synchronized (lock) {
					if (pendingUpdates.size() > 0) {
						for (PendingUpdate p : pendingUpdates) {
							copy.add(p);
						}
						pendingUpdates.clear();
					} else {
						// An empty queue at fire time ends the cycle.
						clearPending();
						Log.d("timer", "SideEffects timer stopped");
					}
				}

				try {

					for (PendingUpdate p : copy) {
						dispatchUpdate(p);
					}
					// The timer restarts after a non-empty flush, so updates queued during
					// dispatch go out later, and the next empty run stops the cycle.
					if (!copy.isEmpty()) {
						resetTimer();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					clearPending();
					Log.d("timer", "SideEffects timer killed");
				}

			}
		}

	}

	/**
	 * Called by input components; it queues the side-effect update, tells each direct child row
	 * that implements PendingChangeListener about the pending change, and reloads the view when
	 * the property feeds a conditional binding.
	 */
	@Override
	public void onPropertyChanged(String propertyName, Object oldValue, Object newValue) {

		if (!isInactive() && !isBusy()) {

			sideEffects.onUpdate(propertyName, newValue);

			for (int i = 0; i < detailsHolder.getChildCount(); i++) {
				View child = detailsHolder.getChildAt(i);
				if (child instanceof PendingChangeListener) {
					PendingChangeListener line = (PendingChangeListener) child;
					line.onPendingChangeActivity();
				}
			}

			if (conditionalProperties != null && conditionalProperties.contains(propertyName)) {
				// everything may have changed lets reload from the view model
				onDataChangedLocal();
			}

		}

	}

	/**
	 * Built-in action ids; performAction compares them with MenuItem2.getId() before it treats an
	 * action as a model action.
	 */
	public static String ACTION_REFRESH = "#refresh";

	public static String ACTION_SAVE = "#save";
	public static String ACTION_CANCEL = "#cancel";
	public static String ACTION_CLOSE = "#close";
	public static String ACTION_EDIT = "#edit";
	public static String ACTION_SHOW_TITLE_MENU = "#showTitleMenu";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The loader is sized to SpanFormatter.iconSize and cleared in onDestroy.
		imageLoader = new AsyncImageLoader(getActivity(), SpanFormatter.iconSize);
		// Only on a fresh creation: menu items from a stored menu event are added, and the page
		// flag for this activity id is set. reloadRunnable2 updates the title only while that flag
		// is set, and refreshes and commits clear it.
		if (savedInstanceState == null) {
			if (pendingFocusState != null) {
				addMenuItems(pendingFocusState.menu, pendingFocusState.visible);
			}

			if (savedInstanceState == null) {
				this.getAppSession().setPageFlag(getActivityId(), true);
			}
		}

			// The key-down broadcast saves only in maintenance mode. The receiver is registered in
			// onResume and unregistered in onPause, so it acts only while the fragment is resumed.
			yellowKeyReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					Log.d("sonim receiver", "broadcast recieved: " + intent.getAction());
					if ("com.sonim.intent.action.YELLOW_KEY_DOWN".equals(intent.getAction())
							&& isMaintenanceMode()) {
						Log.d("sonim receiver", "yellow down, in maintenance mode, performing save");
						onSaveClicked();
					}

				}

			};

			yellowKeyFilter = new IntentFilter();
			yellowKeyFilter.addAction("com.sonim.intent.action.YELLOW_KEY_DOWN");
	}

	/**
	 * Stale data shows the loading panel and reloads with progress; otherwise the current data is
	 * bound again straight away. Inactive or busy screens skip both.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getActivity().registerReceiver(yellowKeyReceiver, yellowKeyFilter);
		if (!isInactive() && !isBusy()) {
			if (isDataStale()) {
				showPanel(loadingPanel);
				this.loadWithProgress((String) null, (String) null);
			} else {
				try {
					loadData();
				} catch (Exception e) {
					e.printStackTrace();
					DialogHelper.showError(e);
				}
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(yellowKeyReceiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		imageLoader.clearAll();
		sideEffects.stopTimer();
	}

	/**
	 * The listener is removed in onStop and created again here, so it is live only between onStart
	 * and onStop.
	 */
	@Override
	public void onStart() {
		super.onStart();

		layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				// rebuild once the holder's usable width is known or has changed
				if (detailViewBuilder != null && detailsHolder.getWidth() > 0) {
					// Usable width excludes the holder's padding: width 720 px with 10 px padding
					// on each side gives 700. The width is stored before loadData, so the layout
					// pass that the reload triggers sees the same width and does not reload again.
					int newWidth = detailsHolder.getWidth() - detailsHolder.getPaddingLeft()
							- detailsHolder.getPaddingRight();
					if (detailViewBuilder.getRootViewWidth() == null
							|| detailViewBuilder.getRootViewWidth() != newWidth) {
						detailViewBuilder.setRootViewWidth(newWidth);

						try {
							loadData();
						} catch (Exception e) {
							e.printStackTrace();
							DialogHelper.showError(e);
						}
					}
				}
			}
		};

		detailsHolder.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
	}

	@Override
	public void onStop() {
		super.onStop();
		detailsHolder.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
		layoutListener = null;
	}

	/**
	 * contentView outlives view re-creation; it is detached from its old parent first because an
	 * Android view may have only one parent.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (contentView != null) {
			if (contentView.getParent() instanceof ViewGroup) {
				((ViewGroup) contentView.getParent()).removeView(contentView);
			}
		} else {

			FrameLayout holder = new FrameLayout(getActivity());
			holder.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(),
					getPaddingBottom());
			loadingPanel = inflater.inflate(LayoutResources.panel_details_loading, holder, false);
			holder.addView(loadingPanel);
			detailsPanel = inflater.inflate(LayoutResources.panel_details, holder, false);
			holder.addView(detailsPanel);
			errorPanel = inflater.inflate(LayoutResources.panel_load_error, holder, false);
			holder.addView(errorPanel);

			// Only records with writable GEO_FIX properties need location; request code 1 is
			// matched in onRequestPermissionsResult.
			if (hasLocation()) {
				// geo fix properties need the location permission first
				if (ContextCompat.checkSelfPermission(getContext(),
						Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 1);
				} else {
					startLocationUpdates();
				}

			}

			// findViews looks inside detailsPanel, so it must run after the panels are inflated.
			findViews();

			contentView = holder;
		}

		return contentView;
	}

	/**
	 * Does nothing unless permission is granted. The fetch time comes from the model's GeoFix
	 * seconds property and defaults to 60 when that is absent; "30" gives 30, and a non-numeric
	 * value makes Integer.parseInt throw.
	 */
	private void startLocationUpdates() {
		// start geo fetch

		if (ContextCompat.checkSelfPermission(getContext(),
				Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

			String wait = (String) this.getFormContext().getModel().getProperties()
					.get("com.eldato.core.domain.GeoFix.seconds");
			int seconds = wait == null ? 60 : Integer.parseInt(wait);
			locationProvider = new LocationFetcher(getContext(), this, seconds);
		}

	}

	/**
	 * Clears the body and rebuilds it from topGML when there is one, otherwise from the panel
	 * rows. Button visibility follows the mode: save and cancel in maintenance mode, edit only for
	 * an editable panel otherwise. In the GML case the markup flags can hide the buttons again.
	 */
	private void rebuildView() {

		boolean maintenanceMode = isMaintenanceMode();

		if (topGML == null) {
			// pad the holder when no GML layout is used
			int pxPad = DisplayUtils.dpToPx(getAppSession().isSmallFormFactor(getContext()) ? 5 : 10);
			detailsHolder.setPadding(pxPad, 0, pxPad, 0);
		}

		if (isMaintenanceMode()) {
			saveButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.VISIBLE);
			editButton.setVisibility(View.GONE);

		} else {

			saveButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);

			if (getPanelDef().isEditable()) {
				editButton.setVisibility(View.VISIBLE);
			} else {
				editButton.setVisibility(View.GONE);
			}
		}

		detailsHolder.removeAllViews();
		// GML based layout
		if (topGML != null) {
			loadProperties();

			// a new builder only builds once the layout listener has set its width
			if (this.detailViewBuilder == null) {
				this.detailViewBuilder = new GMLDetailViewBuilder(this.getActivity(), this,
						this.getPanelDef());
			} else {
				this.detailViewBuilder.setIsMaintable(maintenanceMode);
				this.detailViewBuilder.setDefConstants(this.constants);

				// Each region is built with its own qualifier plus the mode qualifier, then bound
				// to the entity; bindView leaves a ViewContext in the layout's tag, which is read
				// just below.
				this.detailViewBuilder.newView(new QualifierSet("body", this.getViewQualifier()),
						topGML, imageLoader, detailsHolder, detailsPanel);
				this.detailViewBuilder.bindView(topGML, detailsHolder, getEntity());

				this.detailViewBuilder.newView(new QualifierSet("header", this.getViewQualifier()),
						topGML, imageLoader, headerLayout, detailsPanel);
				this.detailViewBuilder.bindView(topGML, headerLayout, getEntity());

				this.detailViewBuilder.newView(new QualifierSet("footer", this.getViewQualifier()),
						topGML, imageLoader, footerLayout, detailsPanel);
				this.detailViewBuilder.bindView(topGML, footerLayout, getEntity());

				// this is an optimization so when properties change we know look
				// for a reval
				conditionalProperties = new HashSet<String>();
				// Bindings from all three regions are collected, and both the conditional property
				// and the optional operand property of each conditional binding are recorded.
				ArrayList<GMLBinding> simpleList = new ArrayList<GMLBinding>();
				Collections.addAll(simpleList, ((ViewContext) detailsHolder.getTag()).propertyBindings);
				Collections.addAll(simpleList, ((ViewContext) headerLayout.getTag()).propertyBindings);
				Collections.addAll(simpleList, ((ViewContext) footerLayout.getTag()).propertyBindings);

				for (GMLBinding b : simpleList) {
					if (b instanceof ConditionalBinding) {
						ConditionalBinding cb = (ConditionalBinding) b;
						conditionalProperties.add(cb.getConditionalGML().conditionalProperty.getValue());
						if (cb.getConditionalGML().conditionalOperandProperty != null)
							conditionalProperties.add(cb.getConditionalGML().conditionalOperandProperty
									.getValue());
					}
				}
			}

			// When the selected DetailGML sets markupSaveCancel or markupEdit, the fragment's own
			// buttons are hidden; markupTitle decides whether the title panel is shown or hidden.
			DetailGML effectiveGML = (DetailGML) detailViewBuilder.selectEffectiveGML(topGML
					.getElements());
			if (effectiveGML.markupSaveCancel) {
				saveButton.setVisibility(View.GONE);
				cancelButton.setVisibility(View.GONE);
			}

			if (effectiveGML.markupEdit) {
				editButton.setVisibility(View.GONE);
			}

			if (effectiveGML.markupTitle)
				showPanel();
			else
				hidePanel();

		} else {

			// Component layout: one input per panel row, editable only when the row's property is
			// writable and the record is in maintenance mode.
			idGenerator.reset();

			for (LabelValue line : getLabelValues()) {
				PropertyDef propDef = line.getPropertyDef();
				PropertyInput input = ComponentFactory.createComponent(getActivity().getLayoutInflater(),
						getQueryResult(), propDef, line.attribute, line.label, line.isEditable()
								&& maintenanceMode, imageLoader, this);
				input.bind(getEntity());
				View detailsLine = (View) input;
				// every line's data view has the one layout id cDataView: the page's saved view state leaves the lines out
				detailsLine.setSaveFromParentEnabled(false);

				// Label-only rows have no property and get no id, so focus restoration cannot find
				// them.
				if (propDef != null && propDef.getName().length() > 0) {
					detailsLine.setId(idGenerator.next(propDef.getName()));
				}

				// The last row whose property matches the panel's focus property wins.
				if (input.getPropertyName() != null && getPanelDef().getFocusPropertyName() != null
						&& input.getPropertyName().equals(getPanelDef().getFocusPropertyName())) {
					focusedComponent = input;
				}

				detailsHolder.addView(detailsLine);

			}
		}

	}

	/**
	 * Only loadError brings up the error panel; otherwise the argument only chooses between the
	 * loading panel and the details panel, and any argument other than loadingPanel shows details.
	 */
	private void showPanel(View panel) {

		if (loadError) {

			loadingPanel.setVisibility(View.GONE);
			detailsPanel.setVisibility(View.GONE);
			errorPanel.setVisibility(View.VISIBLE);

			return;
		}

		if (panel == loadingPanel) {
			loadingPanel.setVisibility(View.VISIBLE);
			detailsPanel.setVisibility(View.GONE);
			errorPanel.setVisibility(View.GONE);

		} else {
			loadingPanel.setVisibility(View.GONE);
			detailsPanel.setVisibility(View.VISIBLE);
			errorPanel.setVisibility(View.GONE);
		}

	}

	/**
	 * Rebuilds the property specs, the property names and the constants from the panel rows.
	 * Example: rows [label "Note", attribute notes], [label "Heading"] and an empty row give a
	 * spec for notes labelled "Note", and constants ["Heading", ""].
	 */
	private void loadProperties() {

		this.propertySpecs = new HashMap<String, GMLViewBuilder.GMLPropertySpec>();
		this.propertyNames = new ArrayList<String>();
		List<String> constants = new ArrayList<String>();

		List<List<CellValueList>> list = getPanelDef().getRows();

		PropertyDefinitions recValues = getEntity().getRecord().getDefinitions();
		for (int i = 0; i < list.size(); i++) {
			List<CellValueList> value = list.get(i);
			LabelValue line = toLabelValue(value);

			if (line.attribute != null) {

				PropertyDef propDef = recValues.getField(line.attribute.getPropertyName());
				this.propertySpecs.put(propDef.getName(), new GMLPropertySpec(propDef, line.attribute,
						line.label != null ? line.label.getValue() : ""));
				this.propertyNames.add(propDef.getName());
			} else if (line.label != null) {
				constants.add(line.label.getValue());
			} else {
				constants.add("");
			}

		}

		this.constants = new String[constants.size()];
		constants.toArray(this.constants);

	}

	/**
	 * Recomputes the specs and constants as a side effect, which parseGML relies on before
	 * finalizeGML.
	 */
	private ArrayList<String> getPropertyNames() {
		loadProperties();
		return this.propertyNames;
	}

	/**
	 * An empty or absent override GML leaves topGML null, so the component layout is used. Parse
	 * errors are shown only while resumed, so errors during a refresh stay silent.
	 */
	private void parseGML() {
		topGML = null;
		String gml = getPanelDef().getOverrideGML();

		if (gml != null && !gml.isEmpty()) {

			try {
				topGML = GmlXmlHandler.parseGML(gml, CascadingGML.getFormFactor(getActivity()),
						GmlXmlHandler.ParseType.DETAILS);
				if (topGML.hasQualifier("ignore")) {

					topGML = null;
				} else {
					topGML.finalizeGML(getPropertyNames(),
							CascadingGML.getOrientation(getActivity()),
							CascadingGML.getFormFactor(getActivity()), isMaintenanceMode(), 0);
				}
			} catch (Exception ex) {

				if (resumed)
					DialogHelper.showError(ex);
				topGML = null;
			}
		}
	}

	/**
	 * Skipped while the activity is finishing, which leaves the view fields unset. Any failure
	 * while binding switches permanently to the error panel.
	 */
	private void findViews() {
		if (getActivityModel().isFinishing()) {
			return;
		}
		try {
			headerLayout = (LinearLayout) detailsPanel.findViewById(ResourceIds.cHeader);
			footerLayout = (LinearLayout) detailsPanel.findViewById(ResourceIds.cFooter);
			detailsHolder = (LinearLayout) detailsPanel.findViewById(ResourceIds.cDetailsHolder);
			saveButton = (Button) detailsPanel.findViewById(ResourceIds.cSaveButton);

			if (getPanelDef().getCommitButtonText() != null) {
				saveButton.setText(getPanelDef().getCommitButtonText());
			}

			cancelButton = (Button) detailsPanel.findViewById(ResourceIds.cCancelButton);

			if (getPanelDef().getCancelButtonText() != null) {
				cancelButton.setText(getPanelDef().getCancelButtonText());
			}

			editButton = (Button) detailsPanel.findViewById(ResourceIds.cEditButton);

			saveButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onSaveClicked();

				}
			});

			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onCancelClicked();

				}
			});

			editButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onEditClicked();

				}
			});
		} catch (Exception e) {
			this.loadError = true;
			this.showPanel(errorPanel);
			DialogHelper.showError(e);
		}
	}

	/**
	 * True once the last commit's result has its dialog properties flagged by
	 * DialogProperties.isRequestDestroy; while it is true, property updates, refreshes and
	 * rebuilds are skipped.
	 */
	private boolean isBusy() {
		return saveResult != null && DialogProperties.isRequestDestroy(saveResult.getDialogProperties());
	}

	/**
	 * Picks the GML qualifier from the mode, so parseGML must run again when the mode changes.
	 */
	private String getViewQualifier() {
		return isMaintenanceMode() ? "maintenance" : "readOnly";

	}

	/**
	 * Local edits are dropped before the record is reloaded in READ mode.
	 */
	private void onCancelClicked() {

		Log.i("eldato", "Cancel clicked");

		getEntity().resetEdits();

		runEditMode("READ");
	}

	private void onEditClicked() {
		beginEdit();
	}

	private void onSaveClicked() {
		// with geo fix properties and no fix yet, wait for the location first;
		// onLocation calls this method again once it arrives
		if (hasLocation() && pendingRecord == null) {
			awaitingLocation = true;
			locationProvider.showProgress();
		} else {
			// Writes the fix into every writable GEO_FIX property before the commit.
			if (hasLocation()) {
				setGeoFixValues(pendingRecord);
			}
			commitChanges(this.getRecordSet().getModelKey(), false);
		}
	}

	private void onDataChangedLocal() {
		this.refreshDetails(false);
	}

	/**
	 * Model menu leaves come first and the built-in actions last.
	 */
	@Override
	public List<MenuItem2> getActions() {

		List<MenuItem2> allActions = new ArrayList<MenuItem2>();
		for (MenuAction action : RecordBase.flattenLeaves(getEntity().getMenuAction().getMenuDefs())) {
			allActions.add(new ModelMenuItem(action, getActivityModel().getViewControllerHandle(),
					getActivityId()));
		}

		allActions.addAll(builtInActions());
		return allActions;

	}

	private Collection<ModelMenuItem> builtInActions() {
		List<ModelMenuItem> actions = new ArrayList<ModelMenuItem>();
		actions.add(createPanelView(ACTION_SAVE));
		actions.add(createPanelView(ACTION_CANCEL));
		actions.add(createPanelView(ACTION_CLOSE));
		actions.add(createPanelView(ACTION_EDIT));
		actions.add(createPanelView(ACTION_SHOW_TITLE_MENU));
		return actions;
	}

	@Override
	public String[] getConstants() {
		return this.constants;
	}

	@Override
	public AsyncImageLoader getImageLoader() {
		return this.imageLoader;
	}

	@Override
	public Map<String, GMLPropertySpec> getPropertySpecs() {
		return this.propertySpecs;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		this.refreshDetails(true);
	}

	/**
	 * Clicks are matched by identity, and the matching index selects the parallel entry in
	 * menuActions.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		if (item == refreshMenuItem) {
			updateTitle();
			return true;
		}

		int i = 0;
		for (MenuItem menuItem : menuItems) {
			if (item == menuItem) {
				performAction(menuActions.get(i));
				return true;
			}
			i++;
		}

		return false;
	}

	/**
	 * Built-in ids are checked first. In maintenance mode a writable model action goes through
	 * setPendingAction, so the edits are committed before the action runs. Any other action
	 * executes with the record's name as the selection.
	 */
	@Override
	public void performAction(MenuItem2 action) {

		if (action == null) {
			return;
		}

		if (action.getId().equals(ACTION_REFRESH)) {
			updateTitle();
		} else if (action.getId().equals(ACTION_SAVE)) {
			onSaveClicked();
		} else if (action.getId().equals(ACTION_CANCEL)) {
			onCancelClicked();
		} else if (action.getId().equals(ACTION_CLOSE)) {
			// Navigation happens first, then saveChanges runs.
			getActivityModel().goBack();
			saveChanges();
		} else if (action.getId().equals(ACTION_EDIT)) {
			onEditClicked();
		} else if (action.getId().equals(ACTION_SHOW_TITLE_MENU)) {
			showMenuNotImplemented();
		} else if (isMaintenanceMode() && isMaintenanceAction(action)) {
			setPendingAction((ModelMenuItem) action);
		} else {
			// Navigate
			List<String> selectedProps = new ArrayList<String>();
			selectedProps.add(getEntity().getRecord().getName());
			action.execute(selectedProps, reloadRunnable2(false));
		}
	}

	@Override
	public void setPanel(TitleMenuBar panelContextMenu) {
		super.setPanel(panelContextMenu);
		this.showPanel();
	}

	/**
	 * The commit sends the action's id as the follow-up parameter and runs the action after a
	 * successful save.
	 */
	public void setPendingAction(ModelMenuItem mi) {
		pendingAction = mi;
		commitChanges(this.getRecordSet().getModelKey(), false);
	}

	/**
	 * Continue commits the other tab's write handle with enterEdit true, so this record then loads
	 * in WRITE mode; Cancel does nothing.
	 */
	private void showCommitConfirmation(final DialogHandle handle) {

		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
				.setTitle("Confirmation")
				.setIcon(this.getResources().getDrawable(DrawableRes.ic_dialog_info))
				.setPositiveButton("Continue", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						commitChanges(handle, true);
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		dialog.setMessage("Another tab has maintenance activity.  Would you like to commit those changes?");
		dialog.create().show();
	}

	private void showMaintenanceDialog() {

		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
				.setTitle("Information")
				.setIcon(this.getResources().getDrawable(DrawableRes.ic_dialog_info))
				.setPositiveButton("Continue", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		dialog.setMessage("Another tab has maintenance activity.  You must visit that tab and save or cancel.");
		dialog.create().show();
	}

	/**
	 * A maintenance action is a ModelMenuItem whose item is writable.
	 */
	private boolean isMaintenanceAction(MenuItem2 action) {
		return action instanceof ModelMenuItem
				&& ((ModelMenuItem) action).getItem().isWritable();
	}

	@Override
	public void performAction(MenuItem2 action, int selectedItem) {
		// do nothing

	}

	/**
	 * Needs both a "WRITE" entity label and an editable panel: a "READ" label gives false even for
	 * an editable panel.
	 */
	public boolean isMaintenanceMode() {
		return getEntity().getLabel().equals("WRITE") && getPanelDef().isEditable();
	}

	/**
	 * Empties the holder but keeps contentView.
	 */
	@Override
	public void markDetached() {

		if (contentView != null) {
			FrameLayout holder = (FrameLayout) contentView;

			holder.removeAllViews();
		}
	}

	@Override
	public void onTextChanged(String key) {

	}

	@Override
	public void onLinkClicked(String key) {

	}

	@Override
	public void onDataRefreshed(String activityId) {

		// resumed is cleared around the refresh so work triggered by it, such as onDataChanged or
		// parseGML errors, does not rebuild or show dialogs in the middle. The screen is marked
		// fresh only while still active.
		if (getActivityId().equals(activityId) && contentView != null && !isInactive() && !isBusy()) {
			// Clearing the value cache makes the spinners load their choices again.
			valueCache.clear();
			resumed = false;
			getQueryResult().refresh();
			resumed = true;
			if (!isInactive()) {
				parseGML();
				getAppSession().setPageFlag(getActivityId(), false);
			}
		}

	}

	/**
	 * An inactive fragment navigates back. Otherwise the view is rebuilt only while resumed and
	 * not busy, and focus is put back afterwards.
	 */
	@Override
	public void onDataChanged(String activityId) {
		if (getActivityId().equals(activityId) && contentView != null) {
			if (isInactive()) {
				getActivityModel().goBack();
			} else if (resumed && !isBusy()) {
				// remember the focused text field and its selection across the rebuild
				View currentFocus = getActivity().getCurrentFocus();
				boolean editing = currentFocus instanceof EditText;
				int parentId = 0;
				int selectionStart;
				int selectionEnd;
				if (editing) {
					EditText text = (EditText) currentFocus;
					selectionStart = text.getSelectionStart();
					selectionEnd = text.getSelectionEnd();
					// Every row's input shares the id cDataView, so the parent row's id, which
					// comes from idGenerator, is kept to find the same input after the rebuild.
					if (currentFocus.getId() == ResourceIds.cDataView) {
						parentId = ((View) currentFocus.getParent()).getId();
					}
				} else {
					selectionEnd = 0;
					selectionStart = 0;
				}
				rebuildView();
				showPanel(detailsPanel);
				// On the first rebuild only, the configured focus target gets focus instead of the
				// previous one.
				if (!focusRequested && (focusedComponent != null || focusView != null)) {
					focusRequested = true;
					if (focusedComponent != null) {
						focusedComponent.requestFocusWithKeyboard();
					} else if (focusView != null) {
						// Delayed 500 ms on the activity handler; depending on the presenter type
						// it opens the soft keyboard, shows the picker, clicks the button or
						// requests focus.
						Runnable focusTask = new Runnable() {
							@Override
							public void run() {
								if (focusView instanceof TextEditControl) {
									TextEditControl presenter = (TextEditControl) focusView;
									ComponentEditText.showSoftKeyboard(getActivity(),
											presenter.getEditText());
								} else if (focusView instanceof DateTimePicker) {
									((DateTimePicker) focusView).showPicker();
								} else if (focusView instanceof ButtonFieldPresenter) {
									((ButtonFieldPresenter) focusView).getButton().performClick();
								} else if (focusView instanceof CheckBoxFieldPresenter) {
									((CheckBoxFieldPresenter) focusView).getCheckBox().requestFocus();
								} else if (focusView instanceof SwitchFieldPresenter) {
									((SwitchFieldPresenter) focusView).getInputView().requestFocus();
								} else if (focusView instanceof ListFieldPresenter) {
									((ListFieldPresenter) focusView).getInputView().requestFocus();
								}
							}
						};
						getActivityModel().getHandler().postDelayed(focusTask, 500L);
					}
				} else if (currentFocus != null) {
					View view;
					if (parentId > 0) {
						view = getActivity().findViewById(parentId).findViewById(ResourceIds.cDataView);
					} else {
						view = getActivity().findViewById(currentFocus.getId());
					}
					if (view instanceof EditText) {
						EditText text = (EditText) view;
						ComponentEditText.showSoftKeyboard(getActivity(), text);
						int length = text.getText().length();
						// A lone "0" with the caret at 0 moves the caret after the zero, to 1.
						// Selections are clamped to the new text: an old selection end of 5 with 3
						// characters becomes 3.
						if (text.getText().toString().equals("0") && selectionEnd == 0) {
							selectionEnd = 1;
							selectionStart = 1;
						}
						text.setSelection(Math.min(length, selectionStart), Math.min(length, selectionEnd));
					}
				}
			}
		}
	}

	/**
	 * Cached choices are reused; otherwise MultiSelectionHelper loads them and fills valueCache.
	 */
	@Override
	public void onSpinnerChanged(MultiSelectionSpinner spinner, String propertyName) {

		PropertyDefinitions dataDef = this.getEntity().getRecord().getDefinitions();
		PropertyDef propDef = dataDef.getField(propertyName);

		List<Object> value = valueCache.get(propDef.getName());
		if (value != null) {
			MultiSelectionHelper.updateItems(spinner, value, propDef);
		} else {
			MultiSelectionHelper.loadAndSelect(spinner, getEntity(), propertyName, valueCache);

		}
	}

	/**
	 * Only stores the event; onCreate reads it when the fragment is freshly created.
	 */
	@Override
	public void updateMenu(MenuHost.MenuEvent pendingFocusState) {
		this.pendingFocusState = pendingFocusState;
	}

	/**
	 * One LabelValue per row, including rows with neither a label nor an attribute.
	 */
	private List<LabelValue> getLabelValues() {
		List<LabelValue> list = new ArrayList<LabelValue>();
		List<List<CellValueList>> rows = getPanelDef().getRows();
		for (int i = 0; i < rows.size(); i++) {
			List<CellValueList> cols = rows.get(i);
			LabelValue lblVal = toLabelValue(cols);
			list.add(lblVal);
		}

		return list;
	}

	/**
	 * Actions that AppConfigProvider disallows are skipped. Model actions fill the parallel lists,
	 * and the refresh action gets its own item with an icon.
	 */
	private void addMenuItems(Menu menu, boolean includeRefresh) {
		if (isInactive()) {
			return;
		}

		menuItems = new ArrayList<MenuItem>();
		menuActions = new ArrayList<ModelMenuItem>();

		for (ModelMenuItem action : getVisibleActions(false, includeRefresh)) {
			if (!AppConfigProvider.getInstance().isAllowed(action)) {
				continue;
			}

			MenuItem item = menu.add(action.toString());
			item.setOnMenuItemClickListener(this);
			menuItems.add(item);
			menuActions.add(action);
		}

		for (MenuItem2 refreshAction : getRefreshActions()) {
			if (!AppConfigProvider.getInstance().isAllowed(refreshAction)) {
				continue;
			}

			if (refreshAction.getId().equals(ACTION_REFRESH)) {
				refreshMenuItem = menu.add(refreshAction.toString());
				refreshMenuItem.setIcon(getResources().getDrawable(DrawableRes.ic_menu_refresh));
				refreshMenuItem.setOnMenuItemClickListener(this);
			}

		}
	}

	/**
	 * Lists the refresh action and then the visible actions in a dialog; the chosen one executes
	 * with a single null selection.
	 */
	@Override
	public void showMenuNotImplemented() {
		List<MenuItem2> actions = new ArrayList<MenuItem2>();
		actions.addAll(getRefreshActions());
		actions.addAll(getVisibleActions(false, true));

		ArrayList<CharSequence> labels = new ArrayList<CharSequence>(actions.size());
		for (int i = 0; i < actions.size(); i++) {
			labels.add(actions.get(i).toString());
		}

		CharSequence[] values = new CharSequence[labels.size()];
		labels.toArray(values);

		final List<MenuItem2> actionsFinal = actions;
		new AlertDialog.Builder(this.getActivity()).setTitle("Select an option")
				.setItems(values, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MenuItem2 action = actionsFinal.get(which);
						List<String> selectedProps = new ArrayList<String>();
						selectedProps.add(null);
						action.execute(selectedProps, reloadRunnable());
					}
				}).create().show();
	}

	/**
	 * Asks the activity model for context menu items for the model's menu action and source key.
	 */
	private List<ModelMenuItem> getVisibleActions(boolean includeActions, boolean includeRefreshes) {
		MenuAction selection = getFormContext().getModel().getMenuAction();
		String currentContextId = Application2.keyOf(getFormContext().getModel().getSource());

		return getActivityModel().getContextMenuItems(selection, currentContextId, includeActions);
	}

	/**
	 * Holds at most one item: the first visible action whose action id equals ACTION_REFRESH.
	 */
	private List<MenuItem2> getRefreshActions() {
		List<MenuItem2> actions = new ArrayList<MenuItem2>();
		boolean hasAdded = false;
		for (ModelMenuItem menuItem : getVisibleActions(true, true)) {

			if (menuItem.getItem().getActionId().equals(DetailsViewFragment.ACTION_REFRESH) && !hasAdded) {
				actions.add(menuItem);
				hasAdded = true;
			}
		}

		return actions;
	}

	@Override
	public String getSubtitle() {
		return getPanelDef() == null ? null : this.getPanelDef().getTitle();
	}

	/**
	 * Works only in maintenance mode and on writable properties. The current value, edited or
	 * stored, gets the text appended: "abc" plus "-1" stores "abc-1". A non-String current value
	 * is left alone.
	 */
	@Override
	public void appendConstant(String key, String textToAppend) {
		if (!isMaintenanceMode()) {
			return;
		}

		PropertyDef propDef = getEntity().getRecord().getDefinitions().getField(key);
		if (propDef == null) {
			DialogHelper.showMessage("Property not found: " + key);
			return;
		}
		if (propDef.isWritable()) {

			Object value = getPropertyValue(key);
			if (value instanceof String) {
				String append = (String) value;
				getEntity().getEdits().setValue(key, append + textToAppend);
				onDataChangedLocal();
				return;

			}

		}
	}

	/**
	 * The other property's value goes in front of key's current value: with key holding "World"
	 * and propName holding "Hello ", key becomes "Hello World". Both values must be Strings.
	 */
	@Override
	public void appendProperty(String key, String propName) {

		if (!isMaintenanceMode()) {
			return;
		}

		PropertyDef propDef = getEntity().getRecord().getDefinitions().getField(key);

		if (propDef.isWritable()) {
			Object value = getPropertyValue(key);
			Object selectedValue = getPropertyValue(propName);
			if (selectedValue instanceof String && value instanceof String) {
				String append = (String) selectedValue;
				String constant = (String) value;
				getEntity().getEdits().setValue(key, append + constant);
				onDataChangedLocal();
			}

		}
	}

	/**
	 * The text is converted to the property's type by FieldValueParser before it is stored as an
	 * edit.
	 */
	@Override
	public void updateConstant(String propertyName, String value) {
		if (!isMaintenanceMode()) {
			return;
		}

		PropertyDef propDef = getEntity().getRecord().getDefinitions().getField(propertyName);
		if (propDef == null) {
			DialogHelper.showMessage("Property not found: " + propertyName);
			return;
		}
		if (propDef.isWritable()) {

			Object newValue = FieldValueParser.parseValue(value, propDef);
			getEntity().getEdits().setValue(propertyName, newValue);
			onDataChangedLocal();

		}
	}

	/**
	 * Only properties flagged getCanCauseSideEffects are sent. When the server reports side
	 * effects, cached choices are dropped and the view reloads.
	 */
	private void applyPropertyChange(final String key, final Object value) {

		// only properties with side effects are sent to the server, from 1.3.192 on
		if (Application2.getInstance().isVersionAtLeast(1, 3, 192)
				&& getEntity().getRecord().getDefinitions().getField(key).getCanCauseSideEffects()) {

			DialogHelper.runWithProgress(new Runnable() {

				@Override
				public void run() {
					try {
						if (getQueryResult().callOperation(getRecordSet().getModelKey(), key, value)
								.getSideEffects() != null) {

							valueCache.clear();

							DialogHelper.runWithProgressCallbacks(null, new Runnable() {

								@Override
								public void run() {
									try {
										loadData();
									} catch (Exception e) {
										e.printStackTrace();
										DialogHelper.showError(e);
									}

								}
							});
						}
					} catch (Exception e) {
						// Model-not-found errors are not shown.
						if (!SessionErrors.isModelNotFound(e)) {
							DialogHelper.showError(e);
						}
					}
				}
			});
		}

	}

	/**
	 * Copies propName's current value, edited or stored, into key's edits.
	 */
	@Override
	public void updateProperty(String key, String propName) {
		if (!isMaintenanceMode()) {
			return;
		}

		PropertyDef propDef = getEntity().getRecord().getDefinitions().getField(key);
		if (propDef.isWritable()) {
			Object value = getPropertyValue(propName);
			getEntity().getEdits().setValue(key, value);
			onDataChangedLocal();

		}
	}

	/**
	 * Loads the record in the given mode behind a progress dialog, then parses the GML again,
	 * because the qualifier depends on the mode, and reloads.
	 */
	private void runEditMode(final String mode) {
		DialogHelper.runWithProgressDialog(new Runnable() {
			@Override
			public void run() {
				try {
					getQueryResult().loadBinary(mode);
				} catch (Exception e) {
					e.printStackTrace();
					DialogHelper.showError(e);
				}
			}
		}, new Runnable() {
			@Override
			public void run() {
				try {
					parseGML();
					loadData();
				} catch (Exception e) {
					e.printStackTrace();
					DialogHelper.showError(e);
				}
			}
		}, "Edit", DialogHelper.wirelessTransferMessage);
	}

	/**
	 * Only one child record may be in WRITE at a time. With none, this one enters edit. If the
	 * other record is still editable the user is told to finish there; otherwise they are offered
	 * to commit it first.
	 */
	private void beginEdit() {
		DialogHandle existingWrite = findWriteHandle();
		if (existingWrite == null) {
			runEditMode("WRITE");
		} else {

			LargeBinaryPresenter rstore = (LargeBinaryPresenter) getFormContext().getChildControllerFor(existingWrite);
			if (rstore.getBinaryState().isEditable()) {
				showMaintenanceDialog();
			} else {
				showCommitConfirmation(existingWrite);
			}

		}
	}

	/**
	 * The first runnable commits and applies the response, then either starts the follow-up action
	 * or clears the page flag and optionally enters WRITE. The second reports the outcome and
	 * reloads.
	 */
	private void commitChanges(final DialogHandle handle, final boolean enterEdit) {
		DialogHelper.runWithProgressDialog(new Runnable() {
			@Override
			public void run() {
				// Cleared first so that a failed commit leaves null and the second runnable shows
				// the generic error.
				saveResult = null;
				try {
					LargeBinaryPresenter presenter = (LargeBinaryPresenter) getFormContext().getChildControllerFor(handle);
					HashMap<String, String> parameters = new HashMap<String, String>();
					if (pendingAction != null) {
						DialogProperties.setFollowupAction(parameters, pendingAction.getId());
					}
					saveResult = presenter.commitChanges(false, parameters);
					if (saveResult != null) {
						presenter.getOwner().applyResponse(saveResult, presenter.getModelKey());
						getAppSession().markLastReset();
						if (pendingAction != null && !isInactive()) {
							pendingAction.executeAll(reloadRunnable2(false));
							actionInProgress = true;
							// A result that makes isBusy() true makes the fragment leave the
							// screen.
							if (isBusy()) {
								resetLayout();
							}
						} else {
							getAppSession().setPageFlag(getActivityId(), false);
							if (!isInactive()) {
								getAppSession().markLastReset();
								if (enterEdit) {
									getQueryResult().loadBinary("WRITE");
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					DialogHelper.showError(e);
				}
				// The pending action is dropped whether the commit succeeded or not.
				pendingAction = null;
			}
		}, new Runnable() {
			@Override
			public void run() {
				// Null means the commit failed; a result with an exception is left to the error
				// already shown. On success an active screen reloads, otherwise it navigates back,
				// and any message shows only when no follow-up action is running.
				if (saveResult == null) {
					DialogHelper.showAlertDialog("Error", "Unexpected failure occured");
				} else if (!saveResult.hasException()) {
					if (!isInactive() && !getActivityModel().isFinishing()) {
						try {
							loadData();
						} catch (Throwable e) {
							e.printStackTrace();
							DialogHelper.showError(e);
						}
						if (saveResult.hasMessage() && !actionInProgress) {
							try {
								Application2.getInstance().showMessage(saveResult.getMessage());
							} catch (Exception e) {
								DialogHelper.showError(e);
							}
						}
					} else {
						getActivityModel().goBack();
						if (saveResult.hasMessage() && !actionInProgress) {
							DialogHelper.showMessage(saveResult.getMessage());
						}
					}
				}
				actionInProgress = false;
			}
		}, "Saving changes", DialogHelper.wirelessTransferMessage);
	}

	/**
	 * Returns the handle of the first child whose model is an EditorContext labelled "WRITE", or
	 * null when there is none.
	 */
	private DialogHandle findWriteHandle() {
		DialogHandle answer = null;
		for (FormModelComponent fmc : getFormContext().getQuery().getChildren()) {
			DialogHandle handle = fmc.getRedirection().getDialogHandle();
			RecordBase fctx = getFormContext().findModelByKey(handle);
			if (!(fctx instanceof EditorContext))
				continue;
			EditorContext ectx = (EditorContext) fctx;
			if (ectx.getLabel() != null && ectx.getLabel().equals("WRITE")) {
				answer = handle;
				break;
			}
		}
		return answer;
	}

	/**
	 * A local edit wins over the stored value.
	 */
	private Object getPropertyValue(String propertyName) {

		if (getEntity().isEdited(propertyName)) {
			return getEntity().getEdits().getValue(propertyName);
		} else {
			return getEntity().getRecord().getValue(propertyName);
		}

	}

	// return an action that the activity/activity fragment can run
	private Runnable reloadRunnable2(final boolean forceple) {

		// With forceple true the page flag is set first, so the title always updates; with false
		// the title updates only while the flag is still set.
		final DetailsViewFragment b = this;
		return new Runnable() {
			@Override
			public void run() {
				if (forceple) {
					getAppSession().setPageFlag(getActivityId(), true);
				}
				// ensure the screen wansnt destroyed before we updated it
				if (getAppSession().isFlagged(getActivityId())) {
					b.updateTitle();
				}
			}
		};
	}

	/**
	 * Scans every cell of every cell list and keeps the first "CV_LBL" as the label and the first
	 * "CV_ATTR" as the attribute; either may stay null.
	 */
	private LabelValue toLabelValue(List<CellValueList> list) {
		ValueProperty label = null;
		FieldDef value = null;
		for (int i = 0; i < list.size(); i++) {
			List<CellValueDef> cells = list.get(i).getCellValues();
			for (int j = 0; j < cells.size(); j++) {
				if (label == null && cells.get(j).getType().equals("CV_LBL")) {
					label = cells.get(j).getLabelCellValue();
				}

				if (value == null && cells.get(j).getType().equals("CV_ATTR")) {
					value = cells.get(j).getAttributeCellValue();
				}
			}

		}

		return new LabelValue(label, value);
	}

	private class LabelValue {
		LabelValue(ValueProperty label, FieldDef d) {
			this.label = label;
			this.attribute = d;
		}

		ValueProperty label = null;
		FieldDef attribute = null;

		/**
		 * Throws when the entity has no record, and returns null for label-only rows.
		 */
		public PropertyDef getPropertyDef() {

			EditorRecord record = DetailsViewFragment.this.getEntity().getRecord();
			if (record == null) {
				throw new RuntimeException("Null EditorRecord in LabelValue.getPropertyDef()");
			}

			PropertyDefinitions ed = record.getDefinitions();

			if (attribute == null) {
				return null;
			}
			PropertyDef p = ed.getField(attribute.getPropertyName());
			return p;
		}

		/**
		 * Rows without a property are read-only.
		 */
		public boolean isEditable() {
			PropertyDef dataField = getPropertyDef();
			return dataField == null ? false : dataField.isWritable();
		}

	}

	/**
	 * True only when the entity and its record exist and at least one property is a writable
	 * GEO_FIX; a missing model is logged and gives false.
	 */
	private boolean hasLocation() {
		if (this.getEntity() == null || this.getEntity().getRecord() == null) {
			EldatoLog.debugTagged("DetailsViewFragment.hasLocation", "Model not ready");
		}

		return this.getEntity() != null && this.getEntity().getRecord() != null
				&& this.getGeoFixProperties().size() > 0;
	}

	private List<PropertyDef> getGeoFixProperties() {
		List<PropertyDef> geoFix = new ArrayList<PropertyDef>();
		PropertyDefinitions dd = this.getEntity().getRecord().getDefinitions();
		List<String> pn = dd.getFieldNames();
		for (int i = 0; i < pn.size(); i++) {
			PropertyDef pd = dd.getField(pn.get(i));
			if (pd.isWritable() && pd.getType().equals("GEO_FIX")) {
				geoFix.add(pd);
			}
		}

		return geoFix;
	}

	/**
	 * Each writable GEO_FIX property gets the same fix as an edited value.
	 */
	public void setGeoFixValues(GeoPointDetail geoPointDetail) {

		List<PropertyDef> geoFixProperties = getGeoFixProperties();
		if (geoFixProperties.size() <= 0) {
			return;
		}

		for (int i = 0; i < geoFixProperties.size(); i++) {
			String propName = geoFixProperties.get(i).getName();
			this.getEntity().setEditedValue(propName, geoPointDetail);
		}
	}

	/**
	 * Runs only while resumed, active and not finishing. With resetLayout the builder's width is
	 * cleared, so after a configuration change the next layout pass rebuilds at the new width.
	 */
	private void refreshDetails(boolean resetLayout) {
		if (resumed && !isInactive() && !getActivityModel().isFinishing()) {
			try {
				parseGML();
				if (resetLayout && detailViewBuilder != null)
					detailViewBuilder.setRootViewWidth(null);
				loadData();
			} catch (Exception e) {
				DialogHelper.showError(e);
			}

		}
	}

	@Override
	public void onLocation(GeoPointDetail pointDetail) {

		// Always keeps the latest fix.
		pendingRecord = pointDetail;
		// a save that was waiting for the location continues now
		if (awaitingLocation) {

			awaitingLocation = false;
			onSaveClicked();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Matches the request made in onCreateView; a denial still leaves a fallback fix so saving
		// can go ahead.
		if (requestCode == 1) {
			if (ContextCompat.checkSelfPermission(getContext(),
					Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				startLocationUpdates();
			} else {
				// without permission use an empty fix
				pendingRecord = LocationFetcher.fallbackLocation();
			}
		}
	}

	/**
	 * Wraps the menu action and sends it through performAction, so it gets the same routing as
	 * menu clicks.
	 */
	@Override
	public void onItemSelected(MenuAction currentAction) {

		this.performAction(new ModelMenuItem(currentAction, getActivityModel()
				.getViewControllerHandle(), getActivityId()));

	}

	/**
	 * Used in onDataChanged's first rebuild when no focusedComponent was found.
	 */
	@Override
	public void setFocusView(FieldPresenter focusView) {
		this.focusView = focusView;
	}

}
