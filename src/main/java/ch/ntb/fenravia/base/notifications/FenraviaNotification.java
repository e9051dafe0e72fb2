/*
 * Holds one posted notification: the poster, the id it was posted under and an untyped payload.
 * All three are fixed at construction and read only through getters.
 */
package ch.ntb.fenravia.base.notifications;

public class FenraviaNotification
{
	private Object _sender;
	private Object _info;
	private String _id;

	public FenraviaNotification(Object sender, String id, Object info)
	{
		_sender = sender;
		_info = info;
		_id = id;
	}


	public Object getSender()
	{
		return _sender;
	}
	

	public Object getInfo()
	{
		return _info;
	}
	

	public String getId()
	{
		return _id;
	}
}
