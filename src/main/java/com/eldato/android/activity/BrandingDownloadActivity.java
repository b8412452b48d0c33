/*
 * Decides whether a tenant's login or launcher branding is stale and fetches it as a small state
 * machine. runBrandingStep moves through start, login, launcher and finish, and starts at most one
 * downloader per call. Each downloader reports back through onComplete, which either ends the
 * activity on failure or calls runBrandingStep again for the next step. A step that needs no
 * download falls straight through to the next one in the same call.
 */
package com.eldato.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import app.core.Application2;
import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.BrandedLogin;
import com.eldato.android.BrandingSettings;
import com.eldato.android.v2.activity.BrandingDownloadActivityV2;

public class BrandingDownloadActivity extends Activity implements CompletionListener {
    /**
     * state always names the next step to check; each branch advances it before deciding whether
     * to download.
     */
    private enum BrandingState {start, login, launcher, finish};

    private BrandingState state = BrandingState.start;
    /**
     * Set once the login downloader starts; it forces the launcher download and is required for
     * branded mode.
     */
    private boolean loginBranding;
    private boolean succeeded;
    private Handler handler;

    public static boolean needsBranding(Activity activity, String tenantId) {
        return needsPreferenceBranding(activity, tenantId) || needsLauncherBranding(activity, tenantId);
    }

    public static Class<? extends BrandingDownloadActivity> getActivityClass() {
        return BrandingDownloadActivityV2.class;
    }

    public static boolean needsPreferenceBranding(Activity activity, String tenantId) {
        // The branding JSON is looked up for the application's current tenant
        final String currentTenantId = Application2.getInstance().getTenantId();
        final String newUrl = Application2.getInstance().getBrandingLoginJson(currentTenantId, Application2.BrandingScope.preference);
        final String oldUrl = Application2.getInstance().getBrandingLoginJson(currentTenantId, Application2.BrandingScope.session);

        // A changed path counts as stale. An absent session value is compared as "", so any
        // non-empty preference value differs, and a null preference value never matches. Only when
        // the paths match are the cached login logos checked.
        boolean result = !samePathIgnoringVersion((oldUrl == null) ? "" : oldUrl, newUrl);
        if (!result) {
            result = !BrandedLogin.getInstance().hasAllLogos(activity, tenantId);
        }
        return result;
    }

    public static boolean needsLauncherBranding(Activity activity, String tenantId) {
        // The branding JSON is looked up for the application's current tenant
        final String currentTenantId = Application2.getInstance().getTenantId();
        final String newUrl = Application2.getInstance().getBrandingJson(currentTenantId, Application2.BrandingScope.preference);
        final String oldUrl = Application2.getInstance().getBrandingJson(currentTenantId, Application2.BrandingScope.session);

        // Same rule as needsPreferenceBranding, applied to the launcher JSON and cached launcher
        // images.
        boolean result = !samePathIgnoringVersion((oldUrl == null) ? "" : oldUrl, newUrl);
        if (!result) {
            result = !BrandingSettings.getInstance().hasBrandingImages(activity, tenantId);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reset so each run starts as successful; the Handler is bound to the thread running
        // onCreate and handed to every downloader.
        succeeded = true;
        handler = new Handler();
        runBrandingStep();
    }

    @Override
    public void onComplete(boolean succeeded) {
        // A failed step ends the activity at once, so the branded-mode decision in the launcher
        // step never runs.
        if (!succeeded) {
            this.succeeded = false;
            finish();
        } else {
            runBrandingStep();
        }
    }

    /**
     * Example: if only the launcher images are missing, the first call passes start, starts the
     * launcher downloader from the login branch, and its successful completion lands in the
     * launcher branch and finishes. If nothing is stale, one call runs all three branches and
     * finishes.
     */
    protected void runBrandingStep() {
        Activity activity = AndroidApplicationProvider.getInstance().getActivityHolder().getActivity();
        String tenantId = Application2.getInstance().getTenantId();
        boolean isDone = false;

        // State::start
        if (state == BrandingState.start) {
            state = BrandingState.login;
            if (needsPreferenceBranding(activity, tenantId)) {
                this.loginBranding = true;
                new LoginLogoDownloader(this, this, handler).startDownload();
                isDone = true;
            }
        }

        // State::login
        if (state == BrandingState.login && !isDone) {
            state = BrandingState.launcher;
            // After a login download the launcher images are fetched even when the launcher check
            // alone would not need them.
            if (needsLauncherBranding(activity, tenantId) || this.loginBranding) {
                new LauncherLogoDownloader(this, this, handler).startDownload();
                isDone = true;
            }
        }

        // State::launcher
        if (state == BrandingState.launcher && !isDone) {
            state = BrandingState.finish;
            // Branded mode is set on a branded screen (the logon screen, which then resets the
            // provider state) only when login branding downloaded and every step succeeded.
            // Otherwise, as after a challenge answered on its own screen, the state is reset here.
            if (succeeded && loginBranding && activity instanceof BrandedActivity) {
                ((BrandedActivity)activity).setBrandedMode();
            } else {
                AndroidApplicationProvider.getInstance().resetState();
            }
            isDone = true;
            finish();
        }

        // State::finish
        if (state == BrandingState.finish && !isDone) {
            throw new RuntimeException("State machine violation in BrandingDownloadActivity");
        }
    }

    private static boolean samePathIgnoringVersion(String url1, String url2) {
        if (url2 == null) { return false; }

        // Compare the URLs with any "/vsNN/" or "/vsNNN/" segment removed
        url1 = url1.replaceAll("/vs[0-9]{2,3}/", "/");
        url2 = url2.replaceAll("/vs[0-9]{2,3}/", "/");
        return url1.equals(url2);
    }

}
