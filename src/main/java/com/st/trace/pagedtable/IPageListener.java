package com.st.trace.pagedtable;

/**
 * Implementations may be called from whatever thread calls PageCanvas.setValues;
 * AbstractPageTableViewer moves its work to the UI thread itself.
 */
public interface IPageListener {

	/**
	 * Notifies the change of the pageIndex (checkpages position) and of the pages' number 
	 * @param oldPage the old page
	 * @param newPage the new page
	 * @param oldPagesCount the pages' count before the change
	 * @param newPagesCount the new pages' count
	 */
	public void pageChanged(int oldPage, int newPage, int oldPagesCount, int newPagesCount);

}
