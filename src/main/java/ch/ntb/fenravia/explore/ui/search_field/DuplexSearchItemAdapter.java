/*
 * Feeds searchable items to an autocomplete drop-down and narrows them as the user types. The
 * adapter keeps the full list and the currently shown list. Android's Filter runs performFiltering
 * against the full list, then publishResults swaps in the new list, posts it to the notification
 * center and refreshes the views. Rows are TextViews showing each item's result text, and
 * convertResultToString puts that same text into the field when an item is chosen.
 */
package ch.ntb.fenravia.explore.ui.search_field;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import ch.ntb.fenravia.base.contracts.IDuplexSearchItem;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.notifications.NotificationCenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class DuplexSearchItemAdapter extends BaseAdapter implements Filterable {

	/**
	 * Notification name posted with the new filtered list whenever a filter pass yields non-null
	 * values.
	 */
	public static final String sendPOItoDisplayChangeEvent = "sendPOItoDisplayChangeEvent";
	
	/**
	 * The full list given at construction; every filter pass starts from it, so widening a query
	 * brings back items that an earlier, narrower query removed.
	 */
	private List<IDuplexSearchItem> originalData = null;
	/**
	 * The list that backs getCount and getItem; at first it is the same object as originalData,
	 * and each published filter result replaces it.
	 */
	private List<IDuplexSearchItem> filteredData = null;
	private PoiNameFilter filter = new PoiNameFilter();
	
	private LayoutInflater inflater;
	
	private int resourceId;
	/**
	 * Zero means the inflated row itself must be the TextView.
	 */
	private int fieldId = 0;

	public DuplexSearchItemAdapter(Context context, int textViewResourceId,
			List<IDuplexSearchItem> result) 
	{
		// A null list is rejected with IllegalArgumentException before any field is assigned.
		this.setFilteredData(result);
		this.originalData = result;
		this.resourceId = textViewResourceId;
		this.inflater = LayoutInflater.from(context);
	}
	
	private void setFilteredData(List<IDuplexSearchItem> filteredData)
	{
		if(filteredData == null)
			throw new IllegalArgumentException("filteredData");
		this.filteredData = filteredData;
	}

	@Override
	public int getCount() {
		return filteredData.size();
	}

	@Override
	public Object getItem(int position) {
		return filteredData.get(position);
	}
	
	public List<IDuplexSearchItem> getFilteredData(){
		return this.filteredData;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        // Sets the row text from toString first; the lines below then overwrite it with
        // getResultText when the row is a TextView.
        View view = this.createViewFromResource(position, convertView, parent, resourceId);
        IDuplexSearchItem poi = (IDuplexSearchItem) this.getItem(position);
        
        if(view instanceof TextView && poi != null){
        	
            TextView textView = (TextView) view;
        	textView.setText(poi.getResultText());
        }
        else{
			FenraviaLog.d("%s", view.toString());
        }
        
        return view;
    }
	
	private View createViewFromResource(int position, View convertView, ViewGroup parent,
			int resource) 
	{
		View view;
		TextView text;
		
		// A recycled row from the list view is reused so that nothing has to be inflated again.
		if (convertView == null) {
			view = inflater.inflate(resource, parent, false);
		} else {
			view = convertView;
		}

		try {
			if (this.fieldId == 0) {
				//  If no custom field is assigned, assume the whole resource is a TextView
				text = (TextView) view;
			} else {
				//  Otherwise, find the TextView field within the layout
				text = (TextView) view.findViewById(this.fieldId);
			}
		} catch (ClassCastException e) {
			FenraviaLog.e("%s", "You must supply a resource ID for a TextView");
			throw new IllegalStateException(
					"DuplexSearchItemAdapter requires the resource ID to be a TextView", e);
		}

		Object item = getItem(position);
		if (item instanceof CharSequence) {
			text.setText((CharSequence) item);
		} else {
			text.setText(item.toString());
		}
		
		return view;
	}
	
	@Override
	public Filter getFilter() {
		return filter;
	}
	
	private class PoiNameFilter extends Filter{

		@Override
		protected FilterResults performFiltering(CharSequence constraint) 
		{
			FilterResults results = new FilterResults();
			List<IDuplexSearchItem> result; 
			
			// A null or empty query returns a copy of every item, so the shown list and
			// originalData stay separate objects.
			if (constraint == null || constraint.toString().equals("")) 
			{
				result = new ArrayList<IDuplexSearchItem>(originalData);
			}
			else
			{
				result = new ArrayList<IDuplexSearchItem>();
				String filterString = constraint.toString().toLowerCase(Locale.US);
		
				for (int i = 0; i < originalData.size(); i++) 
				{
					IDuplexSearchItem poi = originalData.get(i);
					
					// Pattern.quote makes the query match literally, so input such as "(" is not
					// read as regex; the search is a case-insensitive substring match, e.g. "bahn"
					// finds "Hauptbahnhof".
					boolean matchName =  Pattern
                    .compile(Pattern.quote(filterString), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE)
                    .matcher(poi.getPrimarySearchText())
                    .find();
					
					if (matchName) 
					{
						result.add(poi);
					}	
					else if(poi.getSecondarySearchText() != null){
						
						boolean matchDescription =  Pattern
			                    .compile(Pattern.quote(filterString), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE)
			                    .matcher(poi.getSecondarySearchText())
			                    .find();
						
						if(matchDescription){
							result.add(poi);
						}
					}
				}
			}
			
			results.values = result;
			results.count = result.size();
	
			return results;
		}
		
		@Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Null values produce an empty list and no notification.
            if (results.values == null)
                setFilteredData(new ArrayList<IDuplexSearchItem>());
            else {
                setFilteredData((List<IDuplexSearchItem>) results.values);
            	
                NotificationCenter.defaultCenter().postNotification(this, sendPOItoDisplayChangeEvent, getFilteredData());
            }

            // Runs on every publish, so the drop-down redraws even when the result is empty.
            notifyDataSetChanged();
        }
		
		@Override
        public CharSequence convertResultToString(Object resultValue) {
			// Gives the text that is written into the field when the user picks a suggestion.
			if(resultValue instanceof IDuplexSearchItem)
				return ((IDuplexSearchItem)resultValue).getResultText();
			else
	            return super.convertResultToString(resultValue);
        }
	}
}
