package com.eldato.cnf.spec;

/** 
 * Base class of all Properties
 * 
 *
 */
public abstract class Property extends Spec {

	/* Properties have no members */
}
