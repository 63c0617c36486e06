package com.st.trace.pagedtable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.junit.Test;

/**
 * Tests of {@link PageCanvas}: listeners, dragging the thumb, pixel/page conversion and painting.
 */
public class PageCanvasTest extends UiTestCase {

	/** a listener that records each call as "oldPage,newPage,oldCount,newCount" */
	private static class Recorder implements IPageListener {

		/** the recorded calls */
		final List<String> calls = new ArrayList<String>();

		/** {@inheritDoc} */
		@Override
		public void pageChanged(int oldPage, int newPage, int oldPagesCount, int newPagesCount) {
			// For example, the first setValues(5, 2) on a new canvas is recorded as "0,2,0,5".
			calls.add(oldPage+","+newPage+","+oldPagesCount+","+newPagesCount);
		}
	}

	/**
	 * @param pagesCount	the pages count
	 * @return a canvas showing the first of pagesCount pages, opened and painted at least once
	 */
	private PageCanvas openPainted(int pagesCount) {
		PageCanvas canvas = new PageCanvas(shell, SWT.NONE);
		final boolean [] painted = new boolean[1];
		canvas.addPaintListener(new PaintListener() {

			public void paintControl(PaintEvent e) {
				painted[0] = true;
			}
		});
		canvas.setValues(pagesCount, 0, false);
		// The pixel/page conversions depend on the canvas height, so callers use the canvas only
		// after a first paint of the open shell.
		shell.setSize(80, 300);
		shell.open();
		waitUntil("the canvas is painted", new Condition() {

			public boolean holds() {
				return painted[0];
			}
		});
		return canvas;
	}

	/**
	 * Sends a mouse event of the given type at the given height of the canvas.
	 * @param canvas	the canvas
	 * @param type		the event type
	 * @param y			the height in pixels
	 */
	private static void mouse(PageCanvas canvas, int type, int y) {
		Event event = new Event();
		event.x = 10;
		event.y = y;
		event.button = 1;
		canvas.notifyListeners(type, event);
	}

	/** setValues tells each listener; setValues without notification, setPage and a removed listener tell nobody */
	@Test
	public void setValuesTellsTheListeners() {
		PageCanvas canvas = new PageCanvas(shell, SWT.NONE);
		Recorder kept = new Recorder();
		Recorder removed = new Recorder();
		canvas.addPageListener(kept);
		canvas.addPageListener(removed);

		canvas.setValues(5, 2);
		canvas.setValues(7, 4);
		canvas.removePageListener(removed);
		// Page 1 is set silently while the count stays 7, as the oldPagesCount of 7 in the last
		// call shows.
		canvas.setValues(7, 1, false);
		// setPage moves from 1 to 3 silently, so the next setValues reports oldPage 3: "3,0,7,8".
		canvas.setPage(3);
		canvas.setValues(8, 0);

		assertEquals(Arrays.asList("0,2,0,5", "2,4,5,7", "3,0,7,8"), kept.calls);
		assertEquals(Arrays.asList("0,2,0,5", "2,4,5,7"), removed.calls);
	}

	/** dragging the thumb to another page sets that page on release and tells the listeners; a press off the thumb does nothing */
	@Test
	public void draggingTheThumbSetsThePage() {
		PageCanvas canvas = openPainted(5);
		Recorder recorder = new Recorder();
		canvas.addPageListener(recorder);

		// The thumb sits on page 0, so a press at page 4 is off the thumb; the whole drag is
		// ignored and the page stays 0.
		mouse(canvas, SWT.MouseDown, canvas.pageToCanvasPixel(4));
		mouse(canvas, SWT.MouseMove, canvas.pageToCanvasPixel(2));
		mouse(canvas, SWT.MouseUp, canvas.pageToCanvasPixel(2));
		assertEquals(0, canvas.getPage());
		assertEquals(0, recorder.calls.size());

		// A press on the thumb followed by a release at page 3 sets the page once, giving the
		// single call "0,3,5,5".
		mouse(canvas, SWT.MouseDown, canvas.pageToCanvasPixel(0));
		mouse(canvas, SWT.MouseMove, canvas.pageToCanvasPixel(3));
		mouse(canvas, SWT.MouseUp, canvas.pageToCanvasPixel(3));
		assertEquals(3, canvas.getPage());
		assertEquals(Arrays.asList("0,3,5,5"), recorder.calls);
	}

