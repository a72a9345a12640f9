/*
 * Turns a link whose URI carries a page id after "p=" into a start of LaunchZone, with that id in
 * the extra com.evdaro.extra.CONTENT_PAGE, and then finishes. The id is kept only if no content is
 * loaded or the loaded content has that page; otherwise the extra is removed and the miss is
 * logged.
 */
package com.evdaro.zone.lib.core;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.evdaro.zone.lib.core.data.Content;

import org.apache.log4j.Logger;

public class ZoneRedirectLauncherActivity extends DisplayableActivity {
	private static final Logger log = Logger
			.getLogger(ZoneRedirectLauncherActivity.class);

	private static final String PAGE_TOKEN = "p=";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		redirectToZone(intent);
	}

	private void redirectToZone(Intent intent) {
		Intent page_intent = new Intent(this, LaunchZone.class);

		try {
			if (getIntent().getData() != null) {
				Uri uri = getIntent().getData();

				if (uri != null && uri.toString().split(PAGE_TOKEN) != null) {
					// Takes the text after the first "p=" up to any later one. For a URI without
					// "p=", split yields one element and indexing throws; the catch swallows it,
					// and LaunchZone starts with no page extra.
					String pageId = uri.toString().split(PAGE_TOKEN)[1];
					
					Content content = CoreZone.getContent();
					if (pageId != null) {
						page_intent.putExtra(
								"com.evdaro.extra.CONTENT_PAGE", pageId);
						
						if(content != null && content.getPage(pageId) == null) {
							page_intent.removeExtra("com.evdaro.extra.CONTENT_PAGE");
							log.error("Launch Zone Page Not found:"+pageId);
						}

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		startActivity(page_intent);
		finish();
	}

	@Override
	public void addToView(DisplayableItem item) {

	}

	@Override
	protected void refreshView() {
		
	}

	@Override
	protected void clearView() {
		
	}

	@Override
	public void refreshContentImpl(boolean itemExpired,Bundle savedInstanceState) {
		
	}

}
