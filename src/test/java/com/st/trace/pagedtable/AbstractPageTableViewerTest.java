package com.st.trace.pagedtable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.junit.Test;

/**
 * Tests of {@link AbstractPageTableViewer}: showing the ruler, and saving and restoring the sash weights.
 */
public class AbstractPageTableViewerTest extends UiTestCase {

	/** a viewer built with init=false, which sets its own settings and then calls init */
	private static class LateInitViewer extends AbstractPageTableViewer {

		/** the viewer settings */
		private final IDialogSettings settings;

		/**
		 * @param parent	container of the viewer
		 * @param settings	the viewer settings
		 */
		LateInitViewer(Composite parent, IDialogSettings settings) {
			// Passing false keeps init from running inside super, so the settings field is
			// assigned before init reads getViewerSettings.
			super(parent, false);
			this.settings = settings;
			init(parent, SWT.BORDER | SWT.FULL_SELECTION);
		}

		/** {@inheritDoc} */
		@Override
		public IDialogSettings getViewerSettings() {
			return settings;
		}
	}

	/**
	 * @param settings	the settings that the viewer returns
	 * @return a viewer on the shell, as a caller writes it
	 */
	private AbstractPageTableViewer createViewer(final IDialogSettings settings) {
		return new AbstractPageTableViewer(shell) {

			/** {@inheritDoc} */
			@Override
			public IDialogSettings getViewerSettings() {
				return settings;
			}
		};
	}

	/**
	 * Runs the UI events until the sash maximizes the expected control.
	 * @param sashForm	the sash
	 * @param expected	the expected maximized control, null for none
	 */
	private static void waitForMaximized(final SashForm sashForm, final Control expected) {
		waitUntil("maximized control "+expected, new Condition() {

			public boolean holds() {
				return sashForm.getMaximizedControl()==expected;
			}
		});
	}

	/** the ruler is shown beside the table while there are pages, and hidden without pages */
	@Test
	public void rulerIsShownOnlyWhilePagesExist() {
		AbstractPageTableViewer viewer = createViewer(new DialogSettings("test"));
		SashForm sashForm = viewer.getSashForm();
		Control table = viewer.getViewer().getTable();
		// Before any pages are set, the table is maximized and the ruler is hidden.
		assertSame(table, sashForm.getMaximizedControl());

		// The test waits through the event loop for the maximized control to follow the page
		// count, instead of asserting it at once.
		viewer.getPageCanvas().setValues(5, 0);
		waitForMaximized(sashForm, null);
		viewer.getPageCanvas().setValues(0, 0);
		waitForMaximized(sashForm, table);

		viewer.showCanvas(true);
		assertSame(table, sashForm.getMaximizedControl());
		// This call notifies nobody, so the sash changes only through showCanvas(true) below. The
		// call at 186 shows that showCanvas(true) keeps the table maximized while there are no
		// pages.
		viewer.getPageCanvas().setValues(3, 0, false);
		viewer.showCanvas(true);
		assertNull(sashForm.getMaximizedControl());
		viewer.showCanvas(false);
		assertSame(table, sashForm.getMaximizedControl());
	}

	/** saveState stores the weights, and a new viewer on the same settings gets them back */
	@Test
	public void savedWeightsComeBack() {
		IDialogSettings settings = new DialogSettings("test");
		AbstractPageTableViewer viewer = createViewer(settings);
		// 600+400 is already 1000, so the sash reports these weights unchanged.
		viewer.getSashForm().setWeights(new int[] {600, 400});
		viewer.saveState();
		// The weights are kept as strings under KEY_SASHWEIGHTS.
		assertArrayEquals(new String[] {"600", "400"}, settings.getArray(AbstractPageTableViewer.KEY_SASHWEIGHTS));

		assertArrayEquals(new int[] {600, 400}, createViewer(settings).getSashForm().getWeights());
	}

	/** with nothing stored, or no settings at all, the default weights stay */
	@Test
	public void defaultWeightsStayWithoutStoredOnes() {
		// a sash reports its weights scaled to a total of 1000
		SashForm reference = new SashForm(shell, SWT.HORIZONTAL);
		// Two children are needed, because SWT's setWeights throws IllegalArgumentException unless
		// there is one weight per child.
		new Composite(reference, SWT.NONE);
		new Composite(reference, SWT.NONE);
		reference.setWeights(AbstractPageTableViewer.DEFAULT_WEIGHTS);

		assertArrayEquals(reference.getWeights(), createViewer(new DialogSettings("test")).getSashForm().getWeights());
		// With null settings, saveState must not fail and the weights stay at the defaults.
		AbstractPageTableViewer viewer = createViewer(null);
		viewer.saveState();
		assertArrayEquals(reference.getWeights(), viewer.getSashForm().getWeights());
	}

	/** a viewer built with init=false restores the weights from the settings it sets before init */
	@Test
	public void lateInitViewerRestoresItsWeights() {
		IDialogSettings settings = new DialogSettings("test");
		// 700+300 totals 1000, so the restored weights read back exactly as stored.
		settings.put(AbstractPageTableViewer.KEY_SASHWEIGHTS, new String[] {"700", "300"});
		assertArrayEquals(new int[] {700, 300}, new LateInitViewer(shell, settings).getSashForm().getWeights());
	}
}
