/*
 * Supplies the login screen's branding (colours, placements, logo sizes, up-scale limits and
 * images) for one app version, with logo images taken from either live settings or a per-version
 * file cache. Every getter checks getSettings() first: when a settings object is present it alone
 * answers, and otherwise the value is read from the cached store keyed by appVersion. The store is
 * loaded through openStore, and the three image keys in logoKeys are turned into drawables by
 * loadSampledBitmap. fitLogoToView is a static layout helper that sizes an ImageView from a
 * percentage of screen height, the image's aspect ratio and an up-scale cap.
 */
package com.eldato.android;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Display;
import android.widget.ImageView;

import app.core.Application2;
import app.core.base.data.model.StyleAttributes;
import com.github.openjson.JSONObject;
import com.eldato.android.resources.DrawableRes;

@SuppressWarnings("UnusedDeclaration")
public class BrandedLogin extends AbstractFileCache {
    /**
     * Shared instance handed out by getInstance; it never receives settings there, so its getters
     * read only the cache until setSettings is called.
     */
    private static BrandedLogin instance;

    /**
     * Returned by getKeys as the cached entries whose values are image URLs rather than plain
     * settings.
     */
    public static final String[] logoKeys = {"topLogoURL", "bottomLogoURL", "backgroundURL"};

    /**
     * Converts a target size into a scale factor capped at maxScale percent, truncating to whole
     * percents; e.g. size 300, imageSize 100, maxScale 250 gives 300, clamped to 250, so 2.5. A
     * maxScale of 100 or less, or an imageSize of 0, returns 1.0 and so avoids division by zero.
     */
    private static double clampedScale(int size, int imageSize, int maxScale) {
        double scale = 1.0;

        if( maxScale > 100 && imageSize > 0 ) {
            int possibleScale = (int) ((double) size/(double) imageSize * 100.0);

            if( possibleScale > maxScale )
                possibleScale = maxScale;

            scale = possibleScale/100.0;
        }
        return scale;
    }

    /**
     * Null means "use the cache"; when set, it replaces the cache for every getter that checks it,
     * even for fields it leaves null.
     */
    private BrandingSettings2 settings;

    public static BrandedLogin create(String appVersion) {
        BrandedLogin branding = new BrandedLogin();

        // Starts suppressed, and only an instance with no cached branding for this version takes
        // the logon config as its settings.
        branding.setSessionSuppressed(true);

        // isCached is overridden to count settings as cached, but settings are still null on a new
        // instance, so only the base cache decides here.
        if( !branding.isCached(appVersion) )
            branding.setSettings(AppConfigProvider.getInstance().getLogonConfig());
        return branding;
    }

    /**
     * Unlike create, this neither suppresses the session nor assigns settings.
     */
    public static BrandedLogin getInstance() {
        if( instance == null ) {
            instance = new BrandedLogin();
        }
        return instance;
    }

    /**
     * With settings present the colour comes from the hex string exposed as getBackgroundURL,
     * which holds the backgroundColor field; a null string gives null rather than a cache lookup.
     */
    public Integer getBackgroundColor(Activity context, String appVersion) {
        Integer color = null;

        if( getSettings() != null ) {
            if( getSettings().getBackgroundURL() != null )
                color = StyleAttributes.colorFromHex(getSettings().getBackgroundURL());
        } else {
            color = getCachedInteger(context, appVersion, "backgroundColor");
        }
        return color;
    }

    public String getBackgroundPlacement(Activity context, String appVersion) {
        String placement = null;
        if( getSettings() != null ) {
            if( getSettings().getBackgroundPlacement() != null )
                placement = getSettings().getBackgroundPlacement();
        } else {
            placement = (String) getCachedValue(appVersion, "backgroundPlacement");
        }
        return placement;
    }

    public Integer getBottomLogoMaxUpScale(Activity context, String appVersion) {
        Integer scale = null;
        if( getSettings() != null ) {
            if( getSettings().getBottomLogoMaxUpScale() != null )
                scale = getSettings().getBottomLogoMaxUpScale();
        } else {
            scale = (Integer) getCachedValue(appVersion, "bottomLogoMaxUpScale");
        }
        // Applies to both sources, so a missing settings field and a missing cache entry both give
        // 500.
        return scale != null ? scale : 500; // Default to 500% scaling (100 = 100% of image size)
    }

