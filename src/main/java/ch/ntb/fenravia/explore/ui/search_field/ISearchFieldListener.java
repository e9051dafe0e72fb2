/*
 * Callbacks a search field raises when the user submits text or picks a suggestion.
 */
package ch.ntb.fenravia.explore.ui.search_field;

public interface ISearchFieldListener
{
    void onKeyboardSearchPressed(SearchFieldListenerArgs args);
    void onItemSelected(SearchFieldListenerArgs args);
}
