package com.st.trace.pagedtable;

import com.st.dataviewers.abstractviewers.AbstractSTTableViewer;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Superclass for widget viewers that are composed by a common element viewer other paging ui to that viewer.<br>
 * The element viewer may be in any possible form, for instance the form of a Table or a Tree.<br>
 * The paging ui provides the user with the informations about the dimension and the current position of the ckeckpages of the
 * page-ed elements set that is being visualized in the element viewer.<br>
 * It is also possible for the user to move directly on a particular checkpage position inside the elements set.<br>
 * 
 * SASHFORM:<br>
 * The two basic components (viewer and pageUI) are inserted inside the same {@link SashForm},
 * in order to have a default UI division between them: when the SashForm isMaximized(), only the element viewer
 * component is maximized
 */
public abstract class AbstractPageTableViewer extends AbstractSTTableViewer implements IPageListener {
	
	/** the weighting weights to pass to the {@link SashForm}: by default pageCanvas is very small */
	public static final int [] DEFAULT_WEIGHTS = new int [] {924, 100};
	
	/** the key of sashForm weights in the {@link #getViewerSettings()} */
	public static final String KEY_SASHWEIGHTS="SashFormWeights";
	
	/** the PageCanvas */
	private PageCanvas pageCanvas;
	
	/** the SashForm*/
	private SashForm sashForm;

	/** The composite*/
	private Composite composite;
	
	/**
	 * Constructor with default style bits.
	 *
	 * @param parent	container of the viewer
	 */
	public AbstractPageTableViewer(Composite parent) {
		super(parent);
	}
	
	/**
	 * Constructor with default style bits.
	 *
	 * @param parent	container of the viewer
	 * @param init 	passed to the superclass constructor
	 */
	public AbstractPageTableViewer(Composite parent, boolean init) {
		super(parent, init);
	}

	/**
	 * Constructor to decide the style bits.
	 * 
	 * @param parent	container of the viewer
	 * @param style		you can assign an array of style bits.
	 */
	public AbstractPageTableViewer(Composite parent, int style) {
		super(parent, style);
	}
	
	/**
	 * Constructor to decide the style bits.
	 * 
	 * @param parent	container of the viewer
	 * @param style		you can assign an array of style bits.
	 * @param init 	passed to the superclass constructor
	 */
	public AbstractPageTableViewer(Composite parent, int style, boolean init) {
		super(parent, style, init);
	}	

	/** {@inheritDoc} */
	@Override
	protected void init(Composite parent, int style) {
		super.init(parent, style);
		// Runs after super.init, because createViewer (called from there) is what builds sashForm
		// and pageCanvas; calling this earlier would hit null fields.
		initWidgets();
		// Restored weights overwrite the DEFAULT_WEIGHTS set just above; with no settings at all
		// the defaults from initWidgets stay.
		restoreState();
	}

	/** initializes the sash form weights and registers this viewer as page listener */
	protected void initWidgets() {
		sashForm.setWeights(DEFAULT_WEIGHTS);
		// The PageUI is not maximized at the creation moment 
		sashForm.setMaximizedControl(getViewer().getTable());
		// Registering here lets pageChanged toggle the ruler whenever the page count changes.
		pageCanvas.addPageListener(this);
	}

	/**
	 * @param parent
	 * @param style
	 * @return the container composite, with a zero-margin grid layout
	 */
	protected Composite createComposite(Composite parent, int style) {
		Composite comp = new Composite(parent, style);
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight=0;
		layout.marginWidth=0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		comp.setLayout(layout);
		return comp;
	}
	
	/**
	 * @param parent
	 * @param style
	 * @return the {@link SashForm} containing the element viewer and the page canvas
	 */
	protected SashForm createSashForm(Composite parent, int style) {
		// SashForm
		SashForm sf = new SashForm(parent, style);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		sf.setLayoutData(layoutData);
		return sf;
	}
	
	
	/**
	 * @param parent
	 * @param style
	 * @return the {@link PageCanvas} created
	 */
	protected PageCanvas createPageCanvas(Composite parent, int style) {
		return new PageCanvas(parent, style);
	}
	
