/*
 * Root Gson model for a response whose top-level DATEN object has the DatenMain shape; it holds
 * only that object, which stays null if the key is missing.
 */
package ch.fenravia.titilisexplore.home.obj;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Weather {

    @SerializedName("DATEN")
    @Expose
    private DatenMain dATEN;

    /**
     * No args constructor for use in serialization
     *
     */
    public Weather() {
    }

    public Weather(DatenMain dATEN) {
        super();
        this.dATEN = dATEN;
    }

    public DatenMain getDATEN() {
        return dATEN;
    }

    public void setDATEN(DatenMain dATEN) {
        this.dATEN = dATEN;
    }

}
