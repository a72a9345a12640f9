package com.evdaro.zone.lib.entertainment.widget;

import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.Item;

import java.util.HashMap;
import java.util.Map;

public class ContentLauncherParamsParser {
	/**
	 * Entries are split on "!" and each is "scheme:=uri". For example,
	 * "a.spotify:=u1!b.youtube:=u2" gives two entries. An entry without exactly one ":=" is
	 * dropped, and a repeated scheme keeps its last uri.
	 */
	public static Map<String, Params> parse(Item item) {
		String[] templates = item.getTemplate().split("!");
		Map<String, Params> paramsMap = new HashMap<String, Params>();
		for (String s : templates) {
			String[] pairs = s.split(":=");
			if (pairs.length == 2) {
				String scheme = pairs[0];
				String uri = pairs[1];

				Params params = new Params();
				params.setAction(getAction(scheme));
				params.setUri(uri);

				paramsMap.put(scheme, params);
			}
		}
		return paramsMap;
	}

	/**
	 * Matches on the scheme's suffix. A scheme ending in none of these gets a null action. The
	 * Rhapsody scheme is spelt as ContentAppManager has it; its action as Action registers it.
	 */
	private static String getAction(String scheme) {
		return scheme.endsWith("sprint-music") ? "sprint-music" :
			scheme.endsWith("slacker") ? "slacker" :
			scheme.endsWith("spotify") ? "spotify" :
			scheme.endsWith("youtube") ? "youtube" :
			scheme.endsWith("rhapsody") ? "rhaspody" :
			scheme.endsWith("slacker") ? "slacker" :
			scheme.endsWith("pandora") ? "pandora" :
			scheme.endsWith("rumpus") ? "rumpus" : null;
	}
}
