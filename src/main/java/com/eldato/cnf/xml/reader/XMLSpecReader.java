/*
 * SAX handler that turns an XML document into nested association lists and builds spec objects
 * from them. Each start tag pushes the current list and starts an empty one. Text is gathered
 * under "(STRING_LITERAL)". Each end tag passes the element's list to SpecFactory, pops back to
 * the parent, and stores the result under the element's local name. Elements named Design, and
 * everything inside them, are marked inactive, so nothing is built or stored for them. read drives
 * a parse and returns the top-level list.
 */
package com.eldato.cnf.xml.reader;

import com.eldato.cnf.spec.NativeFormsException;
import com.eldato.cnf.spec.SpecFactory;
import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.AssocList;
import com.eldato.cnf.util.Cons;
import com.eldato.cnf.util.Option;
import com.eldato.cnf.util.StreamTools;
import com.eldato.cnf.util.Vector;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLSpecReader extends DefaultHandler {

	private Vector<Assoc<String, Object>> current;

	/**
	 * Holds one ACTIVE or INACTIVE marker per open element, parallel to parentStack. The head
	 * always belongs to the innermost open element.
	 */
	private Cons<String> stateStack;
	private Cons<Vector<Assoc<String, Object>>> parentStack;

	protected Vector<Assoc<String, Object>> getCurrent() {
		return this.current;
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		String value = new String(ch, start, length);
		// SAX may split one run of text across several calls, so later pieces are appended to what
		// is already stored. Whitespace between child tags also lands here.
		Option curValue = AssocList.get("(STRING_LITERAL)", this.current);
		if (curValue.isSome()) {
			this.current = AssocList.put("(STRING_LITERAL)", (String) curValue.value() + value, this.current);
		} else {
			this.current = AssocList.put("(STRING_LITERAL)", value, this.current);
		}
	}

	@Override
	public void endDocument() {
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		this.trace("endElement: " + localName);
		Object entity = null;
		// The head is the marker pushed by this element's own startElement. Inactive elements
		// build nothing, but they still pop below.
		if (this.stateStack.head().equals("ACTIVE"))
			entity = this.makeEntity(localName, this.current);
		this.current = this.parentStack.head();
		this.parentStack = this.parentStack.tail();
		this.stateStack = this.stateStack.tail();
		if (entity != null) {
			if (AssocList.get(localName, this.current).isSome()) {
				// A repeated name gets the parent's entry count as a suffix. For example, a second
				// "Field" under a parent holding 3 entries is stored as "Field-3".
				this.current = AssocList.put(localName + "-" + this.current.size(), entity, this.current);
			} else
				this.current = AssocList.put(localName, entity, this.current);
		}
	}

	public Vector<Assoc<String, Object>> read(String url) throws IOException, ParserConfigurationException, SAXException {
		return read(url, null);
	}

	public Vector<Assoc<String, Object>> read(String url, XMLParseProgressListener listener) throws IOException, ParserConfigurationException, SAXException {
		// The url doubles as the progress source name, so reading the same url again is calibrated
		// by the previous read count.
		ProgressFilterInputStream in = new ProgressFilterInputStream(StreamTools.open(url), listener, url);
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Without namespace awareness, SAX may hand an empty localName. Every key, and the
			// Design check, depends on localName.
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			parser.parse(in, this);
		} finally {
			// Closing in finally saves the read count and notifies the listener even when parsing
			// throws.
			in.close();
		}
		// After endDocument every pushed parent has been popped, so current is the document-level
		// list.
		return this.current;
	}

	// External entities and DTDs are never fetched: they resolve to empty text, as in GmlXmlHandler.
	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		return new InputSource(new StringReader(""));
	}

	@Override
	public void startDocument() {
		this.trace("startDocument");
		// Resets all state at the start of each document, so one instance can run read more than
		// once.
		this.current = new Vector<Assoc<String, Object>>();
		this.parentStack = Cons.nil();
		this.stateStack = Cons.nil();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		this.trace("startElement: " + localName);
		this.parentStack = this.parentStack.prepended(this.current);
		this.current = new Vector<Assoc<String, Object>>();
		// A Design element is always inactive. Any element under an inactive one inherits
		// inactive. Everything else is active.
		if (localName.equals("Design"))
			this.stateStack = this.stateStack.prepended("INACTIVE");
		else if (this.stateStack.isNotEmpty() && this.stateStack.head().equals("INACTIVE"))
			this.stateStack = this.stateStack.prepended("INACTIVE");
		else
			this.stateStack = this.stateStack.prepended("ACTIVE");
	}

	private Object makeEntity(String entityName, Vector<Assoc<String, Object>> atts) {
		try {
			return SpecFactory.make(entityName, atts);
		} catch (Exception e) {
			e.printStackTrace();
			// The error is printed, then wrapped in an unchecked exception that leaves endElement
			// and stops the parse.
			throw new NativeFormsException("Cannot parse Entity at name: " + entityName, e);
		}
	}

	/**
	 * Does nothing here; it is public and not final, so a subclass can override it to log parse
	 * events.
	 */
	public void trace(String msg) {
	}

}
