/*
 * Describes one cell. Heading and name are read directly, without a has check. The property
 * definition is parsed only when the propertyDef key exists, so getPropertyDef can return null.
 * When a detailsDef entry is present, it is parsed into a TableEditor during construction.
 */
package app.dialog.client;

import com.github.openjson.JSONObject;

public class CellValue {
    private String heading;
    private String name;
    private PropertyDef propertyDef;

    CellValue(final JSONObject cache) {
        if (cache.has("detailsDef")) {
            this.setDetailsDef(new TableEditor(cache.getJSONObject("detailsDef")));
        }
        this.setHeading(cache.getString("heading"));
        this.setName(cache.getString("name"));
        if (cache.has("propertyDef")) {
            this.setPropertyDef(new PropertyDef(cache.getJSONObject("propertyDef")));
        }
    }

    public final String getHeading() {
        return this.heading;
    }

    public final String getName() {
        return this.name;
    }

    public PropertyDef getPropertyDef() {
        return this.propertyDef;
    }

    private void setDetailsDef(final TableEditor tableDef) {
    }

    private void setHeading(final String heading) {
        this.heading = heading;
    }

    private void setName(final String name) {
        this.name = name;
    }

    private void setPropertyDef(final PropertyDef propertyDef) {
        this.propertyDef = propertyDef;
    }
}
