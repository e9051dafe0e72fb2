/*
 * Immutable value holding the visible text, spoken phrase, icon resource name and continue phrase
 * for one navigation step; only classes in this package can create it.
 */
package ch.ntb.fenravia.base.navigation;

public class NavigationStepDetail 
{

	private String text  = "";
	private String speech = "";
	private String iconResourceName  = "";
	private String continueSpeech = "";

	
	/**
	 * Leaves continueSpeech at its empty default; used for empty details and for poi steps.
	 */
	NavigationStepDetail(String text, String speech, String iconResourceName){
		this.text = text;
		this.speech = speech;
		this.iconResourceName = iconResourceName;
		
	}

	NavigationStepDetail(String text, String speech, String iconResourceName, String continueSpeech){
		this.text = text;
		this.speech = speech;
		this.iconResourceName = iconResourceName;
		this.continueSpeech = continueSpeech;
		
	}
	
	
	public String getText() {
		return text;
	}
	
	
	public String getSpeech() {
		return speech;
	}
	
	
	public String getIconResourceName() {
		return iconResourceName;
	}
	
	
	public String getContinueSpeech() {
		return continueSpeech;
	}
	
	@Override
	public String toString(){
		return "text: " + text + "; speech:" + speech + "; iconResourceName:" + iconResourceName + "; continueSpeech:" + continueSpeech;
	}
	
}
