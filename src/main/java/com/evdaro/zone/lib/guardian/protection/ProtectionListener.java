/*
 * Callback that update invokes with the found app, or with null.
 */
package com.evdaro.zone.lib.guardian.protection;

public interface ProtectionListener {
    void onProtectionChange(ProtectionInfo info);
}
