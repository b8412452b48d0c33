/*
 * Holds a name and a value string, with public setters and a no-argument constructor, so it can be
 * built in steps. toString joins name and value with a colon and prints a null name as nothing. A
 * null name with value "x" gives ":x", while a null value prints as "null".
 */
package app.dialog.client;

import app.text.StringUtil;

public class NameValuePair extends AbstractObject {
    private String name;
    private String value;

    @Override
    public boolean equals(final Object o) {
        return o instanceof NameValuePair && StringUtil.safeEquals(this.getName(), ((NameValuePair)o).getName());
    }

    public final String getName() {
        return this.name;
    }

    public final String getValue() {
        return this.value;
    }

    public NameValuePair() {
    }

    public NameValuePair(final String name, final String value) {
        this.setName(name);
        this.setValue(value);
    }

    @Override
    public int hashCode() {
        return (this.getName() == null) ? 0 : this.getName().hashCode();
    }

    public final void setName(final String name) {
        this.name = name;
    }

    public final void setValue(final String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return ((this.getName() == null) ? "" : this.getName()) + ":" + this.getValue();
    }
}
