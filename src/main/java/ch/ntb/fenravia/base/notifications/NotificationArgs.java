/*
 * Pairs a string id with an untyped argument, both set at construction and read back through
 * getters.
 */
package ch.ntb.fenravia.base.notifications;

public class NotificationArgs
{
    private String id;
    private Object arg;

    public NotificationArgs(String id, Object arg)
    {
        this.id = id;
        this.arg = arg;
    }

    public String getId()
    {
        return id;
    }

    public Object getArg()
    {
        return arg;
    }
}
