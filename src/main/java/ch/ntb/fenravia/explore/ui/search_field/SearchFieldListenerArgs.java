/*
 * Carries one search field event to ISearchFieldListener: the suggestion that was picked, if any,
 * and the typed text.
 */
package ch.ntb.fenravia.explore.ui.search_field;

public class SearchFieldListenerArgs
{
    /**
     * Typed as Object; DefaultSearchFieldListener casts it to PointOfInterest when a suggestion is
     * selected.
     */
    private Object selectedItem;
    private String searchText;

    public SearchFieldListenerArgs(Object selectedItem, String searchText)
    {
        this.selectedItem = selectedItem;
        this.searchText = searchText;
    }

    public Object getSelectedItem()
    {
        return this.selectedItem;
    }

    public String getSearchText()
    {
        return this.searchText;
    }
}
