/*
 * Gson model for one forecast series: a type string, a unit string and a list of WERT entries,
 * read from the keys Typ, Einheit and WERT.
 */
package ch.fenravia.titilisexplore.home.obj;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VORHERSAGE {

    @SerializedName("Typ")
    @Expose
    private String typ;

    @SerializedName("Einheit")
    @Expose
    private String einheit;

    @SerializedName("WERT")
    @Expose
    private List<WERT> wERT = null;

    /**
     * No args constructor for use in serialization
     *
     */
    public VORHERSAGE() {
    }

    /**
     * Stores the list reference it is given, so later edits to that list show through getWERT.
     */
    public VORHERSAGE(String typ, String einheit, List<WERT> wERT) {
        super();
        this.typ = typ;
        this.einheit = einheit;
        this.wERT = wERT;
    }

    public String getTyp() {
        return typ;
    }

    public void setTyp(String typ) {
        this.typ = typ;
    }

    public String getEinheit() {
        return einheit;
    }

    public void setEinheit(String einheit) {
        this.einheit = einheit;
    }

    public List<WERT> getWERT() {
        return wERT;
    }

    public void setWERT(List<WERT> wERT) {
        this.wERT = wERT;
    }

}
