/*
 * Gson model for the DATEN block read by Weather: the same seven string metadata fields as DATEN,
 * but with a list of Wetterdaten under the WETTERDATEN key instead of forecast entries. Gson fills
 * it through the no-args constructor and annotations, and callers read it through the getters.
 */
package ch.fenravia.titilisexplore.home.obj;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DatenMain {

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
     * Date and time are kept as raw strings; nothing here parses or validates them.
     */
    @SerializedName("Datum")
    @Expose
    private String datum;
    @SerializedName("Zeit")
    @Expose
    private String zeit;
    /**
     * The annotation is needed because the key "Product-ID" contains a hyphen and cannot be a Java
     * field name.
     */
    @SerializedName("Product-ID")
    @Expose
    private String productID;
    @SerializedName("Zeitzone")
    @Expose
    private String zeitzone;
    @SerializedName("WETTERDATEN")
    @Expose
    private List<Wetterdaten> wETTERDATEN = null;

    /**
     * No args constructor for use in serialization
     *
     */
    public DatenMain() {
    }

    /**
     * Keeps the given list reference as is, without copying, so changes to it afterwards show
     * through the getter.
     */
    public DatenMain(String quelle, String typ, String ort, String datum, String zeit, String productID, String zeitzone, List<Wetterdaten> wETTERDATEN) {
        super();
        this.quelle = quelle;
        this.typ = typ;
        this.ort = ort;
        this.datum = datum;
        this.zeit = zeit;
        this.productID = productID;
        this.zeitzone = zeitzone;
        this.wETTERDATEN = wETTERDATEN;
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

    public List<Wetterdaten> getWETTERDATEN() {
        return wETTERDATEN;
    }

    public void setWETTERDATEN(List<Wetterdaten> wETTERDATEN) {
        this.wETTERDATEN = wETTERDATEN;
    }

}
