/*
 * Declares a public class with no fields, methods or declared supertype.
 */
package ch.ntb.fenravia.explore.command;

public class ShowImageCommand {
}
