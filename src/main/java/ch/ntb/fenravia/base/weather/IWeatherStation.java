/*
 * A station has an identifier, a name, a title and a list of forecast days. It can look up the day
 * that matches a given calendar date.
 */
package ch.ntb.fenravia.base.weather;

import java.util.ArrayList;
import java.util.Calendar;

public interface IWeatherStation {

    String getFeatID();

    String getName();

    String getTitle();

    ArrayList<IWeatherDay> getWeatherDays();

    void setFeatID(String featID);

    void setName(String name);

    void setTitle(String title);

    void setWeatherDays(ArrayList<IWeatherDay> weatherDays);

    IWeatherDay getWeatherDayByDate(Calendar cal);

}
