/*
 * Parses an XML string once into a DOM document and reads typed values from it by tag name. Every
 * getter uses the first element with that name anywhere in the document, in document order, and
 * returns the value of its first child node, normally its text. The plain getters throw when the
 * element or its text is missing or a number does not parse. The AndDefault variants catch any
 * exception and return the given default instead.
 */
package com.ixvoza.wifimonitor;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlParser {
	private Document document;
	public XmlParser(String xml) throws FactoryConfigurationError, ParserConfigurationException, SAXException, IOException {
		parseXml(xml);
	}
	
	private void parseXml(String xml) throws FactoryConfigurationError, ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		try {
			// Both features are set on the factory before newDocumentBuilder, so the builder made
			// from it has external entities switched off.
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException ignored) {
			// parser does not support these features
		}
		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		InputSource is = new InputSource(new StringReader(xml));
		document = dBuilder.parse(is);
	}
	
	public String getElementAttribute(String elementName, String attributeName) {
		// Throws NullPointerException when the element or attribute is absent, because item(0) or
		// getNamedItem then returns null.
		return document.getElementsByTagName(elementName).item(0).getAttributes().getNamedItem(attributeName).getNodeValue();
	}
	
	public int getIntegerElementValue(String elementName) {
		return Integer.parseInt(getElementValue(elementName));
	}
	
	public boolean getBooleanElementValue(String elementName) {
		// Boolean.parseBoolean never throws and gives true only for true in any case, so 1 or yes
		// reads as false.
		return Boolean.parseBoolean(getElementValue(elementName));
	}
	
	public long getLongElementValue(String elementName) {
		return Long.parseLong(getElementValue(elementName));
	}

	public String getElementValue(String elementName) {
		// An empty element such as <Name/> has no first child, so this throws instead of returning
		// an empty string.
		return document.getElementsByTagName(elementName).item(0).getFirstChild().getNodeValue();
	}
	
	public boolean hasElements(String elementName) {
		return document.getElementsByTagName(elementName).getLength() > 0;
	}
	
	public String getElementValueAndDefault(String elementName, String defaultValue) {
		try {
			return document.getElementsByTagName(elementName).item(0).getFirstChild().getNodeValue();
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public long getLongElementValueAndDefault(String elementName, long defaultValue) {
		try {
			return Long.parseLong(document.getElementsByTagName(elementName).item(0).getFirstChild().getNodeValue());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public int getIntegerElementValueAndDefault(String elementName, int defaultValue) {
		try {
			return Integer.parseInt(document.getElementsByTagName(elementName).item(0).getFirstChild().getNodeValue());
		} catch (Exception e) {
			// Of the AndDefault variants, only this one logs the exception before falling back to
			// the default.
			Log.e("XmlParserException", e.getMessage());
			return defaultValue;
		}
	}

	public boolean getBooleanElementValueAndDefault(String elementName, boolean defaultValue) {
		try {
			return Boolean.parseBoolean(document.getElementsByTagName(elementName).item(0).getFirstChild().getNodeValue());
		} catch (Exception e) {
			return defaultValue;
		}
	}
}
