/*
 * Wraps a label spec in a RealLabel text view; setupReal copies the spec's text, font style, line
 * count, alignment, text color and background into the view before it is added to the top form's
 * delegate.
 */
package com.eldato.cnf.gui;

import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import com.eldato.cnf.real.RealLabel;
import com.eldato.cnf.spec.Component;
import com.eldato.cnf.spec.Label;
import com.eldato.cnf.spec.Logger;
import com.eldato.cnf.spec.Spec;

public class GUILabel extends GUIAbstractText {

	private final TextView labelView;

	public GUILabel(Component comp, GUIViewDelegate viewDelegate, RealLabel testLabel) {
		super(comp, viewDelegate);
		this.labelView = testLabel;
		testLabel.setGUILabel(this);
	}

	public static GUILabel make(Spec spec, GUIViewDelegate viewDelegate) {
		final Component comp = (Component) spec;
		GUIForm form = topForm(comp, viewDelegate);
		RealLabel real = new RealLabel(form.getViewDelegate().getContext());
		setupReal(spec, real);
		final GUILabel g = new GUILabel((Label) spec, viewDelegate, real);
		g.topForm().getViewDelegate().addView(real);
		return g;
	}

	public static void setupReal(Spec spec, TextView real) {

		Label label = (Label) spec;

		// Multi-line text is wrapped as HTML with newlines turned into breaks, so Html.fromHtml
		// keeps them; for example "a\nb" becomes "<html><p>a<br/>b</p></html>". A single-line
		// label sets the raw text.
		if (label.numberOfLines > 1) {
			final String text0 = label.text;
			final String text1 = text0.replace("\n", "<br/>");
			final String text2 = "<html><p>" + text1 + "</p></html>";
			Logger.info("HTML: " + text2);
			Spanned span = Html.fromHtml(text2);
			real.setText(span);
		} else {
			real.setText(label.text);
		}

		GUIUtil.setupFont(real, label.bold, label.italic, label.underline);
		real.setPadding(0, 0, 0, 0);
		real.setLines(label.numberOfLines);
		applyAlignment(real, label.textAlignment);

		// Color.BLACK is passed as the fallback text color.
		applyTextColor(real, label.textColor, Color.BLACK);
		setBackground(real, label.backgroundColor, true);
	}

	@Override
	public TextView getRealView() { return labelView; }

	public final Label label() { return (Label) component; }

	public final TextView realLabel() { return labelView; }



	@Override
	protected int getNumberOfLines() {
		return label().numberOfLines;
	}

}
