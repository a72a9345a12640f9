/*
 * Makes a provider-wide widget update reach every widget of that provider: it looks up the
 * provider's widget ids and passes them to the per-id update that the base shadow keeps.
 */
package com.evdaro.zone;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The home screen's widget host as the phone runs it: an update for a provider shows on each of
 * its widgets. Robolectric's own shadow takes updates by widget id only.
 */
@Implements(AppWidgetManager.class)
public class WidgetHostShadow extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        // A provider with no widgets gives an empty id array, so nothing is updated.
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
