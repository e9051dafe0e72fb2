package ch.fenravia.titilisexplore.home.obj;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The single value of a WETTERDATEN entry (Wetterdaten), with its date: the same keys as WERT,
 * "Datum" and "content".
 */
public class WertMain {

    /**
     * Datum is kept as text exactly as it comes in the JSON; nothing in this class parses or
     * checks it.
     */
    @SerializedName("Datum")
    @Expose
    private String datum;
    /**
     * Kept as a string; any numeric parsing is left to the caller.
     */
    @SerializedName("content")
    @Expose
    private String content;

    /**
     * No args constructor for use in serialization
     *
     */
    public WertMain() {
    }

    /**
     * Builds an entry without Gson; both values are stored as given, null included.
     */
    public WertMain(String datum, String content) {
        super();
        this.datum = datum;
        this.content = content;
    }

    public String getDatum() {
        return datum;
    }

    public void setDatum(String datum) {
        this.datum = datum;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
