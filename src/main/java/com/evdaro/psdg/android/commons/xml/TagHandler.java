package com.evdaro.psdg.android.commons.xml;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This is the default implementation of a class that handles xml parsing.
 * In order to create more robust parsing behavior, extend this class and
 * implement the handleTag method to perform any action necessary for your specific
 * parsing of your tag.  You will also need to instantiate the new child tag
 * handlers and calling the addTagHandler method to register the tag
 * handlers for when certain tags are encountered. The tag handlers will
 * be registered to the tag names. That tag's handlers handleTag method will be called.  
 * for reporting events on each tag. This is the responsibility
 * of the handler to perform any actions aside from parsing. 
 * 
 * The anonymous class TagHandler tagHandler = new TagHandler(this)
 * is used if you have a tag that doesn't matter and you want to 
 * skip it.      
 */
public class TagHandler 
{	
	/**
	 * General logging
	 */
	public Logger log = Logger.getLogger(TagHandler.class);

	/**
	 * Context the handler was created in
	 */
	private Context mContext;

	/**
	 * Used to hold all the tag handlers
	 */
	private HashMap<String, TagHandler> mTagHandlers = new HashMap<String, TagHandler>();
	
	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public TagHandler(Context context)
	{
		mContext = context;
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param tag 
	 * @param handler
	 */
	public TagHandler(Context context, String tag, TagHandler handler)
	{
		// Registers one child handler up front. It is equivalent to calling addTagHandler after
		// the one-argument constructor.
		mContext = context;
		addTagHandler(tag, handler);
	}

	/**
	 * Used to handle a tag.  No matter what has to deal with handling a tag
	 * but override this if you do not have a generic text of what is inside
	 * of the tag.  The default implementation parses the tag's children.
	 * 
	 * @param parser
	 * @param tag
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public void handleTag(XmlPullParser parser, String tag) throws XmlPullParserException, IOException
	{
		// The default behaviour walks the children. A subclass that reads the element itself must
		// still leave the parser at the element's END_TAG, or the caller's depth tracking goes
		// wrong.
		parse(parser);
	}

	/**
	 * Get the context
	 * 
	 * @return Context that it was instantiated in
	 */
	public Context getContext()
	{
		return mContext;
	}

	/**
	 * Common parse method that walks the children of the current tag
	 * until its end tag, passing each child tag to the handler
	 * registered for its name.
	 * 
	 * @param parser
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public void parse(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		int eventType;
		// Depth starts at 1 for the element whose START_TAG was just read. The loop ends when the
		// END_TAG that brings it to 0 is read, or at END_DOCUMENT on truncated input.
		int curDepth = 1;

		while (curDepth > 0)
		{
			eventType = parser.next();

			if (eventType == XmlPullParser.END_DOCUMENT)
			{
				break;
			}

			// track current depth to know when we're done
			switch (eventType)
			{
			case XmlPullParser.START_TAG:
			{
				String name = parser.getName();
				TagHandler tagHandler = mTagHandlers.get(name);
				if (tagHandler != null)
				{
					tagHandler.handleTag(parser, name);
				}
				else
				{
					// An unhandled tag is not skipped as a block. Its children are still walked by
					// this loop and looked up in this same map.
					log.warn("Unhandled tag: " + name);
				}
				// A handler that read the element through its END_TAG leaves the depth as it was.
				if (parser.getEventType() == XmlPullParser.START_TAG)
				{
					curDepth++;
				}
				break;
			}
			case XmlPullParser.END_TAG:
				parser.getName();
				curDepth--;
				break;
			}
		}
	}

	/**
	 * Use this message to register your tags into the tag handler. 
	 * This will likely be done in your handle tag message in the 
	 * extended class.
	 * 
	 * @param name 	String name of tag that is encountered
	 * @param handler 	tag handler to registerd
	 * @return	itself so you can call tagHandler.addTagHandler<...>.addTagHandler<...>...
	 */
	public TagHandler addTagHandler(String name, TagHandler handler)
	{
		// A second registration under the same name replaces the first. Returning this allows
		// calls to be chained.
		mTagHandlers.put(name, handler);
		return this;
	}
}
