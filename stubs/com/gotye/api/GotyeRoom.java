// Stand-in for the Gotye voice-chat SDK: a chat room, known by its id.
package com.gotye.api;

public class GotyeRoom extends GotyeChatTarget {
    public GotyeRoom(long roomId) {
        super(roomId, "");
    }
}
