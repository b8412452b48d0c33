/*
 * Component that owns a list of children and makes itself their parent when it is built. resize
 * walks the subtree breadth-first with a work queue and resizes each node right after queueing its
 * children, so every parent's geometry is stored before any of its children read it.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Vector;

import java.util.ArrayList;

public abstract class Container extends Component {
    public final Vector<Component> children;

    public Container(final String id, final Edges padding, final Binding binding, final Layout layout, final Color backgroundColor) {
        this(id, padding, binding, layout, backgroundColor, Vector.<Component>empty());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public Container(final String id, final Edges padding, final Binding binding, final Layout layout, final Color backgroundColor, final Vector<Component> children) {
        super(id, padding, binding, layout, backgroundColor);
        this.children = children;
        // Links each child back to this container; a component passed to two containers keeps the
        // later one as its parent.
        for (final Component c : children) {
            c.setParent(this);
        }
    }

    public final Component lastChild() {
        return children.last();
    }

    public void resize() {
        final ArrayList<Component> workingList = new ArrayList<>(256);
        workingList.add(this);
        resizeDescendants(workingList);
    }

    private void resizeDescendants(final ArrayList<Component> workingList) {
        while (workingList.size() > 0) {
            // Removing from the front makes the list a FIFO queue, which gives the level-by-level
            // order the resolvers depend on.
            final Component c = workingList.remove(0);
            if (c instanceof Container) {
                final Container cont = (Container) c;
                for (Component contChild : cont.children) {
                    workingList.add(contChild);
                }
            }
            c.resizeSelf();
        }
    }
}
