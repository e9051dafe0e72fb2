/*
 * Build variant of the app: release, debug or undefined.
 */
package ch.ntb.fenravia.base.states;

public enum AppBuildType
{
	UNDEFINED,
	RELEASE,
	DEBUG,
}
