/*
 * Gson model for one entry of a WETTERDATEN list: a type string and a unit string plus a single
 * WertMain under the WERT key.
 */
package ch.fenravia.titilisexplore.home.obj;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Wetterdaten {

    @SerializedName("Typ")
    @Expose
    private String typ;
    @SerializedName("Einheit")
    @Expose
    private String einheit;
    @SerializedName("WERT")
    @Expose
    private WertMain wERT;

    /**
     * No args constructor for use in serialization
     *
     */
    public Wetterdaten() {
    }

    public Wetterdaten(String typ, String einheit, WertMain wERT) {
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

    public WertMain getWERT() {
        return wERT;
    }

    public void setWERT(WertMain wERT) {
        this.wERT = wERT;
    }

}
