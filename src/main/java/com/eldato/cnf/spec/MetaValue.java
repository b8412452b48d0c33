/*
 * Holds a value's display label and title, whether it can cause side effects, its tag set and its
 * ValueType. All fields are final and stored as given.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Set;

public class MetaValue {
	
	public final String label;
	public final String title;
	public final boolean canCauseSideEffects;
	public final Set<String> tags;
	public final ValueType valueType;
	
	
	public MetaValue(String label, String title, boolean canCauseSideEffects, Set<String> tags, ValueType valueType) {
		this.label = label;
		this.title = title;
		this.canCauseSideEffects = canCauseSideEffects;
		this.tags = tags;
		this.valueType = valueType;
	}


}
