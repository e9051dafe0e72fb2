/*
 * Callback for objects notified of a vertical scroll offset.
 */
package ch.ntb.fenravia.explore.ui.home;

public interface IScrollViewObserver {
	public void scrollViewDidScroll(float verticalScrollOffset);
}
