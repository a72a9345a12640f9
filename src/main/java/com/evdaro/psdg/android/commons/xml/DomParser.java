/*
 * Parses a complete XML stream into an in-memory DOM Document, using a factory with its default
 * settings.
 */
package com.evdaro.psdg.android.commons.xml;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Reads a whole XML stream into a DOM document.
 */
public class DomParser
{
	/**
	 * Parse the stream into a document.
	 * 
	 * @param in
	 * @return the document
	 * 
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public Document getDocument(InputStream in) throws ParserConfigurationException, SAXException, IOException
	{
		// A new factory and builder are made on every call, so no parser state is kept between
		// calls.
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		// Malformed XML surfaces as SAXException and read failures as IOException; neither is
		// caught here.
		return builder.parse(in);
	}
}
