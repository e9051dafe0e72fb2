/*
 * Downloads a weather configuration JSON from a URL into a local file, parses it into weather
 * stations with their forecast days, and then downloads each day's symbol picture into the
 * download directory, reporting results to a delegate. processWeatherProvider runs these three
 * steps in that order on a background thread. restorePreviousState only re-parses the file saved
 * by an earlier run, with no network access. Parsing replaces the inherited weatherStations list.
 * The isProcessing flag is raised before the thread starts and cleared when its run ends.
 */
package ch.ntb.fenravia.explore.context;

import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.io.RestClient;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.weather.AbstractWeatherProvider;
import ch.ntb.fenravia.base.weather.IWeatherDay;
import ch.ntb.fenravia.base.weather.IWeatherStation;
import ch.ntb.fenravia.base.weather.WeatherDay;
import ch.ntb.fenravia.base.weather.WeatherStation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * this is the concrete class to read the weather configuration and download the forecast pictures.
 * it extends the abstract class AbstractWeatherProvider.
 *
 * the constants below fit the returned JSON structure.
 *
 */
public class DefaultWeatherProvider extends AbstractWeatherProvider {

    /**
     * Appended to downloadPath, so the configuration is saved to and read from the same directory
     * as the pictures.
     */
    private static final String WHEATHER_CONF_FILE = "/weather_conf.json";
    /**
     * Values of an entry's "type" field: WEATHER entries become forecast days, HEADER entries name
     * the station, and any other type is ignored.
     */
    private static final String WEATHER_TYPE = "WEATHER";
    private static final String HEADER_TYPE = "HEADER";
    private static final String NAME_TAG = "name";
    private static final String TITLE_TAG = "title";
    private static final String TYPE_TAG = "type";
    private static final String DATA_TAG = "data";
    private static final String DATE_TAG = "date";
    private static final String TEMPERATURE_TAG = "temperature";
    private static final String PRECIPITATION_TAG = "precipitation";
    private static final String PRECIPITATIONPROBABILITY_TAG = "precipitationProbability";
    private static final String WINDSPEED_TAG = "windSpeed";
    private static final String WINDDIRECTION_TAG = "windDirection";
    private static final String SYMBOLLINK_TAG = "symbolLink";

    /**
     * Set in processWeatherProvider and cleared at the end of ProcessorThread.run, which is also
     * reached after a caught exception.
     */
    private boolean isProcessing = false;

    private String confUrl;
    private String downloadPath;
    private String confFilePath;

    /**
     * Holds a parsed number and a flag, so that a missing or unparsable field can be told apart
     * from a real value; value holds a boxed Integer or Double, depending on which reader filled
     * it.
     */
    private class  JsonValueResult{
        public boolean couldRead;
        public Object value;
    }

    /**
     * A null url makes the provider fall back to the "weather_provider_url" string from the
     * application's resource provider.
     */
    public DefaultWeatherProvider(String url, String downloadPath){
        this.downloadPath = downloadPath;
        this.confFilePath = downloadPath + WHEATHER_CONF_FILE;
        if(url != null){
            this.confUrl = url;
        } else {
            this.confUrl = AppContext.instance().getResourceProvider().getStringR("weather_provider_url");
        }
    }

    @Override
    public boolean isProcessing() {
        return isProcessing;
    }

    /**
     * Uses 999999 as the "absent" sentinel: optInt is tried first, then the field is parsed as a
     * string. For example, "12" gives 12 with couldRead true, while "abc" or a missing tag gives
     * couldRead false. A genuine value of 999999 is also reported as unreadable.
     */
    private JsonValueResult getValueStringOrInt(JSONObject obj,String temperatureTag){
        int noValue = 999999;
        int value = obj.optInt(temperatureTag,noValue);
        if(value == noValue){
            String valueStr =  obj.optString(temperatureTag, null);
            if(valueStr!=null && !"".equals(valueStr)){
                try {
                    value = Integer.parseInt(valueStr);
                } catch (NumberFormatException nfe) {
                    value = noValue;
                }
            }
        }

        JsonValueResult result = new JsonValueResult();
        result.couldRead = value != noValue;
        result.value = value;
        return result;
    }

