package com.solmelor.ad.network.request;

import com.solmelor.ad.network.HttpWorker;
import com.solmelor.ad.network.JsonAuthRequest;
import com.solmelor.ad.network.ResponseResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;

public class ServerRequestImpl implements Runnable {

	private JsonAuthRequest mRequest = null;
	private HttpWorker mHttpWorker;
	private HttpEntity entity;

	public ServerRequestImpl(HttpWorker httpWorker, JsonAuthRequest request) {
		this.mRequest = request;
		this.mHttpWorker = httpWorker;
	}

	@Override
	public void run() {
		ResponseResult responseResult = new ResponseResult();
		try {
			HttpResponse response = mHttpWorker.doHttpRquest(mRequest);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				entity = response.getEntity();
				InputStream in = entity.getContent();
				if (in != null) {
					ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
					int ch;
					while ((ch = in.read()) != -1) {
						bytestream.write(ch);
					}
					byte[] responsedata = bytestream.toByteArray();
					bytestream.close();
					
						responseResult.status = ResponseResult.SUCCESS; 
						responseResult.result = responsedata;
						mRequest.mResponseListener.onSuccess(responseResult);
						mRequest.parseResponseWithListenerType(responsedata);
				}
			} else {
				mRequest.setErrorFlag(true);
				responseResult.status = ResponseResult.ERROR;
				responseResult.msg = "request error";
				mRequest.mResponseListener.onError(responseResult);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mRequest.setErrorFlag(true);
			responseResult.status = ResponseResult.ERROR;
			responseResult.msg = e.getMessage();
			mRequest.mResponseListener.onError(responseResult);
		} finally {
			try {
				if (entity != null) {
					entity.consumeContent();
				} else {
					if (!mRequest.isErrorFlag()) {
						responseResult.status = ResponseResult.ERROR;
						mRequest.mResponseListener.onError(responseResult);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				responseResult.status = ResponseResult.ERROR;
				responseResult.msg = e.getMessage();
				mRequest.mResponseListener.onError(responseResult);
			}
		}
		
	}

}
