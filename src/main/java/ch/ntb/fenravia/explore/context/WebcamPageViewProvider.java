/*
 * Starts webcam processing and logs its outcome: the constructor makes itself the provider's
 * delegate and then hands it the app's resource provider, and each delegate callback only writes a
 * warning when its error flag is set, without touching any view.
 */
package ch.ntb.fenravia.explore.context;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.webcam.IWebcamItem;
import ch.ntb.fenravia.base.webcam.IWebcamProvider;
import ch.ntb.fenravia.base.webcam.IWebcamProviderDelegate;

public class WebcamPageViewProvider implements IWebcamProviderDelegate {

	public interface OnItemClickListener {
		public void onItemClick(int position);
	}

	private IWebcamProvider webcams;

	public WebcamPageViewProvider(IWebcamProvider webcamProvider){
		webcams = webcamProvider;
		// The delegate is set before processing starts so callbacks raised during
		// processWebcamProvider reach this object.
		webcams.setDelegate(this);
		webcams.processWebcamProvider(AppContext.instance().getResourceProvider());
	}
	
	@Override
	public void webcamProviderDidFinishReadingWebcams(IWebcamProvider provider,
			boolean error) {
		if (error) {
			FenraviaLog.w("webcamProviderDidFinishReadingWebcams ERROR");
		}
		
	}

	@Override
	public void webcamProviderDone(IWebcamProvider provider, boolean error) {
		if (error) {
			FenraviaLog.w("webcamProviderDone ERROR");
		}
		
	}

	@Override
	public void webcamProviderDidFinishDownloadingImage(
			IWebcamProvider provider, IWebcamItem webcam, boolean error) {
		if (error) {
			FenraviaLog.w("webcamProviderDidFinishDownloadingImage ERROR");
		}
		
	}

}
