/*
 * Keeps a route's steps as a stack whose top is the next step to handle, plus the full list in
 * route order and a list of steps already popped. The internal list is reversed so the top sits at
 * its end, where popNavigationStep and topNavigationStep read it.
 */
package ch.ntb.fenravia.base.navigation;

import ch.ntb.fenravia.base.navigation.step.INavigationStep;

import java.util.ArrayList;
import java.util.Collections;

public class NavigationStack
{
	private ArrayList<INavigationStep> _stack;
	private ArrayList<INavigationStep> _allSteps;
    private ArrayList<INavigationStep> _handledSteps;
    
	public NavigationStack (ArrayList<INavigationStep> stack)
	{
	    // The clone is reversed, while _allSteps keeps the caller's own list in route order, so
	    // later changes to that list show up in getFullStepList.
	    _stack = (ArrayList<INavigationStep>)stack.clone();
	    Collections.reverse(_stack);
	    _allSteps = stack;
	    _handledSteps = new ArrayList<INavigationStep>();
	}


	public INavigationStep popNavigationStep()
	{
		INavigationStep step = topNavigationStep();
	    if(step != null)
	    {
	        _handledSteps.add(step);
	        _stack.remove (step);
	    }
	    return step;
	}

	public INavigationStep topNavigationStep()
	{
		INavigationStep step;
	    if( _stack.size() > 0)
	    {
	        step = _stack.get (_stack.size() - 1);
	    } else
	    {
	    	step = null;
	    }
	    return step;
	}

	public INavigationStep nextAfterTopNavigationStep()
	{
		INavigationStep step;
	    if( _stack.size() > 1)
	    {
	        step = _stack.get (_stack.size() - 2);
	    } else
	    {
	    	step = null;
	    }
	    return step;
	}

	public ArrayList<INavigationStep> getFullStepList ()
	{
		return _allSteps;
	}

	public ArrayList<INavigationStep> getRemainingStepList ()
	{
		// Copies and reverses back, so the result starts with the top step and follows route
		// order; changing it does not affect the stack.
		ArrayList<INavigationStep> temp = (ArrayList<INavigationStep>)_stack.clone();
		Collections.reverse(temp);
	    return temp;
	}

	public boolean isNavigationStackEmpty ()
	{
	    return _stack.size() == 0;
	}


	public boolean isLastNavigationStep (INavigationStep step)
	{
	    // Index 0 of the reversed list is the final step in route order.
	    return _stack.size() > 0 && _stack.get(0) == step;
	}
	
	@Override
	public String toString(){
		StringBuilder result = new StringBuilder(); 
        
		result.append("NavigationStack(\n");
		for(int i = _stack.size() -1; i >= 0; i -= 1){
			INavigationStep step = _stack.get(i);
			result.append("\t");
			result.append(step.toString());
			result.append("\n");
		}
		result.append(")\n");
		
		return result.toString();
	}
}