    public String getBottomLogoPlacement(Activity context, String appVersion) {
        String placement = null;
        if( getSettings() != null ) {
            if( getSettings().getBottomLogoPlacement() != null )
                placement = getSettings().getBottomLogoPlacement();
        } else {
            placement = (String) getCachedValue(appVersion, "bottomLogoPlacement");
        }
        return placement;
    }

    public Integer getBottomLogoSize(Activity context, String appVersion) {
        Integer size = null;
        if( getSettings() != null ) {
            if( getSettings().getBottomLogoSize() != null )
                size = getSettings().getBottomLogoSize();
        } else {
            size = (Integer) getCachedValue(appVersion, "bottomLogoSize");
        }
        return size;
    }

    /**
     * Has no settings counterpart, so it reads the cache even when settings are set.
     */
    public Integer getCredentialsVStart(Activity context, String appVersion) {
        return (Integer) getCachedValue(appVersion, "credentialsVStart");
    }

    /**
     * Settings supply a resource id and the cache supplies a URL; the two are never combined, so
     * settings without a background resource return null.
     */
    public Drawable getBackgroundDrawable(Activity context, String appVersion, int reqWidth, int reqHeight) {
        // Try to load the image based on the local resource
        Drawable drawable = null;
        if( getSettings() != null ) {
            if( getSettings().getBackgroundResource() != null )
                drawable = context.getResources().getDrawable(getSettings().getBackgroundResource());
        } else {
            // Try to load the image based on URL
            String backgroundURL = (String) getCachedValue(appVersion, "backgroundURL");

            // "none" in the cache means no background, and a null entry also gives a null
            // drawable.
            if( backgroundURL != null && !backgroundURL.equals("none") ) {
                if( backgroundURL.equals("default") ) {
                    drawable = context.getResources().getDrawable(DrawableRes.background_default);
                } else {
                    // The cached URL is mapped back to the key under which its file was stored,
                    // and that key is what loadSampledBitmap reads.
                    String backgroundUri = findKeyByValue(appVersion, backgroundURL);

                    // Higher-density screens request a smaller decode, e.g. reqWidth 1080 on xhdpi
                    // becomes 270, which leaves more of the enlarging to the view.
                    int scale = 1;
                    if( AndroidApplicationProvider.getInstance().isXhdpi()) {
                        scale = 4;
                    } else if( AndroidApplicationProvider.getInstance().isHdpi()) {
                        scale = 2;
                    }

                    drawable = loadSampledBitmap(context, appVersion, backgroundUri, reqWidth/scale, reqHeight/scale); // background images we can handle larger scaling
                }
            }
        }
        return drawable;
    }

    public Integer getFontColor(Activity context, String appVersion) {
        Integer color = null;
        if( getSettings() != null ) {
            if( getSettings().getFontColor() != null )
                color = StyleAttributes.colorFromHex(getSettings().getFontColor());
        } else {
            color = getCachedInteger(context, appVersion, "fontColor");
        }
        return color;
    }

    /**
     * Only settings provide a title, so a cache-only instance always returns null.
     */
    public String getTitle(Activity context, String appVersion) {
        String title = null;
        if( getSettings() != null ) {
            if( getSettings().getTitle() != null )
                title = getSettings().getTitle();
        }
        // We don't have do any caching on the title
        return title;
    }

    /**
     * There is no cached top logo colour, so this is null unless settings supply one.
     */
    public Integer getTopLogoColor(Activity context, String appVersion) {
        Integer color = null;
        if( getSettings() != null ) {
            if( getSettings().getTopLogoColor() != null )
                color = getSettings().getTopLogoColor();
        }

        return color;
    }

    public Integer getTopLogoMaxUpScale(Activity context, String appVersion) {
        Integer scale = null;
        if( getSettings() != null ) {
            if( getSettings().getTopLogoMaxUpScale() != null )
                scale = getSettings().getTopLogoMaxUpScale();
        } else {
            scale = (Integer) getCachedValue(appVersion, "topLogoMaxUpScale");
        }
        return scale != null ? scale : 500; // Default to 500% scaling (100 = 100% of image size)
    }

    public String getTopLogoPlacement(Activity context, String appVersion) {
        String placement = null;
        if( getSettings() != null ) {
            if( getSettings().getTopLogoPlacement() != null )
                placement = getSettings().getTopLogoPlacement();
        } else {
            placement = (String) getCachedValue(appVersion, "topLogoPlacement");
        }
        return placement;
    }

