package com.brirelor.tm1;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * <p>
 * TM1ApplicationEntry represents a TM1 Application entry definition.
 * </p>
 */
public class TM1ApplicationEntry extends TM1Object {

    /**
     * The display and writeback flags default to true. That default stands when the XML is absent,
     * unparsable or lacks the tag.
     */
    private boolean _displayTitleBar = true;
    private boolean _displaySubnms = true;
    private boolean _displayToolbar = true;
    /**
     * Lazy-parse guard. The getters parse the XML on first use only.
     */
    private boolean _resolved = false;
    private final String DisplayTitleStr = "display_title";
    private final String DisplaySubnmStr = "display_titlesbar";
    private final String DisplatToolbarStr = "display_toolbar";
    private final String AllowWritebackStr = "allow_writeback";
    private final String MaxPrintSheetStr = "max_print_sheet";
    private final String DimensionPropertiesListStr = "dimension_properties_list";
    /**
     * Filled by retrieveDimensionProperties. Parsing runs at most once, so entries are never
     * appended twice.
     */
    private ArrayList<TM1ApplicationEntryDimensionProperties> _dimensionProps = new ArrayList<TM1ApplicationEntryDimensionProperties>();
    /**
     * Stays 0 when the max print sheet tag is missing or empty.
     */
    private int _maxCustomSheetNum = 0;
    private boolean _allowWriteback = true;
    /**
     * Kept apart from _displayTitleBar, because getBooleanProperty reports a missing tag and a tag
     * of "1" alike as true.
     */
    private boolean _hasDisplayTitleTag = false;

    /**
     * <p>
     * This method is used to check if entry has display title tag defined or not
     * </p>
     *
     * @return true if entry has a display title tag in its AdditionalProperties XML, false otherwise
     */
    public boolean getHasDisplayTitleTag() {
	if (!_resolved)
	    parseAdditionalPropties();

	return _hasDisplayTitleTag;
    }

    /**
     * <p>
     * This method is used to retrieve if entry allows writeback or not
     * </p>
     * 
     * @return true if entry allows writeback, false otherwise
     */
    public boolean getAllowWriteback() {
	if (!_resolved)
	    parseAdditionalPropties();

	return _allowWriteback;
    }

    /**
     * <p>
     * This method is used to retrieve max print sheet defined on entry.
     * </p>
     * 
     * @return max print sheet value defined on entry
     */
    public int getMaxPrintSheet() {
	if (!_resolved)
	    parseAdditionalPropties();

	return _maxCustomSheetNum;
    }

    /**
     * <p>
     * This method is used to retrieve dimension properties of active entry
     * </p>
     * 
     * @return list of entry dimension custom properties objects or empty list if none
     */
    public ArrayList<TM1ApplicationEntryDimensionProperties> getDimensionProperties() {
	if (!_resolved)
	    parseAdditionalPropties();

	// Returns the live field, not a copy, so callers' changes show up in later calls.
	return _dimensionProps;
    }

    /**
     * Message text, a hyphen, then the code.
     */
    private RuntimeException createRuntimeException(TM1Val errorVal) {
	return new RuntimeException(errorVal.getErrorMessage() + "-" + errorVal.getErrorCode());
    }

    /**
     * <p>
     * This method is used to retrieve real name of this entry.
     * </p>
     * 
     * @return <b>real name</b> of this entry
     * @throws RuntimeException if entry has error flag
     */
    public String getRealName() {
        // Read through super.getName rather than a property lookup.
        TM1Val name = super.getName();        
        if(!name.isError()) {
            return name.getString();
        }
        else {
            throw createRuntimeException(name);
        }
    }

    /**
     * <p>
     * This method is used to retrieve short name of this entry.
     * </p>
     * 
     * @return short name of this entry
     * @throws RuntimeException if entry has error flag
     */
    public String getShortName() {
	TM1Val shortName = getProperty(TM1Properties.ObjectShortName);
        if(!shortName.isError()) {
            return shortName.getString();
        }
        else {
            throw createRuntimeException(shortName);
        }
    }
    
