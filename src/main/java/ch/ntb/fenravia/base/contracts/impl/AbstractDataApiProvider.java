/*
 * Base data-API provider that holds the download directory, the data and message URLs, an enabled
 * flag and a shared message list. Subclasses override processDataApi to do the actual work.
 * resetDataApi marks every non-connection way of the model CLOSED. collectMapInformation indexes
 * each map's ways by external ident, with lifts kept apart from slopes.
 * downloadFileWithPathProvider streams an HTTP GET into a local file, and fireEvent posts a named
 * notification on the default NotificationCenter.
 */
package ch.ntb.fenravia.base.contracts.impl;

import ch.ntb.fenravia.base.contracts.IDataApiProvider;
import ch.ntb.fenravia.base.contracts.IImportantMessage;
import ch.ntb.fenravia.base.contracts.IPathProvider;
import ch.ntb.fenravia.base.io.IOService;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.Model;
import ch.ntb.fenravia.base.model.map.FenraviaMap;
import ch.ntb.fenravia.base.model.map.MapWay;
import ch.ntb.fenravia.base.notifications.NotificationCenter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A concrete class whose processDataApi does nothing, so an instance is usable but does no work
 * until a subclass overrides it.
 */
public class AbstractDataApiProvider implements
		IDataApiProvider {

	protected String downloadPath;
	/**
	 * Joined to downloadPath by getDataFilePath to form the local data file location.
	 */
	protected String localDataApiFileName = "dataapi.data";
	protected String dataUrl;
	protected String messageUrl;
	/**
	 * Defaults to false, so nothing is processed by AbstractXmlApiProvider until setEnabled(true)
	 * is called.
	 */
	private boolean isEnabled;
	/**
	 * Created empty in the constructor; getMessages returns this same list, not a copy.
	 */
	protected ArrayList<IImportantMessage> messages;

	public AbstractDataApiProvider(String downloadPath, String dataUrl, String messageUrl) {
		this.dataUrl = dataUrl;
		this.messageUrl = messageUrl;
		this.downloadPath = downloadPath;
		this.messages = new ArrayList<IImportantMessage>();
	}

	public void processDataApi(Model model) {
		// DO nothing here...
	}

	/**
	 * A null model is ignored. Ways flagged as connections keep their status; all other ways of
	 * all maps become CLOSED.
	 */
	public void resetDataApi(Model model) {
		if (model!=null) {
			for (FenraviaMap map : model.getMaps()) {
				for (MapWay way : map.getMapWays()) {
					if (!way.isConnection()) {
						way.setWayStatus(MapWay.MapWayStatus.CLOSED);
					}
				}
			}
		}
	}
	
	/**
	 * For example, downloadPath "/data" with separator "/" gives "/data/dataapi.data".
	 */
	protected String getDataFilePath() {
		return this.downloadPath + File.separator + this.localDataApiFileName;
	}
	
	/**
	 * The remote URL is dataUrl, and the local data file path is passed for both remaining
	 * arguments.
	 */
	protected IPathProvider.PathInfo getDataApiPathInfo() {
		return new IPathProvider.PathInfo(this.dataUrl, this.getDataFilePath(), this.getDataFilePath());
	}
	
	public void setEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}

	public boolean isEnabled() {
		return this.isEnabled;
	}

	/**
	 * Throws the unchecked InvalidParameterException for a null model. Otherwise it returns one
	 * DataApiMapInfo per map, in the order getMaps returns them.
	 */
	protected List<DataApiMapInfo> collectMapInformation(Model model) throws InvalidParameterException {
		if (model == null) {
			throw new InvalidParameterException("model");
		}
		List<DataApiMapInfo> result = new ArrayList<DataApiMapInfo>();
		for (FenraviaMap map : model.getMaps()) {
			DataApiMapInfo mapInfo = new DataApiMapInfo();
			mapInfo.setFenraviaMap(map);
			List<MapWay> mapWays = map.getMapWays();
			for (MapWay way : mapWays) {
				mapInfo.addMapWay(way);
			}
			result.add(mapInfo);
		}
		return result;
	}

	protected void dumpNotFoundMessage(String externalIdent, String type) {
	}
	
	/**
	 * Posts with this provider as the sender and no user info.
	 */
	protected void fireEvent(String eventName) {
		NotificationCenter.defaultCenter().postNotification(this, eventName, null);
	}
	
	/**
	 * Creates the local file through IOService first, then connects with a 15 s connect and 10 s
	 * read timeout and copies 1024-byte chunks. It either returns true or rethrows the exception
	 * after logging, so callers never see false.
	 */
	public static boolean downloadFileWithPathProvider(IPathProvider.PathInfo path) throws IOException {
		try {
			String localFileName = path.getLocalFileUrl();
			String urlString = path.getRemoteUrl();
			IOService.defaultIO().createFile(localFileName);
			URL url = new URL(urlString);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setReadTimeout(10000 /* milliseconds */);
			urlConnection.setConnectTimeout(15000 /* milliseconds */);
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoInput(true);
			urlConnection.connect();
			File file = new File(localFileName);
			FileOutputStream fileOutput = new FileOutputStream(file);
			InputStream inputStream = urlConnection.getInputStream();
			byte[] buffer = new byte[1024];
			int bufferLength = 0;	
			// read returns -1 at end of stream, which ends the loop. A positive count is written
			// as is.
			while ( (bufferLength = inputStream.read(buffer)) > 0 ) {
				fileOutput.write(buffer, 0, bufferLength);
			}
			fileOutput.close();
			return true;
		} catch (MalformedURLException me) {
			FenraviaLog.w("throw error");
			throw me;
		} catch (IOException ie) {
			FenraviaLog.w("throw error");
			throw ie;
		}
	}
	
	@Override
	public ArrayList<IImportantMessage> getMessages() {
		return this.messages;
	}


	/**
	 * Per-map lookup from a way's external ident to all ways sharing it, with lifts and non-lifts
	 * in separate maps.
	 */
	public static class DataApiMapInfo {
		private FenraviaMap fenraviaMap = null;
		private Map<String, List<MapWay>> externalIdentToLiftMap;
		private Map<String, List<MapWay>> externalIdentToSlopeMap;

		public DataApiMapInfo() {
			this.externalIdentToLiftMap = new HashMap<String, List<MapWay>>();
			this.externalIdentToSlopeMap = new HashMap<String, List<MapWay>>();
		}

		public void setFenraviaMap(FenraviaMap fenraviaMap) {
			this.fenraviaMap = fenraviaMap;
		}

		public FenraviaMap getFenraviaMap() {
			return this.fenraviaMap;
		}

		/**
		 * Ways with a null or empty ident are skipped. Repeated idents append to the same list;
		 * for example, two lift ways with ident "A" make getLifts("A") return a list of size 2.
		 * Anything not isLift lands in the slope map.
		 */
		public void addMapWay(MapWay way) {
			String externalIdent = way.getWayExternalIdent();
			if (externalIdent != null && !"".equals(externalIdent)) {
				Map<String, List<MapWay>> currentMap = null;
				if (way.isLift()) {
					currentMap = this.externalIdentToLiftMap;
				}
				else {
					currentMap = this.externalIdentToSlopeMap;
				}
				List<MapWay> mappedWays = null;
				if (!currentMap.containsKey(externalIdent)) {
					mappedWays = new ArrayList<MapWay>();
					currentMap.put(externalIdent, mappedWays);
				}
				else {
					mappedWays = currentMap.get(externalIdent);
				}
				mappedWays.add(way);
			}
		}

		/**
		 * Returns null, not an empty list, for an ident never added.
		 */
		public List<MapWay> getLifts(String externalIdent) {
			return this.externalIdentToLiftMap.containsKey(externalIdent) ? this.externalIdentToLiftMap.get(externalIdent) : null;
		}
		public List<MapWay> getSlopes(String externalIdent) {
			return this.externalIdentToSlopeMap.containsKey(externalIdent) ? this.externalIdentToSlopeMap.get(externalIdent) : null;
		}

	}

}
