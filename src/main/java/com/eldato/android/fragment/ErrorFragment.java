/*
 * Shows a panel-level failure: a ListView built in code holds one fixed two-line warning row, and
 * every time the fragment resumes, an AlertDialog shows the error text from the view context. The
 * data callbacks do nothing, so loads and refreshes leave the screen unchanged. The list view is
 * created once and reused when the view is created again.
 */
package com.eldato.android.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.eldato.android.resources.DrawableRes;
import com.eldato.android.resources.LayoutResources;
import com.eldato.android.resources.ResourceIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment shown when a panel's content could not be rendered.
 */
public class ErrorFragment extends BaseFragment {

    /**
     * Row data for the error list adapter.
     *
     */
    class ErrorRow extends HashMap<String, String> {

        /**
         * The line1 and line2 keys must match the from-array in populateErrorList so that
         * SimpleAdapter binds them to the two text views.
         */
        ErrorRow(String s1, String s2) {
            super();
            put("line1", s1);
            put("line2", s2);
        }

    }


    @Override
    public String getSubtitle() {
        // With a null subtitle, setPanel sets no title and getTitle falls back to the activity's
        // title.
        return null;
    }

    @Override
    public void updateMenu(MenuHost.MenuEvent event) {
    }



    @Override
    public void onDataChanged(String forMode) {

    }

    @Override
    public void onDataRefreshed(String activityId) {
    }

    @Override
    public void onResume() {
        super.onResume();

        // build an error dialog for the result
        String errorMessage = this.getActivityModel().getViewContext().getErrorText();
        // The dialog is built and then shown.
        AlertDialog myQuittingDialogBox = new AlertDialog.Builder(getActivity())
                //set message, title, and icon
                .setIcon(DrawableRes.ic_menu_stop).setTitle("Error").setMessage(errorMessage)
                .create();
        myQuittingDialogBox.show();
    }

    /**
     * Load initial portlet data
     */
    private void populateErrorList() {

        List<ErrorRow> list = new ArrayList<ErrorRow>(1);
        list.add(new ErrorRow("An Unexpected Error Occurred", "The content for this panel could not be rendered.  Press back to try again."));

        // The adapter maps line1 to cText1 and line2 to cText2 in the warning row layout.
        ListAdapter listAdapter =  new SimpleAdapter(getActivity(), list, LayoutResources.two_line_list_warning, new String[]{"line1","line2"},new int[]{ResourceIds.cText1, ResourceIds.cText2});
        ((ListView) contentView).setAdapter(listAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // An Android view cannot be added to a second parent, so a reused list is detached from
        // its old parent before it is returned.
        if ( contentView != null ) {
            if (contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup)contentView.getParent()).removeView(contentView);
            }
        }
        else {

            contentView = new ListView(getActivity());
            contentView.setId(android.R.id.list);
            contentView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            ((ListView)contentView).setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(),
                    getPaddingBottom());

            populateErrorList();

        }

        return contentView;
    }


}
