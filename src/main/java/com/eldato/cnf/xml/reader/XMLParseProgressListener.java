/*
 * Receives a progress fraction from 0 to 1 for each bulk read, and a notice when the stream
 * closes.
 */
package com.eldato.cnf.xml.reader;

public interface XMLParseProgressListener {
	void onXMLParseProgress(float val);
	void onXMLParseClose();
}
