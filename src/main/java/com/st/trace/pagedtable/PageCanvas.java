package com.st.trace.pagedtable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class PageCanvas extends Canvas implements PaintListener, MouseListener, MouseMoveListener, ControlListener {

	/** the pages number	 */
	private int pagesCount;
	
	/** the current page index	 */
	private int page;

	/** no mouse press (drag) in progress */
	private static final int UNDEF_MOUSEDOWNY = Integer.MIN_VALUE;

	/** the default left margin */
	private static final int DEFAULT_MARGIN_LEFT = 1;

	/** the default right margin */
	private static final int DEFAULT_MARGIN_RIGHT = 3;

	/** the default top margin */
	private static final int DEFAULT_MARGIN_TOP = 1;

	/** the default bottom margin */
	private static final int DEFAULT_MARGIN_BOTTOM = 3;

	/** the default upper/lower margin for the mouse down region */
	private static final int DEFAULT_MARGIN_MOUSE_DOWN = 5;

	/** the default left margin of the ruler */
	private static final int DEFAULT_MARGIN_RULER_LEFT = 2;

	/** the default right margin of the ruler */
	private static final int DEFAULT_MARGIN_RULER_RIGHT = 3;

	/** the left margin */
	private final int marginLeft;

	/** the right margin */
	private final int marginRight;

	/** the top margin */
	private final int marginTop;

	/** the bottom margin */
	private final int marginBottom;

	/** the upper/lower margin for the mouse down region */
	private final int marginMouseDown;

	/** the left margin of the ruler */
	private final int marginRulerLeft;

	/** the right margin of the ruler */
	private final int marginRulerRight;

	/** the main canvas drawing rectangle */
	private final Rectangle fillRectangle;

	/** the page number drawing selRectangle */
	private Rectangle selRectangle;

	/** the page currently under the mouse while dragging */
	private int dragPage;

	/** where the mouse was pressed, relative to the page drawing region */
	private int mouseDownY;

	/** height in pixels of the selection thumb */
	private int selHeight;

	/** position of the first page, in pixels */
	private int firstPageCanvasPixel;

	/** position of the last page, in pixels */
	private int lastPageCanvasPixel;

	/** a job to delay refresh invocation */
	private final Job delayedRefreshJob = new Job("PageCanvas delayed refresh") {
		
		// Runs on a worker thread, so the actual redraw is handed to the UI thread via syncExec.
		protected IStatus run(IProgressMonitor monitor) {
			Display display = PlatformUI.getWorkbench().getDisplay();
			if(display!=null&&!display.isDisposed())
				display.syncExec(new Runnable() {
					
					public void run() {
						// The canvas may have been disposed between scheduling and running.
						if(isDisposed()) return;
						refresh();
					}
				});
			return Status.OK_STATUS;
		}
	};

	/**
	 * cache of static strings for the ruler 
	 */
	private final Map<Integer, String> rulerStringsCache;

	/**
	 * the events' listeners
	 */
	private final Set<IPageListener> listeners;
	
	public PageCanvas(Composite parent, int style) {
		// Double buffering avoids flicker from the frequent repaints while dragging.
		super(parent, style | SWT.DOUBLE_BUFFERED);
		
		// The overridable create* hooks are called from the constructor, so subclass overrides
		// must not rely on their own fields being initialized yet.
		this.marginLeft=createMarginLeft();
		this.marginRight=createMarginRight();
		this.marginTop=createMarginTop();
		this.marginBottom=createMarginBottom();
		this.marginMouseDown=createMarginMouseDown();
		this.marginRulerLeft=createMarginRulerLeft();
		this.marginRulerRight=createMarginRulerRight();
		
		mouseDownY = UNDEF_MOUSEDOWNY;
		selHeight = 0;
		page = 0;
		pagesCount = 0;
		fillRectangle = new Rectangle(0, 0, 0, 0);
		selRectangle = new Rectangle(0, 0, 0, 0);
		dragPage = 0;
		rulerStringsCache = new HashMap<Integer, String>();
		listeners = new HashSet<IPageListener>();

		// A system job is hidden from the progress UI.
		delayedRefreshJob.setSystem(true);

		addPaintListener(this);
		addMouseListener(this);
		addMouseMoveListener(this);
		addControlListener(this);
	}

	/**
	 * @see #DEFAULT_MARGIN_LEFT
	 * @return value of marginLeft used in this class
	 */
	protected int createMarginLeft() {
		return DEFAULT_MARGIN_LEFT;
	}

	/**
	 * @see #DEFAULT_MARGIN_RIGHT
	 * @return value of marginRight used in this class
	 */
	protected int createMarginRight() {
		return DEFAULT_MARGIN_RIGHT;
	}

	/**
	 * @see #DEFAULT_MARGIN_TOP
	 * @return value of marginTop used in this class
	 */
	protected int createMarginTop() {
		return DEFAULT_MARGIN_TOP;
	}

	/**
	 * @see #DEFAULT_MARGIN_BOTTOM
	 * @return value of marginBottom used in this class
	 */
	protected int createMarginBottom() {
		return DEFAULT_MARGIN_BOTTOM;
	}

	/**
	 * @see #DEFAULT_MARGIN_MOUSE_DOWN
	 * @return value of marginMouseDown used in this class
	 */
	protected int createMarginMouseDown() {
		return DEFAULT_MARGIN_MOUSE_DOWN;
	}

	/**
	 * @see #DEFAULT_MARGIN_RULER_LEFT
	 * @return value of marginRulerLeft used in this class
	 */
	protected int createMarginRulerLeft() {
		return DEFAULT_MARGIN_RULER_LEFT;
	}
	
	/**
	 * @see #DEFAULT_MARGIN_RULER_RIGHT
	 * @return value of marginRulerRight used in this class
	 */
	protected int createMarginRulerRight() {
		return DEFAULT_MARGIN_RULER_RIGHT;
	}

	/**
	 * Adds a page index PageListener.
	 *
	 * @param listener the listener
	 * @return true if insert successful.
	 */
	public boolean addPageListener(IPageListener listener) {
		return listeners.add(listener);
	}

	/**
	 * Removes a page index PageListener.
	 *
	 * @param listener the listener
	 * @return true if removal successful.
	 */
	public boolean removePageListener(IPageListener listener) {
		return listeners.remove(listener);
	}

	/** {@inheritDoc} */
	@Override
	public void paintControl(PaintEvent e) {
		Rectangle clientArea = getClientArea();

		GC gc = e.gc;

		// save graphic context
		Color fg = gc.getForeground();
		Color bg = gc.getBackground();
		int lw = gc.getLineWidth();
		int al = gc.getAlpha();
		int ls = gc.getLineStyle();

		// clear background
		fillRectangle.x = clientArea.x + marginLeft;
		fillRectangle.y = clientArea.y + marginTop;
		fillRectangle.width = clientArea.width - marginLeft - marginRight;
		fillRectangle.height = clientArea.height - marginTop - marginBottom;
		gc.setLineWidth(0);
		gc.setBackground(getParent().getBackground());
		gc.fillRectangle(fillRectangle);

		// render page selection fillRectangle
		if(pagesCount>0) {
			// render the ruler
			paintRuler(gc);

			// compute sel rectangle height
			Point baseSext= gc.stringExtent("00");
			// The thumb is at least as tall as one line of text, or an equal share of the height
			// per page, whichever is larger; e.g. height 200 and 10 pages gives 20.
			selHeight = Math.max(baseSext.y, fillRectangle.height/pagesCount);
			// Page centres run from half a thumb below the top to half a thumb above the bottom,
			// so the first and last thumbs stay inside the fill area.
			firstPageCanvasPixel = fillRectangle.y+selHeight/2;
			lastPageCanvasPixel = fillRectangle.y+fillRectangle.height-selHeight/2;
			
			// calc page string
			String text = (page+1)+" / "+pagesCount;
			Point sext = gc.stringExtent(text);
			// When "page / count" is wider than the canvas, only the page number is shown.
			if(sext.x>fillRectangle.width) {
				text = ""+(page+1);
				sext = gc.stringExtent(text);
			}
			
			// calc drag string
			String dragText = "";
			Point dragSext = new Point(0, 0);
			if(mouseDownY!=UNDEF_MOUSEDOWNY) {
				dragText = (dragPage+1)+" / "+pagesCount;
				dragSext = gc.stringExtent(dragText);
				if(dragSext.x>fillRectangle.width) {
					dragText = ""+(dragPage+1);
					dragSext = gc.stringExtent(dragText);
				}
			}
			
			// paint selection of current page
			selRectangle = paintThumb(gc, page, 0xff, text, sext);
			
			// if dragging, paint dragging 
			if(mouseDownY!=UNDEF_MOUSEDOWNY) {
				// The drag preview is drawn fainter (alpha 0x96 against 0xff) over the current
				// page thumb.
				paintThumb(gc, dragPage, 0x96, dragText, dragSext);
			}
		}	

		// restore graphic context
		gc.setForeground(fg);
		gc.setBackground(bg);
		gc.setLineWidth(lw);
		gc.setAlpha(al);
		gc.setLineStyle(ls);
	}

	/**
	 * draws the ruler
	 * @param gc
	 */
	protected void paintRuler(GC gc) {
		Color bg = gc.getBackground();
		Color fg = gc.getForeground();
		
		Rectangle rectangle = new Rectangle(fillRectangle.x+marginRulerLeft, 
				fillRectangle.y, 
				fillRectangle.width-marginRulerLeft-marginRulerRight, 
				fillRectangle.height);	
		gc.setBackground(gc.getDevice().getSystemColor(SWT.COLOR_GRAY));
		gc.fillRectangle(rectangle);
		gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_DARK_GRAY));
		gc.drawRectangle(rectangle);
		
		gc.setBackground(bg);
		gc.setForeground(fg);
	}


	/**
	 * Draws the selection thumb and returns the corresponding Rectangle
	 * @param gc
	 * @param page
	 * @param baseAlpha
	 * @param text
	 * @param sext
	 * @return the dimensions of the selection rectangle
	 */
	protected Rectangle paintThumb(GC gc, int page, int baseAlpha, String text, Point sext) {
		int al = gc.getAlpha();
		Color fg = gc.getForeground();
		Color bg = gc.getBackground();
		Device device = gc.getDevice();
		
		Rectangle base= new Rectangle(0, 0, 0, 0);
		int center = pageToCanvasPixel(page);
		base.x = fillRectangle.x;
		base.y = center-selHeight/2;
		base.width = fillRectangle.width;
		base.height = selHeight;
		
		// fill drag rectagle 
		gc.setForeground(device.getSystemColor(SWT.COLOR_BLUE));
		gc.setAlpha(baseAlpha);
		gc.drawRectangle(base.x, base.y, base.width, base.height);
		gc.setBackground(device.getSystemColor(SWT.COLOR_BLUE));
		// The fill uses a quarter of the outline alpha, so text under it stays readable.
		gc.setAlpha(baseAlpha/4);
		gc.fillRectangle(base.x, base.y, base.width, base.height);

		// draw drag text
		gc.setAlpha(255);
		gc.setForeground(device.getSystemColor(SWT.COLOR_BLACK));
		gc.drawText(text, base.x+base.width/2-sext.x/2, base.y+base.height/2-sext.y/2, true); 
		
		// restore graphic context
		gc.setAlpha(al);
		gc.setForeground(fg);
		gc.setBackground(bg);		
		
		return base;
	}

	/** {@inheritDoc} */
	@Override
	public void mouseDoubleClick(MouseEvent e) {
		// do nothing		
	}

	/** {@inheritDoc} */
	@Override
	public void mouseDown(MouseEvent e) {
		// The hit area spans the full width and is grown by marginMouseDown above and below the
		// thumb, easing grabbing of thin thumbs. With no pages there is no thumb to grab.
		Rectangle enLargedSelRectangle = new Rectangle(0, selRectangle.y-marginMouseDown, getClientArea().width, selRectangle.height+2*marginMouseDown);
		if(pagesCount>0&&enLargedSelRectangle.contains(e.x, e.y)) {
			mouseDownY = e.y-selRectangle.y;
			dragPage = canvasPixelToPage(e.y);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void mouseUp(MouseEvent e) {
		if(mouseDownY!=UNDEF_MOUSEDOWNY) {
			mouseDownY = UNDEF_MOUSEDOWNY;
			// Releasing commits the dragged page and notifies listeners, even when it equals the
			// current page.
			setValues(pagesCount, dragPage, true);
		}
	}
	
	/**
	 * Notifies all the page listeners.
	 * @param oldPageIndex 
	 * @param oldPagesCount 
	 */
	protected void notifyPageListeners(int oldPageIndex, int oldPagesCount) {
		for(IPageListener listener : listeners) {
			listener.pageChanged(oldPageIndex, page, oldPagesCount, pagesCount);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void mouseMove(MouseEvent e) {
		if(mouseDownY!=UNDEF_MOUSEDOWNY) {
			int newDragPage = canvasPixelToPage(e.y);
			if(dragPage != newDragPage) {
				dragPage = newDragPage;
				if(dragPage<0) dragPage = 0;
				// The clamp runs only when the page changed; with pagesCount 0 it yields -1.
				if(dragPage>=pagesCount) dragPage = pagesCount-1;			
				delayedRefresh();
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void controlMoved(ControlEvent e) {
		// do nothing		
	}

	/** {@inheritDoc} */
	@Override
	public void controlResized(ControlEvent e) {
		// reset ruler cache
		rulerModified();
	}

	/**
	 * Called when the ruler changes: frees the cache for string rendering
	 */
	protected void rulerModified() {
		rulerStringsCache.clear();
	}

	/**
	 * Translate a Y-pixel position on canvase to the corresponding page index
	 * @param canvasPixel Y-pixel position on canvase
	 * @return the corresponding page index
	 */
	protected int canvasPixelToPage(int canvasPixel) {
		// Pixels above the first or below the last page centre clamp to the end pages.
		if(canvasPixel<=firstPageCanvasPixel) return 0;
		if(canvasPixel>=lastPageCanvasPixel) return pagesCount-1;
		// Rounds to the nearest page; e.g. first 10, last 110, 5 pages: pixel 60 gives x=200,
		// y=100, page 2. A single page makes y=0 only if the two ends coincide.
		int x = (canvasPixel-firstPageCanvasPixel)*(pagesCount-1);
		int y = lastPageCanvasPixel-firstPageCanvasPixel;
		return x/y + (x%y<=y/2 ? 0 : 1);
	}

	/**
	 * Translate a page index to the corresponding Y-pixel position on canvas
	 * @param page the current page
	 * @return the corresponding Y-pixel position on canvas
	 */
	protected int pageToCanvasPixel(int page) {
		if(page<=0) return firstPageCanvasPixel;
		if(page>=pagesCount-1) return lastPageCanvasPixel;
		// Linear map of page onto the pixel range; e.g. first 10, last 110, 5 pages, page 1 gives
		// 35.
		return firstPageCanvasPixel+(lastPageCanvasPixel-firstPageCanvasPixel)*page/(pagesCount-1);
	}
	
	/**
	 * @param pagesCount
	 * @param page
	 */
	public void setValues(int pagesCount, int page) {
		setValues(pagesCount, page, true);
	}

	/**
	 * Sets PageCanvas input
	 * @param pagesCount the pages count, that is the number of real pageIndexes with data
	 * @param page the current page
	 * @param notifyListeners	if true the listeners are notified of the change in the method
	 */
	public void setValues(int pagesCount, int page, boolean notifyListeners) {
		int oldPagesCount=this.pagesCount;
		int oldPageIndex=this.page;
		// The ruler cache is cleared only when the count really changes.
		if(this.pagesCount!=pagesCount) {
			this.pagesCount=pagesCount;
			rulerModified();
		}
		this.page=page;
		// The repaint is coalesced: rescheduling the job within 10 ms replaces the pending one.
		delayedRefresh();
		
		// notifying listeners
		if(notifyListeners)
			notifyPageListeners(oldPageIndex, oldPagesCount);
	}

	/**
	 * Displays page number 1 of actually no pages
	 */
	public void reset() {
		setValues(0, 0, true);
	}

	/**
	 * Re-display page canvas, if not yet disposed
	 */
	public void refresh() {
		if(!isDisposed()) {
			redraw();
			update();
		}
		
	}
	
	/**
	 * Ask to refresh canvas 
	 */
	public void delayedRefresh() {
		// Scheduling an already waiting job reschedules it, so bursts of changes cause a single
		// refresh.
		delayedRefreshJob.schedule(10l);
	}
	
	// getters
	/**
	 * @return the pages' number
	 */
	public int getPagesCount() {
		return pagesCount;
	}
	
	/**
	 * @return the current page
	 */
	public int getPage() {
		return page;
	}

	/**
	 * Sets the current page without notifying the listeners
	 * @param page
	 */
	public void setPage(int page) {
		// No range check: a page outside 0..pagesCount-1 is drawn clamped to the ends by
		// pageToCanvasPixel.
		this.page=page;
		delayedRefresh();
	}

}
