// Stand-in for the Gotye voice-chat SDK: a user, known by the account name that logged in.
package com.gotye.api;

public class GotyeUser extends GotyeChatTarget {
    public GotyeUser(String name) {
        super(0, name);
    }
}
