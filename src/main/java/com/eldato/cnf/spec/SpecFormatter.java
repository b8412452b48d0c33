package com.eldato.cnf.spec;

/**
 * Formats objects for user presentation
 */
public interface SpecFormatter {

    /**
     * One shared formatter used by every Spec.toString.
     */
    static final public SpecFormatter current = new DefaultSpecFormatter();

    public String formatted(Spec spec);

}
