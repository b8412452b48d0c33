/*
 * Abstract base for the app's fragments, holding an ActivityController set through
 * setActivityModel from which nearly every getter derives its values: the activity id (the view
 * context's model handle), the form id (its pane id) and the view controller cast to
 * DialogController. The definition getters look up the item for the form id and return one facet
 * of it. Loading goes through loadWithProgress, which clears the page flag and runs reloadCurrent
 * and loadData, and these forward the current activity id to the subclass's onDataRefreshed and
 * onDataChanged. setPanel attaches a title bar and registers the fragment as its menu host.
 */
package com.eldato.android.fragment;

import android.support.v4.app.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import app.core.Messages;
import app.core.base.data.model.EditorContext;
import app.core.base.data.model.RecordListContext;
import app.core.presenter.LargeBinaryPresenter;
import app.core.presenter.ListPresenter;
import app.core.presenter.PresenterBase;
import app.controller.DialogController;
import app.dialog.client.CalendarDef;
import app.dialog.client.GraphDef;
import app.dialog.client.ListDef;
import app.dialog.client.LocationProperties;
import app.dialog.client.MenuAction;
import app.dialog.client.TableEditor;
import app.dialog.client.UrlComponent;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.DialogHelper;
import com.eldato.android.IdFactory;
import com.eldato.android.activity.ActivityController;
import com.eldato.android.component.TitleMenuBar;
import com.github.openjson.JSONException;
import com.github.openjson.JSONObject;
import com.eldato.android.menu.ActionMenuItem;
import com.eldato.android.menu.MenuItem2;
import com.eldato.android.menu.ModelMenuItem;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragment extends Fragment implements com.eldato.android.fragment.MenuHost {
    /**
     * Only markDetached sets this, and nothing here clears it, so once marked the fragment stays
     * inactive.
     */
    private boolean detached = false;
    private ActivityController activityModel;
    private TitleMenuBar panel;
    private boolean menuEnabled = true;
    /**
     * Guards loadWithProgress against overlapping loads; it is set before the load runnables are
     * built and cleared only in the finally block of the load action.
     */
    private boolean loading;
    /**
     * The padding values are exposed through getters for subclasses; ErrorFragment applies them to
     * its list view.
     */
    private int paddingBottom;
    private int paddingLeft;

    private int paddingRight;
    private int paddingTop;
    protected View contentView;

    // advance the id sequence twice
    static {
        IdFactory.nextId();
        IdFactory.nextId();
    }

    private boolean isMarkedDetached() {
        return detached;
    }


    public boolean isInactive() {
    	// Each check is needed: no controller, a controller that can close, a fragment marked
    	// detached, or no host activity (getActivity()) all count as inactive.
    	return getFormContext() == null
                || getFormContext().canClose()
    			|| isMarkedDetached()
                || getActivity() == null;
    }

    /**
     * Empty override: nothing is written to the bundle here and the superclass implementation is
     * not called.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    public boolean isMenuEnabled() {
		return menuEnabled;
	}

    /**
     * Menu item whose action re-runs onDataRefreshed for the current activity id; any Throwable is
     * shown through DialogHelper instead of escaping the menu callback.
     */
    protected MenuItem2 createRefreshItem() {
		Runnable runnable = new Runnable() {
            public void run() {
				try {
					onDataRefreshed(getActivityId());
				} catch (Throwable t) {
					DialogHelper.showError(t);
				}
			}
		};

        return new ActionMenuItem("#refresh", runnable, "Refresh");

	}

    /**
     * Same pattern as the refresh item, but it runs loadData, which ends in onDataChanged.
     */
    protected Runnable reloadRunnable() {

        return new Runnable() {
		    @Override
		    public void run() {
		        try {
		            loadData();
		        } catch (Throwable t) {
		            DialogHelper.showError(t);
		        }
		    }
		};
    }


    /**
     * A non-null title as the first message makes loadWithProgress use the progress-dialog branch
     * when the fragment is added.
     */
    protected void updateTitle() {
        loadWithProgress(getTitle(), DialogHelper.refreshingMessage);
    }

    protected void refreshTitle() {
        // With no subtitle, both messages are null, so the load runs through
        // runWithProgressCallbacks without a dialog.
        if (getSubtitle() == null) {
            loadWithProgress(null, null);
        }
        else {
            updateTitle();
        }
    }


    /**
     * Load state and data from the server into the current activity / view.
     */
    protected void reloadCurrent() {
        // CalendarFragment handles this callback by starting its asynchronous calendar load when
        // the id matches and its view exists.
        onDataRefreshed(getActivityId());
    }

    /**
     * Load server data into the current activity / view.
     */
    public void loadData() {
        onDataChanged(getActivityId());
    }


    /**
     * Checks to see if the data is stale, ie: that it needs to be reloaded from the server.
     */
    protected boolean isDataStale() {
        // While the controller reports a refresh in progress this always answers false, whatever
        // the page flag says; loadWithProgress clears the flag when it starts.
        if ( !getActivityModel().isRefreshing() ) {
            return getAppSession().isFlagged( getActivityId() );
        }
        return false; // a refresh is already in progress
    }

    protected void showPanel() {
        // The panel is null until setPanel runs with the menu enabled, so show and hide do nothing
        // before that.
        if (panel != null) {
    		panel.setVisibility(View.VISIBLE);
    	}
    }

	@Override
	public void onDestroyView() {
	    super.onDestroyView();
	}

    /**
     * Mark this fragment as detached, so that isInactive() reports true.
     */
    public void markDetached() {
        this.detached = true;
    }

    public void showMenuNotImplemented() {
        DialogHelper.showMessage("Menu not implemented");
    }

    public void saveChanges() {
        try {
            // Closing goes through the view controller, and any failure is reported in a dialog
            // instead of being thrown.
            getActivityModel().getViewController().close();
        }
        catch (Throwable t) {
            DialogHelper.showError(t);
        }
    }

    protected boolean finishActivityIfNeeded() {

        // if the activity model is not ready, we can't render / run.
        if (getActivityModel() == null || getActivityModel().isNotReady()) {
            // Finishes the host only when it is attached and not already finishing; the true
            // result tells the caller to stop rendering.
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().finish();
            }
            return true;
        }
        return false;
    }

    protected AndroidApplicationProvider getAppSession() {
        return AndroidApplicationProvider.getInstance();
    }


    protected CalendarDef getViewDef() {
        // Each definition getter looks up the item for the current form id; this one returns its
        // calendar facet, and those below return the list, details, image picker, graph and map
        // facets.
        return getWorkbench().getAttribute(getFormId()).getCalendar();
    }

    protected ModelMenuItem createPanelView(String actionId) {
        MenuAction action = null;
        try {
            action = new MenuAction(new JSONObject());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        // If that throws, action is still null and this line throws NullPointerException.
        action.setActionId(actionId);
        // The item is bound to the current view controller handle and activity id, so it acts on
        // this fragment's view.
        return new ModelMenuItem(action, getActivityModel().getViewControllerHandle(), getActivityId());
    }

    protected ListDef getActionDef() {
        return getWorkbench().getAttribute(getFormId()).getList();
    }

    protected TableEditor getPanelDef() {
        return getWorkbench().getAttribute(getFormId()).getDetails();
    }

    protected UrlComponent getFilterDef() {
        return getWorkbench().getAttribute(getFormId()).getImagePicker();
    }

    protected GraphDef getCommandDef() {
        return getWorkbench().getAttribute(getFormId()).getGraph();
    }

    protected LocationProperties getPropertyDef() {
        return getWorkbench().getAttribute(getFormId()).getMap();
    }

    public String getActivityId() {
        // This id is the key for the page flag, the model lookup and the child-controller lookup
        // below.
        return getActivityModel().getViewContext().getModelHandle();
    }

    public RecordListContext getEventList() {
        // getEventList and getEntity fetch the same model and differ only in the cast, so calling
        // the one that does not match the model's type throws ClassCastException.
        return ((RecordListContext) getFormContext().findModelByName(getActivityId()));
    }

    protected PresenterBase getRecordSet() {
        return getFormContext().getChildController( getActivityId() );
    }

    protected ListPresenter getDataSource() {
        // Both narrowing getters cast the child controller found for the activity id and throw
        // ClassCastException if it is of another type.
        return (ListPresenter) getRecordSet();
    }

    protected LargeBinaryPresenter getQueryResult() {
        return (LargeBinaryPresenter) getRecordSet();
    }

    protected String getFormId() {
        return getActivityModel().getViewContext().getPaneId();
    }

    public EditorContext getEntity() {
        return (EditorContext) getFormContext().findModelByName(getActivityId());
    }

    /**
     * Returns the same cast controller as getFormContext.
     */
    protected DialogController getWorkbench() { return (DialogController) getActivityModel().getViewController(); }

    protected DialogController getFormContext() {
        return (DialogController) getActivityModel().getViewController();
    }

    public String getTitle() {
        CharSequence title = getSubtitle();
        // The activity title is used only when the subtitle is null or empty, preferring the
        // parent activity's title; for example, a null subtitle with no activity gives "View",
        // while an empty subtitle with no activity returns "".
        if (title == null || title.length() == 0) {
            Activity activity = getActivity();
            if (activity != null && activity.getParent() != null) {
                activity = activity.getParent();
            }
            if (activity != null) {
                title = activity.getTitle();
            }
        }
        return title == null ? "View" : title.toString();
    }


    protected List<MenuItem2> getMenuItems() {
		// An empty list by default, so setPanel does not register this fragment as a menu host
		// unless a subclass returns items.
		return new ArrayList<MenuItem2>();
	}

	public ActivityController getActivityModel() {
		return activityModel;
	}

    public int getPaddingBottom() {
		return paddingBottom;
	}

    public int getPaddingLeft() {
		return paddingLeft;
	}

    public int getPaddingRight() {
		return paddingRight;
	}

    public int getPaddingTop() {
		return paddingTop;
	}

    protected void hidePanel() {
        if (panel != null) {
    		panel.setVisibility(View.GONE);
    	}
    }

    public void setActivityModel(ActivityController activityModel) {
		this.activityModel = activityModel;
	}

    public void setPanel(TitleMenuBar panel) {
        // When the menu is disabled the call is ignored entirely and any earlier panel is kept.
        if (menuEnabled){
            this.panel = panel;

            String subTitle = this.getSubtitle();
            if (subTitle != null) {
                this.panel.setTitle(subTitle);
            }


            if (getMenuItems().size() > 0) {
				panel.setMenuHost(this);
			}
        }
	}

    public void setMenuEnabled(boolean menuEnabled) {
        // Affects only later setPanel calls; a panel already attached keeps its title and menu
        // host.
        this.menuEnabled = menuEnabled;
	}

    /**
     * Runs reloadCurrent() and then loadData(), with a progress dialog showing the given text
     * when a message is given and the fragment is attached to its activity.  Only one load runs
     * at a time; a request made while loading shows the busy message instead.
     *
     * @param msg	Initial message (if any)
     * @param msg2	Secondary message passed to the progress dialog.
     */
    public void loadWithProgress(final String msg, final String msg2) {

        // A second request while a load is running gets a short busy toast and is dropped, not
        // queued.
        if (loading) {
            DialogHelper.showStatusMessage(Messages.busyMessage, Toast.LENGTH_SHORT);
            return;
        }

        loading = true;

        // unflag the data
        getAppSession().setPageFlag(getActivityId(), false);

        // Failures in this step are shown but do not stop the load action from being passed along.
        Runnable prepareFromStateAction = new Runnable() {
		    public void run() {
				try {
					reloadCurrent();
				} catch ( Throwable t ) {
					DialogHelper.showError(t);
				}
			}
		};

		Runnable loadFromModelAction = new Runnable() {
		    public void run() {

		        try {
			        loadData();
		        } catch (Exception e){
		            // The failure is silenced when the fragment is inactive or a newer result is
		            // already pending.
		            if (isInactive() || getActivityModel().hasPendingResult())
                    {
                        // the activity is being shut down or a new action has already been requested
                        // prior to the results of this request being processed.  Ignore the error.
                    } else {
                        e.printStackTrace();
                        DialogHelper.showError(e);
                    }

                }
                finally {
                    loading = false;
                }
		    }
		};

		// The dialog branch needs both a message and attachment; for example, refreshTitle with no
		// subtitle passes null and takes the callbacks branch.
		boolean attachedToActivity = isAdded();
		if ( msg != null && attachedToActivity ) {
			DialogHelper.runWithProgressDialog(prepareFromStateAction, loadFromModelAction, msg, msg2);
		}
		else {
			DialogHelper.runWithProgressCallbacks(prepareFromStateAction, loadFromModelAction);
		}
	}
}
