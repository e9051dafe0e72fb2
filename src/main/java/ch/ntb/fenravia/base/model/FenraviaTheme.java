/*
 * Represents a named theme with a numeric id that can hold a tree of child themes. The child list
 * starts empty. Add and remove keep it free of duplicates as judged by `contains`, which here
 * means the same instance because `equals` is not overridden. `Model` searches these trees
 * recursively by name or id, so themes can nest to any depth.
 */
package ch.ntb.fenravia.base.model;

import java.util.ArrayList;
import java.util.List;

public class FenraviaTheme {
    private List<FenraviaTheme> subthemes;
    private long id;
    private String name;

    /**
     * The int id is widened and stored as long. `Model` compares it with long theme ids.
     */
    public FenraviaTheme(String name, int id) {
        this.id = id;
        this.name = name;
        setSubthemes(new ArrayList<FenraviaTheme>());
    }

    @SuppressWarnings("UnusedDeclaration")
    public long getId() {
        return id;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<FenraviaTheme> getSubthemes() {
        return subthemes;
    }

    public void setSubthemes(ArrayList<FenraviaTheme> subthemes) {
        this.subthemes = subthemes;
    }

    /**
     * Repeated adds of the same instance leave one entry, so the recursive searches in `Model`
     * visit each child once per parent.
     */
    public void addSubtheme(FenraviaTheme subtheme) {
        if (!subthemes.contains(subtheme))
            subthemes.add(subtheme);
    }

    public void removeubtheme(FenraviaTheme subtheme) {
        if (subthemes.contains(subtheme))
            subthemes.remove(subtheme);
    }

    public boolean hasSubtheme(FenraviaTheme subtheme) {
        return subthemes.contains(subtheme);
    }

    @Override
    public String toString() {
        return "Theme (" + getId() + ") - " + getName();
    }
}
