/*
 * Shows the home screen: it paints tenant branding (background colour or image, top and bottom
 * logos, a themed badge, a powered-by row) and puts one LauncherPanel page per workbench from the
 * launcher controller into a ViewPager with tabs. onStart creates a global layout listener,
 * onResume attaches it, applies branding, restores the page index from the intent extras and
 * continues the launcher, and onPause detaches it, frees the branding bitmaps and writes the page
 * index back into the intent. applyBranding fills the logo size and upscale fields that
 * layoutViews reads to size the pager between the logos. populatePager sets tileColor, which the
 * next applyBranding uses for tab colours.
 */
package com.eldato.android.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.dialog.client.WorkbenchDef;
import app.dialog.client.WorkbenchInfo;

import com.eldato.android.CvFirebaseMessagingService;
import com.eldato.android.AppConfigProvider;
import com.eldato.android.BrandedLogin;
import com.eldato.android.BrandingSettings;
import com.eldato.android.DialogHelper;
import com.eldato.android.controller.BrandingDownloadLauncher;
import com.eldato.android.fragment.BaseFragment;
import com.eldato.android.fragment.LauncherPanel;
import com.eldato.android.resources.DrawableRes;
import com.eldato.android.resources.LayoutResources;
import com.eldato.android.resources.ResourceIds;
import com.eldato.android.util.BitmapHelper;
import com.eldato.android.util.ClickThrottle;
import com.eldato.android.util.DisplayUtils;
import com.eldato.android.util.UiUtil;
import com.eldato.android.v2.activity.HomeActivityV2;
import com.eldato.gml.GlobalGML;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.joda.time.LocalDateTime;

public class HomePageActivity extends BaseActivity implements MenuItem.OnMenuItemClickListener {
    /**
     * Created only in V2 mode by onCreateOptionsMenu, so it stays null otherwise; onResume passes
     * it to updateBellIcon in every mode.
     */
    private MenuItem notificationItem;
    private ImageView hexagonBug;
    private FrameLayout mainViewColor;
    private ImageView backgroundImage;
    private ImageView bottomLogoImage;
    private ImageView topLogoImage;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private LinearLayout poweredBy;
    private LinearLayout poweredByEldato;
    private ClickThrottle clickThrottle;
    /**
     * Logo sizes are percentages of display height, and the upscale fields are limits from
     * branding. applyBranding resets all four on each pass, and layoutViews passes them to
     * fitLogo.
     */
    private Integer topLogoSize;
    private Integer topLogoMaxUpScale;
    private Integer bottomLogoSize;
    private Integer bottomLogoMaxUpScale;
    /**
     * Set from branding by populatePager. While it is null, applyBranding leaves the tab colours
     * alone. It is also used when GML gives no selector text colour.
     */
    private Integer tileColor = null;
    private Integer pagerState;
    /**
     * Created in onStart, attached in onResume, detached in onPause and set to null in onStop. It
     * reruns layoutViews whenever the pager's view tree lays out.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * True whenever the branding bitmaps have been released. onConfigurationChanged only relays
     * out the screen while branding is live, that is, while this is false.
     */
    private boolean imagesCleared = true;

    public static int getPinSize() {
        return DisplayUtils.dpToPx(32);
    }

    public static int getDeviceImageSize() {
        return DisplayUtils.dpToPx(50);
    }

    public static int getMaxImageSize() {
        return DisplayUtils.dpToPx(250);
    }

    /**
     * Tile size when the branding gives none: the launcher panels' 1.4 scale of a 100 dp tile.
     */
    public static int getDefaultTileSize() {
        return DisplayUtils.dpToPx(140);
    }

    /**
     * Callers that launch the home page get the V2 subclass, not this class.
     */
    public static Class<? extends HomePageActivity> intentClass() {
        return HomeActivityV2.class;
    }

