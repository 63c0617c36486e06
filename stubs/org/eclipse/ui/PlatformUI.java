/*
 * Stand-in for the Eclipse workbench, the host program of this plug-in code, which can't run here.
 * It holds only what the library calls.
 */
package org.eclipse.ui;

import org.eclipse.swt.widgets.Display;

/**
 * Access to the workbench.
 */
public final class PlatformUI {

	/** the workbench, answering the display that the program created */
	private static final IWorkbench WORKBENCH = new IWorkbench() {

		/** {@inheritDoc} */
		@Override
		public Display getDisplay() {
			return Display.getDefault();
		}
	};

	/** no instances */
	private PlatformUI() {
	}

	/**
	 * @return the workbench
	 */
	public static IWorkbench getWorkbench() {
		// This always answers, unlike Eclipse, where getWorkbench throws IllegalStateException
		// while no workbench has been created.
		return WORKBENCH;
	}
}
