package ch.ntb.fenravia.base.contracts;

/**
 * Marker interface for the terms and conditions activity.
 */
public interface ITermsAndConditionsActivity  {
}
