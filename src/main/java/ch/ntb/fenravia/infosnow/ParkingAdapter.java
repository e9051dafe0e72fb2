/*
 * Grid adapter over a list of parking definitions that inflates one item per position, showing the
 * short name and, when both type and status are known, a status icon. InfoSnowController fills it
 * through clear and add, calls notifyDataSetChanged afterwards, and uses the resized flag so the
 * grid is enlarged only once. Registering and unregistering observers is passed to BaseAdapter and
 * logged.
 */
package ch.ntb.fenravia.infosnow;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.explore.ui.FontTextView;
import ch.ntb.fenravia.explore_infosnow.R;

import java.util.ArrayList;
import java.util.List;

class ParkingAdapter extends BaseAdapter {
	/**
	 * The item ids from getItemId are indexes into this list.
	 */
	public final List<IInfoSnowParkingDefinition> parkingDefinitions = new ArrayList<IInfoSnowParkingDefinition>();
	private boolean resized = false;

	ParkingAdapter() {
	}

	/**
	 * addAll copies the given references into the adapter's own list, so later changes to the
	 * argument list do not reach the adapter.
	 */
	ParkingAdapter(List<IInfoSnowParkingDefinition> parkingDefinitions) {
		this();
		this.parkingDefinitions.addAll(parkingDefinitions);
	}

	public void clear() {
		this.parkingDefinitions.clear();
	}
	
	/**
	 * Changes to the list are not announced here; callers must call notifyDataSetChanged
	 * afterwards, as InfoSnowController does.
	 */
	public void add(IInfoSnowParkingDefinition definition) {
		this.parkingDefinitions.add(definition);
	}
	
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		FenraviaLog.d("Registered " + observer.toString() + " for ParkingAdapter");
		super.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		FenraviaLog.d("Unregistered " + observer.toString() + " for ParkingAdapter");
		super.unregisterDataSetObserver(observer);
	}

	@Override
	public int getCount() {
		return parkingDefinitions.size();
	}

	@Override
	public Object getItem(int position) {
		return parkingDefinitions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the index and not the parking.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IInfoSnowParkingDefinition parkingDefinition = parkingDefinitions.get(position);
		FenraviaLog.d("Attaching " + parkingDefinition.getShortName() + " to parking grid");
		LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Each call inflates a fresh item view from the layout resource.
		View returnView = vi.inflate(R.layout.info_snow_parking_scrollview_item,
				null);
		
		FontTextView parkingTextView = (FontTextView) returnView.findViewById(R.id.parking_name);
		parkingTextView.setText(parkingDefinition.getShortName());
		
		IInfoSnowParkingDefinition.InfoSnowParkingType parkingType = parkingDefinition.getParkingType();
		// Without both a type and a status, the image keeps whatever the item layout defines.
		if (parkingType != null && parkingDefinition.getParkingStatus() != null) {
			ImageView parkingImage = (ImageView) returnView.findViewById(R.id.parking_sign);
			parkingImage.setImageDrawable(parkingType.getDrawable(parkingDefinition.getParkingStatus()));
		}
		
		return returnView;
	}

	public boolean isResized() {
		return resized;
	}

	/**
	 * Set to true by InfoSnowController after its first resize; no method here resets it, not even
	 * clear.
	 */
	public void setResized(boolean resized) {
		this.resized = resized;
	}
}
