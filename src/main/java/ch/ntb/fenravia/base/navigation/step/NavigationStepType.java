/*
 * Lists the kinds of instruction a step can carry for its transition to the next edge, returned by
 * getDirectionToNextEdge.
 */
package ch.ntb.fenravia.base.navigation.step;

public enum NavigationStepType
{
    _STARTROUTE,
    _STARTSLOPE,
    _STARTLIFT,
    _AHEADSAME,
    _LEFTSAME,
    _RIGHTSAME,
    _AHEADDIFFRENT,
    _LEFTDIFFERENT,
    _RIGHTDIFFERENT,
    _LIFT,
    _CURRENT_LOCATION,
    _TARGET,
    _UNKNOWN;
}
