/*
 * Submits three R sleep expressions, each to its own executor, then blocks on each result in turn
 * and prints it. All three tasks use the same R engine held statically in CallableImpl.
 */
package com.cyrora;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class TestCallable {

	public static void main(String[] args) {
		try {
			CountDownLatch latch = new CountDownLatch(3);
			ExecutorService a1 = Executors.newFixedThreadPool(1);
			ExecutorService a2 = Executors.newFixedThreadPool(1);
			ExecutorService a3 = Executors.newCachedThreadPool();
			Future<String> xx1 = a1.submit(new CallableImpl("Sys.sleep(10);",
					latch));
			Future<String> xx2 = a2.submit(new CallableImpl("Sys.sleep(4);",
					latch));
			Future<String> xx3 = a3.submit(new CallableImpl("Sys.sleep(5);",
					latch));
			// get blocks until that task finishes; waiting on the third task first does not change
			// when the tasks run.
			String xa3 = xx3.get();
			System.out.println("a3:" + xa3);
			String xa1 = xx1.get();
			System.out.println("a1:" + xa1);
			String xa2 = xx2.get();
			System.out.println("a2:" + xa2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// the shared R engine's thread and the fixed pools never end by themselves
		System.exit(0);
	}
}
