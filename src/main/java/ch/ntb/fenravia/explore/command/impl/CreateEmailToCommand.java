/*
 * Opens an email client addressed to a string resolved through the resource provider, using the
 * command argument's parameter as the key. Availability and the label resolve the same key, so the
 * command shows, and carries a label, only when that key yields a non-empty string. Underline tags
 * are stripped from the resolved text before it is used as a recipient or a label. This keeps
 * formatting meant for the on-screen text out of the mail client.
 */
package ch.ntb.fenravia.explore.command.impl;

import android.content.Intent;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

public class CreateEmailToCommand extends AbstractCommand {

	public static String COMMAND_ID = "kFenraviaCreateEmailToCommand";
	@Override
	public String getId() {
		return COMMAND_ID;
	}
	
	@Override
	public void executeWithArgs(CommandArgs args) throws Exception {

		String emailAdress;
		
		if (args != null && args.getParameter() != null) {		
			emailAdress = getResourceProvider().getStringR(args.getParameter(), args.getParameter());

			if (emailAdress != null && !"".equals(emailAdress)) {
				Intent callIntent = new Intent(android.content.Intent.ACTION_SEND);
				// The message/rfc822 type lets Android offer apps that handle email messages.
				callIntent.setType("message/rfc822");
					
				emailAdress = prepareMailAddress(emailAdress);
				
				// EXTRA_EMAIL expects an array of recipients, hence the one-element array.
				callIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailAdress});
				AppContext.instance().getCurrentActivity().startActivity(callIntent);
			}
		}else{
			FenraviaLog.w("could not execute with args!");
		}			
	}
	
	/**
	 * to get a complete enlarged click area, many e-mail address-TextViews has a underline marking, which is force by resource formatting.
	 * Before sending the resource to an e-mail client, we have to remove this text-formation.
	 */
	private String prepareMailAddress(String emailAdress) {
		// Example: "<u>abc</u>" becomes "abc"; text without either tag is returned unchanged.
		if (emailAdress.contains("<u>"))
			emailAdress = emailAdress.replace("<u>", "");
		
		if (emailAdress.contains("</u>"))
			emailAdress = emailAdress.replace("</u>", "");
		return emailAdress;
	}
	
	@Override
	public boolean isAvailableWithArgs(CommandArgs args) {	
		String emailAdress;
		
		if (args != null) {		
			if (args.getParameter() != null) {
				emailAdress = getResourceProvider().getStringR(args.getParameter());
				if (emailAdress != null && !"".equals(emailAdress) && super.isAvailableWithArgs(args)) 
					return true;
			}
		}
		
		return false;
	}
	
	@Override
	public String getCommandLabelWithArgs(CommandArgs args) {
		String emailAdress = null;
		if (args != null && args.getParameter() != null) 
			emailAdress = getResourceProvider().getStringR(args.getParameter());
		
		// A missing parameter or an unresolved key yields an empty label rather than null.
		if (emailAdress != null)
			emailAdress = prepareMailAddress(emailAdress);
		else
			emailAdress = "";
		
		return emailAdress;		
	}
}
