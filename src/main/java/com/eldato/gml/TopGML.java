package com.eldato.gml;

import app.core.Application2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The root (gml) element of a parsed document. It holds the named styles and resolves constants,
 * and finalizing it normalizes the qualifiers, validates the tree and expands *all/*remaining.
 */
public class TopGML extends CascadingGML {

    public static final String ASSET_PREFIX = "@asset/";

    private static final String[] ORIENTATIONS = {QUAL_PORTRAIT, QUAL_LANDSCAPE};
    private static final String[] FORM_FACTORS = {QUAL_SMALL, QUAL_MEDIUM, QUAL_LARGE};

    private final String sourceName;
    private String formFactor;
    private HashMap<String, StyleGML> styles = new HashMap<String, StyleGML>();

    public TopGML(String sourceName) {
        super(null);
        this.sourceName = sourceName;
    }

    /**
     * An asset is named "@asset/path" and is loaded from the tenant's GML assets URL.
     */
    public static boolean isAssetURL(String value) {
        return value != null && value.startsWith(ASSET_PREFIX);
    }

    public static String resolveAssetURL(String value) {
        return Application2.getInstance().getGmlAssetsUrl() + value.substring(ASSET_PREFIX.length());
    }

    /**
     * The detail or list element (not ignored) that fits the orientation and form factor best:
     * an element that names another orientation or form factor is out, and one that names the
     * given ones beats one that names none. The first wins a tie; null when none fits.
     * acsVersion is not read.
     */
    public static CascadingGML getBestForQualifiers(CascadingGML[] elements, String orientation,
                                                    String formFactor, int acsVersion) {
        CascadingGML best = null;
        int bestScore = -1;
        for (CascadingGML x : elements) {
            if ((x.isDetail() || x.isListType()) && !x.hasQualifier(QUAL_IGNORE)) {
                int score = matchScore(x, orientation, formFactor);
                if (score > bestScore) {
                    best = x;
                    bestScore = score;
                }
            }
        }
        return best;
    }

    /**
     * Scores the qualifiers the element was written with: 1 for each of orientation and form
     * factor it names, 0 for each group it leaves open (or a null qualifier), -1 when it names
     * another member of a group.
     */
    private static int matchScore(CascadingGML x, String orientation, String formFactor) {
        int o = groupScore(x, orientation, ORIENTATIONS);
        int f = groupScore(x, formFactor, FORM_FACTORS);
        return (o < 0 || f < 0) ? -1 : o + f;
    }

    private static int groupScore(CascadingGML x, String qualifier, String[] group) {
        if (qualifier == null) {
            return 0;
        }
        if (x.hasUnexpandedQualifier(qualifier)) {
            return 1;
        }
        for (String q : group) {
            if (x.hasUnexpandedQualifier(q)) {
                return -1;
            }
        }
        return 0;
    }

    /**
     * Looks the key up in the const elements that fit the orientation and the finalized form
     * factor; the best fit wins, and on a tie the later element (the document's own over the
     * global ones) wins. Null when no element defines it.
     */
    public String getConstant(String orientation, String key) {
        String result = null;
        int bestScore = 0;
        for (CascadingGML x : getElements()) {
            if (x.isConstant() && !x.hasQualifier(QUAL_IGNORE)) {
                String value = ((ConstGML) x).getConstant(key);
                int score = matchScore(x, orientation, formFactor);
                if (value != null && score >= bestScore) {
                    result = value;
                    bestScore = score;
                }
            }
        }
        return result;
    }

    public Map<String, StyleGML> getStyles() {
        return styles;
    }

    public void addStyles(Map<String, StyleGML> styles) {
        this.styles.putAll(styles);
    }

    public void addStyle(String name, StyleGML style) {
        styles.put(name, style);
    }

    public String getSourceName() {
        return sourceName;
    }

    /**
     * Finalizes a global document, which has no detail or list to expand.
     */
    public void finalizeGML(String formFactor) throws GMLException {
        prepare(GMLProperty.getOrientation(), formFactor);
    }

    /**
     * Finalizes a detail or list document: then, on the best detail or list element for the
     * qualifiers, *all becomes all of propertyNames and *remaining those not named in a plist.
     */
    public void finalizeGML(ArrayList<String> propertyNames, String orientation, String formFactor,
                            boolean includeMaintenance, int acsVersion) throws GMLException {
        GMLProperty.setOrientation(orientation);
        prepare(orientation, formFactor);
        CascadingGML best = getBestForQualifiers(getElements(), orientation, formFactor, acsVersion);
        if (best != null) {
            ArrayList<String> namedProperties = new ArrayList<String>();
            best.collectPropertyNames(namedProperties);
            best.filterPropertyNames(propertyNames, namedProperties, orientation, formFactor,
                                     includeMaintenance, acsVersion, true);
        }
    }

    /**
     * Records each element's qualifiers as written before normalizing them, checks that every
     * constant the tree uses is defined (validate reads them) and validates the tree.
     */
    private void prepare(String orientation, String formFactor) throws GMLException {
        this.formFactor = formFactor;
        for (CascadingGML x : getElements()) {
            x.hasUnexpandedQualifier(QUAL_IGNORE);
        }
        normalizeQualifiers();
        ArrayList<String> constantKeys = new ArrayList<String>();
        collectConstants(constantKeys);
        for (String key : constantKeys) {
            if (getConstant(orientation, key) == null) {
                throw new GMLException("Constant not found: " + key);
            }
        }
        validate(0, false, false, false);
    }

    @Override
    public TopGML getTopGML() {
        return this;
    }

    @Override
    public boolean isTop() {
        return true;
    }
}
