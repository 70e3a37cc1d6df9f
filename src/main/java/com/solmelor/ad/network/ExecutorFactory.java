/*
 * Builds a pool for network work whose threads are daemon threads, numbered in creation order and
 * given the requested priority.
 */
package com.solmelor.ad.network;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 创建网络请求线程池
 */
public class ExecutorFactory {

	public static Executor createExecutor(int core, int max, final int threadPriority) {
		ThreadFactory factory = new ThreadFactory() {
			private final AtomicInteger count = new AtomicInteger();

			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "solmelor-net-" + count.incrementAndGet());
				t.setPriority(threadPriority);
				// Daemon threads do not keep the process alive on their own.
				t.setDaemon(true);
				return t;
			}
		};
		// The queue is unbounded, so once core threads are busy tasks wait in it and the pool does
		// not grow toward max. Threads above core would be dropped after 60 idle seconds.
		return new ThreadPoolExecutor(core, max, 60L, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), factory);
	}
}
