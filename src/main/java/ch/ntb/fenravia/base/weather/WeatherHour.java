/*
 * Plain mutable record for one hourly forecast entry: an hour value, temperature, wind speed and
 * direction, humidity, pict code, and rain amount and probability. Each value is set and read back
 * unchanged. Nothing checks ranges; unset numbers read as zero and windDir reads as null.
 */
package ch.ntb.fenravia.base.weather;

@SuppressWarnings({"unused", "WeakerAccess"})
public class WeatherHour implements IWeatherHour {
    // Set only through setHour; hours built by WeatherDay.getWeatherHourByDate never set it, so
    // they report 0.
    private int hour;
    private float temp;
    private float windSpeed;
    private String windDir;
    private int humidity;
    private int pict;
    // Rain amount, the backing field for setRainAmount and getRainAmount.
    private float amount;
    // A float, unlike the int precipitation probability on WeatherDay, so fractional values are
    // kept as given.
    private float rainProb;


    @Override
    public void setHour(int hour) {
        this.hour = hour;
    }

    @Override
    public int getHour() {
        return hour;
    }

    @Override
    public void setTemp(float hour) {
        this.temp = hour;
    }

    @Override
    public float getTemp() {
        return temp;
    }

    @Override
    public void setWindSpeed(float hour) {
        this.windSpeed = hour;
    }

    @Override
    public float getWindSpeed() {
        return windSpeed;
    }

    @Override
    public void setWindDir(String hour) {
        this.windDir = hour;
    }

    @Override
    public String getWindDir() {
        return windDir;
    }

    @Override
    public void setHumidity(int hour) {
        this.humidity = hour;
    }

    @Override
    public int getHumidity() {
        return humidity;
    }

    @Override
    public void setPict(int pict) {
        this.pict = pict;
    }

    @Override
    public int getPict() {
        return pict;
    }

    @Override
    public void setRainAmount(float amount) {
        this.amount = amount;
    }

    @Override
    public float getRainAmount() {
        return amount;
    }

    @Override
    public void setRainProb(float probability) {
        this.rainProb = probability;
    }

    @Override
    public float getRainProb() {
        return rainProb;
    }

    // WeatherDay.toString embeds this text for each hour in its list.
    @Override
    public String toString() {
        return "WeatherHour{" +
                "hour=" + hour +
                ", temp=" + temp +
                ", windSpeed=" + windSpeed +
                ", windDir='" + windDir + '\'' +
                ", humidity=" + humidity +
                ", pict=" + pict +
                ", amount=" + amount +
                ", rainProb=" + rainProb +
                '}';
    }
}
