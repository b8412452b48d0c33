/*
 * Pairs a name with a value and compares instances by name only, with two null names counting as
 * equal. hashCode returns 1 for a null name, which keeps it consistent with equals.
 */
package app.dialog.client;

public class CodeRef {
    private String name;
    private String value;

    @Override
    public boolean equals(Object o) {
        if (o instanceof CodeRef) {
            CodeRef c = (CodeRef) o;
            if (getName() != null && c.getName() != null) {
                return getName().equals(c.getName());
            } else {
                // Reached when either name is null; the reference comparison is then true only
                // when both are null.
                return getName() == c.getName();
            }
        }

        return false;
    }

    public final String getName() {
        return name;
    }

    public final String getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        return (getName() != null) ? getName().hashCode() : 1;
    }

    @Override
    public String toString() {
        return "" + ((getName() != null) ? getName() : "") + ":" + getValue();
    }

    /**
     * Splits at the first colon: "A:Apple" gives name A and value Apple, ":x" gives a null name,
     * and "A:" gives value "". Text without a colon makes substring(0, -1) throw
     * StringIndexOutOfBoundsException.
     */
    public CodeRef(String code) {
        int index = code.indexOf(':');
        setName((index == 0) ? null : code.substring(0, index));
        index++;
        if (index < code.length()) {
            setValue(code.substring(index));
        } else {
            setValue("");
        }
    }

    public CodeRef(String name, String value) {
        setName(name);
        setValue(value);
    }

    private void setName(String name) {
        this.name = name;
    }

    private void setValue(String value) {
        this.value = value;
    }
}
