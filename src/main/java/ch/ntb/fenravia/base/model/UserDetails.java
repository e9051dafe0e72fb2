package ch.ntb.fenravia.base.model;

/**
 * Details of a user of the user backend. The user backend proxies only pass it around as a type;
 * nothing reads or writes a member of it.
 */
public class UserDetails {

}
