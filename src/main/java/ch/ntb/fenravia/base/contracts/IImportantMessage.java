package ch.ntb.fenravia.base.contracts;

/**
 * This is the Interface to Messages.
 */
public interface IImportantMessage {

	/**
	 * return the message text.
	 */
	String getText();
	
	/**
	 * return the title of the message.
	 */
	String getTitle();
	
}
