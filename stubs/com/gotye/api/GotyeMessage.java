// Stand-in for the Gotye voice-chat SDK: a chat message. This one carries a voice clip of a given
// length; no sound is recorded or played.
package com.gotye.api;

public class GotyeMessage {
    public enum GotyeMessageType {
        GotyeMessageTypeText, GotyeMessageTypeAudio
    }

    public static class GotyeMedia {
        private final int duration;

        GotyeMedia(int duration) {
            this.duration = duration;
        }

        /** Length of the clip in milliseconds. */
        public int getDuration() {
            return duration;
        }
    }

    private final GotyeUser sender;
    private final GotyeChatTarget receiver;
    private final GotyeMedia media;

    public GotyeMessage(GotyeUser sender, GotyeChatTarget receiver, int duration) {
        this.sender = sender;
        this.receiver = receiver;
        this.media = new GotyeMedia(duration);
    }

    public GotyeUser getSender() {
        return sender;
    }

    public GotyeChatTarget getReceiver() {
        return receiver;
    }

    public GotyeMessageType getType() {
        return GotyeMessageType.GotyeMessageTypeAudio;
    }

    public GotyeMedia getMedia() {
        return media;
    }

    public String getText() {
        return "";
    }
}
