/*
 * Base for spec objects: subclasses supply defaultFormatted, while the final toString always hands
 * the object to SpecFormatter.current.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Map;

abstract public class Spec {

    public Map<String, Object> associations = new Map<String, Object>();

    public abstract String defaultFormatted();

    @Override
    final public String toString() {
        return SpecFormatter.current.formatted(this);
    }

    /**
     * For example, a TextField instance yields "TextField".
     */
    public String unqualifiedClassName() {
        return StringTools.unqualifiedName(this.getClass());
    }
}
