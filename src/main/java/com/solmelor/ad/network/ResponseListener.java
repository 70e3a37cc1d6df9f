package com.solmelor.ad.network;

public interface ResponseListener<T> {
	public abstract void onSuccess(T result);
	public abstract void onError(T result);
}
