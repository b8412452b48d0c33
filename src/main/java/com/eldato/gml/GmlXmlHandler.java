/*
 * Parses GML XML with SAX into a TopGML tree. parseGML reads either from a URL or from the string
 * itself, lets this handler build the tree, then checks that the document holds an element suited
 * to the requested ParseType. The handler keeps a stack of open elements indexed by depth,
 * starting at -1 before the root, maps each XML element name to a GML class by reflection, and
 * buffers text per element until its end tag. An element whose class cannot be created is skipped
 * with its whole subtree unless strict mode makes it fatal.
 */
package com.eldato.gml;

import com.eldato.android.EldatoLog;
import com.eldato.cnf.util.StreamTools;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class GmlXmlHandler extends DefaultHandler {

	private static EldatoLog.TaggedLogger log = new EldatoLog.TaggedLogger(GmlXmlHandler.class, false);
    private TopGML topGml;
	private ArrayList<CascadingGML> topLevelElements;
	private ArrayList<CascadingGML> elementStack;
	/**
	 * Text for one element can arrive over several characters calls, so it is concatenated here
	 * and consumed in endElement.
	 */
	private HashMap<CascadingGML, String> textByElement = new HashMap<CascadingGML, String>();

	private int depth;
    /**
     * Name of the element whose subtree is being skipped, or null; skippedNesting counts open
     * same-named elements inside it.
     */
    private String skippedElementName;
    private int skippedNesting;
	private String sourceName;

    public GmlXmlHandler(String sourceName) {
		this.sourceName = sourceName;
	}

    private TopGML getTopGml(){
        return topGml;
    }

    static public TopGML parseGML(final String gmlDoc, String sourceName, final ParseType parseType) throws IOException,
            ParserConfigurationException, SAXException {
    	final long startTime = System.currentTimeMillis();
        // Create a "parser factory" for creating SAX parsers
        SAXParserFactory spfac = SAXParserFactory.newInstance();
        // The handler reads localName, which only a namespace-aware parser fills in
        spfac.setNamespaceAware(true);
        // Now use the parser factory to create a SAXParser object
        SAXParser parser = spfac.newSAXParser();
        XMLReader reader = parser.getXMLReader();
        // external entities are never resolved
        reader.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        GmlXmlHandler handler = new GmlXmlHandler(sourceName);
        reader.setContentHandler(handler);
        
        boolean validDetail = false;
        boolean validList = false;
        // Only the first four characters are checked, lower-cased, so an upper-case HTTP prefix
        // also counts as a URL; a document shorter than four characters is always parsed as text.
        String firstPart = gmlDoc.length() < 4 ? "" : gmlDoc.substring(0, 4).toLowerCase();
        if (firstPart.startsWith("http")) {
            final InputSource inputSource = new InputSource(StreamTools.open(gmlDoc));
            reader.parse(inputSource);
        } else {
            Reader reader1 = new StringReader(gmlDoc);
            final InputSource inputSource = new InputSource(reader1);
            reader.parse(inputSource);
        }
        TopGML topGml = handler.getTopGml();
        
        // an ignored document is accepted as it is
        boolean ignored = topGml.hasQualifier("ignore");
        // Validity is tracked only for non-ignored elements: a list element counts for LIST and a
        // detail element for DETAILS, while constants count for neither.
        if(!ignored){
        	ArrayList<CascadingGML> constantGMLToApply = new ArrayList<CascadingGML>();
        	for(CascadingGML element : topGml.getElements()){
        		if(!element.hasQualifier("ignore")){
					if (element.isConstant()){
						constantGMLToApply.add(element);
					} 
					if (element.isListType() && parseType == ParseType.LIST) { 
						validList = true;
						constantGMLToApply.add(element);
					}
					if(element.isDetail() && parseType == ParseType.DETAILS){
						validDetail = true;
						constantGMLToApply.add(element);
					}
                }
        	}
        }
      
        // TOP and ignored documents are always accepted; any other parse without a match, such as
        // a LIST parse of a document holding only detail elements, fails with a RuntimeException.
        if( !ignored && !validList && !validDetail && parseType != ParseType.TOP){
        	throw new RuntimeException("No suitable GML found as a result of parsing input");
        }
        log.log("parseGML", (System.currentTimeMillis() - startTime) + "ms-GML parse");
        return handler.getTopGml();
    } 

	@Override
	public void characters(char[] ch, int start, int length) {
		// Text is dropped while skipping and before the root opens.
		if(skippedElementName == null && depth > -1){
            String text = new String(ch, start, length);
			CascadingGML element = elementStack.get(depth);
			String existingText = textByElement.get(element);
			String newText = existingText == null ? text : existingText + text;
			textByElement.put(element, newText);
            log.log("characters", text);
        }
	}

	@Override
	public void endDocument() {
        log.log("endDocument", "");
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
        log.log("endElement", localName);
        if (skippedElementName != null) {
            // Skipping stops only at the end tag that matches the skipped element itself; elements
            // of the same name nested inside it are counted and passed over.
            if (skippedElementName.equals(localName)) {
                // For an unknown foo in <foo><foo/></foo>, the outer start sets
                // skippedElementName, the inner start raises skippedNesting to 1, the inner end
                // lowers it to 0, and the outer end clears skipping.
                if (skippedNesting > 0) {
                    skippedNesting--;
                } else {
                    skippedElementName = null;
                }
            }
        } else {
    		try{
                CascadingGML element = elementStack.get(depth);
                String text = textByElement.get(element);
				// Whitespace-only text is ignored; other text becomes action names for alist
				// elements and property names for plist elements.
				if (text != null && !text.trim().isEmpty()) {
					if (element.isAlist()) {
                        ((AlistGML) element).importActionNames(text);
					} else if(element.isPlist()){
						((PlistGML)element).importPropertyNames(text);
					} else {
                        log.log("endElement", "Unhandled GML data: " + text);
					}
                }
    			// Popping here keeps elementStack and depth in step with the XML nesting; any
    			// failure is wrapped in a SAXException, which stops the parse.
    			elementStack.remove(depth);
    			depth--;
    		}catch(Exception e){
    			e.printStackTrace();
    			throw new SAXException(e);
    		}

        }
	}

	@Override
	public void startDocument() {
        log.log("startDocument", "");
		topLevelElements = new ArrayList<CascadingGML>();
		elementStack = new ArrayList<CascadingGML>();
		depth = -1; 
	}

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        log.log("startElement", localName);
        // A same-named start inside a skipped subtree is counted so that its end tag does not end
        // skipping early.
        if (skippedElementName != null && skippedElementName.equals(localName)) {
            skippedNesting++;
        }
        if (skippedElementName == null) {
    		String fullClassName;
    		CascadingGML element = null;
    		String styleNames = null;
    		// styleNames is read before the element is created because both the root seeding and
    		// addElement on the parent need it.
    		for(int index = 0; index < atts.getLength(); index++){
    			if(atts.getLocalName(index).equals("styleNames")){
    				styleNames = atts.getValue(index);
    			}
                log.log("startElement", atts.getLocalName(index) + ":" + atts.getValue(index));
    		}
    		
    		// The root starts with the global document's content, styles and constant elements, so
    		// constants defined globally are available in every parsed document.
    		if(localName.equals("gml")){
    			topGml = new TopGML(sourceName);
                try {
                    if (GlobalGML.getTopGml() != null) {
                        topGml.importFrom(GlobalGML.getTopGml(), false);
                        topGml.addStyles(GlobalGML.getTopGml().getStyles());
                    }
		    		if (GlobalGML.getTopGml() != null) {
		    			for (CascadingGML globalElement : GlobalGML.getTopGml().getElements()) {
		    				if (globalElement.isConstant()){
		    					topGml.addElement(globalElement, styleNames);
		    				}
		    			}
		    		}
				} catch (Exception e) {
					e.printStackTrace();
					throw new SAXException(e);
				}
    			element = topGml;
			}else{
	    		// The class name comes from the tag: panel maps to com.eldato.gml.PanelGML, built
	    		// through its constructor taking TopGML.
	    		String packageName = GmlXmlHandler.class.getPackage().getName() + ".";
	    		String gmlName = localName.substring(0, 1).toUpperCase() + localName.substring(1) + "GML";
	    		fullClassName = packageName + gmlName;
	    		
		    	try {
		    		Class<?> gmlClass = Class.forName(fullClassName);
					element = (CascadingGML)gmlClass.getConstructor(TopGML.class).newInstance(topGml);
				} catch (Exception e){
                	skippedElementName = localName; 
					e.printStackTrace();
					// Outside strict mode the element stays null, so nothing is pushed and its
					// subtree is passed over; before any root exists the failure is always fatal.
					if (topGml == null || topGml.strictMode) {
						throw new SAXException(e);
					}
				} 
			}
	    	
	    	if(element != null){
	    		// attach the element to its parent
		    	if(depth > -1){
                    int parentDepth = depth;
                    CascadingGML parent = elementStack.get(parentDepth);
                    try {
                        parent.addElement(element, styleNames);
                    } catch (GMLException ge) {
                        ge.printStackTrace();
                        throw new RuntimeException(ge);
                    }
                    if (depth == 0) {
                        topLevelElements.add(element);
                    }
				}

	    		// import the attributes
	    		for(int index = 0; index < atts.getLength(); index++){
	    			// Constant elements store each attribute other than qualifiers as a named
	    			// constant; every other attribute, styleNames included, goes through
	    			// importAttribute.
	    			if(element.isConstant() && !atts.getLocalName(index).equals("qualifiers")){
	    				((ConstGML)element).addConstant(atts.getLocalName(index), atts.getValue(index));
	    			}else{
		    			try {
							element.importAttribute(atts.getLocalName(index), atts.getValue(index));
						} catch (GMLException ge) {
							throw new SAXException(ge);
						}
	    			}
	    		}
	    		// Pushed only after attaching and importing, so depth points at this element while
	    		// its children and text arrive.
	    		elementStack.add(element);
	    		depth++;
	    	}
        }
		
	}

	/**
	 * TOP skips the content check in parseGML; DETAILS and LIST each demand a matching element.
	 */
	static public enum ParseType{
		TOP, DETAILS, LIST
	}
}
