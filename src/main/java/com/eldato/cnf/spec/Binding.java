/*
 * A property pairing a path with a BindingType. Two bindings are equal when their paths are equal,
 * with two null paths counting as equal, and their types are the same constant.
 */
package com.eldato.cnf.spec;

public class Binding extends Property {
	
	public final String path;
	public final BindingType type;
	
	public Binding(String path, BindingType type) {
		this.path = path;
		this.type = type;
	}

	@Override
	public String defaultFormatted() {
		return "Binding(type="+type+",path="+path+")";
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Binding) {
			Binding that = (Binding) obj;
			return (this.path == null ? that.path == null : this.path.equals(that.path)) && this.type == that.type;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Unlike equals, this needs a non-null type.
		return (this.path == null ? 0 : this.path.hashCode()) + this.type.hashCode();
	}


}
