// Stand-in for the Gotye voice-chat SDK: the voice effect of a recording; this one records plainly.
package com.gotye.api;

public enum WhineMode {
    DEFAULT
}
