/*
 * Holds one day's forecast values and its list of hourly entries, exposed through the IWeatherDay
 * getters and setters, plus minimum and maximum temperatures. Each field is filled only through
 * its setter, without checks, and read back as set. Two static lookups translate a numeric picture
 * code from 1 to 30. getCategory returns a coarse German category word and getWeatherTextFor a
 * German description; codes outside 1–30 are logged, and both fall back to "wechselhaft".
 * getWeatherHourByDate builds an hourly entry from the day's own picture, temperature and wind
 * values.
 */
package ch.fenravia.titilisexplore.home.weather;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.weather.IWeatherDay;
import ch.ntb.fenravia.base.weather.IWeatherHour;
import ch.ntb.fenravia.base.weather.WeatherHour;

import java.util.ArrayList;
import java.util.Calendar;

public class HoherWeatherDay implements IWeatherDay
{
    private Calendar date;
    private int minTemperature;
    private int maxTemperature;
    private double precipitation;
    private int precipitationProbability;
    private int windSpeed;
    private String windDirection;
    private int daysToDate;
    private String url;
    private String path;
    /**
     * Created up front, so addWeatherHour and getWeatherHours work before any hour has been added.
     * getWeatherHours hands out this same list, so changes a caller makes to it change this day.
     */
    private ArrayList<IWeatherHour> weatherHours = new ArrayList<IWeatherHour>();
    private int pict;

