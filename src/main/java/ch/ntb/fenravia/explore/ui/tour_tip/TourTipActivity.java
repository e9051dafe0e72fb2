/*
 * Shows the current customer's tour tips as an expandable list with one group per tip. onCreate
 * inflates the layout by resource name and copies the list view's XML-styled colors and indicator
 * drawable names, along with the view ID names, into a TourTipViewData. It then hands that data
 * and the tips to a TourTipAdapter. When expandAllGroups is set, every group opens at start and
 * the list scrolls once to the position that AppContext holds; otherwise one group stays open at a
 * time and its tip becomes AppContext's current tip.
 */
package ch.ntb.fenravia.explore.ui.tour_tip;

import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.ExpandableListView;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.TourTip;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.ui.BaseActionBarActivity;

import java.util.List;

public class TourTipActivity extends BaseActionBarActivity
{

	/**
	 * Static, so the value carries over between instances of the activity; -1 means no group has
	 * been expanded yet.
	 */
	private static int previousExpandedGroupNumber = -1;

	private TwoColorExpandableListView expListView;
	private TourTipAdapter listAdapter;
	private List<TourTip> tourTips;

	/**
	 * Stays true until the saved position has been scrolled to, so later expansions never move the
	 * list again.
	 */
	private boolean loading;

	/**
	 * These are resource names, not IDs; the resource provider resolves them at runtime, so they
	 * must match the XML names exactly as spelled.
	 */
	private String layoutIDName = "tour_tip_activity";
	private String listViewIDName = "expandableListView";

	private String imageViewIDName = "image";
	private String imageViewGroupIndicatorIDName = "groupIndicatorImage";
	private String textViewDescriptionIDName = "descriptionTextView";
	private String textViewTitleIDName = "titelTextView";
	private String textViewTourNameIDName = "tourName";
	private String backGroundIDName = "backGround";
	private String headerLayoutIDName = "tour_tip_header";
	private String childLayoutIDName = "tour_tip_item";
	private String commandLayoutIDName = "start_button_map";
	private String webViewHolderIDName = "web_view_holder";

	/**
	 * Chooses which pair of listeners onCreate installs; with true, the one-group-at-a-time branch
	 * does not run.
	 */
	private boolean expandAllGroups = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		int layoutID = getResourceProvider().getLayoutRecourceId(layoutIDName);
		setContentView(layoutID);

		loading = true;

		// get list
		int expandableListViewID = getResourceProvider().getIdR(listViewIDName);
		expListView = (TwoColorExpandableListView)findViewById(expandableListViewID);

		// The colors and drawable names come from the list view's XML attributes, so the view must
		// already be found before this step.
		TourTipViewData data = new TourTipViewData();
		data.setBackgroundColor1(expListView.getBackgroundColor1());
		data.setBackgroundColor2(expListView.getBackgroundColor2());
		data.setTextColor1(expListView.getTextColor1());
		data.setTextColor2(expListView.getTextColor2());
		data.setImageViewIDName(imageViewIDName);
		data.setImageViewGroupIndicatorIDName(imageViewGroupIndicatorIDName);
		data.setTextViewDescriptionIDName(textViewDescriptionIDName);
		data.setTextViewTitleIDName(textViewTitleIDName);
		data.setTextViewTourNameIDName(textViewTourNameIDName);
		data.setBackGroundIDName(backGroundIDName);
		data.setHeaderLayoutIDName(headerLayoutIDName);
		data.setChildLayoutIDName(childLayoutIDName);
		data.setDrawableIndicatorCloseIDName(expListView.getDrawableIndicatorCloseIDName());
		data.setDrawableIndicatorOpenIDName(expListView.getDrawableIndicatorOpenIDName());
		data.setCommandLayoutIDName(commandLayoutIDName);
		data.setWebViewHolderIDName(webViewHolderIDName);

		// preparing list tours:
		tourTips = AppContext.instance().getCurrentCustomer().getModel().getTourTips();

		listAdapter = new TourTipAdapter(this, tourTips, data, expListView);
		expListView.setAdapter(listAdapter);

		if (expandAllGroups)
		{
			expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
			{

				@Override
				public void onGroupExpand(int groupPosition)
				{
					// The listener is attached before expandAllGroups runs and acts only on the
					// last group, so all rows exist before the selection is set.
					if (loading && groupPosition == listAdapter.getGroupCount() - 1)
					{
						int pos = AppContext.instance().getCurrentTourTipPosition();

						// With every group open and one child per group, tip n's child row sits at
						// flat position 2n+1; for pos 3, the groups are at 0, 2, 4, 6 and the
						// child at 7. Position 0 needs no scroll, and if the test fails, loading
						// stays true.
						if (pos > 0 && pos * 2 + 1 < expListView.getCount())
						{
							expListView.setSelection(pos * 2 + 1);
							loading = false;
						}
					}
				}
			});
			expandAllGroups();
		} else
		{
			expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
			{
				@Override
				public void onGroupExpand(int groupPosition)
				{
					// Collapsing at this point fires the collapse listener, which clears the
					// current tip, before the lines below set the newly expanded tip.
					if (previousExpandedGroupNumber != -1 && previousExpandedGroupNumber != groupPosition)
					{
						expListView.collapseGroup(previousExpandedGroupNumber);
					}
					previousExpandedGroupNumber = groupPosition;

					TourTip expandedTourTip = tourTips.get(groupPosition);
					AppContext.instance().setCurrentTourTip(expandedTourTip);

					FenraviaLog.i("expanded Tourtip: %s", expandedTourTip.getName());
				}
			});

			expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener()
			{
				@Override
				public void onGroupCollapse(int groupPosition)
				{
					// Runs for any collapse, including the automatic one above.
					AppContext.instance().setCurrentTourTip(null);

					FenraviaLog.i("collapsed TourTips ", "");
				}
			});
		}
	}

	/**
	 * Each expandGroup call fires the expand listener, in order from group 0 to the last group.
	 */
	private void expandAllGroups()
	{
		for (int i = 0; i < listAdapter.getGroupCount(); i++)
		{
			expListView.expandGroup(i);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		if (listAdapter != null)
		{
			// The adapter's override rebuilds its web views and rescales its bitmaps to the
			// display size current at this point.
			listAdapter.notifyDataSetChanged();
		}
	}
}
