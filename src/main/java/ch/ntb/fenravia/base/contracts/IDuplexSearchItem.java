/*
 * Exposes two texts to match a search against and a result text.
 */
package ch.ntb.fenravia.base.contracts;

public interface IDuplexSearchItem {
    String getPrimarySearchText();
    String getSecondarySearchText();
    String getResultText();
}
