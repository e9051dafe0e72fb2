/*
 * Holds one forecast day: scalar values, picture URL and path, a pict code and a mutable list of
 * hourly entries, plus static lookups that turn a picture code into a category string or a
 * descriptive text. Setters store values as given, with no checks. getWeatherHourByDate does not
 * search the hour list; it builds a fresh WeatherHour from the day's own fields on every call.
 * Both lookups have a case for every code from 1 to 30; any other value logs a warning and gets a
 * fallback string.
 */
package ch.ntb.fenravia.base.weather;

import ch.ntb.fenravia.base.logging.FenraviaLog;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressWarnings({"unused", "WeakerAccess"})
public class WeatherDay implements IWeatherDay {
    private Calendar date;
    private int temperature;
    private double precipitation;
    private int precipitationProbability;
    private int windSpeed;
    private String windDirection;
    // Stored only as set; nothing in this class derives it from date.
    private int daysToDate;
    private String url;
    private String path;
    // Created together with the object, so add, remove and getWeatherHours work without any prior
    // setter. getWeatherHours returns this same list, so a caller's changes to it show up here.
    private ArrayList<IWeatherHour> weatherHours = new ArrayList<>();
    // Picture code passed to setPict; getWeatherHourByDate copies it into each hour it builds.
    private int pict;

    @Override
    public Calendar getDate() {
        return date;
    }

    @Override
    public int getTemperature() {
        return temperature;
    }

    @Override
    public double getPrecipitation() {
        return precipitation;
    }

    @Override
    public int getPrecipitationProbability() {
        return precipitationProbability;
    }

    @Override
    public int getWindSpeed() {
        return windSpeed;
    }

    @Override
    public String getWindDirection() {
        return windDirection;
    }

    @Override
    public int getDaysToDate() {
        return daysToDate;
    }

    @Override
    public String getPictureUrl() {
        return url;
    }

    @Override
    public String getPicturePath() {
        return path;
    }

    public void setPict (int code){
        pict = code;
    }

    public int getPict(){
        return pict;
    }

    @Override
    public void setDate(Calendar cal) {
        date = cal;
    }

    @Override
    public void setTemperature(int temp) {
        temperature = temp;
    }

    @Override
    public void setPrecipitation(double percipitation) {
        this.precipitation = percipitation;
    }

    @Override
    public void setPrecipitationProbability(int precipitationProbability) {
        this.precipitationProbability = precipitationProbability;
    }

    @Override
    public void setWindSpeed(int speed) {
        windSpeed = speed;
    }

    @Override
    public void setWindDirection(String direction) {
        windDirection = direction;
    }

    @Override
    public void setDaysToDate(final int daysToDate) {
        this.daysToDate = daysToDate;
    }

    @Override
    public void setPictureUrl(final String url) {
        this.url = url;
    }

    @Override
    public void setPicturePath(String path) {
        this.path = path;
    }

    @Override
    public void addWeatherHour(IWeatherHour hour) {
        weatherHours.add(hour);
    }

    @Override
    public void removeWeatherHour(IWeatherHour hour) {
        // ArrayList.remove(Object) drops only the first element for which equals returns true, and
        // does nothing if there is none; for WeatherHour, which keeps Object.equals, that means
        // the same instance.
        weatherHours.remove(hour);

    }

    @Override
    public ArrayList<IWeatherHour> getWeatherHours() {
        return weatherHours;
    }


    @Override
    public IWeatherHour getWeatherHourByDate(Calendar cal) {
        // the date is ignored; the hour is built from this day's values
        IWeatherHour hour = new WeatherHour();
        // Only pict, temperature, wind direction and wind speed are copied; hour, humidity, rain
        // amount and rain probability stay zero. The int temperature and wind speed widen to
        // float, so 7 becomes 7.0. The new hour is not added to weatherHours, so each call returns
        // a distinct object.
        hour.setPict(pict);
        hour.setTemp(temperature);
        hour.setWindDir(windDirection);
        hour.setWindSpeed(windSpeed);
        return hour;
    }

