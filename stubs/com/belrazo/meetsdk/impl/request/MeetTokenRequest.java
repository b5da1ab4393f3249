// Stand-in for the meeting engine's token request (the meeting and call engine is not rebuilt
// here); only named by the data layer's session interface.
package com.belrazo.meetsdk.impl.request;

public class MeetTokenRequest {
}
