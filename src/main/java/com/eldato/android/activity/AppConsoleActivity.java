/*
 * Shows a two-tab developer console: a call log tab fed by getFilteredEntries and a stack trace
 * tab fed by getStackTraceEntries, both reading records from the application provider. The pager
 * adapter holds the two fragments, and the options menu and filter dialog look pages up through it
 * to clear records or refresh the log. The filterText field is shared: the filter dialog writes it
 * and getFilteredEntries reads it trimmed. Menu items are created in onCreateOptionsMenu and
 * matched by identity afterwards, so onPrepareOptionsMenu and onMenuItemClick depend on it having
 * run.
 */
package com.eldato.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;

import app.dialog.client.CallTiming;

import com.eldato.android.DialogHelper;
import com.eldato.android.fragment.LogFragment;
import com.eldato.android.fragment.StackTraceFragment;
import com.eldato.android.fragment.StackTraceFragment.StackTraceEntry;
import com.eldato.android.resources.LayoutResources;
import com.eldato.android.resources.ResourceIds;
import com.eldato.android.v2.activity.AppConsoleActivityV2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AppConsoleActivity extends BaseActivity implements MenuItem.OnMenuItemClickListener {

	/**
	 * Returns the concrete subclass that callers should launch instead of this class itself.
	 */
	public static Class< ? extends AppConsoleActivity>   intentClass() {
		return AppConsoleActivityV2.class;
	}
	
	/**
	 * Every fragment given to ConsolePagerAdapter must implement this, because getPageTitle casts
	 * each page to it for the tab label.
	 */
	public interface TitledPage {
		
		String getTitle();
	}
	
	/**
	 * Serves a fixed, caller-supplied fragment list by position; the list is held by reference and
	 * updated in place by instantiateItem.
	 */
	public class ConsolePagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

		private List<Fragment> fragments;
		
		public ConsolePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// After the activity is recreated, the fragment manager can return a restored fragment
			// instead of the one created in onCreate. Storing it in the list keeps getItem, and
			// with it getCurrentFragment and findLogFragment, pointing at the instance actually on
			// screen.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			fragments.set(position, fragment);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return ((TitledPage) fragments.get(position)).getTitle();
		}
	}
	
	private ViewPager viewPager;
	private MenuItem filterItem, clearItem, forceNpeItem, refreshItem;
	private String filterText = "";

	/**
	 * Builds the stack trace list by putting a blank StackTraceEntry(null) between consecutive
	 * error records, never after the last. Three records give five items and one record gives one.
	 * With no records, a single message entry is returned, so the list is never empty.
	 */
	public Collection<? extends DialogHelper.ErrorInfo> getStackTraceEntries() {
		List result = new ArrayList<Object>();
		DialogHelper.ErrorInfo[] entries = getAndroidApplicationProvider().getEventRecords();
		for (int i = 0; i < entries.length; i++) {
			result.add(entries[i]);
			if (i < (entries.length-1)) {
				result.add(new StackTraceEntry(null));
			}
		}
		if (result.size() == 0) {
			result.add(new StackTraceEntry("No Stack Trace Entries to display"));
		}
		return result;
	}

	/**
	 * Builds the call log list in record order. A method marker entry is added before a call when
	 * its start is under 1250 ms after the previous call's start or end, whether or not the call
	 * itself passes the filter. Example: the previous call started at 10000 and ended at 10800,
	 * and the next starts at 11500; deltaReference is 1500 but deltaCompletion is 700, so a marker
	 * is added. For the first call both deltas are measured from zero.
	 */
	public Collection<? extends CallTiming> getFilteredEntries() {
		List result = new ArrayList<Object>();
		CallTiming[] entries = getAndroidApplicationProvider().getCallRecords();
		long lastReferenceTime = 0L, lastCompletionTime = 0L;
		boolean isEntryAllowed = false;
		for (CallTiming entry : entries) {
			long deltaReference = entry.getStartTime().getTime() - lastReferenceTime;
			long deltaCompletion = entry.getStartTime().getTime() - lastCompletionTime;
			System.out.println("Delta: " + deltaReference + " " + deltaCompletion);
			// A call starting within 1250 ms of the previous one gets a method marker entry
			if (deltaReference < 1250 || deltaCompletion < 1250) {
				isEntryAllowed = true;
			} else {
				isEntryAllowed = false;
			}
			if (isEntryAllowed) {
				result.add(new LogFragment.MessageLogEntry(entry.getMethod()));
			}
			isEntryAllowed = false;
			// The trimmed filter is lowercased and split on whitespace, and a call is kept when
			// any single term occurs in its request or response text: the filter "Foo bar" keeps
			// calls containing "foo" or "bar". A blank or whitespace-only filter keeps every call.
			if (getFilterText().length() > 0) {
				for (String filterTerm: getFilterText().toLowerCase().split("\\s+")) {
					if (entry.getRequest().toString().toLowerCase().contains(filterTerm) || 
						entry.getResponse().toString().toLowerCase().contains(filterTerm)) {
						isEntryAllowed = true;
						break;
					}
				}
			} else {
				isEntryAllowed = true;			
			}
			
			if (isEntryAllowed) {
				result.add(entry);
			}
			// Both times are updated for every call, filtered out or not, so marker spacing
			// follows the unfiltered sequence.
			lastReferenceTime = entry.getStartTime().getTime();
			lastCompletionTime = entry.getEndTime().getTime();
		}
		// When nothing was added, including when a non-empty filter matched no call, an
		// EmptyLogEntry is returned so the list is never empty.
		if (result.size() == 0) {
			result.add(new LogFragment.EmptyLogEntry());
		}
		return result;	
	}
	
	/**
	 * Trimmed here, while the raw text stays in filterText so the dialog shows exactly what was
	 * typed.
	 */
	public String getFilterText() {
		return filterText.trim();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The console is built only when finishIfCrashout() returns false; otherwise viewPager
		// stays null.
		if (!finishIfCrashout()) {
			setContentView(LayoutResources.panel_app_console);
	        
	        viewPager = (ViewPager) findViewById(ResourceIds.cViewPager);
	        TabLayout tabLayout = (TabLayout)findViewById(ResourceIds.cTabLayout);
	        List<Fragment> fragments = new ArrayList<Fragment>();
	        // Tab order is fixed: the call log first, the stack trace second.
	        fragments.add(new LogFragment());
	        fragments.add(new StackTraceFragment());
	        ConsolePagerAdapter adapter = new ConsolePagerAdapter(getSupportFragmentManager(), fragments);
	        viewPager.setAdapter(adapter);
	        tabLayout.setupWithViewPager(viewPager);
			if (getSupportActionBar() != null) {           
				// A ColorDrawable of 0 is fully transparent.
				getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0));
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    super.onCreateOptionsMenu(menu);
	    // Items are kept in fields so onMenuItemClick and onPrepareOptionsMenu can match them by
	    // identity.
	    filterItem =   menu.add("Filter Log");
        filterItem.setOnMenuItemClickListener(this);
	    clearItem = menu.add("Clear Log");
        clearItem.setOnMenuItemClickListener(this);
	    forceNpeItem  = menu.add("Force NPE");
        forceNpeItem.setOnMenuItemClickListener(this);
	    refreshItem = menu.add("Refresh");

	    return true;
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {	    
	    // Returns false for items it does not handle, so the framework can process them elsewhere.
	    boolean isMenuItemMatched = true;
	    Fragment currentFragment = getCurrentFragment();
	    if (item == filterItem) {
	        showFilterDialog();
        } else if (item == clearItem) {
        	// Clear acts on whichever tab is visible: the log tab clears call records and the
        	// stack trace tab clears error records, and each refreshes only its own fragment.
        	if (currentFragment instanceof LogFragment) {
        		getAndroidApplicationProvider().clearCallRecords();
        		((LogFragment) currentFragment).refreshAdapter();
        	} else if (currentFragment instanceof StackTraceFragment) {
        		getAndroidApplicationProvider().clearEventRecords();
        		((StackTraceFragment) currentFragment).refreshAdapter();
        	}
        } else if (item == forceNpeItem) {
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Force NPE");
			builder.setMessage("Would you like to force a null pointer exception to test the failure reporting?");
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Dereferencing null throws a NullPointerException on the UI thread, which is
					// what the dialog offers in order to exercise failure reporting.
					String nullString = null;
					nullString.isEmpty();
				}
			});
			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int arg1) {}
			});
			builder.create().show();
	    } else {
	        isMenuItemMatched = false;
	    }
	    return isMenuItemMatched;
	}

	@Override
	public void handleSessionNotFound() {
	}

	/**
	 * Relies on the adapter's list, which instantiateItem keeps in step with the live fragments.
	 */
	private Fragment getCurrentFragment() {
		int currentIndex = viewPager.getCurrentItem();
		Fragment currentFragment = ((ConsolePagerAdapter)viewPager.getAdapter()).getItem(currentIndex);
		return currentFragment;
	}

	/**
	 * The input starts with the untrimmed filter text. Find and Clear both refresh the log
	 * fragment whichever tab is showing, and Cancel leaves the filter unchanged.
	 */
	private void showFilterDialog() {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle("Filter");
	    builder.setMessage("Enter a term to be searched for throughout the" + " log " + "data.");
	    final EditText input = new EditText(this);
	    input.setText(filterText);
	    builder.setView(input);
	    builder.setPositiveButton("Find", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            filterText = input.getText().toString();
	            findLogFragment().refreshAdapter();	                
	        }
	    });
	    
	    builder.setNeutralButton("Clear", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            filterText = "";
	            findLogFragment().refreshAdapter();	                                
	        }
	    });
	    
	    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {}
	    });
	    builder.create().show();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	    ConsolePagerAdapter adapter = (ConsolePagerAdapter) viewPager.getAdapter();
	    Fragment currentFragment = adapter.getItem(viewPager.getCurrentItem());
	    // All items are hidden first. Then the log tab shows Filter and Clear, any other tab shows
	    // Clear and Force NPE, and Refresh stays hidden.
	    filterItem.setVisible(false);
	    clearItem.setVisible(false);
	    forceNpeItem.setVisible(false);
	    refreshItem.setVisible(false);
	    // Compared by identity with the first LogFragment in the adapter.
	    if (currentFragment == findLogFragment()) {
	        filterItem.setVisible(true);
	        clearItem.setVisible(true);
	    } else {
	        clearItem.setVisible(true);
	        forceNpeItem.setVisible(true);
	    }
	    return true;
	}

	/**
	 * Returns the first LogFragment among the adapter's pages, or null if there is none.
	 */
	private LogFragment findLogFragment() {
	    LogFragment result = null;
	    ConsolePagerAdapter adapter = (ConsolePagerAdapter) viewPager.getAdapter();
	    for (int i = 0; i < adapter.getCount(); i++) {
	        Fragment page = adapter.getItem(i);
	        if (page instanceof LogFragment) {
	            result = (LogFragment) page;
	            break;
	        }
	    }
	    return result;
	}

}
