// Stand-in for the Gotye voice-chat SDK: whom a message is from or to, a user or a room.
package com.gotye.api;

public class GotyeChatTarget {
    private final long id;
    private final String name;

    public GotyeChatTarget(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
