/*
 * Lists each command registered with the CommandService as a searchable two-color list and runs
 * one after the user confirms in a dialog. onCreate builds one search item per command id, labeled
 * with the command's class name minus a trailing "Command". It gives those items to a
 * CommandListSearchAdapter along with colors and view-ID names taken from the list. The list and
 * the search field share that adapter, and a click looks up its item through it. Confirming
 * executes the command by id with this activity in the arguments.
 */
package ch.ntb.fenravia.explore.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import ch.ntb.fenravia.base.contracts.IDuplexSearchItem;
import ch.ntb.fenravia.explore.R;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.command.ICommand;
import ch.ntb.fenravia.explore.command.service.CommandService;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.ui.list.CommandListSearchAdapter;
import ch.ntb.fenravia.explore.ui.list.PoiAdapterLayoutData;
import ch.ntb.fenravia.explore.ui.list.TwoColorListView;
import ch.ntb.fenravia.explore.ui.search_field.DuplexSearchItemAdapter;
import ch.ntb.fenravia.explore.ui.search_field.SearchFieldView;

import java.util.ArrayList;

public class DebugCommandsActivity extends BaseActivity {

	/**
	 * These are resource names, not IDs: each is resolved through the resource provider at
	 * runtime, so it must match a name in the app's resources.
	 */
	private String layoutIDName = "debug_commands_activiy";
	private String listViewIDName = "commandsListView";
	private String imageViewIDName = "commandListItemPicture";
	private String textViewIDName = "commandListItemPictureName";
	private String backGroundIDName = "commandListItemPictureBackGround";
	private String headerLayoutIDName = "command_list_item";
	private String searchFieldViewIDName = "serachFieldView";
	private String imageContainerLayoutIDName = "commandListItemPictureContainer";

	protected TwoColorListView listView;
	private SearchFieldView searchFieldView;
	private DuplexSearchItemAdapter adapter;
	/**
	 * Holds one item per registered command id, in the order the service returned the ids.
	 */
	ArrayList<IDuplexSearchItem> searchItems; 
	private ArrayList<String> commandIds;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layoutId = getResourceProvider().getLayoutRecourceId(layoutIDName);
		setContentView(layoutId);

		int listViewID = getResourceProvider().getIdR(listViewIDName);
		listView = (TwoColorListView) findViewById(listViewID);
		int searchFieldViewID = getResourceProvider().getIdR(searchFieldViewIDName);
		searchFieldView = (SearchFieldView) findViewById(searchFieldViewID);

		commandIds = CommandService.defaultService().getRegisteredCommandIds();
		

		
		searchItems = new ArrayList<IDuplexSearchItem>();
        for (String commandId : commandIds) {
        	ICommand command = CommandService.defaultService().getCommand(commandId);
        	String className = command.getClass().getSimpleName();
        	
        	// e.g. [PoiAudioPlayCommand] -> [PoiAudioPlay] 
        	if(className != null && className.endsWith("Command")) {
        		// Seven is the length of "Command"; class names without that suffix are kept
        		// whole.
        		className = className.substring(0, className.length()- 7);
        	}
        	CommandSearchItem commandSearchItem = new CommandSearchItem(commandId, className);
        	searchItems.add(commandSearchItem);
		}
		

		// Packs the list's two alternating background and text colors, plus the names of the row
		// views, and hands them to the adapter.
		PoiAdapterLayoutData data = new PoiAdapterLayoutData();
		data.setBackgroundColor1(listView.getBackgroundColor1());
		data.setBackgroundColor2(listView.getBackgroundColor2());
		data.setTextColor1(listView.getTextColor1());
		data.setTextColor2(listView.getTextColor2());
		data.setBackGroundIDName(backGroundIDName);
		data.setListItemHeader(headerLayoutIDName);
		data.setImageViewIDName(imageViewIDName);
		data.setTextViewIDName(textViewIDName);
		data.setImageContainerLayoutIDName(imageContainerLayoutIDName);

		adapter = new CommandListSearchAdapter(this, R.layout.list_search_item, searchItems, listView, data);
		

		// Add a Click Listener to Start Commands
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					final View view, int position, long id) {
				// The position is resolved through the adapter rather than through searchItems;
				// the item's primary search text is the command id.
				final CommandSearchItem clickedItem = (CommandSearchItem) adapter.getItem(position);
				final String finalCommandId = clickedItem.getPrimarySearchText();

				// Ask for acknowledgment
				String title = "Execute Command?";
				String message = clickedItem.getResultText();
				String positive = "Ok";
				String negative = "Cancel";
				// Built on AppContext's current activity and not cancelable, so only Ok or Cancel
				// dismisses it; the message is the short class name.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						AppContext.instance().getCurrentActivity());
				builder.setTitle(title).setMessage(message).setCancelable(false)
						.setPositiveButton(positive,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int id) {
										// Asks the service to run the command by id, passing this
										// activity and null as the arguments.
										CommandService.defaultService().executeCommandWithIdIfExecutable(finalCommandId,
												new CommandArgs(DebugCommandsActivity.this, null));
										dialog.cancel();
									}
								})
						.setNegativeButton(negative,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
				builder.create();
				builder.show();
			}

		});

		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Redraws every visible row each time the scroll state changes; plain scroll
				// position updates do nothing.
				view.invalidateViews();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		listView.setAdapter(adapter);
		// The search field gets the same adapter instance as the list.
		searchFieldView.setSearchParameters(adapter);
		
	}
	
	/**
	 * The primary search text is the command id, and both the secondary and the result text are
	 * the short class name. The result text is also used as the dialog message.
	 */
	private class CommandSearchItem implements IDuplexSearchItem {
		private String className;
		private String commandId;

        public CommandSearchItem(String commandId, String className) {
        	this.commandId = commandId;
			this.className = className;
		}
		
		@Override
		public String getPrimarySearchText() {
			return commandId;
		}

		@Override
		public String getSecondarySearchText() {
			return className;
		}

		@Override
		public String getResultText() {
			return className;
		}
    }

}
