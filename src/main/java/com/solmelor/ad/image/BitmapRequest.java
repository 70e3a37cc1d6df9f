/*
 * A GET request with no headers or parameters whose body bytes decode into a Bitmap.
 */
package com.solmelor.ad.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solmelor.ad.network.Request;
import com.solmelor.ad.network.Response;

/**
 * 图片的 GET 请求，响应解码为 Bitmap
 */
public class BitmapRequest extends Request<Bitmap> {

	public BitmapRequest(String uri) {
		// mMethod keeps its GET default, and no listener is attached.
		super(uri, null, null, null);
	}

	@Override
	public void parseResponseWithListenerType(byte[] responseData) {
	}

	@Override
	public Response<Bitmap> parseResponse(byte[] data) {
		// decodeByteArray returns null for undecodable bytes, so Response.result may be null; a
		// null array would throw.
		return new Response<Bitmap>(BitmapFactory.decodeByteArray(data, 0, data.length));
	}
}
