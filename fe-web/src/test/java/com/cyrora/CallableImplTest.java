/*
 * Checks CallableImpl's result strings for an expression R can evaluate and one it cannot, with
 * both calls sharing a latch of count two.
 */
package com.cyrora;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;

/** R from Debian through the shared engine; one class, as the engine is one per JVM. */
public class CallableImplTest {

	@Test
	public void evaluatesAndReturnsNullForWhatRCannotEvaluate() throws Exception {
		CountDownLatch latch = new CountDownLatch(2);
		// The evaluated value appears after the last colon; for the expression R cannot evaluate,
		// that position holds null.
		assertEquals("finished:6*7:x:[REAL* (42.0)]", new CallableImpl("6*7", latch).call());
		assertEquals("finished:no_such_fn():x:null", new CallableImpl("no_such_fn()", latch).call());
	}
}
