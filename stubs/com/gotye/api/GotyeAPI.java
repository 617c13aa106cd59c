// Stand-in for the Gotye voice-chat SDK and its server: an in-process loopback for one client.
// Each call is answered on the main looper to the listeners added at that time. Clips are timed,
// not recorded: a clip lasts as long as its talk did, and playing it takes that long.
package com.gotye.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * login keeps the user that stopTalk names as sender, and logout drops both user and room;
 * enterRoom takes a room only while logged in, and leaveRoom clears it only when the ids match.
 * startTalk notes a target and the time, and stopTalk turns the time since into the clip's length.
 * playMessage posts onPlayStop after that length and cancels any end still pending, while stopPlay
 * runs a pending end at once.
 */
public class GotyeAPI {
    public static final int CODE_OK = 0;
    public static final int CODE_NOT_LOGGED_IN = 700;
    public static final int CODE_NOT_IN_ROOM = 701;

    private static final GotyeAPI instance = new GotyeAPI();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<GotyeDelegate> listeners = new CopyOnWriteArrayList<GotyeDelegate>();
    private GotyeUser user;
    private GotyeRoom room;
    private GotyeChatTarget talkTarget;
    private long talkStart;
    private Runnable playEnd;

    public static GotyeAPI getInstance() {
        return instance;
    }

    public int init(Context context, String appKey) {
        return CODE_OK;
    }

    public void addListener(GotyeDelegate listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(GotyeDelegate listener) {
        listeners.remove(listener);
    }

    public int login(String name, String password) {
        final GotyeUser loggedIn = new GotyeUser(name);
        user = loggedIn;
        answer(l -> l.onLogin(CODE_OK, loggedIn));
        return CODE_OK;
    }

    public int logout() {
        user = null;
        room = null;
        return CODE_OK;
    }

    public int enterRoom(final GotyeRoom target) {
        final int code = user == null ? CODE_NOT_LOGGED_IN : CODE_OK;
        if (code == CODE_OK) {
            room = target;
        }
        answer(l -> l.onEnterRoom(code, target));
        return code;
    }

    public int leaveRoom(final GotyeRoom target) {
        final int code = room != null && room.getId() == target.getId() ? CODE_OK : CODE_NOT_IN_ROOM;
        if (code == CODE_OK) {
            room = null;
        }
        answer(l -> l.onLeaveRoom(code, target));
        return code;
    }

    public int startTalk(GotyeChatTarget target, WhineMode mode, boolean realtime, int maxDuration) {
        talkTarget = target;
        talkStart = SystemClock.uptimeMillis();
        return CODE_OK;
    }

    public int stopTalk() {
        if (talkTarget == null) {
            return CODE_NOT_IN_ROOM;
        }
        final GotyeMessage clip = new GotyeMessage(user, talkTarget, (int) (SystemClock.uptimeMillis() - talkStart));
        talkTarget = null;
        answer(l -> l.onStopTalk(CODE_OK, clip, false));
        return CODE_OK;
    }

    public int sendMessage(final GotyeMessage message) {
        answer(l -> l.onSendMessage(CODE_OK, message));
        return CODE_OK;
    }

    public int downloadMediaInMessage(final GotyeMessage message) {
        answer(l -> l.onDownloadMediaInMessage(CODE_OK, message));
        return CODE_OK;
    }

    public int playMessage(final GotyeMessage message) {
        handler.removeCallbacks(playEnd);
        answer(l -> l.onPlayStart(CODE_OK, message));
        playEnd = new Runnable() {
            @Override
            public void run() {
                playEnd = null;
                for (GotyeDelegate l : listeners) {
                    l.onPlayStop(CODE_OK);
                }
            }
        };
        handler.postDelayed(playEnd, message.getMedia().getDuration());
        return CODE_OK;
    }

    public int stopPlay() {
        if (playEnd != null) {
            Runnable end = playEnd;
            handler.removeCallbacks(end);
            end.run();
        }
        return CODE_OK;
    }

    /** The server's side: hands a message that another user sent to the listeners. */
    public void receive(final GotyeMessage message) {
        answer(l -> l.onReceiveMessage(message));
    }

    private void answer(final Consumer<GotyeDelegate> call) {
        handler.post(() -> {
            for (GotyeDelegate l : listeners) {
                call.accept(l);
            }
        });
    }
}
