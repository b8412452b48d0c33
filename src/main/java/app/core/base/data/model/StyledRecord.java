/*
 * Record-level and field-level style attributes, read by the StyleAttributes merge helpers.
 */
package app.core.base.data.model;

import java.util.Map;

public interface StyledRecord {

    public Map<String, StyleAttributes> getFieldAttributes();

    public StyleAttributes getRecordAttributes();
}
