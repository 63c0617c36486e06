package com.st.trace.pagedtable.example;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import com.st.trace.pagedtable.AbstractPageTableViewer;
import com.st.trace.pagedtable.IPageListener;

/**
 * A paged view of a text file: the table shows the lines of the page chosen on the ruler.<br>
 * It does the host's part (display, shell, event loop, dialog settings kept in a file) and the
 * caller's part (a concrete viewer, its columns, a page listener filling the table).
 */
public class PagedTableExample {

	/** the file where the dialog settings are kept between runs, in the working directory */
	private static final String SETTINGS_FILE = "pagedtable-example.xml";

	/** the lines per page when none is given */
	private static final int DEFAULT_PAGE_SIZE = 10;

	/**
	 * @param args	a text file, and optionally the lines per page
	 * @throws IOException	if the file or the settings can't be read, or the settings can't be written
	 */
	public static void main(String[] args) throws IOException {
		if(args.length<1) {
			System.err.println("usage: PagedTableExample <text file> [lines per page]");
			// Exiting here keeps the rest from running without a file.
			System.exit(1);
		}
		final List<String> lines = Files.readAllLines(Paths.get(args[0]));
		// The lines per page must be positive: a 0 makes the page count division below throw
		// ArithmeticException, and a non-number throws NumberFormatException.
		final int pageSize = args.length>1 ? Integer.parseInt(args[1]) : DEFAULT_PAGE_SIZE;

		// the host's part
		final Display display = new Display();
		Shell shell = new Shell(display);
		shell.setText(args[0]);
		shell.setLayout(new FillLayout());
		final DialogSettings settings = new DialogSettings("PagedTableExample");
		// On a first run there is no file, so the settings stay empty and the viewer keeps its
		// default weights.
		if(new File(SETTINGS_FILE).exists())
			settings.load(SETTINGS_FILE);

		// the caller's part
		final AbstractPageTableViewer viewer = new AbstractPageTableViewer(shell) {

			/** {@inheritDoc} */
			@Override
			public IDialogSettings getViewerSettings() {
				return settings;
			}
		};
		final Table table = viewer.getViewer().getTable();
		table.setHeaderVisible(true);
		TableColumn lineColumn = new TableColumn(table, SWT.RIGHT);
		lineColumn.setText("Line");
		lineColumn.setWidth(60);
		TableColumn textColumn = new TableColumn(table, SWT.LEFT);
		textColumn.setText("Text");
		textColumn.setWidth(400);
		viewer.getPageCanvas().addPageListener(new IPageListener() {

			/** {@inheritDoc} */
			@Override
			public void pageChanged(int oldPage, final int newPage, int oldPagesCount, int newPagesCount) {
				// The fill runs later on the event loop, by which time the shell may be closed,
				// hence the disposed check.
				display.asyncExec(new Runnable() {

					public void run() {
						if(table.isDisposed()) return;
						table.removeAll();
						// Page 2 with 10 lines per page shows indices 20 to 29, labelled 21 to 30.
						// The last page stops at lines.size().
						for(int i=newPage*pageSize; i<Math.min(lines.size(), (newPage+1)*pageSize); i++)
							new TableItem(table, SWT.NONE).setText(new String[] {""+(i+1), lines.get(i)});
					}
				});
			}
		});
		// This is a rounding-up division: 25 lines at 10 per page give 3 pages, and an empty file
		// gives 0 pages.
		viewer.getPageCanvas().setValues((lines.size()+pageSize-1)/pageSize, 0);

		// the host's part: the state is saved while the widgets still stand
		shell.addListener(SWT.Dispose, new Listener() {

			public void handleEvent(Event event) {
				// Saving on the shell's dispose runs while the sash still exists; after the loop
				// the widgets are gone.
				viewer.saveState();
			}
		});
		shell.setSize(600, 400);
		shell.open();
		while(!shell.isDisposed())
			if(!display.readAndDispatch())
				display.sleep();
		// The settings are written only after the loop, once saveState has put the viewer state
		// into them.
		settings.save(SETTINGS_FILE);
		display.dispose();
	}
}
