package ch.ntb.fenravia.base.event_item;

/**
 * 
 * Interface that notify the having class the event provider finished processing and downloading
 *
 */
public interface IEventProviderDelegate {

	/**
	 * Called when the provider's items are ready. The progress bar passed at construction is
	 * handed back to the caller.
	 */
	public void cooalaEventProviderDelegateFinishDownloading(IEventProvider provider,boolean startToDownloadImages, android.widget.ProgressBar progressBar);
	
}
