/*
 * Walks Android view trees. It flattens a ViewGroup's descendants into a map keyed by tag, invokes
 * a reflected one-View-argument method on each direct child, and uses the flattened map to find
 * the largest drawing-rect extent under an activity's content view.
 */
package com.evdaro.zone.lib.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DisplayUtil {


	public static Map<String, View> mapOfChildren(ViewGroup parent)
	{
		Map<String, View> map = new HashMap<String, View>();

		int count = parent.getChildCount();

		for (int i = 0 ; i< count; i++)
		{
			View v = parent.getChildAt(i);

			// An untagged view gets its toString() as its tag, so every view has a key; the tag
			// stays on the view after this call.
			if (v.getTag() == null)
				v.setTag(v.toString());

			if (v instanceof ViewGroup)
			{
				// Descendants are merged before the child itself is put, and a later view with an
				// equal tag replaces an earlier one.
				Map<String, View> submap = mapOfChildren((ViewGroup)v);
				Set<String> keys = submap.keySet();

				Iterator<String> keyiterator = keys.iterator();

				while (keyiterator.hasNext())
				{
					String key = keyiterator.next();
					map.put(key, submap.get(key));
				}
			}

			map.put(v.getTag().toString(), v);

		}

		return map;
	}

	// if receiver has method, method has param of 1 and it is a a view, then
	// call it, else ignore
	public static void walkChildren(ViewGroup parent, Object receiver,
									Method method) throws IllegalArgumentException,
			IllegalAccessException, InvocationTargetException {
		boolean isValid = false;
		Class<?>[] paramTypes;

		paramTypes = method.getParameterTypes();
		// Only a method whose single parameter type is exactly View is run; any other method is
		// silently ignored.
		if (paramTypes.length == 1) {
			if (paramTypes[0].equals(android.view.View.class))
				isValid = true;
		}

		if (isValid) {

			int count = parent.getChildCount();

			for (int ii = 0; ii < count; ii++) {

				View view = parent.getChildAt(ii);
				method.invoke(receiver, view);

			}
		} // end of isvalid check

	}


	public static int heightOfContentView(Activity context)
	{
		int height =0;
		ViewGroup layout = (ViewGroup)context.getWindow().findViewById(android.R.id.content);

		Map<String, View> viewMap = mapOfChildren(layout);

		Iterator<String> keyIterator = viewMap.keySet().iterator();

		Rect rect = new Rect();


		while (keyIterator.hasNext())
		{
			String key = keyIterator.next();
			View v = viewMap.get(key);
			v.getDrawingRect(rect);

			// Sums the rect's top and bottom, e.g. top 10 and bottom 50 give 60; the largest sum
			// is returned, or 0 when there are no children.
			int ty = rect.bottom + rect.top;

			if (ty> height)
				height = ty;

		}  // end of loop

		return height;

	}




}
