/*
 * An alias of ActivityCallbackHook that adds no methods.
 */
package com.ironsource.adqualitysdk.sdk.internal;

public interface ActivityCallbacks extends ActivityCallbackHook {
}
