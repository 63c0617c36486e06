package com.st.dataviewers.abstractviewers;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Base class of the table viewers: creates a JFace {@link TableViewer} and keeps it.<br>
 * A subclass may change how the viewer is created by overriding {@link #createViewer(Composite, int)},
 * and saves its state in the settings returned by {@link #getViewerSettings()}.
 */
public abstract class AbstractSTTableViewer {

	/** the default style bits of the viewer */
	private static final int DEFAULT_STYLE = SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI | SWT.FULL_SELECTION;

	/** the viewer */
	private ColumnViewer viewer;

	/**
	 * Constructor with default style bits.
	 *
	 * @param parent	container of the viewer
	 */
	public AbstractSTTableViewer(Composite parent) {
		this(parent, DEFAULT_STYLE, true);
	}

	/**
	 * Constructor with default style bits.
	 *
	 * @param parent	container of the viewer
	 * @param init		if true the viewer is created here, else the subclass calls {@link #init(Composite, int)}
	 */
	public AbstractSTTableViewer(Composite parent, boolean init) {
		this(parent, DEFAULT_STYLE, init);
	}

	/**
	 * Constructor to decide the style bits.
	 *
	 * @param parent	container of the viewer
	 * @param style		the style bits of the viewer
	 */
	public AbstractSTTableViewer(Composite parent, int style) {
		this(parent, style, true);
	}

	/**
	 * Constructor to decide the style bits.
	 *
	 * @param parent	container of the viewer
	 * @param style		the style bits of the viewer
	 * @param init		if true the viewer is created here, else the subclass calls {@link #init(Composite, int)}
	 */
	public AbstractSTTableViewer(Composite parent, int style, boolean init) {
		// With init false the viewer stays null until the subclass calls init itself. Until then,
		// getViewer returns null.
		if(init)
			init(parent, style);
	}

	/**
	 * Creates the viewer and keeps it.
	 *
	 * @param parent	container of the viewer
	 * @param style		the style bits of the viewer
	 */
	protected void init(Composite parent, int style) {
		// createViewer is overridable and runs from the constructor when init is true. An override
		// then runs before the subclass has assigned its own fields.
		viewer = createViewer(parent, style);
	}

	/**
	 * @param parent	container of the viewer
	 * @param style		the style bits of the viewer
	 * @return a {@link TableViewer} on parent
	 */
	protected ColumnViewer createViewer(Composite parent, int style) {
		return new TableViewer(parent, style);
	}

	/**
	 * @return the viewer created in {@link #init(Composite, int)}
	 */
	public TableViewer getViewer() {
		// This cast throws ClassCastException if an overriding createViewer returned a
		// ColumnViewer that is not a TableViewer.
		return (TableViewer)viewer;
	}

	/**
	 * Saves the viewer state in the {@link #getViewerSettings()}: the base viewer keeps none, subclasses extend it.
	 */
	public void saveState() {
	}

	/**
	 * @return the dialog settings where the viewer keeps its state, or null for none
	 */
	public abstract IDialogSettings getViewerSettings();
}
