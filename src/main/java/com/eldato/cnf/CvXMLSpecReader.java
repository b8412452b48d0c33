package com.eldato.cnf;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;
import com.eldato.cnf.xml.reader.XMLParseProgressListener;
import com.eldato.cnf.xml.reader.XMLSpecReader;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * The spec reader CNFController uses: an XMLSpecReader whose read reports a parser set-up
 * failure as a SAXException, so callers only handle IOException and SAXException.
 */
public class CvXMLSpecReader extends XMLSpecReader {

	@Override
	public Vector<Assoc<String, Object>> read(String url, XMLParseProgressListener listener) throws IOException, SAXException {
		try {
			return super.read(url, listener);
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		}
	}
}