	/**
	 * @param parent
	 * @param style
	 * @return a primitive {@link ColumnViewer}
	 */
	protected ColumnViewer createTableViewer(Composite parent, int style) {
		return super.createViewer(parent, style);
	}

	/** {@inheritDoc} */
	@Override
	protected ColumnViewer createViewer(Composite parent, int style) {

		// The bordered composite becomes the parent of the sash, so getComposite, not the table,
		// is the outermost control of this viewer.
		composite = createComposite(parent, SWT.BORDER);

		// SashForm
		sashForm = createSashForm(composite, SWT.HORIZONTAL);
		
		// viewer
		ColumnViewer viewer = createTableViewer(sashForm, style);	
		// PageUI UI
		pageCanvas = createPageCanvas(sashForm, SWT.BORDER);

		
		return viewer;
	}


	/** {@inheritDoc} */
	@Override
	public void saveState() {
		super.saveState();	
		// save sash form weights
		IDialogSettings settings = getViewerSettings();
		if(settings!=null) {
			// Each weight is stored as a decimal string, since the settings store string arrays;
			// restoreState parses them back.
			String [] sweights = new String[sashForm.getWeights().length];
			for(int i=0; i<sashForm.getWeights().length; i++)
				sweights[i] = ""+sashForm.getWeights()[i];
			settings.put(KEY_SASHWEIGHTS, sweights);
		}
	}
	
	/** restores the component state */
	protected void restoreState() {
		// restore sashForm weights
		IDialogSettings settings = getViewerSettings();
		if(settings!=null) {
			// A stored array is applied whatever its length; setWeights expects one weight per
			// sash child, two here.
			String [] sweights = settings.getArray(KEY_SASHWEIGHTS);
			if(sweights!=null) {
				int [] weights = new int[sweights.length];
				for(int i=0; i<sweights.length; i++)
					weights[i] = Integer.parseInt(sweights[i]);
				sashForm.setWeights(weights);
			}
			else
				sashForm.setWeights(DEFAULT_WEIGHTS);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void pageChanged(final int oldPage, final int newPage, int oldPagesCount, final int newPagesCount) {
		// Listeners may be called from any thread, so the sash change is posted to the UI thread;
		// nothing happens if the display is gone.
		Display display = PlatformUI.getWorkbench().getDisplay();
		if(display!=null&&!display.isDisposed())
			display.asyncExec(new Runnable() {
				
				public void run() {
					// The runnable runs later, by which time the widget may have been disposed.
					if(!sashForm.isDisposed()) {
						// Zero or fewer pages hides the ruler by maximizing the table; any
						// positive count shows both children.
						if(newPagesCount>0)
							sashForm.setMaximizedControl(null);
						else
							sashForm.setMaximizedControl(getViewer().getTable());				
					}
				}
			});
	}

	/**
	 * Shows or hide the page ruler and the pages position
	 * @param show	visibility
	 */
	public void showCanvas(boolean show) {
		if(!sashForm.isDisposed())
			{
			// The ruler is shown only when there is something to page through; show=true with no
			// pages still keeps it hidden.
			if(show&&pageCanvas.getPagesCount()>0)
				sashForm.setMaximizedControl(null);
			else
				sashForm.setMaximizedControl(getViewer().getTable());
			}
	}
		
	// getters
	public Composite getComposite() {
		return composite;
	}
	
	/**
	 * @return the pageUI created with the viewer
	 */
	public PageCanvas getPageCanvas() {
		return pageCanvas;
	}
	
	/**
	 * returns the sash form containing the pageUI and the viewer
	 * @return the sash form
	 */
	public SashForm getSashForm() {
		return sashForm;
	}	
}
