/*
 * Base for visitors that gather graphic elements for a map overlay: a subclass's collect appends
 * to the shared list, callers read it through getCollectedGraphic, and clearCollectedGraphic
 * empties it before the next pass.
 */
package ch.ntb.fenravia.explore.ui.map.collector;

import ch.ntb.fenravia.base.navigation.visitor.AbstractNavigationVisitor;
import ch.ntb.fenravia.explore.ui.map.graphic.GraphicElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class MapOverlayCollector extends AbstractNavigationVisitor {

  protected List<GraphicElement<?>> collectedGraphicElements;
  
  public MapOverlayCollector() {
	collectedGraphicElements=new ArrayList<GraphicElement<?>>(); 
	return;
  }
  
  public void collect(){
	//Implemented by subclasses
	return;
  }
  
  /**
   * Returns the list itself, so later collect or clear calls change what the caller holds.
   */
  public Collection<GraphicElement<?>> getCollectedGraphic(){
    return collectedGraphicElements;
  }
  
  public void clearCollectedGraphic(){
	collectedGraphicElements.clear(); 
	return;
  }
  
}
