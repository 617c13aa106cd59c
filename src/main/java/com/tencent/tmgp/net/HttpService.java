/*
 * Runs avatar transfers on background threads and reports through an IHttpServiceCallback. upload
 * and retrieve each take the next id from a shared counter and start a thread, which calls post or
 * get. Both stream through copy, which reports onProgress for each chunk, and the thread then
 * reports the outcome under the same id. The service keeps no other state between tasks, so
 * several tasks may run at once, and the callback receives calls from several threads.
 */
package com.tencent.tmgp.net;

import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Uploads and downloads avatar images over HTTP, each task on a thread of its own. A task
 * succeeds only on HTTP 200 with the whole file sent or received.
 */
public class HttpService
{
	private static final String TAG = "HttpService";
	/**
	 * Delimits the multipart body, so the same boundary must be used by the header, by field and
	 * by the closing line.
	 */
	private static final String BOUNDARY = "----AvatarUploadBoundary";

	private final IHttpServiceCallback callback;
	/**
	 * Starts at 1 and is shared by uploads and downloads, so no two tasks of one service get the
	 * same id, even when calls come from several threads.
	 */
	private final AtomicInteger nextId = new AtomicInteger(1);

	public HttpService(IHttpServiceCallback callback)
	{
		this.callback = callback;
	}

	/**
	 * POSTs the file as multipart/form-data, with the player id, session and avatar type as
	 * fields; onUploadFinished tells the result.
	 */
	public void upload(Cocos2dxActivity activity, final String url, final String filename, final String playerId, final String fullSession, final int avatarType)
	{
		// upload returns nothing, so the caller sees this id only in onProgress and
		// onUploadFinished.
		final int id = nextId.getAndIncrement();
		new Thread(new Runnable() {
			@Override
			public void run() {
				callback.onUploadFinished(id, post(id, url, filename, playerId, fullSession, avatarType));
			}
		}).start();
	}

	/**
	 * GETs url into dir under the url's last path segment; returns the task's id, which
	 * onRetrieveTaskFinished gives back.
	 */
	public int retrieve(Cocos2dxActivity activity, final String url, final String dir)
	{
		final int id = nextId.getAndIncrement();
		new Thread(new Runnable() {
			@Override
			public void run() {
				callback.onRetrieveTaskFinished(id, url, get(id, url, dir));
			}
		}).start();
		return id;
	}

	private boolean post(int id, String url, String filename, String playerId, String fullSession, int avatarType)
	{
		File file = new File(filename);
		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			try (InputStream in = new FileInputStream(file); OutputStream out = conn.getOutputStream())
			{
				// Three text parts come first, then the file part's header. For player 42, the
				// playerId part ends in a blank line followed by 42 and CRLF, which the avatar
				// test matches. The file part is always labelled image/jpeg.
				write(out, field("playerId", playerId) + field("fullSession", fullSession) + field("avatarType", String.valueOf(avatarType))
						+ "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + file.getName()
						+ "\"\r\nContent-Type: image/jpeg\r\n\r\n");
				// If fewer bytes are copied than the file's length, the upload ends without the
				// closing boundary and without reading the server's reply; finally still
				// disconnects.
				if (copy(id, url, in, out, file.length()) != file.length())
				{
					return false;
				}
				write(out, "\r\n--" + BOUNDARY + "--\r\n");
			}
			// Reading the response code completes the request. Any status but 200, such as the
			// test server's 500, counts as failure.
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		}
		catch (IOException e)
		{
			Log.e(TAG, "upload failed: " + url, e);
			return false;
		}
		finally
		{
			if (conn != null)
			{
				conn.disconnect();
			}
		}
	}

	private boolean get(int id, String url, String dir)
	{
		HttpURLConnection conn = null;
		File part = null;
		try
		{
			URL address = new URL(url);
			// The name is the url path's last segment: for /avatars/p7.jpg it is p7.jpg. An empty
			// path or a bare slash gives an empty name.
			String name = new File(address.getPath()).getName();
			conn = (HttpURLConnection) address.openConnection();
			// This check runs before any file is created, so a 404 like the test's none.jpg leaves
			// nothing in dir.
			if (name.isEmpty() || conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				return false;
			}
			// This is -1 when the server sends no length; copy then passes -1 as the total to
			// onProgress.
			long total = conn.getContentLengthLong();
			// Written aside first, so that a broken download never stands under the real name.
			part = new File(dir, name + ".part");
			long received;
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part))
			{
				received = copy(id, url, in, out, total);
			}
			// With an unknown length, any byte count is accepted; otherwise a short body fails.
			// For example, the test server declares 19 bytes and 19 arrive, so the rename goes
			// ahead. A failed rename also fails the task.
			return (total < 0 || received == total) && part.renameTo(new File(dir, name));
		}
		catch (IOException e)
		{
			Log.e(TAG, "retrieve failed: " + url, e);
			return false;
		}
		finally
		{
			// After a successful rename the .part name no longer exists, so this delete only
			// clears leftovers from failed tasks.
			if (part != null)
			{
				part.delete();
			}
			if (conn != null)
			{
				conn.disconnect();
			}
		}
	}

	private long copy(int id, String url, InputStream in, OutputStream out, long total) throws IOException
	{
		byte[] buffer = new byte[8192];
		long done = 0;
		int n;
		while ((n = in.read(buffer)) != -1)
		{
			out.write(buffer, 0, n);
			done += n;
			// Called once per chunk read, on the task's thread, with the running count and the
			// total handed in.
			callback.onProgress(id, url, (int) done, (int) total);
		}
		// Returns the count even when it differs from total; post and get decide whether that is a
		// failure.
		return done;
	}

	private static String field(String name, String value)
	{
		// Each part is a dash-dash boundary line, a header, a blank line, the value and a CRLF;
		// the next part's boundary follows directly.
		return "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n" + value + "\r\n";
	}

	private static void write(OutputStream out, String text) throws IOException
	{
		out.write(text.getBytes(StandardCharsets.UTF_8));
	}
}