    @Override
    public String toString()
    {
        // Prints every field, including temperature. That field is declared further down, but as
        // an ordinary instance field its position in the class does not matter here.
        final StringBuilder sb = new StringBuilder("HoherWeatherDay{");
        sb.append("date=").append(date);
        sb.append(", daysToDate=").append(daysToDate);
        sb.append(", temperature=").append(temperature);
        sb.append(", minTemperature=").append(minTemperature);
        sb.append(", maxTemperature=").append(maxTemperature);
        sb.append(", precipitation=").append(precipitation);
        sb.append(", precipitationProbability=").append(precipitationProbability);
        sb.append(", windSpeed=").append(windSpeed);
        sb.append(", windDirection='").append(windDirection).append('\'');
        sb.append(", url='").append(url).append('\'');
        sb.append(", path='").append(path).append('\'');
        sb.append(", weatherHours=").append(weatherHours);
        sb.append(", pict=").append(pict);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public Calendar getDate()
    {
        return date;
    }

    private int temperature;

    @Override
    public int getTemperature()
    {
        return temperature;
    }

    @Override
    public double getPrecipitation()
    {
        return precipitation;
    }

    @Override
    public int getPrecipitationProbability()
    {
        return precipitationProbability;
    }

    @Override
    public int getWindSpeed()
    {
        return windSpeed;
    }

    @Override
    public String getWindDirection()
    {
        return windDirection;
    }

    @Override
    public int getDaysToDate()
    {
        return daysToDate;
    }

    @Override
    public String getPictureUrl()
    {
        return url;
    }

    @Override
    public String getPicturePath()
    {
        return path;
    }

    @Override
    public void setPict(int pict)
    {
        this.pict = pict;
    }

    @Override
    public int getPict()
    {
        return pict;
    }

    /**
     * Keeps the Calendar reference as given, so later changes the caller makes to cal show up
     * through getDate.
     */
    @Override
    public void setDate(Calendar cal)
    {
        date = cal;
    }

    @Override
    public void setTemperature(int temp)
    {
        temperature = temp;
    }

    @Override
    public void setPrecipitation(double percipitation)
    {
        precipitation = percipitation;
    }

    @Override
    public void setPrecipitationProbability(int precipitationProbability)
    {
        this.precipitationProbability = precipitationProbability;
    }

    @Override
    public void setWindSpeed(int speed)
    {

        windSpeed = speed;
    }

    @Override
    public void setWindDirection(String direction)
    {
        windDirection = direction;
    }

    @Override
    public void setDaysToDate(int daysToDate)
    {
        this.daysToDate = daysToDate;
    }

    @Override
    public void setPictureUrl(String url)
    {
        this.url = url;
    }

    @Override
    public void setPicturePath(String path)
    {
        this.path = path;
    }

    @Override
    public void addWeatherHour(IWeatherHour hour)
    {
        // Appends without checking for duplicates, so the same hour can be added twice and then
        // needs two removals.
        weatherHours.add(hour);
    }

    @Override
    public void removeWeatherHour(IWeatherHour hour)
    {
        // Removes only the first element equal to hour by equals, and does nothing when none
        // matches.
        weatherHours.remove(hour);
    }

    @Override
    public ArrayList<IWeatherHour> getWeatherHours()
    {
        return weatherHours;
    }

    @Override
    public IWeatherHour getWeatherHourByDate(Calendar cal)
    {
        // Each call returns a new WeatherHour filled from this day's pict, temperature,
        // windDirection and windSpeed. The values are the same whatever cal is passed in.
        WeatherHour wh = new WeatherHour();
        wh.setPict(pict);
        wh.setTemp(temperature);
        wh.setWindDir(windDirection);
        wh.setWindSpeed(windSpeed);
        return wh;
    }

    /**
     * Groups the 30 picture codes into seven words. Codes 1–3 give sonne; 4–11 and 13–16 give
     * wechselhaft; 12, 20, 23, 25 and 29 give regen; 17 gives nebel; 18–19 give wolken; 21, 22,
     * 24, 27 and 28 give schnee; 26 and 30 give gewitter.
     */
    public static String getCategory(int pict)
    {
        String retVal;
        switch (pict)
        {
        // Aufheiternd - sonne
        case 3:
            retVal = "sonne";
            break;
        // gut
        case 1:
        case 2:
            retVal = "sonne";
            break;
            // wetter wechselhaft
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 13:
        case 14:
        case 15:
        case 16:
            retVal = "wechselhaft";
            break;
        case 12:
        case 20:
        case 23:
        case 25:
        case 29:
            // Regen
            retVal = "regen";
            break;
        case 17:
            // Nebel
            retVal = "nebel";
            break;
        case 18:
        case 19:
            retVal = "wolken";
            break;
        case 21:
        case 22:
        case 24:
        case 27:
        case 28:
            retVal = "schnee";
            break;
        case 26:
        case 30:
            retVal = "gewitter";
            break;
        default:
            // Any code not listed, such as 0 or 31, is logged as a warning and treated as
            // "wechselhaft" instead of failing.
            FenraviaLog.w("got unspecified picture Code %d", pict);
            retVal = "wechselhaft";
            break;
        }
        return retVal;
    }

    /**
     * Returns a German description for each code from 1 to 30. For example, 17 gives "Nebel" and
     * 23 gives "starker Regen", while 15 and 16 share the same text.
     */
    public static String getWeatherTextFor(int pict)
    {
        String retVal;
        switch (pict)
        {
            // eher Sonne
            case 1:
                retVal = "klar und wolkenlos";
                break;
            case 2:
                retVal = "ein paar Nebelbänke";
                break;
            case 3:
                retVal = "klar bis leicht bewölkt";
                break;
            case 4:
                retVal = "Regenschauer möglich";
                break;
            case 5:
                retVal = "Gewitter möglich";
                break;
            case 6:
                retVal = "Schneeschauer möglich";
                break;
            case 7:
                retVal = "Schneeschauer und Gewitter möglich";
                break;
            case 8:
                retVal = "Schneeregenschauer möglich";
                break;
            case 9:
                retVal = "Schneeregenschauer mit Gewittern möglich";
                break;
            case 10:
                retVal = "ziemlich sonnig";
                break;
            case 11:
                retVal = "einzelne Regenschauer möglich";
                break;
            case 12:
                retVal = "einzelne Gewitter möglich";
                break;
            case 13:
                retVal = "klar mit Schneeschauern";
                break;
            case 14:
                retVal = "einzelne Schneeschauer möglich";
                break;
            case 15:
                retVal = "einzelne Schneeregenschauer möglich";
                break;
            case 16:
                retVal = "einzelne Schneeregenschauer möglich";
                break;
            case 17:
                retVal = "Nebel";
                break;
            case 18:
                retVal = "stark bewölkt";
                break;
            case 19:
                retVal = "wechselnd bewölkt bis bedeckt";
                break;
            case 20:
                retVal = "dicht bewölkt und regnerisch";
                break;
            case 21:
                retVal = "bewölkt mit Schneefall";
                break;
            case 22:
                retVal = "trüb mit Schneeregen";
                break;
            case 23:
                retVal = "starker Regen";
                break;
            case 24:
                retVal = "starker Schneefall";
                break;
            case 25:
                retVal = "dicht bewölkt mit Regenschauern";
                break;
            case 26:
                retVal = "gewittrig mit Schauern";
                break;
            case 27:
                retVal = "dicht bewölkt mit Schneeschauern";
                break;
            case 28:
                retVal = "gewittrig mit Schneeschauern";
                break;
            case 29:
                retVal = "dicht bewölkt mit Schneeregenschauer";
                break;
            case 30:
                retVal = "gewittrig mit Schneeregenschauer";
                break;
            default:
                // Unknown codes get the same fallback word as getCategory, so every branch yields
                // a non-null string.
                FenraviaLog.w("got unspecified picture Code %d", pict);
                retVal = "wechselhaft";
                break;

        }
        return retVal;
    }

    public int getMinTemperature()
    {
        return minTemperature;
    }

    public void setMinTemperature(int minTemperature)
    {
        this.minTemperature = minTemperature;
    }

    public int getMaxTemperature()
    {
        return maxTemperature;
    }

    public void setMaxTemperature(int maxTemperature)
    {
        this.maxTemperature = maxTemperature;
    }
}
