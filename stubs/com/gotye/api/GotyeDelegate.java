// Stand-in for the Gotye voice-chat SDK: the listener that GotyeAPI answers through.
package com.gotye.api;

public interface GotyeDelegate {
    void onLogin(int code, GotyeUser user);

    void onEnterRoom(int code, GotyeRoom room);

    void onLeaveRoom(int code, GotyeRoom room);

    void onReceiveMessage(GotyeMessage message);

    void onSendMessage(int code, GotyeMessage message);

    void onDownloadMediaInMessage(int code, GotyeMessage message);

    void onStopTalk(int code, GotyeMessage message, boolean isVoiceReal);

    void onPlayStart(int code, GotyeMessage message);

    void onPlayStop(int code);
}
