/*
 * Supplies only its identifier; all other behavior is inherited from
 * AbstractShowWebsiteURLCommand.
 */
package ch.ntb.fenravia.explore.command.impl;

public class OpenMembersAreaHelpCommand extends AbstractShowWebsiteURLCommand {
	
	public static String COMMAND_ID = "kFenraviaOpenMembersAreaHelpCommand";

	@Override
	public String getId() {
		return COMMAND_ID;
	}
}