	/** with no pages a press and release at the top of the canvas sets no page and tells nobody */
	@Test
	public void pressingWithNoPagesDoesNothing() {
		PageCanvas canvas = openPainted(0);
		Recorder recorder = new Recorder();
		canvas.addPageListener(recorder);

		// With no pages there is no thumb, and y=2 lies in the top margin area.
		mouse(canvas, SWT.MouseDown, 2);
		mouse(canvas, SWT.MouseUp, 2);
		assertEquals(0, canvas.getPage());
		assertEquals(0, recorder.calls.size());
	}

	/** page to pixel and back gives the same page; pixels and pages past the ends clamp to the first and last page */
	@Test
	public void pixelAndPageConversionsAgreeAndClamp() {
		PageCanvas canvas = openPainted(5);
		for(int page=0; page<5; page++)
			assertEquals(page, canvas.canvasPixelToPage(canvas.pageToCanvasPixel(page)));
		// Pixels -100 and 10000 lie beyond both ends of the 300-pixel-high shell.
		assertEquals(0, canvas.canvasPixelToPage(-100));
		assertEquals(4, canvas.canvasPixelToPage(10000));
		// Page -1 clamps to 0 and page 9 clamps to 4, the last of 5 pages.
		assertEquals(canvas.pageToCanvasPixel(0), canvas.pageToCanvasPixel(-1));
		assertEquals(canvas.pageToCanvasPixel(4), canvas.pageToCanvasPixel(9));
	}

	/** with larger top and left margins the ruler stays inside the fill area, marginRulerRight in from its right side */
	@Test
	public void rulerStaysInsideTheFillArea() {
		final int margin = 20;
		PageCanvas canvas = new PageCanvas(shell, SWT.NONE) {

			/** {@inheritDoc} */
			@Override
			protected int createMarginTop() {
				return margin;
			}

			/** {@inheritDoc} */
			@Override
			protected int createMarginLeft() {
				return margin;
			}
		};
		int width = 80;
		int height = 200;
		// The size is set directly with no shell opened; painting into an image lets the pixels be
		// read back.
		canvas.setSize(width, height);
		canvas.setValues(3, 0, false);

		Display display = display();
		Image image = new Image(display, width, height);
		GC gc = new GC(image);
		gc.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
		gc.fillRectangle(0, 0, width, height);
		Event event = new Event();
		event.widget = canvas;
		event.gc = gc;
		// paintControl is called directly with the image's GC, so only this canvas draws into the
		// image.
		canvas.paintControl(new PaintEvent(event));
		gc.dispose();
		ImageData data = image.getImageData();
		image.dispose();

		// default right margin 3, bottom margin 3, ruler right margin 3
		int fillBottom = height-3;
		// Here the fill area ends at y 197 (200-3), and the ruler's right side is at x 74
		// (80-3-3).
		int rulerRight = width-3-3;
		RGB gray = display.getSystemColor(SWT.COLOR_GRAY).getRGB();
		RGB darkGray = display.getSystemColor(SWT.COLOR_DARK_GRAY).getRGB();
		for(int x=0; x<width; x++)
			for(int y=0; y<height; y++) {
				// Only pixels right of x 74 or below y 197 are checked; any pixel inside may hold
				// ruler colours.
				if(x<=rulerRight&&y<=fillBottom) continue;
				RGB rgb = data.palette.getRGB(data.getPixel(x, y));
				assertFalse("ruler colour at "+x+","+y, rgb.equals(gray)||rgb.equals(darkGray));
			}
	}
}
