/*
 * Evaluates one R expression per task on a single R engine that all instances share, and returns a
 * string holding the expression and the result.
 */
package com.cyrora;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.rosuda.JRI.REXP;
import org.rosuda.JRI.Rengine;

/**
 * Raw Callable, so call returns Object; callers that assign the Future to Future<String> rely on
 * an unchecked conversion.
 */
public class CallableImpl implements Callable {
	private String s;
	private CountDownLatch latch;
	private static Rengine re=null;

	public CallableImpl(String s, CountDownLatch latch) {
		this.s = s;
		this.latch = latch;
	}

	@Override
	public Object call() throws Exception {
		System.out.println(" thread starting s:" + s + "");
		TextConsole console = new TextConsole();
		// one R engine shared by all tasks, created on first use
		synchronized (CallableImpl.class) {
			if (re == null)
				re = new Rengine(new String[] {"--no-save"}, false, console);
		}
		try {
			REXP r = re.eval(s);
			
			// The result is added through its string form, so a null REXP shows as "null".
			return "finished:" + s + ":x:" + r;
		} catch (Exception ee) {
			System.out.println("EX:" + ee);
			throw ee;
		}
	}

}
