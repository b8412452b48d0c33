/*
 * The two Binding kinds, Data and Meta; Binding.equals compares them by identity.
 */
package com.eldato.cnf.spec;

public enum BindingType {
	Data,
	Meta
}
