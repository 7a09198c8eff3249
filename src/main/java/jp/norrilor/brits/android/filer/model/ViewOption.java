/*
 * Holds a folder's view mode and sort settings as plain ints, with a copy constructor for taking a
 * separate editable copy.
 */
package jp.norrilor.brits.android.filer.model;

public class ViewOption {
	private int viewMode;
	private int sortItem;
	private int sortDirection;

	public ViewOption() {
	}

	public ViewOption(ViewOption source) {
		this.viewMode = source.getViewMode();
		this.sortItem = source.getSortItem();
		this.sortDirection = source.getSortDirection();
	}

	public int getSortDirection() {
		return this.sortDirection;
	}

	public void setSortDirection(int sortDirection) {
		this.sortDirection = sortDirection;
	}

	public int getSortItem() {
		return sortItem;
	}

	public void setSortItem(int sortItem) {
		this.sortItem = sortItem;
	}

	public int getViewMode() {
		return this.viewMode;
	}

	public void setViewMode(int viewMode) {
		this.viewMode = viewMode;
	}

	@Override
	public boolean equals(Object o) {
		// Equality compares all three fields, and null or any other type is never equal.
		if (o instanceof ViewOption) {
			ViewOption op = (ViewOption) o;
			if (op.viewMode == this.viewMode
					&& op.sortItem == this.sortItem && op.sortDirection == this.sortDirection) {
				return true;
			}
		}

		return false;
	}
}