    public Integer getTopLogoSize(Activity context, String appVersion) {
        Integer size = null;
        if( getSettings() != null ) {
            if( getSettings().getTopLogoSize() != null )
                size = getSettings().getTopLogoSize();
        } else {
            size = (Integer) getCachedValue(appVersion, "topLogoSize");
        }
        return size;
    }

    /**
     * With settings present this tests the background resource id, not a URL; otherwise it checks
     * only that a cached entry exists, so a cached "none" still counts.
     */
    public boolean hasBackgroundUrl(Activity context, String appVersion) {
        boolean hasBackgroundUrl = false;
        if( getSettings() != null ) {
            hasBackgroundUrl = getSettings().getBackgroundResource() != null;
        } else {
            hasBackgroundUrl = getCachedValue(appVersion, "backgroundURL") != null;
        }
        return hasBackgroundUrl;
    }

    /**
     * Settings and cache are ORed, so a cached bottom logo URL counts even when settings are
     * present.
     */
    public boolean hasBottomLogo(Activity context, String appVersion) {
        boolean hasBottomLogo = false;
        if( getSettings() != null ) {
            hasBottomLogo = getSettings().getBottomLogoResource() != null;
        }
        return hasBottomLogo || getCachedValue(appVersion, "bottomLogoURL") != null;
    }

    public boolean hasTopLogo(Activity context, String appVersion) {
        boolean hasTopLogo = false;
        if( getSettings() != null ) {
            hasTopLogo = getSettings().getTopLogoResource() != null;
        }
        return hasTopLogo || getCachedValue(appVersion, "topLogoURL") != null;
    }

    public Drawable getBottomLogoDrawable(Activity context, String appVersion, int reqWidth, int reqHeight) {
        Drawable drawable = null;
        if( getSettings() != null ) {
            if( getSettings().getBottomLogoResource() != null )
                drawable =  context.getResources().getDrawable(getSettings().getBottomLogoResource());
        } else {
            String bottomLogoUrl = (String) getCachedValue(appVersion, "bottomLogoURL");
            // A cached "none" means the logo is turned off; unlike the background there is no
            // "default" case.
            if( bottomLogoUrl != null && !bottomLogoUrl.equals("none") ) {
                String logoUri = findKeyByValue(appVersion, bottomLogoUrl);
                drawable = loadSampledBitmap(context, appVersion, logoUri, reqWidth, reqHeight);
            }
        }
        return drawable;
    }

    public Drawable getTopLogoDrawable(Activity context, String appVersion, int reqWidth, int reqHeight) {
        Drawable drawable = null;
        if( getSettings() != null ) {
            if( getSettings().getTopLogoResource() != null )
                drawable = context.getResources().getDrawable(getSettings().getTopLogoResource());
        } else {
            String topLogoUrl = (String) getCachedValue(appVersion, "topLogoURL");
            if( topLogoUrl != null && !topLogoUrl.equals("none") ) {
                String logoUri = findKeyByValue(appVersion, topLogoUrl);
                drawable = loadSampledBitmap(context, appVersion, logoUri, reqWidth, reqHeight);
            }
        }
        return drawable;
    }

    /**
     * Requests each image at 1x1 so that loading proves it is readable at minimal cost; a declared
     * image that fails to load makes the result false, and later checks are skipped once one
     * fails.
     */
    public boolean hasAllLogos(Activity activity, String appVersion) {
        boolean hasAllLogos = true;
        if( hasTopLogo(activity, appVersion) )
            hasAllLogos = getTopLogoDrawable(activity, appVersion, 1, 1) != null;

        if( hasAllLogos && hasBottomLogo(activity, appVersion) )
            hasAllLogos = getBottomLogoDrawable(activity, appVersion, 1, 1) != null;

        if( hasAllLogos && hasBackgroundUrl(activity, appVersion) )
            hasAllLogos = getBackgroundDrawable(activity, appVersion, 1, 1) != null;

        return hasAllLogos;

    }

    /**
     * Live settings count as cached, so callers skip loading branding whenever settings are
     * present.
     */
    @Override
    public  boolean isCached(String appVersion) {
        return getSettings() != null || super.isCached(appVersion);
    }

    public BrandingSettings2 getSettings() {
        return settings;
    }

    @Override
    protected String[] getKeys() {
        return logoKeys;
    }

    @Override
    public void reset() {
        super.reset();
    }

    protected void setSettings(BrandingSettings2 settings) {
        this.settings = settings;
    }

