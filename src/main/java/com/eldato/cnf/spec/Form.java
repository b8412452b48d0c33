/*
 * Container at the root of a layout tree, built from imported key/value pairs, with optional
 * Settings and flags for control framing and save/cancel buttons. topForm delegates upward while a
 * parent exists, so every descendant's topForm reaches the outermost Form in its chain.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;

public class Form extends Container {
    public final boolean hideControlFraming;
    public final boolean hideSaveCancelButtons;
    public final Settings settings;

    static {
        Logger.todo("Add specific font support for all text related components");
    }

    public Form(final String id, final Edges padding, final Binding binding, final Layout layout, final Color backgroundColor, final Vector<Component> children, final Settings settings, final boolean hideControlFraming, final boolean hideSaveCancelButtons) {
        super(id, padding, binding, layout, backgroundColor, children);
        this.settings = settings;
        this.hideControlFraming = hideControlFraming;
        this.hideSaveCancelButtons = hideSaveCancelButtons;
    }

    /**
     * Missing keys fall back as follows: background to the global default colour, children to an
     * empty vector, settings to null, hideControlFraming to true and hideSaveCancelButtons to
     * false. Padding is always null, so rectWithInsets returns the plain rect.
     */
    public static Form make(final Vector<Assoc<String, Object>> assoc){
        final String id = ImportTools.getId(assoc);
        final Binding binding = ImportTools.getBinding(Globals.BINDING, assoc, null);
        final Layout layout = ImportTools.getLayout(Globals.LAYOUT, assoc, null);
        final Color backgroundColor = ImportTools.getColor(Globals.BACKGROUND_COLOR, assoc, Globals.defaultBackgroundColor);
        final Vector<Component> children = ImportTools.getVector(Globals.CHILDREN, assoc, Vector.<Component>empty());
        final Settings settings = ImportTools.getSettings(assoc, (Settings) null);
        final Boolean hideControlFraming = ImportTools.getBoolean("HideControlFraming", assoc, true);
        final Boolean hideSaveCancelButtons = ImportTools.getBoolean("HideSaveCancelButtons", assoc, false);
        return new Form(id, null, binding, layout, backgroundColor, children, settings, hideControlFraming, hideSaveCancelButtons);
    }

    @Override
    public String defaultFormatted() {
        return "Form(id=" + this.id + ",padding=" + this.padding + ",binding=" + this.binding + ",layout=" + this.layout + ",backgroundColor=" + this.backgroundColor + ",children=" + this.children + ")";
    }

    @Override
    public Form topForm() {
        return this.parent() != null ? this.parent().topForm() : this;
    }
}