    /**
     * Same approach as the int reader, but for doubles; a precipitation of "0.4" yields 0.4 with
     * couldRead true.
     */
    private JsonValueResult getValueStringOrDouble(JSONObject obj, String temperatureTag){
        double noValue = 999999;
        double value = obj.optDouble(temperatureTag,noValue);
        if(value == noValue){
            String valueStr =  obj.optString(temperatureTag, null);
            if(valueStr!=null && !"".equals(valueStr)){
                try {
                    value = Double.parseDouble(valueStr);
                } catch (NumberFormatException nfe) {
                    value = noValue;
                }
            }
        }

        JsonValueResult result = new JsonValueResult();
        result.couldRead = value != noValue;
        result.value = value;
        return result;
    }

    /**
     * Overwrites the saved configuration file. Any exception propagates to ProcessorThread, which
     * then skips parsing and picture downloads.
     */
    private void downloadWeatherConfiguration() throws Exception{
        RestClient restClient = new RestClient(null, null);
        restClient.downloadContentFromUrl(confUrl, confFilePath);
    }

    /**
     * Strips the prefix and parses the rest, so "forecast_day3" gives 3; a non-numeric remainder
     * throws NumberFormatException.
     */
    private int dayOfWeekToInt(String dayString){
        return Integer.valueOf(dayString.replace("forecast_day",""));
    }

    /**
     * Walks every day of every station and downloads its picture only if the file does not exist
     * yet. Each day is reported to the delegate with a failure flag, and failed URLs are gathered
     * into one warning per station.
     */
    private void downloadPictures(){
        if(weatherStations != null && weatherStations.size() != 0){

            RestClient restClient = new RestClient(null,null);

            for (IWeatherStation station : weatherStations){
                ArrayList<String> failedDownloads = new ArrayList<String>();

                if(station.getWeatherDays() != null) {
                    FenraviaLog.d("downloadPictures: %s has %d weatherdays", station.getName(), station.getWeatherDays().size());
                } else{
                    FenraviaLog.d("downloadPictures: %s has no weatherdays", station.getName());
                }

                // Stations whose days were never set are logged above and then skipped.
                if (station.getWeatherDays() == null) {
                    continue;
                }
                for (IWeatherDay item : station.getWeatherDays()) {
                    boolean success = false;

                    // Catching Throwable keeps one failing picture from stopping the loop; success
                    // stays false, so the day counts as failed.
                    try{
                        File file = new File( item.getPicturePath());
                        boolean exists = file.exists();
                        FenraviaLog.d("Weather, try download: %s, url: %s local: %s, exist: %b ", station.getName(), item.getPictureUrl(), item.getPicturePath(), exists );

                        if(!exists) {
                            success = downloadBitmap(restClient, item, item.getPictureUrl() );
                            FenraviaLog.d("Weather, downloaded: %s, url: %s local: %s, success: %b ", station.getName(), item.getPictureUrl(), item.getPicturePath(), success );
                        } else{
                            success = true;
                        }
                        FenraviaLog.d("success = %b", success);
                    } catch (Throwable ex) {
                        FenraviaLog.e(ex, "failed download image", "");
                    }

                    boolean failedDownload = false;
                    if (!success) {
                        failedDownload = true;
                    }

                    // The delegate hears about every day, whether it succeeded, failed, or was
                    // already on disk.
                    if (getDelegate() != null) {
                        getDelegate().weatherProviderDidFinishDownloadingImage(this, item,failedDownload);
                    }

                    if (failedDownload) {
                        failedDownloads.add(item.getPictureUrl());
                    }
                }
                if(failedDownloads.size() > 0){
                    FenraviaLog.w( "Download of some weather pics failed : %s", failedDownloads.toString() );
                }
            }
        }
    }

    /**
     * The picturePath argument is the source URL; the target is the item's local picture path. The
     * method is protected so subclasses can change how pictures are fetched.
     */
    protected  boolean downloadBitmap(RestClient restClient,IWeatherDay item, String picturePath){
        boolean success;
        success = restClient.downloadContentFromUrl(picturePath, item.getPicturePath());
        return success;
    }

    /**
     * The delegate is notified only when parsing returns true, meaning the saved file exists and
     * is non-empty. No pictures are downloaded here.
     */
    @Override
    public void restorePreviousState() {
        try{
            if(processJSONstringInternal() && getDelegate() != null ){
                getDelegate().weatherProviderDidFinishReadingConfig(this, false);
                getDelegate().weatherProviderDone(this, false);
            }
        }catch (Exception ex){
            FenraviaLog.e( "Exception processJSONstringInternal");
            ex.printStackTrace();
        }
    }



