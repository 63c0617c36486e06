package com.st.trace.pagedtable;

import static org.junit.Assert.fail;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;

/**
 * Base of the UI tests: the one Display of the test run, made on the test thread before any widget,
 * a shell for each test, and a bounded wait that runs the UI events until a condition holds.
 */
public abstract class UiTestCase {

	/** how long a condition may take to hold, in milliseconds */
	private static final long TIMEOUT = 5000;

	/** a state that the UI reaches after some events */
	interface Condition {

		/**
		 * @return true once the state is reached
		 */
		boolean holds();
	}

	/** the shell of the test */
	protected Shell shell;

	/** creates the shell */
	@Before
	public void createShell() {
		shell = new Shell(display());
		shell.setLayout(new FillLayout());
	}

	/** disposes the shell */
	@After
	public void disposeShell() {
		shell.dispose();
	}

	/**
	 * @return the display of the test run, created on the first call
	 */
	static Display display() {
		// The first call creates the display on the calling thread, which then becomes the UI
		// thread, and every widget must be made on it.
		return Display.getDefault();
	}

	/**
	 * Runs the UI events until the condition holds, failing after {@link #TIMEOUT}.
	 * @param message	what is awaited, for the failure
	 * @param condition	the awaited state
	 */
	static void waitUntil(String message, Condition condition) {
		Display display = display();
		long end = System.currentTimeMillis()+TIMEOUT;
		while(!condition.holds()) {
			// The timeout is checked before each dispatch, so a condition that never holds fails
			// after about 5 seconds instead of hanging.
			if(System.currentTimeMillis()>end)
				fail("timed out waiting for: "+message);
			if(!display.readAndDispatch()) {
				// The 10 ms timer wakes sleep, so the loop rechecks the condition and the timeout
				// even when no event arrives.
				display.timerExec(10, new Runnable() {

					public void run() {
						// only wakes the sleeping UI thread
					}
				});
				display.sleep();
			}
		}
	}
}
