/*
 * Stand-in for the Eclipse workbench, the host program of this plug-in code, which can't run here.
 * It holds only what the library calls.
 */
package org.eclipse.ui;

import org.eclipse.swt.widgets.Display;

/**
 * The workbench, as far as the library uses it.
 */
public interface IWorkbench {

	/**
	 * @return the display that the workbench runs on
	 */
	public Display getDisplay();
}
