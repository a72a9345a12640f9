package com.evdaro.psdg.android.commons.xml;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class is used to set off the parsers internal state machine.  
 * Use the TagHandler class to handle the parsing.
 *
 */
public class ParserDriver 
{
	/**
	 * General logger
	 */
	private Logger log = Logger.getLogger(ParserDriver.class);


	/**
	 * Set off the parsing by passing in a defined root handler
	 * and the internal xml parser.
	 * 
	 * @param parser
	 * @param rootHandler
	 * 
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public void parse(XmlPullParser parser, TagHandler rootHandler) throws XmlPullParserException, IOException
	{
		// Starts from whatever event the parser is already on, so it can be handed a fresh parser
		// or one already moved forward.
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			switch (eventType)
			{
			case XmlPullParser.START_DOCUMENT:
				log.debug("Start document");
				break;
			case XmlPullParser.END_DOCUMENT:
				log.debug("End document");
				break;
			case XmlPullParser.START_TAG:
				// Every START_TAG that reaches this loop goes to the root handler. Its default
				// handleTag consumes that element's children, so the next event read here comes
				// after them.
				rootHandler.handleTag(parser, parser.getName());
				break;
			case XmlPullParser.END_TAG:
				break;
			}
			
			// Move on
			eventType = parser.next();
		}
	}
}
