/*
 * Resolves branding values for an app (colours, alpha, logo and tile sizes, placements and images)
 * from one of two sources: a BrandingValues object from AppConfigProvider's launch config, or
 * key/value data held by the parent file cache. getBrandingValues picks the source. When the
 * parent cache holds data for the app it returns null and most getters read a cache key instead;
 * otherwise they use the launch config. Image getters first look for an entry under the same URL
 * in BrandedLogin's cache and otherwise load from this cache's own files. The cache works with the
 * image keys in brandingKeys and uses the "BrandedLauncher-" file prefix.
 */
package com.eldato.android;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import app.core.Application2;
import app.core.base.data.model.StyleAttributes;
import com.github.openjson.JSONObject;
import com.eldato.android.resources.DrawableRes;

public class BrandingSettings extends AbstractFileCache{

	/**
	 * Lazily created shared instance returned by getInstance.
	 */
	private static BrandingSettings instance = null;
	/**
	 * Cleared by reset; each image getter does its lookup only while its matching field is null.
	 */
	private Drawable backgroundDrawable;
	private Drawable topLogoDrawable;
	private Drawable bottomLogoDrawable;

	/**
	 * Cache keys whose values are image URLs, handed to the parent cache through getKeys.
	 */
	public static final String[] brandingKeys = {"topLogoURL","bottomLogoURL","backgroundURL"};
	
	public static BrandingSettings getInstance(){
		if (instance == null){
			instance = new BrandingSettings();
		}
		return instance;
	}
	
