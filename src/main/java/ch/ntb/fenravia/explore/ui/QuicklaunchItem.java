/*
 * A compound layout of an icon, a label and a command button, configured from XML attributes. The
 * constructors that take an AttributeSet inflate the layout, look up the three children by
 * resource name, then apply the styleable attributes. The image and text attributes are applied as
 * they are read, while the command id, parameter and ignore flag are collected first and passed to
 * the button together. The single-argument constructor does none of this and leaves all three
 * children null.
 */
package ch.ntb.fenravia.explore.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.explore.R;
import ch.ntb.fenravia.explore.command.ICommand;
import ch.ntb.fenravia.explore.command.service.CommandService;
import ch.ntb.fenravia.explore.command.ui.CommandButton;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.util.FenraviaLayoutInflater;

public class QuicklaunchItem extends RelativeLayout {

	
	/**
	 * Resource names resolved through the resource provider. They must match the inflated layout
	 * and its child ids.
	 */
	private static final String layoutID = "quicklaunch_item";
	private static final String commandButtonID = "command_button";
	private static final String imageViewID = "image";
	private static final String textViewID = "text";
	
	private ImageView imageView;
	private TextView textView;
	private CommandButton commandButton;


	/**
	 * No layout is inflated here, so imageView, textView and commandButton remain null.
	 */
	public QuicklaunchItem(Context context) {
		super(context);
		
	}
	
	public QuicklaunchItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}
	
	public QuicklaunchItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs);
	}
	
	private void init(AttributeSet attrs){
		FenraviaLog.d("QuicklaunchItem: init");
		// Must come before the findViewById calls, because the children only exist after
		// inflation.
		FenraviaLayoutInflater.InflateLayout(this, layoutID);
		
		int id = AppContext.instance().getResourceProvider().getIdR(imageViewID);
		this.imageView = (ImageView)findViewById(id);
		
		id = AppContext.instance().getResourceProvider().getIdR(textViewID);
		this.textView = (TextView)findViewById(id);
		
		id = AppContext.instance().getResourceProvider().getIdR(commandButtonID);
		this.commandButton = (CommandButton)findViewById(id);
		
		applyAttributes(attrs);
	}
	
	private void applyAttributes(AttributeSet attrs){
		if (attrs != null) {
		    TypedArray typedArray = this.getRootView().getContext()
		        .obtainStyledAttributes(attrs, R.styleable.QuicklaunchItem);
		
		    try {
		        int indexCount = typedArray.getIndexCount();
		        String commandButtonCommandIDString = null;
		        String commandButtonParameterString = null;
		        // Stays false when the attribute is absent.
		        Boolean commandButtonIgnoreCommandDataBoolean = false;
		        // Walks only the attributes actually set in XML. The command settings are applied
		        // after the loop, so their order in the XML does not matter.
		        for (int i = 0; i < indexCount; ++i) {
		        	int attr = typedArray.getIndex(i);
		        	// The attribute holds a drawable resource name, which the resource provider
		        	// turns into a drawable.
		        	if (attr == R.styleable.QuicklaunchItem_imageID){
		        		FenraviaLog.d("setText: " + typedArray.getString(R.styleable.QuicklaunchItem_imageID));
		        		this.imageView
		        			.setImageDrawable(
		        				AppContext.instance()
		        				.getResourceProvider()
		        				.getDrawableR(
		        					typedArray.getString(R.styleable.QuicklaunchItem_imageID)
		        				)
		        			);
		        	} else if(attr == R.styleable.QuicklaunchItem_textID){
		        		this.textView
		        		.setText(typedArray.getString(R.styleable.QuicklaunchItem_textID));
		        	} else if (attr == R.styleable.QuicklaunchItem_commandButtonCommandID){
		        		commandButtonCommandIDString = typedArray.getString(R.styleable.QuicklaunchItem_commandButtonCommandID);
		        	} else if (attr == R.styleable.QuicklaunchItem_commandButtonParameter){
		        		commandButtonParameterString = typedArray.getString(R.styleable.QuicklaunchItem_commandButtonParameter);
		        	} else if (attr == R.styleable.QuicklaunchItem_commandIgnoreCommandData){
		        		commandButtonIgnoreCommandDataBoolean = typedArray.getBoolean(R.styleable.QuicklaunchItem_commandIgnoreCommandData, false);
		        	}
		        
		        }
		        // Without a command id, the parameter and ignore flag are dropped and the button
		        // keeps its defaults.
		        if (commandButtonCommandIDString != null){
		        	ICommand command = CommandService.defaultService().getCommand(commandButtonCommandIDString);
		        	this.commandButton.setCommandWithOptions(command, commandButtonParameterString, commandButtonIgnoreCommandDataBoolean);
		        }
		        
		    } finally {
		        // Recycling in finally returns the TypedArray even if a lookup or setter above
		        // throws.
		        typedArray.recycle();
		    }
		}
	}

}
