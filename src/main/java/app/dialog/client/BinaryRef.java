package app.dialog.client;

import java.util.UUID;

public class BinaryRef {
	private static long internalCounter = 1;
	private boolean dirty;
	private String cachedKey;
	private PropertyBag source;
	private String url;
	private boolean isUrl;

	public BinaryRef(PropertyBag source) {
		this.source = source;
		String sourceURL = (String)source.getProperties().get("webURL");
		if(sourceURL != null && !sourceURL.isEmpty()){
			this.url = sourceURL;
			this.isUrl = UrlUtils.isLocalPath(this.url);
		} else {
			this.isUrl = false;
		}
	}

	public BinaryRef(String data) {
		this.isUrl = false;
		// The literal text "null" is treated like a null or empty argument, leaving url null.
		if (data == null || data.equals("null") || data.isEmpty()) {
			this.url = null;
		} else {
			this.url = data;
			this.isUrl = UrlUtils.isLocalPath(url);
		}
	}

	public String getName() {
		String name = null;
		String path = getUrl();
		if (path != null) {
			path = path.substring(path.lastIndexOf('/') + 1, path.length());
			// Keeps the last path segment up to its final underscore, so "/a/photo_12" gives
			// "photo".
			int underscore = path.lastIndexOf("_");
			name = underscore < 0 ? path : path.substring(0, underscore);
		}

		return name;
	}

	public String getUrl() {
		String result = null;

		if (this.hasSource()) {
			if(this.url == null) {
				this.url = "internal://" + internalCounter++;
			}
			result = this.url;
		} else if (this.isUrl) {
			result = this.url;
			if(result != null) {
				if(result.startsWith("/")){
					result = "file://" + this.url;
				} else {
					result = "file:///" + this.url;
				}
			}
		} else {
			result = this.url;
		}

		return result;
	}

	public PropertyBag getSource() {
		return source;
	}

	public boolean hasSource() {
		return getSource() != null && getSource().getValue() != null && !((String) getSource().getValue()).isEmpty();
	}

	public boolean isUrl() {
		return isUrl;
	}

    public boolean isTransient() {
        return this.source == null || dirty;
    }

    public void markDirty() {
        dirty = true;
    }

    public String getKey(String salt) {
        // The key is computed once; later salts and setUrl calls do not change it.
        if (cachedKey == null && getUrl() != null) {
            String key = getUrl();
            if (salt != null)
                key += salt;
            cachedKey = UUID.nameUUIDFromBytes(key.getBytes()).toString();
        }
        return cachedKey;
    }

    public void setUrl(String url) {
        this.url = url;
        this.isUrl = UrlUtils.isLocalPath(url);

        this.dirty = true;
    }

    /**
     * Points the reference at the local copy of its data; unlike setUrl, this is no change.
     */
    public void setLocalPath(String path) {
        this.url = path;
        this.isUrl = UrlUtils.isLocalPath(path);
    }

    /**
     * The data could not be fetched, so no local copy is kept.
     */
    public void markFailed() {
        this.url = null;
        this.isUrl = false;
    }
}
