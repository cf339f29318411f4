// Stand-in for the Tencent LiveSDK (com.tencent.livesdk): a custom command between room members.
// The app takes no such commands, so this stand-in never sends any.
package com.tencent.livesdk;

public class ILVCustomCmd {
}
