/*
 * Describes one forecast day: scalar values, picture URL and path, a numeric pict code and a list
 * of hourly entries. It also has lookups that return one hour or the hours as a list. Stations
 * hold these days and find one by calendar date.
 */
package ch.ntb.fenravia.base.weather;

import java.util.ArrayList;
import java.util.Calendar;

public interface IWeatherDay {

    Calendar getDate();

    int getTemperature();

    double getPrecipitation();

    int getPrecipitationProbability();

    int getWindSpeed();

    String getWindDirection();

    int getDaysToDate();

    String getPictureUrl();

    String getPicturePath();
    void setPict(int code);
    int getPict();


    void setDate(Calendar cal);

    void setTemperature(int temp);

    void setPrecipitation(double percipitation);

    void setPrecipitationProbability(int precipitationProbability);

    void setWindSpeed(int speed);

    void setWindDirection(String direction);

    void setDaysToDate(int daysToDate);

    void setPictureUrl(String url);

    void setPicturePath(String path);

    void addWeatherHour(IWeatherHour hour);

    void removeWeatherHour(IWeatherHour hour);

    ArrayList<IWeatherHour> getWeatherHours();

    /**
     * Implementations may build the hour from the day's own values instead of searching
     * getWeatherHours.
     */
    IWeatherHour getWeatherHourByDate(Calendar cal);
}