	/**
	 * Checks that each configured image can be produced. For the top logo, bottom logo and
	 * background, in that order, it requests the drawable at a nominal 1x1 target when a URL or
	 * resource is configured, and stops at the first null. Images that are not configured count as
	 * present, so an app with no branding images yields true.
	 */
	public boolean hasBrandingImages(Activity activity, String appName){
		boolean result = true;
		if (hasTopLogoUrl(activity, appName)){
			Drawable d = getTopLogoDrawable(activity, appName, 1, 1);
			if (d == null){
				result = false;
			}
		}
		if (result && hasBottomLogoUrl(activity,appName)){
			Drawable d = getBottomLogoDrawable(activity,appName, 1, 1);
			if (d == null){
				result = false;
			}
		}
		if (result && hasBackgroundUrl(activity,appName)){
			Drawable d = getBackgroundDrawable(activity,appName,1,1);
			if (d == null){
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * On the launch-config path the result defaults to 1.0 when no alpha is set. On the cache path
	 * it is null when the key is missing, and otherwise the stored Double is narrowed, e.g. 0.75
	 * becomes 0.75f. The cast requires the cache to hold this key as a Double.
	 */
	public Float getBackgroundAlpha(Activity activity, String appName){
		Float result = 1.0F;
		if (getBrandingValues(appName) != null){
			if (getBrandingValues(appName).getBackgroundAlpha() != null){
				result = getBrandingValues(appName).getBackgroundAlpha();
			}
		} else {
			Double d = (Double)getCachedValue(appName, "backgroundAlpha");
			result = (d == null) ? null : d.floatValue();
		}
		return result;
	}

	/**
	 * Launch config holds colours as hex strings, converted by StyleAttributes.colorFromHex; the
	 * cache path leaves parsing to getCachedInteger. The result is null when the chosen source has
	 * no value.
	 */
	public Integer getBackgroundColor(Activity activity, String appName){
		Integer result = null;
		if (getBrandingValues(appName) != null){
			if (getBrandingValues(appName).getBackgroundColor() != null){
				result = StyleAttributes.colorFromHex(getBrandingValues(appName).getBackgroundColor());
			}
		} else {
			result = getCachedInteger(activity, appName, "backgroundColor");
		}
		return result;
	}

	/**
	 * Falls back to 500 when the chosen source supplies nothing, so this getter never returns
	 * null.
	 */
	public Integer getBottomLogoMaxUpScale(Activity activity, String appName){
		Integer result = null;
		if (getBrandingValues(appName) != null){
			if (getBrandingValues(appName).getBottomLogoMaxUpScale() != null){
				result = getBrandingValues(appName).getBottomLogoMaxUpScale();
			}
		} else {
			result = (Integer)getCachedValue(appName, "bottomLogoMaxUpScale");
		}
		if(result == null){
			result = 500;
		}
		return result;
	}

	public String getBottomLogoPlacement(Activity activity, String appName){
		String result = null;
		if (getBrandingValues(appName) != null){
			if (getBrandingValues(appName).getBottomLogoPlacement() != null){
				result = getBrandingValues(appName).getBottomLogoPlacement();
			}
		} else {
			result = (String)getCachedValue(appName, "bottomLogoPlacement");
		}
		return result;
	}

	public Integer getBottomLogoSize(Activity activity, String appName){
		Integer result = null;
		if (getBrandingValues(appName) != null){
			if (getBrandingValues(appName).getBottomLogoSize() != null){
				result = getBrandingValues(appName).getBottomLogoSize();
			}
		} else {
			result = (Integer)getCachedValue(appName, "bottomLogoSize");
		}
		return result;
	}

	/**
	 * Unlike the other getters this reads only the launch config, so whenever the cache holds data
	 * for the app the result is null.
	 */
	public String getFontFamily(Activity activity, String appName){
		String result = null;
		if (getBrandingValues(appName) != null){
			if (getBrandingValues(appName).getFontFamily() != null){
				result = getBrandingValues(appName).getFontFamily();
			}
		}
		return result;
	}

	public Integer getFontColor(Activity activity, String appName){
		Integer result = null;
		if (getBrandingValues(appName) != null){
			if (getBrandingValues(appName).getFontColor() != null){
				result = StyleAttributes.colorFromHex(getBrandingValues(appName).getFontColor());
			}
		} else {
			result = getCachedInteger(activity, appName, "fontColor");
		}
		return result;
	}

	/**
	 * The cache holds this flag as a string compared case-insensitively: "TRUE" or "True" give
	 * true, and anything else, including a missing key, gives false.
	 */
	public boolean isImageTile(Activity activity, String appName){
		boolean result = false;
		if (getBrandingValues(appName) != null){
			if (getBrandingValues(appName).getImageIsTile() != null){
				result = getBrandingValues(appName).getImageIsTile();
			}
		} else {
			String stringValue = (String)getCachedValue(appName, "imageIsTile");
			if (stringValue != null && stringValue.toLowerCase().equals("true")){
				result = true;
			}
		}
		return result;
	}

	/**
	 * Same rules as getBackgroundAlpha: 1.0 default on the launch-config path, null for a missing
	 * key on the cache path.
	 */
	public Float getTileAlpha(Activity activity, String appName){
		Float result = 1.0F;
		if (getBrandingValues(appName) != null){
			if (getBrandingValues(appName).getTileAlpha() != null){
				result = getBrandingValues(appName).getTileAlpha();
			}
		} else {
			Double d = (Double)getCachedValue(appName, "tileAlpha");
			result = (d == null) ? null : d.floatValue();
		}
		return result;
	}

	public Integer getTileColor(Activity activity, String appName){
		Integer result = null;
		if (getBrandingValues(appName) != null){
			if (getBrandingValues(appName).getTileColor() != null){
				result = StyleAttributes.colorFromHex(getBrandingValues(appName).getTileColor());
			}
		} else {
			result = getCachedInteger(activity, appName, "tileColor");
		}
		return result;
	}

	/**
	 * The large, medium and small tile sizes follow one pattern: the launch-config value or the
	 * cached Integer, and null when it is absent.
	 */
	public Integer getTileSizeL(Activity activity, String appName){
		Integer result = null;
		if (getBrandingValues(appName) != null){
			if (getBrandingValues(appName).getTileSizeL() != null){
				result = getBrandingValues(appName).getTileSizeL();
			}
		} else {
			result = (Integer)getCachedValue(appName, "tileSizeL");
		}
		return result;
	}
	
	public Integer getTileSizeM(Activity activity, String appName){
		Integer result = null;
		if (getBrandingValues(appName) != null){
			if (getBrandingValues(appName).getTileSizeM() != null){
				result = getBrandingValues(appName).getTileSizeM();
			}
		} else {
			result = (Integer)getCachedValue(appName, "tileSizeM");
		}
		return result;
	}
	
	public Integer getTileSizeS(Activity activity, String appName){
		Integer result = null;
		if (getBrandingValues(appName) != null){
			if (getBrandingValues(appName).getTileSizeS() != null){
				result = getBrandingValues(appName).getTileSizeS();
			}
		} else {
			result = (Integer)getCachedValue(appName, "tileSizeS");
		}
		return result;
	}

	/**
	 * Like the bottom logo, this falls back to 500 when no value is found.
	 */
	public Integer getTopLogoMaxUpScale(Activity activity, String appName){
		Integer result = null;
		if (getBrandingValues(appName) != null){
			if (getBrandingValues(appName).getTopLogoMaxUpScale() != null){
				result = getBrandingValues(appName).getTopLogoMaxUpScale();
			}
		} else {
			result = (Integer)getCachedValue(appName, "topLogoMaxUpScale");
		}
		if(result == null){
			result = 500;
		}
		return result;
	}

	public String getTopLogoPlacement(Activity activity, String appName){
		String result = null;
		if (getBrandingValues(appName) != null){
			if (getBrandingValues(appName).getTopLogoPlacement() != null){
				result = getBrandingValues(appName).getTopLogoPlacement();
			}
		} else {
			result = (String)getCachedValue(appName, "topLogoPlacement");
		}
		return result;
	}

	public Integer getTopLogoSize(Activity activity, String appName){
		Integer result = null;
		if (getBrandingValues(appName) != null){
			if (getBrandingValues(appName).getTopLogoSize() != null){
				result = getBrandingValues(appName).getTopLogoSize();
			}
		} else {
			result = (Integer)getCachedValue(appName, "topLogoSize");
		}
		return result;
	}

	/**
	 * Launch config marks a background by a resource id. The cache path only checks whether the
	 * backgroundURL key exists, so a stored "none" still counts as present here.
	 */
	public boolean hasBackgroundUrl(Activity activity, String appName){
		boolean result = false;
		if (getBrandingValues(appName) != null){
			if (getBrandingValues(appName).getBackgroundResource() != null){
				result = true;
			}
		} else {
			result = getCachedValue(appName, "backgroundURL") != null;
		}
		return result;
	}
	
	/**
	 * When the launch config exists but has no bottom logo, the cached bottomLogoURL key is still
	 * consulted; hasBackgroundUrl does not do this.
	 */
	public boolean hasBottomLogoUrl(Activity activity, String appName){
		boolean result = false;
		if (getBrandingValues(appName) != null){
			if (getBrandingValues(appName).getBottomLogoURL() != null){
				result = true;
			}
		}
		if (!result){
			result = getCachedValue(appName, "bottomLogoURL") != null;
		}
		return result;		
	}
	
	public boolean hasTopLogoUrl(Activity activity, String appName){
		boolean result = false;
		if (getBrandingValues(appName) != null){
			if (getBrandingValues(appName).getTopLogoURL() != null){
				result = true;
			}
		}
		if (!result){
			result = getCachedValue(appName, "topLogoURL") != null;
		}
		return result;		
	}

	public String getBackgroundPlacement(Activity activity, String appName){
		String result = null;
		if (getBrandingValues(appName) != null){
			if (getBrandingValues(appName).getBackgroundPlacement() != null){
				result = getBrandingValues(appName).getBackgroundPlacement();
			}
		} else {
			result = (String)getCachedValue(appName, "backgroundPlacement");
		}
		return result;
	}

    /**
     * Source selector for the getters. It returns the launch config, which may be null, only when
     * the parent cache has no data for the app. It must call super.isCached: the override below
     * reports true whenever a launch config exists, which would make this method return null
     * exactly when the config should be used.
     */
    public BrandingValues getBrandingValues(String appName){
		if (super.isCached(appName) == false){
            return AppConfigProvider.getInstance().getLaunchConfig();
		} else {
			return null;
		}
	}

	/**
	 * Produces the background from a launch-config resource, the bundled default, or a downsampled
	 * cached file. A launch config without a background resource yields null. On the cache path, a
	 * missing key or "none" yields null and "default" selects DrawableRes.background_default.
	 */
	public Drawable getBackgroundDrawable(Activity activity, String appName, int targetWidth, int targetHeight){
		if(backgroundDrawable == null) {
			if (getBrandingValues(appName) != null){
				if (getBrandingValues(appName).getBackgroundResource() != null){
					return activity.getResources().getDrawable(getBrandingValues(appName).getBackgroundResource());
				}
			} else {
				String stringValue = (String)getCachedValue(appName, "backgroundURL");
				if (stringValue == null || stringValue.equals("none")){
					return null;		// nothing to load
				}
				if (stringValue.equals("default")){
					return activity.getResources().getDrawable(DrawableRes.background_default);
				}

				// The target size is divided by a density factor of 4 on xhdpi, 2 on hdpi and 1
				// otherwise. For example, 800x1200 on xhdpi is sampled at 200x300.
				int scale = 1;
				if (AndroidApplicationProvider.getInstance().isXhdpi()){
					scale = 4;
				} else if(AndroidApplicationProvider.getInstance().isHdpi()) {
					scale = 2;
				}
				// prefer an image already downloaded by BrandedLogin
                AbstractFileCache bl = BrandedLogin.getInstance();
				// A non-null key means BrandedLogin's cache maps this URL, so its loader is used
				// with that key. Otherwise this cache finds the key among its own entries.
				String key = bl.findKeyByValue(appName, stringValue);
				if (key != null){
                    return bl.loadSampledBitmap(activity, appName, key, targetWidth/scale, targetHeight/scale);
				} else {
                    return loadSampledBitmap(activity, appName, findKeyByValue(appName, stringValue), targetWidth/scale, targetHeight/scale);
				}
			}
		}
		return null;
	}

	/**
	 * Uses getBottomLogoURL as a resource id when the launch config has one, and otherwise falls
	 * through to the cache. There is no "default" value and no density scaling of the target size,
	 * unlike the background.
	 */
	public Drawable getBottomLogoDrawable(Activity activity, String appName, int targetWidth, int targetHeight){
		if(bottomLogoDrawable == null) {
			if (getBrandingValues(appName) != null && getBrandingValues(appName).getBottomLogoURL() != null){
				return activity.getResources().getDrawable(getBrandingValues(appName).getBottomLogoURL());
			}
			String stringValue = (String)getCachedValue(appName, "bottomLogoURL");
			if (stringValue == null || stringValue.equals("none")){
				return null;		// nothing to load
			}
			// prefer an image already downloaded by BrandedLogin
            AbstractFileCache bl = BrandedLogin.getInstance();
			String key = bl.findKeyByValue(appName, stringValue);
			if (key != null){
                return bl.loadSampledBitmap(activity, appName, key, targetWidth, targetHeight);
			} else {
                return loadSampledBitmap(activity, appName, findKeyByValue(appName, stringValue), targetWidth, targetHeight);
			}
		}
		return null;
	}

	/**
	 * Same lookup order as getBottomLogoDrawable, using the top logo value and the topLogoURL key.
	 */
	public Drawable getTopLogoDrawable(Activity activity, String appName, int targetWidth, int targetHeight){
		if(topLogoDrawable == null) {
			if (getBrandingValues(appName) != null && getBrandingValues(appName).getTopLogoURL() != null){
				return activity.getResources().getDrawable(getBrandingValues(appName).getTopLogoURL());
			}
			String stringValue = (String)getCachedValue(appName, "topLogoURL");
			if (stringValue == null || stringValue.equals("none")){
				return null;		// nothing to load
			}
            // prefer an image already downloaded by BrandedLogin
            AbstractFileCache bl = BrandedLogin.getInstance();
			String key = bl.findKeyByValue(appName, stringValue);
			if (key != null){
                return bl.loadSampledBitmap(activity, appName, key, targetWidth, targetHeight);
			} else {
                return loadSampledBitmap(activity, appName, findKeyByValue(appName, stringValue), targetWidth, targetHeight);
			}
		}
		return null;
	}

	@Override
	public boolean isCached(String appName){
        // Reports cached whenever a launch config exists, even if no file was stored, and asks the
        // parent cache only when there is none.
        boolean result = AppConfigProvider.getInstance().getLaunchConfig() != null;
		if (result == false){
			result = super.isCached(appName);
		}
		return result;
	}

	/**
	 * override to clear drawable members
	 */
	@Override
	public void reset() {
		// The parent reset runs first; clearing the fields afterwards lets each image getter do
		// its lookup again.
		super.reset();
		backgroundDrawable = null;
		bottomLogoDrawable = null;
		topLogoDrawable = null;
	}

	@Override
	protected String[] getKeys() {
		return brandingKeys;
	}

	@Override
	protected JSONObject openStore(String name, Application2.BrandingScope scope) {
        JSONObject result = null;
        // Branding JSON is parsed only while AppConfigProvider is enabled; otherwise the parent
        // cache gets null.
        if (AppConfigProvider.getInstance().isEnabled()) {
            result = Application2.getInstance().parseBrandingJson(name, scope);
        }
		return result;
	}

	@Override
	protected String getFilePrefix() {
		return "BrandedLauncher-";
	}

}