    @Override
    public String toString() {
        // weatherHours prints through ArrayList.toString, which calls each hour's toString, so the
        // output grows with the number of hours; date prints through Calendar.toString.
        return "WeatherDay{" +
                "date=" + date +
                ", daysToDate=" + daysToDate +
                ", temperature=" + temperature +
                ", precipitation=" + precipitation +
                ", precipitationProbability=" + precipitationProbability +
                ", windSpeed=" + windSpeed +
                ", windDirection='" + windDirection + '\'' +
                ", url='" + url + '\'' +
                ", path='" + path + '\'' +
                ", weatherHours=" + weatherHours +
                ", pict=" + pict +
                '}';
    }

    // Groups codes 1 to 30 into seven category strings, and every value in that range has a case.
    // Trace: 23 falls in the first group and returns "regen", 17 returns "nebel", while 0 or 31
    // reach default, log a warning and return the same string as codes 4 to 16. The order of
    // labels within a group does not affect the result.
    public static String getCategory (int Code){
        String s;
        switch (Code){
            case 12:
            case 20:
            case 23:
            case 25:
            case 29:
                s = "regen"; break;
            case 1:
            case 2:
            case 3:
                s = "sonne"; break;
            case 6:
            case 13:
            case 14:
            case 15:
            case 16:
            case 4:
            case 5:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                s = "wechselhaft"; break;
            case 17:
                s = "nebel"; break;
            case 18:
            case 19:
                s = "wolken"; break;
            case 21:
            case 22:
            case 24:
            case 27:
            case 28:
                s = "schnee"; break;
            case 26:
            case 30:
                s = "gewitter"; break;
            default:
                FenraviaLog.w("got unspecified picture Code %d", Code);
                s = "wechselhaft";
                break;
        }
        return s;
    }

    public static String getWeatherTextFor(int Code) {
        String s;
        switch (Code){
            case 1 : s = "klar und wolkenlos"; break;
            case 2 : s = "ein paar Nebelb\u00e4nke"; break;
            case 3 : s = "klar bis leicht bew\u00f6lkt"; break;
            case 4 : s = "Regenschauer m\u00f6glich"; break;
            case 5 : s = "Gewitter m\u00f6glich"; break;
            case 6 : s = "Schneeschauer m\u00f6glich"; break;
            case 7 : s = "Schneeschauer und Gewitter m\u00f6glich"; break;
            case 8 : s = "Schneeregenschauer m\u00f6glich"; break;
            case 9 : s = "Schneeregenschauer mit Gewittern m\u00f6glich"; break;
            case 10 : s = "ziemlich sonnig"; break;
            case 11 : s = "einzelne Regenschauer m\u00f6glich"; break;
            case 12 : s = "einzelne Gewitter m\u00f6glich"; break;
            case 13 : s = "klar mit Schneeschauern"; break;
            case 14 : s = "einzelne Schneeschauer m\u00f6glich"; break;
            case 15 : s = "einzelne Schneeregenschauer m\u00f6glich"; break;
            case 16 : s = "einzelne Schneeregenschauer m\u00f6glich"; break;
            case 17 : s = "Nebel"; break;
            case 18 : s = "stark bew\u00f6lkt"; break;
            case 19 : s = "wechselnd bew\u00f6lkt bis bedeckt"; break;
            case 20 : s = "dicht bew\u00f6lkt und regnerisch"; break;
            case 21 : s = "bew\u00f6lkt mit Schneefall"; break;
            case 22 : s = "tr\u00fcb mit Schneeregen"; break;
            case 23 : s = "starker Regen"; break;
            case 24 : s = "starker Schneefall"; break;
            case 25 : s = "dicht bew\u00f6lkt mit Regenschauern"; break;
            case 26 : s = "gewittrig mit Schauern"; break;
            case 27 : s = "dicht bew\u00f6lkt mit Schneeschauern"; break;
            case 28 : s = "gewittrig mit Schneeschauern"; break;
            case 29 : s = "dicht bew\u00f6lkt mit Schneeregenschauer"; break;
            case 30 : s = "gewittrig mit Schneeregenschauer"; break;
            default:
                // Codes outside 1 to 30 log the same warning as getCategory and return the same
                // fallback string it returns.
                FenraviaLog.w("got unspecified picture Code %d", Code);
                s = "wechselhaft";
                break;
        }
        return s;
    }

}