    /**
     * Returns null when the app config is disabled, so no branding is loaded from Application2 in
     * that case.
     */
    @Override
    protected JSONObject openStore(String appVersion, Application2.BrandingScope brandingScope) {
        JSONObject localStore = null;

        if( AppConfigProvider.getInstance().isEnabled())
            localStore = Application2.getInstance().loadBranding(appVersion, brandingScope);
        return localStore;
    }

    @Override
    protected String getFilePrefix() {
        return "BrandedLogin-";
    }

    /**
     * Converts density-independent pixels to physical pixels with the screen's density,
     * truncating; e.g. 15dp at density 2.0 gives 30.
     */
    public static int dpToPx(Activity activity, int dp) {
        Resources r = activity.getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    /**
     * Sets the view's layout width and height directly and changes nothing else; the drawable must
     * already be assigned, and height is a percentage of the usable screen height.
     */
    public static void fitLogoToView(Activity activity, ImageView iv, int height, Integer maxUpScale, int maxHeight, String appVersion) {
        Display display = AndroidApplicationProvider.getInstance().getDefaultDisplay2(activity);
        // The layout mode value is subtracted from the display height before the percentage is
        // applied.
        double screenHeight = display.getHeight() - AndroidApplicationProvider.getInstance().getLayoutMode();
        double screenWidth = display.getWidth();
        // E.g. a 1000px usable height with height 20 gives 200, then limited by maxHeight.
        double scaledHeight = Math.min(maxHeight, screenHeight * ((double) height/(double) 100));

        Drawable drawable = iv.getDrawable();

        int intrinsicHeight = 0;
        int intrinsicWidth = 0;

        if( drawable != null ) {
            // Intrinsic sizes are treated as dp and converted, so on a density-2 screen a
            // 100-unit-high image counts as 200px.
            intrinsicHeight = dpToPx(activity, drawable.getIntrinsicHeight());
            intrinsicWidth = dpToPx(activity, drawable.getIntrinsicWidth());
        }

        // First, we need to check the aspect ratio of the image so that when we scale up,
        // we don't make the width wider than the screen.
        // We scale the height of the image so that the width is the maximum screen width
        // We will use the minimum of this scaling and our scaled size
        if( intrinsicHeight < intrinsicWidth ) {
            // For a wide image the height is capped so a full-width copy would still fit; e.g.
            // 100x400 on an 800px-wide screen caps the height at 200.
            double widthScaledHeight = intrinsicHeight * ( screenWidth/((double) intrinsicWidth) );
            scaledHeight = Math.min(widthScaledHeight, scaledHeight);
        }

        // We need a little padding around the edges of the image
        int padding = dpToPx(activity, 15);
        int requestedHeight = 0;
        int requestedWidth = 0;

        // Do we need to scale the image up? Only scale if we have to and test the location of the scale up!
        if( (scaledHeight > intrinsicHeight) && maxUpScale != null ) {
            // Enlarging runs only when the target exceeds the image height and a cap is given;
            // e.g. target 150 for a 100px image with cap 500 scales both sides by 1.5.
            double scale = clampedScale((int)scaledHeight, intrinsicHeight, maxUpScale);
            requestedHeight = (int)((intrinsicHeight) * scale);
            requestedWidth = (int) ((intrinsicWidth) * scale);
        } else {
            // keep scale at 100%, but if constrained, reduce both dimensions to keep the same aspect ratio
            int constrainedHeight = (int) Math.min(scaledHeight, intrinsicHeight);
            // Shrinks the width by the same ratio as the height to keep the aspect ratio, then
            // also limits it to the screen width.
            double heightRatio = ((double) constrainedHeight)/((double) intrinsicHeight);
            int constrainedWidth = (int)Math.min(screenWidth, intrinsicWidth *(heightRatio));
            requestedHeight = constrainedHeight;
            requestedWidth = constrainedWidth;
        }

        // keep the padding inside the maximum height and the screen width
        int paddedHeight = padding * 2;
        // Two paddings of 15dp are taken off the maximum height and, by the same amount, off the
        // screen width; e.g. maxHeight 300 with 30px padding limits the height to 240.
        int paddedMaxHeight = maxHeight - paddedHeight;
        int constrainedHeight = requestedHeight > paddedMaxHeight ? paddedMaxHeight : requestedHeight;
        int constrainedWidth = requestedWidth > screenWidth - paddedHeight ? (int)screenWidth - paddedHeight : requestedWidth;

        iv.getLayoutParams().width = (int)constrainedWidth;
        iv.getLayoutParams().height = (int)constrainedHeight;
    }


}