    /**
     * Returns false only when the file is missing or empty. It returns true even when the text is
     * not a valid JSON array, and in that case weatherStations is left unchanged. Lines are
     * concatenated without separators before parsing.
     */
    private boolean processJSONstringInternal() throws Exception {
        ArrayList<IWeatherStation> newWheaterStations = new ArrayList<> ();

        File file = new File(confFilePath);
        if(!file.exists() || file.length() == 0){
            return false;
        }

        StringBuilder text = new StringBuilder();
        BufferedReader br = new BufferedReader(new FileReader(file));
        String line;

        while ((line = br.readLine()) != null) {
            text.append(line);
        }

        JSONArray weatherconfig = new JSONArray();
        // A JSONException leaves the empty array in place, so the station list below is not
        // replaced.
        try{
            weatherconfig = new JSONArray(text.toString());
        }catch (JSONException e){
        }
        br.close();

        if( weatherconfig != null && weatherconfig.length() > 0 ) {

            for ( int i = 0; i < weatherconfig.length(); i++) {

                WeatherStation weaterStation = new WeatherStation();
                ArrayList<IWeatherDay> weatherItems = new ArrayList<>();

                // Every top-level element must hold a "data" array; if it does not, getJSONArray
                // throws and the exception propagates to the caller.
                JSONArray data = weatherconfig.getJSONObject(i).getJSONArray(DATA_TAG);
                for( int j = 0; j < data.length(); j++ ){
                    JSONObject obj = data.getJSONObject(j);
                    String type = obj.getString(TYPE_TAG);

                    if(type.equals(HEADER_TYPE)){
                        weaterStation.setName(obj.getString(NAME_TAG));
                        weaterStation.setTitle(obj.getString(TITLE_TAG));

                    }else if(type.equals(WEATHER_TYPE)){
                        IWeatherDay item = new WeatherDay();
                        Calendar calendar = Calendar.getInstance();
                        // The date is read as epoch milliseconds; only its weekday is used below.
                        long dateTimeStampMiliSeconds = obj.getLong(DATE_TAG);
                        calendar.setTimeInMillis(dateTimeStampMiliSeconds);
                        int dayOfForecast = calendar.get(Calendar.DAY_OF_WEEK);
                        item.setDate(calendar);


                        // Wraps the weekday difference into 0..6. For example, a Monday forecast
                        // (2) read on a Friday (6) gives 2 - 6 = -4, then 3. A date a week or more
                        // away still maps into 0..6.
                        calendar = Calendar.getInstance();
                        int currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                        int daysToDate = dayOfForecast - currentDayOfWeek;
                        if(daysToDate < 0)
                            daysToDate += 7;
                        item.setDaysToDate(daysToDate);

                        // Numeric fields are set only when readable. Wind direction and symbol
                        // link are required: getString throws if either is missing.
                        JsonValueResult tempResult = getValueStringOrInt( obj, TEMPERATURE_TAG);
                        if(tempResult.couldRead){
                            item.setTemperature( (Integer) tempResult.value);
                        }
                        JsonValueResult precipitationResult = getValueStringOrDouble(obj, PRECIPITATION_TAG);
                        if(precipitationResult.couldRead){
                            item.setPrecipitation(( Double) precipitationResult.value);
                        }
                        JsonValueResult probabilityResult = getValueStringOrInt(obj,PRECIPITATIONPROBABILITY_TAG);
                        if(probabilityResult.couldRead){
                            item.setPrecipitationProbability((Integer) probabilityResult.value);
                        }
                        JsonValueResult windspeed = getValueStringOrInt(obj, WINDSPEED_TAG);
                        if(windspeed.couldRead){
                            item.setWindSpeed((Integer) windspeed.value);
                        }
                        item.setWindDirection(obj.getString(WINDDIRECTION_TAG));

                        String pictureUrl = obj.getString(SYMBOLLINK_TAG);

                        item.setPictureUrl(pictureUrl);

                        int pictoCode = getPictoCode(pictureUrl);

                        item.setPict(pictoCode);

                        // Builds the local file name from the URL, so ".../icons/12.png" becomes
                        // downloadPath/12.png. Without a usable slash and dot, the name is empty
                        // and the extension stays ".png", so all such days share the path
                        // downloadPath/.png.
                        int lastPoint = pictureUrl.lastIndexOf(".");
                        int lastSlash = pictureUrl.lastIndexOf("/");
                        String imageName = "" ;
                        // default extension .png
                        String fileExtension = ".png";

                        if (lastPoint > 0 && lastSlash > 0 && lastSlash + 1 <= lastPoint){
                            fileExtension = pictureUrl.substring(lastPoint, pictureUrl.length());
                            imageName  = pictureUrl.substring( lastSlash + 1, lastPoint);
                        }

                        String picTurePath = downloadPath + File.separator + imageName + fileExtension;
                        item.setPicturePath(picTurePath);

                        weatherItems.add(item);
                    }
                }
                // A station with no WEATHER entries keeps its days unset, which downloadPictures
                // then skips.
                if(weatherItems.size() != 0){
                    weaterStation.setWeatherDays(weatherItems);
                }
                newWheaterStations.add(weaterStation);
            }

            // The whole list is swapped in one assignment, after every station has been built.
            weatherStations = newWheaterStations;
        }
        return true;
    }

