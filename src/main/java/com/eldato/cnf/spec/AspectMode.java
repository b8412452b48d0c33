/*
 * Image scaling options None, Fit and Fill; Button.make defaults to Fit.
 */
package com.eldato.cnf.spec;

public enum AspectMode {
	None,
	Fit,
	Fill
}
