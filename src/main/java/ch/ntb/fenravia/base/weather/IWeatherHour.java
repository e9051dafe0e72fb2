/*
 * Describes one hourly forecast entry: hour, temperature, wind, humidity, pict code, rain amount
 * and rain probability, each with a setter and a getter.
 */
package ch.ntb.fenravia.base.weather;

public interface IWeatherHour {
    void setHour(int hour);
    int getHour();

    void setTemp(float hour);
    float getTemp();

    void setWindSpeed(float hour);
    float getWindSpeed();

    void setWindDir(String hour);
    String getWindDir();

    void setHumidity(int hour);
    int getHumidity();

    void setPict(int pict);
    int getPict();

    void setRainAmount(float amount);
    float getRainAmount();

    void setRainProb(float probability);
    float getRainProb();


}
