/*
 * Callback that receives a new permission count as one int.
 */
package com.evdaro.zone.lib.guardian.protection;

public interface PermissionCountListener {
    void onPermissionCountChange(int permissionCount);
}