    /**
     * <p>
     * This method is used to retrieve type of this entry.
     * </p>
     * 
     * @return <b>entry type</b> of this entry
     * @throws RuntimeException if entry has error flag
     */
    public int getEntryType() {
        TM1Val entryType = getProperty(TM1Properties.EntryType);
        if(!entryType.isError()) {
            return entryType.getInt();
        }
        else {
            throw createRuntimeException(entryType);
        }
    }
    
    /**
     * <p>
     * This method is used to retrieve reference text of this entry.
     * </p>
     * 
     * @return <b>Reference text</b> of this entry
     * @throws RuntimeException if entry has error flag
     */
    public String getEntryReference() {
        TM1Val explicitReference = getProperty(TM1Properties.EntryReference);
        if(!explicitReference.isError()) {
            return explicitReference.getString();
        }
        else {
            throw createRuntimeException(explicitReference);
        }
    }
    
    /**
     * <p>
     * This method is used to retrieve additional properties in XML format as defined on this entry.
     * </p>
     * 
     * @return <b>Additional properties</b> of this entry in their original XML format
     * @throws RuntimeException if entry has error flag
     */
    public String getEntryAdditionalProperties() {
        TM1Val additionalProperties = getProperty(TM1Properties.EntryAdditionalProperties);
        if(!additionalProperties.isError()) {
            return additionalProperties.getString();
        }
        else {
            throw createRuntimeException(additionalProperties);
        }
    }

    /**
     * <p>
     * This method is used to retrieve publish URL of this entry.
     * </p>
     * 
     * @return <b>Publish URL</b> of this entry
     * @throws RuntimeException if entry has error flag
     */
    public String getEntryPublishUrl() {
        TM1Val publishUrl = getProperty(TM1Properties.EntryPublishUrl);
        if(!publishUrl.isError()) {
            return publishUrl.getString();
        }
        else {
            throw createRuntimeException(publishUrl);
        }
    }

    
    /**
     * <p>
     * Constructs the TM1ApplicationEntry object.
     * </p>
     *
     * @param serv - TM1Server
     */
    public TM1ApplicationEntry(TM1Server serv) {
	super(serv);
    }

    public TM1ApplicationEntry(int ival, int type, boolean error) {
	super(ival, type, error);
    }

    /**
     * <p>
     * This method is used to check if title bar should be displayed by reader of application or not
     * </p>
     *
     * @return true if title bar should be displayed by reader, false otherwise
     */
    public boolean getDisplayTitleBar() {
	if (!_resolved)
	    parseAdditionalPropties();

	return _displayTitleBar;
    }

    /**
     * <p>
     * This method is used to check if subnmes should be displayed by reader of application or not
     * </p>
     *
     * @return true if subnmes should be displayed by reader, false otherwise
     */
    public boolean getDisplaySubnms() {
	if (!_resolved)
	    parseAdditionalPropties();

	return _displaySubnms;
    }

    /**
     * <p>
     * This method is used to check if toolbar should be displayed by reader of application or not
     * </p>
     *
     * @return true if toolbar should be displayed by reader, false otherwise
     */
    public boolean getDisplayToolbar() {
	if (!_resolved)
	    parseAdditionalPropties();

	return _displayToolbar;
    }

    /**
     * Returns null when there is no text to parse. Callers then keep every default.
     */
    private Document getXmlDocumentOfAdditionalPropties() {

	Document doc = null;

	String addProps = this.getEntryAdditionalProperties();
	// Null and empty text both skip parsing.
	if (addProps != null && !addProps.equals("")) {
	    try {
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		// refuse DOCTYPE declarations so no external entities are resolved
		docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		// XInclude and entity expansion are also turned off, alongside the DOCTYPE refusal.
		docBuilderFactory.setXIncludeAware(false);
		docBuilderFactory.setExpandEntityReferences(false);
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		InputSource is = new InputSource();
		is.setCharacterStream(new StringReader(addProps));
		// A SAXException leaves doc null. Configuration and I/O failures are rethrown unchecked.
		doc = docBuilder.parse(is);
	    } catch (SAXException e) {
	    } catch (ParserConfigurationException e) {
		throw new RuntimeException(e);
	    } catch (IOException e) {
		throw new RuntimeException(e);
	    }
	}
	return doc;
    }

