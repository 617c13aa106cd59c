/*
 * Tests the avatar flow end to end against a real HTTP server on a loopback port. showPhotoMenu
 * opens a menu, and the chosen item starts a camera, gallery or crop request. answer then plays
 * the outside app: it writes a JPEG and returns RESULT_OK. The activity saves resized copies and
 * uploads one through HttpService. Results are read from script calls: uploadAvatarCallBack gives
 * 10000 on success, 20000 on failure or cancel, and 30000 for missing storage. getAvatarCallback
 * reports downloads with the task id.
 */
package org.cocos2dx.javascript;

import static org.cocos2dx.javascript.AppActivityTest.launch;
import static org.cocos2dx.javascript.AppActivityTest.scripts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AvatarTest
{
	private static final byte[] AVATAR = "stored avatar bytes".getBytes(StandardCharsets.UTF_8);

	private HttpServer server;
	/**
	 * These are volatile because the server's handler threads read or write them while the test
	 * thread checks them.
	 */
	private volatile int uploadStatus = 200;
	private volatile String uploaded = "";
	private AppActivity activity;
	private String base;

	/** The avatar server: takes uploads at /upload, serves /avatars/p7.jpg. */
	@Before
	public void start() throws IOException
	{
		// Port 0 asks for any free port; the chosen port is read back for base.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/upload", exchange -> {
			// ISO-8859-1 turns each byte into one char, so binary file data survives and can be
			// matched as a string.
			uploaded = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			// A length of -1 sends headers only, with no response body.
			exchange.sendResponseHeaders(uploadStatus, -1);
			exchange.close();
		});
		server.createContext("/avatars/", exchange -> {
			boolean found = exchange.getRequestURI().getPath().equals("/avatars/p7.jpg");
			// Only p7.jpg exists; any other name gets a 404 with no body. The 200 reply declares
			// the exact length so the client can check the byte count.
			exchange.sendResponseHeaders(found ? 200 : 404, found ? AVATAR.length : -1);
			if (found)
			{
				exchange.getResponseBody().write(AVATAR);
			}
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();

		// Storage must read as mounted before launch; one test unmounts it later.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = launch(new Intent(RuntimeEnvironment.getApplication(), AppActivity.class)).get();
		AppActivity.setAvatarImgServerUrl(base + "/upload", 0, 0);
	}

	@After
	public void stop()
	{
		server.stop(0);
	}

	private static void awaitScript(String script) throws InterruptedException
	{
		// Polls up to 500 times, about five seconds. Each round idles the main looper so that work
		// posted back from background threads can run.
		for (int i = 0; i < 500 && !scripts().contains(script); i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The failure message lists every script seen, to show what arrived instead.
		assertTrue(scripts() + " lacks " + script, scripts().contains(script));
	}

	/** Opens the photo menu of player 42 and chooses an item; returns the intent it started. */
	private Intent choose(int menuType, int avatarType, int items, int item)
	{
		// In the tests below, avatarType 0 gives plain _300 and _120 files, 1 gives _beauty files,
		// and 2 gives a single _auth file.
		AppActivity.showPhotoMenu("42", "session-1", avatarType, menuType);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// The full menu has three items and the camera-only menu two. Item 1 of the full menu is
		// the gallery pick, and item 0 of the camera menu is the capture.
		assertEquals(items, shadowOf(menu).getItems().length);
		shadowOf(menu).clickOnItem(item);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The camera, gallery or crop app writes a picture where it was asked to, and answers. */
	private void answer(Intent request) throws IOException
	{
		// Writes a 480x360 JPEG to the file named by EXTRA_OUTPUT, which is where the activity
		// reads the picture from.
		File out = new File(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (OutputStream stream = new FileOutputStream(out))
		{
			Bitmap.createBitmap(480, 360, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, stream);
		}
		// The result Intent carries no data, so the activity must rely on its own output file.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());
	}

	private static Set<String> avatarFiles()
	{
		// Uses sorted folder names so they can be compared with Set.of regardless of order.
		return new TreeSet<>(Arrays.asList(new File(AppActivity.storeImgPath).list()));
	}

	private static void assertSize(int edge, String name)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Reads only the header dimensions, without decoding the pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(new File(AppActivity.storeImgPath, name).getPath(), opts);
		assertEquals(edge, opts.outWidth);
		assertEquals(edge, opts.outHeight);
	}

	@Test
	public void albumPictureIsSavedAndUploaded() throws Exception
	{
		Intent pick = choose(AppActivity.ShowPhotoMenuTypeAll, 0, 3, 1);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The gallery request asks for a 300-pixel output, matching the _300 file saved later.
		assertEquals(300, pick.getIntExtra("outputX", 0));

		answer(pick);
		// A dialog shows while the upload runs, and it is gone once the result reaches the script.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		awaitScript("sg.application.uploadAvatarCallBack(10000)");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Files are named after the player id and AppActivity.timeStamp. The 480x360 input ends up
		// as square copies of 300 and 120 pixels.
		String prefix = "42_" + AppActivity.timeStamp;
		assertEquals(Set.of(".nomedia", prefix + "_300.jpg", prefix + "_120.jpg"), avatarFiles());
		assertSize(300, prefix + "_300.jpg");
		assertSize(120, prefix + "_120.jpg");
		// The playerId part carries 42. The file part names the 300-pixel file and is followed by
		// bytes that begin as JPEG data does.
		assertTrue(uploaded.contains("\r\n\r\n42\r\n"));
		assertTrue(uploaded.contains("filename=\"" + prefix + "_300.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n\u00ff\u00d8\u00ff"));
	}

	/** The device's media store, which Android asks to scan a camera's file:// output; it keeps the file's uri. */
	private static class MediaStoreProvider extends ContentProvider
	{
		@Override public boolean onCreate() { return true; }
		@Override public Bundle call(String method, String path, Bundle extras)
		{
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void cameraPictureIsCroppedAndSavedAsBeautyAvatar() throws Exception
	{
		// The provider must be registered under the media store authority before the capture is
		// answered, because the camera result leads to a call on it.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		Intent capture = choose(AppActivity.ShowPhotoMenuTypeCamera, 1, 2, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		answer(capture);

		// A camera picture is not used directly: its answer starts a crop request, and only the
		// crop's answer leads to saving and uploading.
		Intent crop = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		answer(crop);
		awaitScript("sg.application.uploadAvatarCallBack(10000)");

		String prefix = "42_" + AppActivity.timeStamp;
		assertEquals(Set.of(".nomedia", prefix + "_beauty_300.jpg", prefix + "_beauty_120.jpg"), avatarFiles());
		assertSize(300, prefix + "_beauty_300.jpg");
	}

	@Test
	public void authAvatarIsOneFileAndAServerErrorIsReported() throws Exception
	{
		// The server answers 500, so the upload reports 20000, yet the saved file stays in the
		// folder.
		uploadStatus = 500;
		answer(choose(AppActivity.ShowPhotoMenuTypeAll, 2, 3, 1));
		awaitScript("sg.application.uploadAvatarCallBack(20000)");
		// An auth avatar is saved as one file without a size suffix.
		assertEquals(Set.of(".nomedia", "42_" + AppActivity.timeStamp + "_auth.jpg"), avatarFiles());
	}

	@Test
	public void cancelAndUnmountedStorageAreReported() throws Exception
	{
		Intent pick = choose(AppActivity.ShowPhotoMenuTypeAll, 0, 3, 1);
		// A cancelled pick reports failure (20000) with no picture written.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
		awaitScript("sg.application.uploadAvatarCallBack(20000)");

		// With storage removed, showPhotoMenu itself reports 30000.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		AppActivity.showPhotoMenu("42", "session-1", 0, 0);
		awaitScript("sg.application.uploadAvatarCallBack(30000)");
	}

	@Test
	public void anAnswerWithoutAPictureIsReportedAsFailure() throws Exception
	{
		// As on a device, decoding a missing file gives null.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		Intent pick = choose(AppActivity.ShowPhotoMenuTypeAll, 0, 3, 1);
		// RESULT_OK arrives but no file was written; decoding gives null, and failure is reported.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent());
		awaitScript("sg.application.uploadAvatarCallBack(20000)");
	}

	@Test
	public void otherPlayersAvatarIsDownloaded() throws Exception
	{
		// getAvatarOf returns the task id, and the script later gets it back with the result code.
		int id = AppActivity.getAvatarOf(base + "/avatars/p7.jpg");
		awaitScript("UpdateAvatarManager.getInstance().getAvatarCallback(10000, " + id + ")");
		assertTrue(AppActivity.hasImgInSDCard("p7.jpg"));
		assertArrayEquals(AVATAR, java.nio.file.Files.readAllBytes(new File(AppActivity.storeImgPath, "p7.jpg").toPath()));

		// A 404 reports 20000 and leaves no file, not even a .part file.
		int missing = AppActivity.getAvatarOf(base + "/avatars/none.jpg");
		awaitScript("UpdateAvatarManager.getInstance().getAvatarCallback(20000, " + missing + ")");
		assertFalse(AppActivity.hasImgInSDCard("none.jpg"));
	}
}
