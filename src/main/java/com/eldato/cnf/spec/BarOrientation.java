/*
 * Bar direction for BarChart; BarChart.make defaults to vertical.
 */
package com.eldato.cnf.spec;

public enum BarOrientation {
	horizontal,
	vertical
}
