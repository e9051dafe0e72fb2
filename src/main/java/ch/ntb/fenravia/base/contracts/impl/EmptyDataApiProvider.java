/*
 * Implements IDataApiProvider with no behaviour: processing and reset do nothing, it always
 * reports disabled, and setEnabled has no effect.
 */
package ch.ntb.fenravia.base.contracts.impl;

import ch.ntb.fenravia.base.contracts.IDataApiProvider;
import ch.ntb.fenravia.base.contracts.IImportantMessage;
import ch.ntb.fenravia.base.model.Model;

import java.util.ArrayList;

public class EmptyDataApiProvider implements IDataApiProvider {

	@Override
	public void processDataApi(Model model) {
		
		

	}

	@Override
	public void resetDataApi(Model model) {
		
		

	}

	@Override
	public boolean isEnabled() {
		
		return false;
	}

	@Override
	public void setEnabled(boolean enabled) {
		
		

	}

	/**
	 * Returns null rather than an empty list.
	 */
	@Override
	public ArrayList<IImportantMessage> getMessages() {
		
		return null;
	}

}
