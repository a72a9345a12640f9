/*
 * Callback through which SystemResources delivers each finished snapshot.
 */
package com.evdaro.zone.lib.guardian.system_resources;

public interface SystemResourceListener {
    public void onNewSystemResourceData(SystemResourceData data);
}
