/*
 * Gson model for a DATEN block that carries seven metadata fields as plain strings plus a list of
 * VORHERSAGE entries. Gson fills it through the no-args constructor and the field annotations, and
 * callers read it back through the getters; WeatherSecond is the root object that holds it.
 */
package ch.fenravia.titilisexplore.home.obj;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DATEN {

    @SerializedName("Quelle")
    @Expose
    private String quelle;
    @SerializedName("Typ")
    @Expose
    private String typ;
    @SerializedName("Ort")
    @Expose
    private String ort;
    /**
     * Date and time stay unparsed strings; no format is checked here.
     */
    @SerializedName("Datum")
    @Expose
    private String datum;
    @SerializedName("Zeit")
    @Expose
    private String zeit;
    /**
     * A hyphen is not legal in a Java name, so this annotation is what links the key "Product-ID"
     * to productID.
     */
    @SerializedName("Product-ID")
    @Expose
    private String productID;
    @SerializedName("Zeitzone")
    @Expose
    private String zeitzone;
    @SerializedName("VORHERSAGE")
    @Expose
    private List<VORHERSAGE> vORHERSAGE = null;

    /**
     * No args constructor for use in serialization
     *
     */
    public DATEN() {
    }

    /**
     * Stores the given list reference directly, so later changes to that list show through
     * getVORHERSAGE.
     */
    public DATEN(String quelle, String typ, String ort, String datum, String zeit, String productID, String zeitzone, List<VORHERSAGE> vORHERSAGE) {
        super();
        this.quelle = quelle;
        this.typ = typ;
        this.ort = ort;
        this.datum = datum;
        this.zeit = zeit;
        this.productID = productID;
        this.zeitzone = zeitzone;
        this.vORHERSAGE = vORHERSAGE;
    }

    public String getQuelle() {
        return quelle;
    }

    public void setQuelle(String quelle) {
        this.quelle = quelle;
    }

    public String getTyp() {
        return typ;
    }

    public void setTyp(String typ) {
        this.typ = typ;
    }

    public String getOrt() {
        return ort;
    }

    public void setOrt(String ort) {
        this.ort = ort;
    }

    public String getDatum() {
        return datum;
    }

    public void setDatum(String datum) {
        this.datum = datum;
    }

    public String getZeit() {
        return zeit;
    }

    public void setZeit(String zeit) {
        this.zeit = zeit;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getZeitzone() {
        return zeitzone;
    }

    public void setZeitzone(String zeitzone) {
        this.zeitzone = zeitzone;
    }

    public List<VORHERSAGE> getVORHERSAGE() {
        return vORHERSAGE;
    }

    public void setVORHERSAGE(List<VORHERSAGE> vORHERSAGE) {
        this.vORHERSAGE = vORHERSAGE;
    }


}
