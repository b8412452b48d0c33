/*
 * Wraps a RealButton image view for a Button spec. make builds and configures the view, adds it to
 * the top form and fits its image centered. The image is activated only while the button
 * intersects the visible rectangle during rendering. Clicks are forwarded through the view
 * delegate, which also decides whether the button may interact.
 */
package com.eldato.cnf.gui;

import android.graphics.Canvas;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.dialog.client.BinaryRef;

import com.eldato.cnf.real.RealButton;
import com.eldato.cnf.spec.Button;
import com.eldato.cnf.spec.Component;
import com.eldato.cnf.spec.Rect;
import com.eldato.cnf.spec.Spec;

public class GUIButton extends GUIComponent implements GUITappable {
    private final RealButton real;
    /**
     * True between a cvActivate call and its matching cvDeactivate; starts false.
     */
    private boolean active = false;

    public GUIButton(Component component, GUIViewDelegate viewDelegate, RealButton imageView) {
        super(component, viewDelegate);
        this.real = imageView;
        this.real.setGUIButton(this);
    }

    /**
     * True for any non-null URL, even an empty one, while setupReal ignores an empty URL.
     */
    public static boolean hasPath(Button button) {
        return button.URLString != null;
    }

    /**
     * setupReal runs before the wrapper exists, and the scale type is set after the view is added.
     */
    public static GUIButton make(Spec b, GUIViewDelegate viewDelegate) {
        RealButton realButton = new RealButton(topForm((Component) b, viewDelegate).getViewDelegate().getContext(), viewDelegate.getImageLoader());
        setupReal(b, realButton);
        GUIButton result = new GUIButton((Button) b, viewDelegate, realButton);
        result.topForm().getViewDelegate().addView(realButton);
        realButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return result;
    }

    public static void setupReal(Spec b, RealButton realButton) {
        Button button = (Button)b;
        // A null or empty URLString leaves the button without an image reference.
        if (button.URLString != null && !button.URLString.isEmpty()) {
            realButton.setBinaryRef(new BinaryRef(button.URLString));
        }
    }

    @Override
    protected void renderSelf(Canvas g, Rect dirtyRect, Rect visibleRect) {
        // The image is activated when the button enters the visible rectangle and deactivated once
        // it leaves; the flag keeps each call to one per change.
        if( intersects(visibleRect) ) {
            if( !active ) {
                active = true;
                this.real.cvActivate();
            }
        } else if( active ) {
            active = false;
            this.real.cvDeactivate();
        }
    }

    public final Button button() {
        return (Button) component;
    }

    @Override
    protected boolean shouldInteract() {
        return this.getViewDelegate().buttonShouldInteract(button());
    }

    /**
     * Correct only when the binding path starts with "eldato:action:name:" and is at least 21
     * characters long. The prefix alone is 19, so "eldato:action:name:go" passes and a
     * one-character name fails. Without a binding path the result is false.
     */
    @Override
    public boolean isBoundCorrectly(GUIViewDelegate viewDelegate) {
        if( hasBindingPath(component) ) {
            return (component.binding.path.startsWith("eldato:action:name:") &&
                    component.binding.path.length() >= 21);
        }
        return false;
    }

    final public ImageView realButton(){
        return real;
    }

    /**
     * The view delegate handles the action for this button's spec.
     */
    public void requestButtonClick() {
        this.getViewDelegate().buttonClick(button());
    }

    public void setInError() {
        this.real.setInError();
    }


    public static boolean hasPath(GUIButton b){
        return hasPath(b.button());
    }

    /**
     * The view must already carry RelativeLayout params. Unlike text and charts, nothing is scaled
     * beyond position and size.
     */
    @Override
    protected final void resize2() {
        Rect r = component.rectWithInsets();

        GUIPageMetrics m = pageMetrics();
        double myLeft = m.xInGUIUnits(r.left());
        double myTop = m.yInGUIUnits(r.top());
        double myWidth = m.widthInGUIUnits(r.width);
        double myHeight = m.heightInGUIUnits(r.height);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) real.getLayoutParams();
        params.leftMargin = (int) myLeft;
        params.topMargin = (int) myTop;
        params.width = (int) myWidth;
        params.height = (int) myHeight;

        real.setLayoutParams(params);
    }


}