    /**
     * Frees the old branding bitmaps, then applies the tenant's background, logos, badge and
     * powered-by row. It finishes with layoutViews so the pager margins match the new logo
     * visibility.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void applyBranding() {
        clearBrandingImages();
        // Set back to false straight after clearing, which marks branding as live for
        // onConfigurationChanged.
        imagesCleared = false;
        BrandingSettings branding = BrandingSettings.getInstance();
        String trxId = getCvApplication().getTenantId();
        // Reset so that a tenant with no logo URLs leaves sizes of 0 and no upscale limit for
        // layoutViews.
        topLogoSize = bottomLogoSize = 0;
        topLogoMaxUpScale = bottomLogoMaxUpScale = null;
        if (tileColor != null && GlobalGML.getWorkbenchSelectorTextColor() == null) {
            tabLayout.setTabTextColors(tileColor, tileColor);
            tabLayout.setSelectedTabIndicatorColor(tileColor);
        }
        // Without a branding colour the background is 0, which is fully transparent.
        if (branding.getBackgroundColor(this, trxId) != null) {
            mainViewColor.setBackgroundColor(branding.getBackgroundColor(this, trxId));
        } else {
            mainViewColor.setBackgroundColor(0);
        }
        // The display's width and height bound the background image decode.
        Display display = getAndroidApplicationProvider().getDefaultDisplay2(this);
        if (branding.hasBackgroundUrl(this, trxId)) {
            Drawable image = branding.getBackgroundDrawable(this, trxId, display.getWidth(), display.getHeight());
            String placement = branding.getBackgroundPlacement(this, trxId);
            // Placement is null or "stretch": the drawable becomes the view background and
            // stretches. "tile": only a BitmapDrawable is used, repeated on both axes. "fit" and
            // "fill" set it as the image content. Any other value leaves the view as it was.
            if (placement == null || placement.equals("stretch")){
                backgroundImage.setImageDrawable(null);
                setBackground(backgroundImage, image);
            } else if (placement.equals("tile")){
                if (image instanceof BitmapDrawable) {
                    backgroundImage.setImageDrawable(null);
                    setBackground(backgroundImage, image);
                    BitmapDrawable bitmap = (BitmapDrawable) image;
                    bitmap.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    setBackground(backgroundImage, image);
                }
            } else if (placement.equals("fit")) {
                backgroundImage.setImageDrawable(image);
                setBackground(backgroundImage, null);
                backgroundImage.setAdjustViewBounds(true);
            } else if (placement.equals("fill")) {
                backgroundImage.setImageDrawable(image);
                backgroundImage.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
                setBackground(backgroundImage, null);
            }
            // Alpha is applied only when branding supplies one; otherwise the view keeps its
            // earlier alpha.
            Float backgroundAlpha = branding.getBackgroundAlpha(this, trxId);
            if (backgroundAlpha != null) {
                backgroundImage.setAlpha(backgroundAlpha);
            }
        } else if (branding.isCached(trxId)) {
            backgroundImage.setVisibility(View.GONE);
        }
        if (branding.hasTopLogoUrl(this, trxId)) {
            topLogoSize = branding.getTopLogoSize(this, trxId);
            // With no size the default is 20 percent: on a 1920 px tall display that is 0.2 × 1920
            // = 384 px high, and the logo takes the full display width.
            topLogoSize = topLogoSize == null ? 20 : topLogoSize;
            double heightRatio = (topLogoSize.doubleValue() / 100.0);
            int imageWidth = display.getWidth();
            int imageHeight = (int) (getAndroidApplicationProvider().getDisplay().getHeight() * heightRatio);
            Drawable topLogo = branding.getTopLogoDrawable(this, trxId, imageWidth, imageHeight);
            topLogoImage.setImageDrawable(topLogo);
            topLogoImage.setVisibility(View.VISIBLE);
            // Stored for layoutViews, which fits the logo within this upscale limit.
            topLogoMaxUpScale = branding.getTopLogoMaxUpScale(this, trxId);
            String placement = branding.getTopLogoPlacement(this, trxId);
            setLogoGravity(topLogoImage, placement, Gravity.TOP);
        } else {
            topLogoImage.setVisibility(View.GONE);
        }

        if (branding.hasBottomLogoUrl(this, trxId)) {
            bottomLogoSize = branding.getBottomLogoSize(this, trxId);
            // The bottom logo defaults to 15 percent, for example 0.15 × 1920 = 288 px high.
            bottomLogoSize = bottomLogoSize == null ? 15 : bottomLogoSize;
            double heightRatio = (bottomLogoSize.doubleValue() / 100.0);
            int imageWidth = display.getWidth();
            int imageHeight = (int) (getAndroidApplicationProvider().getDisplay().getHeight() * heightRatio);
            Drawable bottomLogo = branding.getBottomLogoDrawable(this, trxId, imageWidth, imageHeight);
            bottomLogoImage.setImageDrawable(bottomLogo);
            bottomLogoImage.setVisibility(View.VISIBLE);
            bottomLogoMaxUpScale = branding.getBottomLogoMaxUpScale(this, trxId);
            String placement = branding.getBottomLogoPlacement(this, trxId);
            setLogoGravity(bottomLogoImage, placement, Gravity.BOTTOM);
        } else {
            bottomLogoImage.setVisibility(View.GONE);
        }

        // The theme badge is shown and sized through UiUtil, and layoutViews then reserves top
        // space for it instead of the top logo.
        if (isHexagonTheme(trxId)) {
            hexagonBug.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) hexagonBug.getLayoutParams();
            UiUtil.applyLayoutSize(layoutParams, this);
        } else {
            hexagonBug.setVisibility(View.GONE);
        }

        LocalDateTime now = new LocalDateTime();
        LocalDateTime cutoff = new LocalDateTime(2018,6,14,0,0);
        // The powered-by row stays visible only when the session token equals one specific value
        // and the local time is before a fixed cutoff. After that cutoff it is always hidden.
        if (!"PC-DMIS".equals(AppConfigProvider.getInstance().getSessionToken()) || !now.isBefore(cutoff) ) {
            poweredByEldato.setVisibility(View.GONE);
        }

        layoutViews();
    }

    /**
     * The theme is detected only by the tenant's font-family string.
     */
    private boolean isHexagonTheme(String trxId) {
        BrandingSettings.getInstance();
        return "HEXAGON-GENERIC".equals(BrandingSettings.getInstance().getFontFamily(this, trxId));
    }

