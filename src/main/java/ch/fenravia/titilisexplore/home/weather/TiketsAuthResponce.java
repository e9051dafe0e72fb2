package ch.fenravia.titilisexplore.home.weather;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of the ticket shop login (de/External/ChkExLogin): whether the login succeeded and, if
 * so, the token for the shop pages.
 */
public class TiketsAuthResponce {

    /**
     * When the JSON has no "success" key, the field keeps its default of false.
     */
    @SerializedName("success")
    @Expose
    private boolean success;
    /**
     * Null when the answer carries no token.
     */
    @SerializedName("token")
    @Expose
    private String token;

    public boolean getSuccess() {
        return success;
    }

    public String getToken() {
        return token;
    }
}
