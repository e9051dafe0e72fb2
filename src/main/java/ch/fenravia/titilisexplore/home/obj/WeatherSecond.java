/*
 * Root Gson model reading the same DATEN key as Weather, but into the DATEN class, whose entries
 * are VORHERSAGE lists.
 */
package ch.fenravia.titilisexplore.home.obj;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WeatherSecond {

@SerializedName("DATEN")
@Expose
private DATEN dATEN;

/**
* No args constructor for use in serialization
* 
*/
public WeatherSecond() {
}

public WeatherSecond(DATEN dATEN) {
super();
this.dATEN = dATEN;
}

public DATEN getDATEN() {
return dATEN;
}

public void setDATEN(DATEN dATEN) {
this.dATEN = dATEN;
}

}
