/*
 * Tests voice chat through the Gotye API as the script layer sees it. Before each case, the test
 * logs in as p1 and enters room 77. Clips from other users are pushed in with receive. Playback is
 * reported as IMStartPlayCallBack with the speaker's name, then IMStopPlayCallBack when the clip
 * ends. idle advances the main looper's clock so that one-second clips finish on schedule.
 */
package org.cocos2dx.javascript;

import static org.cocos2dx.javascript.AppActivityTest.launch;
import static org.cocos2dx.javascript.AppActivityTest.scripts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeRoom;
import com.gotye.api.GotyeUser;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VoiceChatTest
{
	private static final String START_P1 = "sg.application.IMStartPlayCallBack(\"p1\")";
	private static final String STOP = "sg.application.IMStopPlayCallBack()";
	/**
	 * This is a shared instance, so login state could carry over between tests; the setup logs out
	 * first.
	 */
	private final GotyeAPI server = GotyeAPI.getInstance();

	private static void idle(long millis)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** A clip of one second from another user, handed on by the server. */
	private void clipFrom(String user, int room)
	{
		// Rooms are ints here, while the app's calls take room ids as strings.
		server.receive(new GotyeMessage(new GotyeUser(user), new GotyeRoom(room), 1000));
	}

	@Before
	public void loginAndEnterRoom()
	{
		launch(new Intent(RuntimeEnvironment.getApplication(), AppActivity.class));
		// Logging out first makes every case start from a fresh login, whatever an earlier case
		// left.
		server.logout();
		AppActivity.loginGotyeWithAccountID("p1");
		AppActivity.enterChatRoomWithRoomID("77");
		idle(0);
	}

	private void talk(String stop)
	{
		AppActivity.startTalk();
		// Records for two seconds of simulated time before stopping.
		idle(2000);
		AppActivity.stopTalk(stop);
		idle(0);
	}

	@Test
	public void ownClipIsSentAndPlayedUnlessDiscarded()
	{
		// stopTalk with "0" sends the clip and plays it for the speaker at once. It stops two
		// seconds later, matching its recorded length.
		talk("0");
		assertEquals(List.of(START_P1), scripts());
		idle(2000);
		assertEquals(List.of(START_P1, STOP), scripts());

		// stopTalk with "1" discards the clip: nothing plays, even three seconds later.
		talk("1");
		idle(3000);
		assertEquals(List.of(START_P1, STOP), scripts());
	}

	@Test
	public void clipsFromTheRoomPlayInTurnAfterTheTalk()
	{
		AppActivity.startTalk();
		clipFrom("p2", 77);
		clipFrom("p3", 78);
		clipFrom("p4", 77);
		// Clips that arrive while recording are held back, and none plays yet.
		idle(500);
		assertEquals(List.of(), scripts());

		AppActivity.stopTalk("1");
		idle(0);
		// Once the talk ends, room 77's clips play one at a time in arrival order. p3's clip from
		// room 78 never plays.
		assertEquals(List.of("sg.application.IMStartPlayCallBack(\"p2\")"), scripts());
		idle(1000);
		idle(1000);
		assertEquals(List.of("sg.application.IMStartPlayCallBack(\"p2\")", STOP, "sg.application.IMStartPlayCallBack(\"p4\")", STOP), scripts());
	}

	@Test
	public void hiddenGameGetsNoCallbacks()
	{
		// While the game is hidden, an arriving clip calls no script; after showGame, callbacks
		// resume.
		AppActivity.hideGame();
		clipFrom("p2", 77);
		idle(2000);
		assertEquals(List.of(), scripts());

		AppActivity.showGame();
		talk("0");
		idle(2000);
		assertEquals(List.of(START_P1, STOP), scripts());
	}

	@Test
	public void talkRecoversALostLogin()
	{
		// With the login lost before entering the room, the calls that follow must still end in a
		// working talk.
		server.logout();
		AppActivity.enterChatRoomWithRoomID("77");
		idle(0);
		AppActivity.startTalk();
		idle(0);
		talk("0");
		idle(2000);
		assertEquals(List.of(START_P1, STOP), scripts());
	}

	@Test
	public void leavingTheRoomLeavesIt()
	{
		AppActivity.leaveChatRoomWithRoomID("77");
		idle(0);
		// Leaving again reports CODE_NOT_IN_ROOM, which shows the app really left. A clip for the
		// room then calls nothing.
		assertEquals(GotyeAPI.CODE_NOT_IN_ROOM, server.leaveRoom(new GotyeRoom(77)));
		clipFrom("p2", 77);
		idle(2000);
		assertEquals(List.of(), scripts());
	}
}
