/* Stand-in for the Meizu push SDK (a push service, not rebuilt). */
package com.meizu.cloud.pushsdk.platform.message;

/**
 * Holds nothing, where the SDK's status carries a code and message.
 */
public class PushSwitchStatus {
}
