/*
 * Declares the three notifications HttpService sends for each task. The total in onProgress is -1
 * when a download's length is unknown.
 */
package com.tencent.tmgp.net;

/**
 * What HttpService reports to; each call comes from the task's own thread, under the id the
 * task got.
 */
public interface IHttpServiceCallback
{
	void onUploadFinished(int id, boolean result);

	void onProgress(int id, String url, int current, int total);

	void onRetrieveTaskFinished(int id, String url, boolean result);
}
