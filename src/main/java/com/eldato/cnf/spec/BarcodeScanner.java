/*
 * Component spec for a barcode scanner that holds only the five common Component properties, all
 * of which defaultFormatted prints.
 */
package com.eldato.cnf.spec;

public class BarcodeScanner extends Component {

	public BarcodeScanner(String id, Edges padding, Binding binding, Layout layout, Color backgroundColor) {
		super(id, padding, binding, layout, backgroundColor);
	}

	@Override
	public String defaultFormatted() {
		return "BarcodeScanner(id="+this.id+",padding="+this.padding+",binding="+this.binding+",layout="+this.layout+",backgroundColor="+this.backgroundColor+")";
	}
}
