/*
 * Marks an activity that the branding download flow can switch into branded mode.
 */
package com.eldato.android.activity;

public interface BrandedActivity {
    void setBrandedMode();
}