    // returns -1 if no picto code can be read from the url
    private int getPictoCode( String pictureUrl ){
        // Splits on File.separator, the platform's separator rather than always "/", then parses
        // the text before the last dot of the final segment. For example, ".../7.png" gives 7,
        // while a non-numeric name logs a warning and keeps -1.
        int picoCode  = -1;

        if (pictureUrl.contains(File.separator)){
            int pos = pictureUrl.lastIndexOf(File.separator);
            if (pos + 1 < pictureUrl.length()) {
                String pictureName = pictureUrl.substring(pos + 1, pictureUrl.length());

                if (pictureName.contains(".")) {
                    pos = pictureName.lastIndexOf(".");
                    if (pos + 1 < pictureName.length()) {
                        String pictoCodeString = pictureName.substring(0, pos);
                        try {
                            picoCode = Integer.parseInt(pictoCodeString);
                        } catch (NumberFormatException nfe) {
                            FenraviaLog.w( "nfe getPictoCode: %s", pictureUrl);
                        }
                    }
                }
            }
        }
        return picoCode;
    }

    /**
     * Returns at once; the download, parse, and picture steps run on a new thread.
     */
    @Override
    public void processWeatherProvider(IResourceProvider rp) {
        isProcessing = true;
        ProcessorThread processorThread = new ProcessorThread(rp);
        processorThread.start();
    }

    /**
     * Runs the complete refresh once per call to processWeatherProvider.
     */
    private class  ProcessorThread extends Thread {
        private final IResourceProvider rp;

        ProcessorThread(IResourceProvider rp){
            this.rp = rp;
        }

        @Override
        public void run() {
            long time_stamp = System.currentTimeMillis();
            FenraviaLog.d("processProvider start AsyncTask");

            // A null resource provider skips all work; otherwise rp is not used inside run.
            if(rp != null) {
                try {
                    // The order is required: parsing reads the file just downloaded, and the
                    // picture step uses the paths that parsing set. The delegate is told only if
                    // all three steps succeed.
                    downloadWeatherConfiguration();
                    processJSONstringInternal();
                    downloadPictures();
                    FenraviaLog.d("processWeatherProvider done!");
                    if (getDelegate() != null) {
                        getDelegate().weatherProviderDidFinishReadingConfig(DefaultWeatherProvider.this, false);
                        getDelegate().weatherProviderDone(DefaultWeatherProvider.this, false);
                    }
                } catch (Exception ex) {
                        // Stack frames are joined without separators into a single warning line.
                        FenraviaLog.e("processWeatherProvider error: " + ex.getMessage());
                        StringBuilder sb = new StringBuilder();
                        for (StackTraceElement ste:ex.getStackTrace()) {
                            sb.append(ste.toString());
                        }
                        FenraviaLog.w( sb.toString());
                    }
            }


            // Reached on success, after an exception, and when rp is null.
            isProcessing = false;
            FenraviaLog.d("processProvider: t = %d", (System.currentTimeMillis() - time_stamp));
        }
    }
}