    /**
     * Every background assignment in this class goes through this wrapper.
     */
    private void setBackground(ImageView imageView, Drawable drawable) {
        imageView.setBackgroundDrawable(drawable);
    }

    /**
     * Shows a progress dialog while the first runnable loads the launcher images, passing any
     * failure to the launcher's handleError. The second runnable calls reloadIfReady, and its
     * errors go to an error dialog.
     */
    private void loadHomePage() {
        DialogHelper.runWithProgressDialog(new Runnable() {
            @Override
            public void run() {
                try {
                    getLauncher().loadLauncherImages();
                } catch (Throwable t) {
                    getLauncher().handleError(t);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                try {
                    reloadIfReady();
                } catch (Throwable t) {
                    DialogHelper.showError(t);
                }
            }
        }, "Home Page", DialogHelper.refreshingMessage);
    }

    /**
     * Does nothing when there is no launcher or it is still busy, so pages are never built from
     * half-loaded images.
     */
    private void reloadIfReady() {
        if ((getLauncher() != null) && !getLauncher().isBusy()) {
            populatePager();
        }
    }

    /**
     * The flag is set before the bitmaps are released, so a configuration change cannot relayout
     * views that are being emptied.
     */
    private void clearBrandingImages() {
        imagesCleared = true;
        BitmapHelper.clearImage(backgroundImage);
        BitmapHelper.clearImage(bottomLogoImage);
        BitmapHelper.clearImage(topLogoImage);
    }

    @Override
    protected Runnable getBackRunnable() {
        // Back navigation closes the session and then asks for garbage collection. Any failure is
        // shown as an error dialog, not thrown.
        return new Runnable() {
            @Override
            public void run() {
                try {
                    getCvApplication().closeSession();
                    System.gc();
                } catch (Throwable t) {
                    DialogHelper.showError(t);
                }
            }
        };
    }

    /**
     * Returns the workbench's actions only when the launcher has no pending messages and holds an
     * image for the key. Otherwise it returns a new empty list.
     */
    public List<WorkbenchInfo> getLauncherItems(String keyName) {
        List<WorkbenchInfo> newList = new ArrayList<>();
        if (getLauncher().getMessages() == null) {
            if (getLauncher().getLauncherImage(keyName) != null) {
                return getWorkbench(keyName).getActions();
            }
        }
        return newList;
    }

    public WorkbenchDef getWorkbench(String keyName) {
        return getLauncher().getLauncherImage(keyName);
    }
    /**
     * Casts the view controller, so it throws ClassCastException if the controller is of another
     * type.
     */
    private com.eldato.android.controller.BrandingDownloadLauncher getLauncher() {
        return (BrandingDownloadLauncher) getUtil().getViewController();

    }

    @Override
    public void handleSessionNotFound() {
        getUtil().logout();
    }

    @Override
    public void onBackPressed() {
        AlertDialog logoutAlert=new AlertDialog.Builder(this)
                .setTitle("Log out")
                .setMessage("Are you sure you want to log out?")
                .setPositiveButton("Log out", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        HomePageActivity.super.onBackPressed();
                        getUtil().logout();
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                }).create();
        logoutAlert.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The pager is relaid out and rebuilt only while branding images are live; after onPause
        // cleared them, nothing happens.
        if (!imagesCleared)
        {
            layoutViews();
            reloadIfReady();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The throttle is built with 3 before the crash-out check. The logo listeners below use
        // it.
        clickThrottle = new ClickThrottle(this, 3);
        if (finishIfCrashout()) return;
        // In non-V2 mode the action bar is hidden; in V2 mode onCreateOptionsMenu adds the
        // notification bell instead.
        if(!getAndroidApplicationProvider().isV2()) {
            getSupportActionBar().hide();
        }

        setContentView(LayoutResources.activity_home);
        hexagonBug = (ImageView) findViewById(ResourceIds.cHexagonBug);
        mainViewColor = (FrameLayout) findViewById(ResourceIds.cMainViewColor);
        backgroundImage = (ImageView) findViewById(ResourceIds.cBackgroundImage);
        bottomLogoImage = (ImageView) findViewById(ResourceIds.cBottomLogoImage);
        topLogoImage = (ImageView) findViewById(ResourceIds.cTopLogoImage);
        viewPager = (ViewPager) findViewById(ResourceIds.cViewPager);
        tabLayout = (TabLayout) findViewById(ResourceIds.cTabLayout);
        poweredBy = (LinearLayout) findViewById(ResourceIds.cPoweredBy);
        poweredByEldato = (LinearLayout) findViewById(ResourceIds.cPoweredByEldato);
        if (savedInstanceState != null) {
            // Restored from saved state, but onResume overwrites it from the intent extras when a
            // value is stored there.
            pagerState = savedInstanceState.getInt("PAGER_STATE");
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }
        // Logo taps count toward the throttle only when it is enabled. sendLogs runs only
        // when registerTap reports that the tap counts.
        if (clickThrottle.isEnabled()) {
            topLogoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomePageActivity homePageActivity = HomePageActivity.this;
                    if (homePageActivity.clickThrottle.registerTap()) {
                        HomePageActivity.this.getAndroidApplicationProvider().sendLogs();
                    }
                }
            });
            bottomLogoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomePageActivity homePageActivity = HomePageActivity.this;
                    if (homePageActivity.clickThrottle.registerTap()) {
                        HomePageActivity.this.getAndroidApplicationProvider().sendLogs();
                    }
                }
            });
            poweredByEldato.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomePageActivity homePageActivity = HomePageActivity.this;
                    if (homePageActivity.clickThrottle.registerTap()) {
                        HomePageActivity.this.getAndroidApplicationProvider().sendLogs();
                    }
                }
            });
        }
        // Builds the pages right away. With no launcher images it shows the startup error dialog.
        populatePager();
    }

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // 1 is the startup error dialog
        if(id == 1) {
            StringBuilder sb = new StringBuilder();
            String[] messages = getLauncher().getMessages();
            if(messages == null) {
                messages = new String[] {"Unidentified startup error"};
            }
            for(int i = 0; i < messages.length; i++) {
                sb.append(messages[i]);
                if(i < (messages.length-1)) {
                    sb.append('\n');
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setIcon(DrawableRes.options)
                    .setTitle("Error");
            // Retry is offered only when the device is compliant. Return always logs out.
            if (getLauncher().isCompliant()) {
                builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadHomePage();
                    }
                });
            }
            builder.setNegativeButton("Return", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getUtil().logout();
                        }
                    })
                    .setMessage(sb.toString());
            // showDialog calls this on first use, so the messages are read before populatePager
            // clears them.
            dialog = builder.create();
        }
        else{
            dialog = super.onCreateDialog(id);
        }
        return  dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The notification bell is added only in V2 mode and is always shown as an action.
        // onMenuItemClick handles its clicks.
        if (getAndroidApplicationProvider().isV2()) {
            notificationItem = menu.add("Notifications");
            CvFirebaseMessagingService.updateBellIcon(HomePageActivity.this, notificationItem);
            notificationItem.setOnMenuItemClickListener(this);
            notificationItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the branding bitmaps after the superclass teardown, then requests garbage
        // collection.
        clearBrandingImages();
        System.gc();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only the bell item is consumed. Every other item returns false, so other handlers still
        // get it.
        if (item == notificationItem) {
            getAndroidApplicationProvider().showNotifications();
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The listener is detached before the images are cleared, so no layout pass runs against
        // emptied views.
        viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        clearBrandingImages();

        if (viewPager != null) {
            // The current page is stored in the intent extras, which onResume reads back.
            getIntent().putExtra("PAGER_STATE", viewPager.getCurrentItem());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A finishing activity, such as one that crashed out in onCreate, skips all of the resume
        // work.
        if (!isFinishing()) {
            viewPager.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            applyBranding();

            Bundle intentBundle = getIntent().getExtras();
            // -1 is the "not stored" sentinel. For example, a stored index of 2 moves the pager to
            // its third page.
            if (intentBundle != null && intentBundle.getInt("PAGER_STATE", -1) != -1) {
                pagerState = getIntent().getExtras().getInt("PAGER_STATE", -1);
                viewPager.setCurrentItem(pagerState);
            }

            getLauncher().continueToLauncher();

            // notificationItem can still be null here if the options menu has not been created
            // yet.
            CvFirebaseMessagingService.updateBellIcon(HomePageActivity.this, notificationItem);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (viewPager != null) {
            // The index saved here is read back by onCreate into pagerState.
            outState.putInt("PAGER_STATE", viewPager.getCurrentItem());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new listener is created on every start. It forwards each global layout pass to
        // onLayoutChanged.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onLayoutChanged();
            }
        };
    }

    @Override
    public void onStop() {
        super.onStop();
        // Nulled on stop; the next onStart makes a new one before onResume attaches it.
        layoutListener = null;
    }

    /**
     * Fits the logo with the current tenant id and the stored size and upscale limit. The value
     * 10000 is passed unchanged.
     */
    private void fitLogo(ImageView image, Integer size, Integer maxUpScale) {
        String trxId = getCvApplication().getTenantId();
        BrandedLogin.fitLogoToView(this, image, size, maxUpScale, 10000, trxId);
    }

    /**
     * Combines the vertical edge with a horizontal one: null or "center" gives CENTER_HORIZONTAL,
     * and "left" or "right" give LEFT or RIGHT. Any other value keeps the old gravity, but the
     * params are still reapplied.
     */
    private void setLogoGravity(ImageView image, String placement, int initialGravity) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) image.getLayoutParams();
        if (placement == null || placement.equals("center")) {
            layoutParams.gravity = initialGravity | Gravity.CENTER_HORIZONTAL;
        } else if (placement.equals("left")) {
            layoutParams.gravity = initialGravity | Gravity.LEFT;
        } else if (placement.equals("right")) {
            layoutParams.gravity = initialGravity | Gravity.RIGHT;
        }
        image.setLayoutParams(layoutParams);
    }

    /**
     * Places the pager between the top content and the bottom logo plus powered-by row. For
     * example: view 1920, top logo 300 plus margins of 10 each gives 320, tabs of 100 give
     * topTotal 420, bottom logo 200 plus 2 × 20 margin gives 240, and the row is 60. That yields a
     * pager height of 1920 − 420 − 240 − 60 = 1200 and a bottom margin of 300.
     */
    private void layoutViews() {
        // Before the first layout pass getHeight returns 0. The global layout listener runs this
        // again once real heights exist.
        int poweredByEldatoHeight = poweredBy.getHeight();
        int margin = DisplayUtils.dpToPx(10);

        int topTotal = 0;
        int topHeight = 0;

        // With the theme badge, the icon's width plus height is reserved at the top in place of
        // the top logo.
        if (isHexagonTheme(getCvApplication().getTenantId())) {
            Point iconPoint = UiUtil.getIconSize(this);
            topHeight += iconPoint.x;
            topHeight += iconPoint.y;
            topTotal += topHeight;
        }  else if (topLogoImage.getVisibility() == View.VISIBLE) {
            // The logo is fitted first, so the height read next reflects the fitted size.
            fitLogo(topLogoImage, topLogoSize, topLogoMaxUpScale);
            FrameLayout.LayoutParams topParams = (FrameLayout.LayoutParams) topLogoImage.getLayoutParams();
            topHeight += topParams.height;
            topHeight += topParams.topMargin;
            topHeight += topParams.bottomMargin;
            topTotal += topHeight;
        }

        topTotal += 0;

        int tabHeight = 0;
        // Tabs count only when there is more than one workbench, which matches populatePager's
        // visibility rule. The tabs sit just below the top content.
        if (getLauncher().getLauncherImages().size() > 1) {
            FrameLayout.LayoutParams tabParams = (FrameLayout.LayoutParams) tabLayout.getLayoutParams();
            tabParams.topMargin = topTotal;
            tabHeight = tabLayout.getHeight();
        }
        topTotal += tabHeight;

        int bottomTotal = 0;
        int bottomHeight = 0;
        if (bottomLogoImage.getVisibility() == View.VISIBLE) {
            FrameLayout.LayoutParams bottomParams = (FrameLayout.LayoutParams) bottomLogoImage.getLayoutParams();
            bottomHeight = bottomParams.height + (margin * 2);
            bottomTotal += bottomHeight;
        }

        FrameLayout.LayoutParams pagerParams = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
        int newHeight = mainViewColor.getHeight() - topTotal - bottomTotal - poweredByEldatoHeight;
        int newBottomMargin = bottomTotal + poweredByEldatoHeight;
        // Params are written only when they change. Writing them requests another layout, which
        // fires the listener again, so writing unconditionally would loop.
        if (pagerParams.topMargin != topTotal || pagerParams.bottomMargin != newBottomMargin || pagerParams.height != newHeight) {
            pagerParams.setMargins(0, topTotal, 0, newBottomMargin);
            pagerParams.height = newHeight;
            viewPager.setLayoutParams(pagerParams);
        }

        // When the powered-by row has a height, the bottom logo is placed just above it. In the
        // example above its top is 1920 − 60 − 240 − 20 = 1600, and it is refitted only when that
        // value changes.
        if (bottomLogoImage.getVisibility() == View.VISIBLE && (poweredByEldatoHeight > 0)) {
            int newTop = mainViewColor.getHeight() - poweredByEldatoHeight - bottomHeight - margin;
            FrameLayout.LayoutParams bottomParams = (FrameLayout.LayoutParams) bottomLogoImage.getLayoutParams();
            if (bottomParams.topMargin != newTop) {
                bottomParams.setMargins(bottomParams.leftMargin, newTop, bottomParams.rightMargin, poweredByEldatoHeight + margin);
                bottomLogoImage.setLayoutParams(bottomParams);
                fitLogo(bottomLogoImage, bottomLogoSize, bottomLogoMaxUpScale);
            }
        }
    }

    private void onLayoutChanged() {
        layoutViews();
    }

    /**
     * With no launcher images it shows the startup error dialog. Otherwise it builds one panel per
     * workbench with the branding's tile settings and keeps the current page.
     */
    private void populatePager() {
        if (getLauncher().getLauncherImages().size() == 0) {
            // 1 is the startup error dialog
            showDialog(1);
        } else {
            List<BaseFragment> fragments = new Vector<>();
            int position = 0;

            if (viewPager != null) {
                position = viewPager.getCurrentItem();
            }

            String trxId = getCvApplication().getTenantId();
            BrandingSettings branding = BrandingSettings.getInstance();
            Integer fontColor = null;
            Float tileAlpha = null;
            Integer tileSizeS = null, tileSizeM = null, tileSizeL = null;
            boolean isImageTile = false;

            // If a branding read throws, the values read before it are kept and the rest stay null
            // or false.
            try {
                fontColor = branding.getFontColor(this, trxId);
                tileColor = branding.getTileColor(this, trxId);
                tileSizeS = branding.getTileSizeS(this, trxId);
                tileSizeM = branding.getTileSizeM(this, trxId);
                tileSizeL = branding.getTileSizeL(this, trxId);
                isImageTile = branding.isImageTile(this, trxId);
                tileAlpha = branding.getTileAlpha(this, trxId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            for (WorkbenchDef wd : getLauncher().getLauncherImages()) {
                LauncherPanel panel = new LauncherPanel();
                // The workbench name is passed twice, as both the panel's key and its title.
                panel.setPanelData(getUtil(), wd.getName(), wd.getName(), tileColor, tileAlpha, tileSizeS, tileSizeM, tileSizeL, isImageTile, fontColor);
                fragments.add(panel);
            }

            HomePagerAdapter pagerAdapter = new HomePagerAdapter(getSupportFragmentManager(), fragments);
            viewPager.setAdapter(pagerAdapter);
            // A single page hides the tabs. With several pages the tabs bind to the pager, take
            // the GML colours when set, and the earlier page is restored.
            if (fragments.size() <= 1) {
                tabLayout.setVisibility(View.GONE);
            } else {
                tabLayout.setVisibility(View.VISIBLE);
                tabLayout.setupWithViewPager(viewPager);
                if (GlobalGML.getWorkbenchSelectorTextColor() != null) {
                    tabLayout.setTabTextColors(GlobalGML.getWorkbenchSelectorTextColor(), GlobalGML.getWorkbenchSelectorTextColor());
                }
                if (GlobalGML.getWorkbenchSelectorIndicatorColor() != null) {
                    tabLayout.setSelectedTabIndicatorColor(GlobalGML.getWorkbenchSelectorIndicatorColor());
                }

                viewPager.setCurrentItem(position);
            }

        }
        // Runs in both branches, so launcher messages are consumed once the pages or the error
        // dialog have been built.
        getLauncher().clearMessages();
    }

    /**
     * Serves the prebuilt fragment list: getItem returns the stored instance, and the tab titles
     * come from each fragment's getTitle.
     */
    public class HomePagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

        private List<BaseFragment> pages;

        HomePagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
            super(fm);
            pages = fragments;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pages.get(position).getTitle();
        }
    }

}
