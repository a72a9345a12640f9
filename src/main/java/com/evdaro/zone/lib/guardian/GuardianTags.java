/*
 * Declares an empty class in the guardian package, with no fields or methods.
 */
package com.evdaro.zone.lib.guardian;

public class GuardianTags
{
}
