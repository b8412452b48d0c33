package com.eldato.cnf.spec;

/** 
 * The Resizing Mode
 */
public enum ResizeMode {
	/**
	 * Stretch the content.
	 */
	Stretch,   
	
	/**
	 * Content is tiled as necessary to fill its container.
	 */
	Tile
}
