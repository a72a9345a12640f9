/*
 * Declares one permission name string constant, AuxillaryContentDBProvider.
 */
package com.evdaro.zone.lib.core;

public final class Manifest 
{
    public final static class permission 
    {
        public final static String AuxillaryContentDBProvider = "com.evdaro.zone.lib.core.data.AuxillaryContentDBProvider";
    }
}
