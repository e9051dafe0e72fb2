package ch.ntb.fenravia.base.contracts.impl;

import ch.ntb.fenravia.base.contracts.IImportantMessage;

/**
 * A message with a title and a text. It is built by the data API providers, either directly or
 * by Gson from JSON objects with the keys "title" and "text".
 */
public class ImportantMessage implements IImportantMessage {

	private String title;
	private String text;

	/**
	 * Title and text are stored as given, null included; the getters return them unchanged.
	 */
	public ImportantMessage(String title, String text) {
		this.title = title;
		this.text = text;
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public String getTitle() {
		return title;
	}
}
