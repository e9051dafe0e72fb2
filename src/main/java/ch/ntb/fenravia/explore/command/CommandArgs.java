/*
 * Immutable pair of the object that triggered a command and an optional string parameter.
 */
package ch.ntb.fenravia.explore.command;

public class CommandArgs {
	
	private Object sender;
	private String parameter;
	
	public CommandArgs(Object sender, String parameter) {
		this.sender = sender;
		this.parameter = parameter;
	}
	
	public Object getSender() {
		return sender;
	}
	
	public String getParameter() {
		return parameter;
	}
	

}