    /**
     * Reads only the first matching element; an empty tag has the text "".
     */
    private boolean getBooleanProperty(Document doc, String propertyName, String valueForTrue) {

	// a missing tag counts as true; a present tag is true only when its text is "1"
	boolean needCheck = true;
	NodeList nodes = doc.getElementsByTagName(propertyName);
	if (nodes != null && nodes.getLength() > 0) { // this XMl tag has a display mode
	    Node n = nodes.item(0);
	    String textContent = n.getTextContent();
	    if (!textContent.equals("1"))
		needCheck = false;
	}
	return needCheck;
    }

    private void parseAdditionalPropties() {
	// Set before parsing, so an exception here is not retried. Later calls then return whatever
	// values were set before it.
	_resolved = true;
	Document doc = getXmlDocumentOfAdditionalPropties();

	if (doc != null) {

	    // Check - Display Title Bar
	    NodeList nodes = doc.getElementsByTagName(DisplayTitleStr);
	    // Presence is recorded separately so callers can tell an explicit tag from the default.
	    if (nodes != null && nodes.getLength() > 0) { // this XMl tag has a display mode
		_displayTitleBar = getBooleanProperty(doc, DisplayTitleStr, "1");
		_hasDisplayTitleTag = true;
	    } else
		_hasDisplayTitleTag = false;

	    // Each flag is true when its tag is missing or its text is "1", and false for any other
	    // text.
	    _displaySubnms = getBooleanProperty(doc, DisplaySubnmStr, "1");
	    _displayToolbar = getBooleanProperty(doc, DisplatToolbarStr, "1");
	    _allowWriteback = getBooleanProperty(doc, AllowWritebackStr, "1");

	    // Check - Max print sheet
	    nodes = doc.getElementsByTagName(MaxPrintSheetStr);
	    if (nodes != null && nodes.getLength() > 0) { // this XMl tag has a value
		Node n = nodes.item(0);
		n = n.getFirstChild();
		// An empty tag or text leaves 0. Non-numeric text makes Integer.parseInt throw
		// NumberFormatException.
		if (n != null && n.getTextContent() != null && !n.getTextContent().equals(""))
		    _maxCustomSheetNum = Integer.parseInt(n.getTextContent());
	    }

	    // read dimension properties
	    retrieveDimensionProperties(doc);
	}

    }

    /**
     * Only the first list element is used. Every child node of it, whatever its kind, adds one
     * entry to the list.
     */
    private void retrieveDimensionProperties(Document doc) {
	NodeList nodes = doc.getElementsByTagName(DimensionPropertiesListStr);
	if (nodes != null && nodes.getLength() > 0) { // this XMl tag has at least one dimension defined
	    Node currentNode = nodes.item(0);
	    currentNode = currentNode.getFirstChild();

	    while (currentNode != null) { // Retrieve all dimensions defined
		TM1ApplicationEntryDimensionProperties dimProps = new TM1ApplicationEntryDimensionProperties();
		NodeList dimPropertiesNodes = currentNode.getChildNodes();

		for (int i = 0; dimPropertiesNodes != null && i < dimPropertiesNodes.getLength(); i++) {
		    Node nd = dimPropertiesNodes.item(i);
		    String nodeName = nd.getNodeName();
		    // Tag names match regardless of case. A later "name" child overwrites an earlier one.
		    if (nodeName.equalsIgnoreCase("name")) {
			String name = nd.getTextContent();
			dimProps.setDimensionName(name);
		    }
		    // Only "1" turns display on. Any other text turns it off, and a missing "display"
		    // child leaves the default true.
		    if (nodeName.equalsIgnoreCase("display")) {
			String name = nd.getTextContent();
			if (name.equals("1"))
			    dimProps.setDisplaySubnm(true);
			else
			    dimProps.setDisplaySubnm(false);
		    }
		}
		_dimensionProps.add(dimProps);
		currentNode = currentNode.getNextSibling();
	    }
	}
    }

    /**
     * <p>
     * This method is used to retrieve access permission for this object
     * </p>
     *
     * @return false if the current user's security right on this object is None, true otherwise
     */
    public boolean getAccessPermission() {
	boolean access = false;
	int secIntval = getSecurityRight(this.getServer().getCurrentClient());
	// Only security right None denies access; every other value grants it.
	if (secIntval != TM1SecurityType.SecurityRightNone)
	    access = true;
	return access;
    }
}
