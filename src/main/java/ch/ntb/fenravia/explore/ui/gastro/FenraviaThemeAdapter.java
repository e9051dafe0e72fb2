/*
 * Renders theme rows for a list and turns a tap on a row's name into navigation. getView inflates
 * a row layout named in FenraviaThemeAdapterLayoutData and caches its children in a
 * ViewHolderGastro stored as the view's tag. It then sets the name and alternates the row colours.
 * If the name view is a CommandButton, a GastroSelectionCommand bound to that holder is attached
 * once, at inflation. When run, the command reads the holder's current position, stores that theme
 * in AppContext, and opens GastroSubthemesActivity. So getView must update holder.position on
 * every call, or a recycled row would open the wrong theme.
 */
package ch.ntb.fenravia.explore.ui.gastro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.FenraviaTheme;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.command.ui.CommandButton;
import ch.ntb.fenravia.explore.context.AppContext;

import java.io.InvalidObjectException;
import java.util.List;

public class FenraviaThemeAdapter extends ArrayAdapter<FenraviaTheme>{

	protected IResourceProvider getResourceProvider()
	{
		return AppContext.instance().getResourceProvider();	
	}
	
	/**
	 * One holder lives per inflated row and is reused with it; position stays -1 until the first
	 * getView fills it.
	 */
	class ViewHolderGastro { 
		int position = -1;
		TextView name;
		RelativeLayout background;
		ImageView image;
		RelativeLayout imageLayout;
	}  
	
	class GastroSelectionCommand extends AbstractCommand
	{
		public ViewHolderGastro holder;
		public String COMMAND_ID = "kFenraviaGastroSelectionCommand";
		
		public GastroSelectionCommand(ViewHolderGastro holder)
		{
			super();
			this.holder = holder;
		}
		
		@Override
		public String getId() 
		{
			return COMMAND_ID;
		}

		@Override
		public void executeWithArgs(CommandArgs args) throws Exception 
		{
			// The position is read when the command runs, not when it is created, because the
			// holder belongs to a row that may since show another theme.
			int position = holder.position;
			
			AppContext appContext = AppContext.instance();
			// Set before the activity starts, because GastroSubthemesActivity reads the current
			// theme in its onCreate.
			appContext.setCurrentTheme(themes.get(position));
			
			try 
			{
				appContext.startActivityByClass(GastroSubthemesActivity.class);
			}
			catch (InvalidObjectException e) 
			{
				// If the activity cannot be started, the error is logged and the current theme
				// stays set.
				FenraviaLog.e(e, "");
			}	
		}

		@Override
		public boolean isEnabledWithArgs(CommandArgs args) 
		{
			return true;
		}

		@Override
		public String getCommandLabelWithArgs(CommandArgs args) 
		{
			return "";
		}

		@Override
		public String getCommandImageNameWithArgs(CommandArgs args) 
		{
			return "";
		}
	}
	
	/**
	 * The same list handed to ArrayAdapter; getView and the command index it directly.
	 */
	private List<FenraviaTheme>  themes = null;
    private FenraviaThemeAdapterLayoutData data;
    
    private Context _context;    
   
    public FenraviaThemeAdapter(Context context, int resource, int textViewResourceId,  
    		List<FenraviaTheme> objects, 
    		FenraviaThemeAdapterLayoutData data) 
    {
        super(context, resource, textViewResourceId, objects);
        
        _context = context;        
        themes = objects;
        
        this.data = data;
    }

    public View getView(int position, View convertView, ViewGroup parent) 
    {    	    	
    	ViewHolderGastro holder = null;

		FenraviaTheme item = themes.get(position);
		
		if (convertView == null) 
		{ 
			LayoutInflater vi = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			int list_header_item_tourID = getResourceProvider().getLayoutRecourceId(data.getHeaderLayoutIDName());
			// Inflated with no parent, which is why the holder lookups below work on the detached
			// row.
			convertView = vi.inflate(list_header_item_tourID, null);
			
            holder = new ViewHolderGastro();
            convertView.setTag(holder);
            
            int nameID = getResourceProvider().getIdR(data.getTextViewIDName());
            holder.name = (TextView)convertView.findViewById(nameID); 
                    
            int backGroundID = getResourceProvider().getIdR(data.getBackGroundIDName());
            holder.background = (RelativeLayout) convertView.findViewById(backGroundID);
            
            int imageID = getResourceProvider().getIdR(data.getImageViewIDName());
            holder.image = (ImageView) convertView.findViewById(imageID);
            
            int imageLayoutID = getResourceProvider().getIdR(data.getImageContainerLayoutIDName());
            holder.imageLayout = (RelativeLayout) convertView.findViewById(imageLayoutID);
            
            //add command button capability
            if (holder.name instanceof CommandButton)
            {
            	CommandButton commandButton = (CommandButton) holder.name;
            
            	GastroSelectionCommand selectionCommand = new GastroSelectionCommand(holder);
           		commandButton.setCommand(selectionCommand);		
            }
		} 
        else
        {
        	// view already defined, retrieve view holder
        	holder = (ViewHolderGastro)convertView.getTag(); 
        } 
        
        //clear image view
        holder.image.setVisibility(View.GONE);
        // Both image views are hidden on every row, including recycled ones.
        holder.imageLayout.setVisibility(View.GONE);
       	        
        // set name
        holder.name.setText(item.getName());
        
        // Must run before the view is returned, since the row's command depends on it.
        holder.position = position;
        
         // set background color
        if(position % 2 == 0) {
    		  // Even positions use the first colour pair and odd ones the second. For example,
    		  // rows 0, 1, 2 get pair 1, pair 2, pair 1.
    		  holder.background.setBackgroundColor(data.getBackgroundColor1());
    		  holder.name.setTextColor(data.getTextColor1());
    	  } else {
    		  holder.background.setBackgroundColor(data.getBackgroundColor2());
    		  holder.name.setTextColor(data.getTextColor2());
      }
       
      return convertView; 
    }
}
