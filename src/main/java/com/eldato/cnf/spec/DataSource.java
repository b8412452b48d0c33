/*
 * Contract for the data behind bound fields, looked up by a component id and its Binding. Most
 * operations come in a direct form that returns the result and a callback form that delivers it
 * through a Continuation. They cover metadata, reading and writing values, formatting for a
 * FormMode, parsing text back, listing allowed values, side effects of a value, and read-only
 * checks for one field or the whole source. Annotations have only a direct form.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.CNFAnnotations;
import com.eldato.cnf.util.Continuation;
import com.eldato.cnf.util.Map;
import com.eldato.cnf.util.Vector;

public interface DataSource {

    public MetaValue metaValue(final String id, final Binding binding);

    public void metaValue(final String id, final Binding binding, final Continuation<MetaValue> callback);

    public <T> T value(final String id, final Binding binding);

    public <T> void value(final String id, final Binding binding, final Continuation<T> callback);

    public String format(final Object value, final FormMode mode, final String id, final Binding binding);

    public void format(final Object value, final FormMode mode, final String id, final Binding binding, final Continuation<String> callback);

    public Object parse(final String value, final String id, final Binding binding);

    public void parse(final String value, final String id, final Binding binding, final Continuation<Object> callback);

    public Vector<Object> availableValues(final String id, final Binding binding);

    public void availableValues(final String id, final Binding binding, final Continuation<Vector<Object>> callback);

    public Map<String, Object> sideEffects(final Object value, final String id, final Binding binding);

    public void sideEffects(final Object value, final String id, final Binding binding, final Continuation<Map<String, Object>> callback);

    public boolean isReadOnly(final String id, final Binding binding);

    public void isReadOnly(final String id, final Binding binding, final Continuation<Boolean> callback);

    public boolean isReadOnly();

    public void isReadOnly(final Continuation<Boolean> callback);

    public CNFAnnotations annotations(final String id, final Binding binding);

    public void setValue(final Object value, final String id, final Binding binding);

    public void setValue(final Object value, final String id, final Binding binding, final Continuation<Void> callback);

}
