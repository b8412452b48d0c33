/*
 * Holds a parsed item definition in which each of eleven optional JSON keys, when present, becomes
 * its own typed element object. Keys that are absent leave their slot null. Only type is required,
 * and because it is read last, a missing type throws after the present elements have already been
 * built. getPaneId takes the pane identity from the first non-null element in a fixed order, so
 * when the JSON carries several elements the earliest one wins and the others are not consulted.
 * All setters are public, so callers can replace or clear an element later, and that changes what
 * getPaneId returns.
 */
package app.dialog.client;

import com.github.openjson.JSONObject;

public class ItemDef {
    private BarcodeScanDef barcodeScan;
    private CalendarDef calendar;
    private TableEditor details;
    private PaneDef form;
    private GeoFixDef geoFix;
    private GeoLocationDef geoLocation;
    private GraphDef graph;
    private UrlComponent imagePicker;
    private ListDef list;
    private LocationProperties map;
    private TextDef text;

    /**
     * Every element key is guarded by has(), so JSON naming none of them yields an object whose
     * element getters all return null and whose getPaneId also returns null.
     */
    ItemDef(JSONObject ws) {
        if (ws.has("barcodeScanDef"))
            setBarcodeScan(new BarcodeScanDef(ws.getJSONObject("barcodeScanDef")));

        if (ws.has("calendarDef"))
            setCalendar(new CalendarDef(ws.getJSONObject("calendarDef")));

        // The detailsDef, imagePickerDef and mapDef keys build TableEditor, UrlComponent and
        // LocationProperties objects, not classes named after the key.
        if (ws.has("detailsDef"))
            setDetails(new TableEditor(ws.getJSONObject("detailsDef")));

        if (ws.has("formDef"))
            setForm(new PaneDef(ws.getJSONObject("formDef")));

        if (ws.has("geoFixDef"))
            setGeoFix(new GeoFixDef(ws.getJSONObject("geoFixDef")));

        if (ws.has("geoLocationDef"))
            setGeoLocation(new GeoLocationDef(ws.getJSONObject("geoLocationDef")));

        if (ws.has("graphDef"))
            setGraph(new GraphDef(ws.getJSONObject("graphDef")));

        if (ws.has("imagePickerDef"))
            setImagePicker(new UrlComponent(ws.getJSONObject("imagePickerDef")));

        if (ws.has("listDef"))
            setList(new ListDef(ws.getJSONObject("listDef")));

        if (ws.has("mapDef"))
            setMap(new LocationProperties(ws.getJSONObject("mapDef")));

        if (ws.has("textDef"))
            setText(new TextDef(ws.getJSONObject("textDef")));

        setType(ws.getString("type"));
    }

    public final void setType(String value) {
        // Ignored.
    }

    /**
     * Each element getter returns exactly the object built from its matching key, or null.
     */
    public BarcodeScanDef getBarcodeScan() {
        return barcodeScan;
    }

    public CalendarDef getCalendar() {
        return calendar;
    }

    public final TableEditor getDetails() {
        return details;
    }

    public final PaneDef getForm() {
        return form;
    }

    public GeoFixDef getGeoFix() {
        return geoFix;
    }

    public GeoLocationDef getGeoLocation() {
        return geoLocation;
    }

    public GraphDef getGraph() {
        return graph;
    }

    public UrlComponent getImagePicker() {
        return imagePicker;
    }

    public final ListDef getList() {
        return list;
    }

    public final LocationProperties getMap() {
        return map;
    }

    /**
     * The order is barcode scan, calendar, details, form, geo fix, geo location, graph, image
     * picker, list, map, text. For example, with both formDef and textDef present, the form's pane
     * id is returned. Null comes back when every element is null. A non-null element whose own
     * pane id is null also yields null, without falling through to later elements.
     */
    public final PaneId getPaneId() {
        return (getBarcodeScan() != null)
                ? getBarcodeScan().getPaneId()
                : (getCalendar() != null)
                        ? getCalendar().getPaneId() : (getDetails() != null)
                                ? getDetails().getPaneId()
                                : (getForm() != null)
                                        ? getForm().getPaneId()
                                        : (getGeoFix() != null)
                                                ? getGeoFix().getPaneId()
                                                : (getGeoLocation() != null)
                                                        ? getGeoLocation()
                                                                .getPaneId()
                                                        : (getGraph() != null)
                                                                ? getGraph()
                                                                        .getPaneId()
                                                                : (getImagePicker() != null)
                                                                        ? getImagePicker()
                                                                                .getPaneId()
                                                                        : (getList() != null)
                                                                                ? getList()
                                                                                        .getPaneId()
                                                                                : (getMap() != null)
                                                                                        ? getMap()
                                                                                                .getPaneId()
                                                                                        : (getText() != null)
                                                                                                ? getText()
                                                                                                        .getPaneId()
                                                                                                : null;
    }

    public final TextDef getText() {
        return text;
    }

    /**
     * Replacing or nulling an element through these setters changes which element getPaneId
     * consults.
     */
    public void setBarcodeScan(BarcodeScanDef value) {
        barcodeScan = value;
    }

    public void setCalendar(CalendarDef value) {
        calendar = value;
    }

    public final void setDetails(TableEditor value) {
        details = value;
    }

    public final void setForm(PaneDef value) {
        form = value;
    }

    public void setGeoFix(GeoFixDef value) {
        geoFix = value;
    }

    public void setGeoLocation(GeoLocationDef value) {
        geoLocation = value;
    }

    public void setGraph(GraphDef value) {
        graph = value;
    }

    public void setImagePicker(UrlComponent value) {
        imagePicker = value;
    }

    public final void setList(ListDef value) {
        list = value;
    }

    public final void setMap(LocationProperties value) {
        map = value;
    }

    public final void setText(TextDef value) {
        text = value;
    }
}
