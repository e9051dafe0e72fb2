/*
 * Base for visitors that paint graphic elements onto one canvas with a single reusable Paint.
 * onDrawStarted and onDrawFinished are empty hooks around a drawing pass, and the two helpers read
 * resources and configuration from the app context on each call.
 */
package ch.ntb.fenravia.explore.ui.map.drawer;

import android.graphics.Canvas;
import android.graphics.Paint;

import ch.ntb.fenravia.base.contracts.IFenraviaConfiguration;
import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.ui.map.visitor.AbstractGraphicElementVisitor;

public abstract class MapOverlayDrawer extends AbstractGraphicElementVisitor {

  protected Canvas canvas;
  protected Paint paint;  
	
  public MapOverlayDrawer(Canvas canvas) {
	this.canvas=canvas;
	paint=new Paint();	
  }  
  
  public void onDrawStarted(){
	// Overwriting method for deep drawer classes
	return;
  }
  
  public void onDrawFinished(){
	// Overwriting method for deep drawer classes
	return;
  }
  
  protected IResourceProvider getResourceProvider(){
	  return AppContext.instance().getResourceProvider();
  }
  
  protected IFenraviaConfiguration getFenraviaConfiguration(){
	  return AppContext.instance().getFenraviaConfiguration();
  }
  
}
