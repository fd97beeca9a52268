/*
 * Stand-in for the Jitsi Meet SDK's JitsiMeetConferenceOptions (org.jitsi.react:jitsi-meet-sdk,
 * not served by the registries this build uses). Written from the app's calls only: it keeps the
 * server, room, subject and user that JitsiMeetActivity shows.
 */
package org.jitsi.meet.sdk;

import java.net.URL;

public class JitsiMeetConferenceOptions {

    private final URL serverURL;
    private final String room;
    private final String subject;
    private final JitsiMeetUserInfo userInfo;

    private JitsiMeetConferenceOptions(Builder builder) {
        this.serverURL = builder.serverURL;
        this.room = builder.room;
        this.subject = builder.subject;
        this.userInfo = builder.userInfo;
    }

    public URL getServerURL() {
        return serverURL;
    }

    public String getRoom() {
        return room;
    }

    public String getSubject() {
        return subject;
    }

    public JitsiMeetUserInfo getUserInfo() {
        return userInfo;
    }

    public static class Builder {
        private URL serverURL;
        private String room;
        private String subject;
        private JitsiMeetUserInfo userInfo;

        public Builder setServerURL(URL serverURL) {
            this.serverURL = serverURL;
            return this;
        }

        public Builder setRoom(String room) {
            this.room = room;
            return this;
        }

        public Builder setSubject(String subject) {
            this.subject = subject;
            return this;
        }

        public Builder setUserInfo(JitsiMeetUserInfo userInfo) {
            this.userInfo = userInfo;
            return this;
        }

        /** The stand-in has no welcome page. */
        public Builder setWelcomePageEnabled(boolean enabled) {
            return this;
        }

        /** The stand-in carries no media, so there is no video to mute. */
        public Builder setVideoMuted(boolean muted) {
            return this;
        }

        /** The stand-in has none of the features these flags switch (chat, invite, recording...). */
        public Builder setFeatureFlag(String flag, boolean value) {
            return this;
        }

        public JitsiMeetConferenceOptions build() {
            return new JitsiMeetConferenceOptions(this);
        }
    }
}
