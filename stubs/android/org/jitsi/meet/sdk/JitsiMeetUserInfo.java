/*
 * Stand-in for the Jitsi Meet SDK's JitsiMeetUserInfo (org.jitsi.react:jitsi-meet-sdk, not served
 * by the registries this build uses). Written from the app's calls only: the name shown in the
 * conference.
 */
package org.jitsi.meet.sdk;

public class JitsiMeetUserInfo {

    private String displayName;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
