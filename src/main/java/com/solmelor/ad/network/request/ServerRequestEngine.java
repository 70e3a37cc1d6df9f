package com.solmelor.ad.network.request;

import android.os.Handler;
import android.os.Looper;

import com.solmelor.ad.network.ExecutorFactory;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ServerRequestEngine {

	private Handler mHandler;
	private static final int CORE_POOL_SIZE = 5;
	private static final int MAXIMUM_POOL_SIZE = 128;
	private final Executor networkExecutor;
	private final Executor taskDistributor;
	
	public ServerRequestEngine(){
		networkExecutor = ExecutorFactory.createExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, Thread.NORM_PRIORITY - 1);
		taskDistributor = Executors.newCachedThreadPool();
		mHandler = new Handler(Looper.getMainLooper());
	}
	
	public void submit(final Runnable task){
		taskDistributor.execute(new Runnable() {
			@Override
			public void run() {
				networkExecutor.execute(task);
			}
		});
	}
}
