package com.eldato.cnf.spec;

/**
* This is an empty interface for importing Properties of a 
* particular type.
* 
*/
public interface PropertyFactory { /* No Members Needed */ }
