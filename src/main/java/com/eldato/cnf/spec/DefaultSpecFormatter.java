/*
 * Formats any Spec by returning its own defaultFormatted text.
 */
package com.eldato.cnf.spec;

public class DefaultSpecFormatter implements SpecFormatter {

    public DefaultSpecFormatter() {
    }

    @Override
    public String formatted(final Spec spec) {
        return spec.defaultFormatted();
    }
}
