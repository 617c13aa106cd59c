/*
 * Encodes a bitmap as PNG bytes for WeChat message payloads, and can release the bitmap once it
 * has been encoded.
 */
package com.linnsea.nanfengmj;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXUtil
{
	/**
	 * The bitmap as PNG bytes, for WeChat's thumbnails; needRecycle recycles the bitmap after.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle)
	{
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect on the output.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle)
		{
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
