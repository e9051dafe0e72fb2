/*
 * Gson target for the webcam JSON: the top-level "data" array becomes the list of HoherWebcamItem
 * entries that HoherWebcamProvider filters.
 */
package ch.fenravia.titilisexplore.home.webcam;

import java.util.List;

public class HoherWebcamData  {

	private List<HoherWebcamItem> data;

	public HoherWebcamData(List<HoherWebcamItem> data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "HoherWebcamData{" +
				"data=" + data +
				'}';
	}

	public List<HoherWebcamItem> getData() {
		return data;
	}

	public void setData(List<HoherWebcamItem> data) {
		this.data = data;
	}
}
