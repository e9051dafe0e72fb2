/*
 * Contract for a list entry: name, image paths and click action.
 */
package ch.ntb.fenravia.explore.ui.list;

public interface IListItem {

	public String getItemName();
	public String getItemBitmapPath();
	public String getItemThumbnailPath();
	public void onItemClick();
}
