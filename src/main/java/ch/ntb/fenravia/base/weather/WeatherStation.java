/*
 * Holds one station's identifier, name, title and list of forecast days, and finds the day in that
 * list that falls on a given calendar date.
 */
package ch.ntb.fenravia.base.weather;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressWarnings("unused")
public class WeatherStation implements IWeatherStation {

    private String featID;
    private String name;
    private String title;
    /**
     * No initializer: it stays null until setWeatherDays is called, and getWeatherDayByDate
     * iterates it, so the list must be set first. The list is stored and returned by reference.
     */
    private ArrayList<IWeatherDay> weatherDays;

    @Override
    public String getFeatID() {
        return featID;
    }

    @Override
    public void setFeatID(String featID) {
        this.featID = featID;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public ArrayList<IWeatherDay> getWeatherDays() {
        return weatherDays;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setWeatherDays(ArrayList<IWeatherDay> weatherDays) {
        this.weatherDays = weatherDays;
    }

    /**
     * Matches on day of month, month and year, each read from its own Calendar in that Calendar's
     * time zone, so time of day is ignored: a day stored at 23:00 matches a query at 08:00 on the
     * same date. Returns the first match in list order, or null when none matches.
     */
    @Override
    public IWeatherDay getWeatherDayByDate(Calendar cal) {
        for (IWeatherDay weatherDay : weatherDays) {
            if(weatherDay.getDate().get(Calendar.DATE) == cal.get(Calendar.DATE)&&
               weatherDay.getDate().get(Calendar.MONTH) == cal.get(Calendar.MONTH)&&
               weatherDay.getDate().get(Calendar.YEAR) == cal.get(Calendar.YEAR)){
                return weatherDay;
            }
        }
        return null;
    }
}
