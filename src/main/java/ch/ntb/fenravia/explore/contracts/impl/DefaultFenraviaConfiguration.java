/*
 * Loads the app's configuration once, at construction, from JSON raw resources, always reading a
 * default file first and an override file second. General settings are copied by reflection into
 * fields tagged with the CustomerSetting annotation, matching each tag's name to a key of the
 * file's "customerSettings" object. A key in the override replaces the default's value, and an
 * absent key leaves the earlier value. Languages, unavailable commands and status-view priorities
 * are merged across both files into lists that the getters return directly. Several string
 * settings pack lists such as "key:value,key:value", which are split on each call or parsed once
 * into cached maps on first use.
 */
package ch.ntb.fenravia.explore.contracts.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;

import ch.ntb.fenravia.base.contracts.IFenraviaConfiguration;
import ch.ntb.fenravia.base.io.IOService;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.GeoLocation;
import ch.ntb.fenravia.base.model.map.MapWay;
import ch.ntb.fenravia.base.navigation.step.NavigationStepType;
import ch.ntb.fenravia.base.states.AppBuildType;
import ch.ntb.fenravia.base.util.StringSplitter;
import ch.ntb.fenravia.base.util.ValueConvertHelper;
import ch.ntb.fenravia.explore.context.AppContext;

import java.io.InputStream;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds every setting as a plain field. The CustomerSetting-tagged fields are filled by
 * reflection, and the command, language and status-view lists are built from their own JSON files.
 * The speed, color, step-type and company-location values are derived from their string fields on
 * first use and are not rebuilt afterwards.
 */
public class DefaultFenraviaConfiguration implements IFenraviaConfiguration {

    /**
     * Every raw-resource read in readConfigurationFile and readCommandConfigFile goes through the
     * context, which is why a null one is rejected here. Field initializers such as
     * needsBackendData = true run before this body, so they act as defaults that the JSON files
     * can overwrite. The whole load runs synchronously in this call. A missing raw resource
     * therefore makes construction throw, and readFromJSONObject asks AppContext.instance() for
     * the build type, so that singleton must be usable before this object is built.
     */
    public DefaultFenraviaConfiguration(Context androidContext) {
        FenraviaLog.d("enter");
        if(androidContext == null) {
            throw new IllegalArgumentException("androidContext can not be null!");
        }

        this.androidContext = androidContext;
        initFenraviaConfiguration();
        FenraviaLog.d("exit");
    }

    /**
     * The three list fields are replaced before reading, so calling this again rebuilds commands,
     * languages and status views instead of appending to the old lists. Tagged fields, however,
     * keep any value the files do not overwrite, and the lazily built maps are not cleared. The
     * skyline distance of 100 is set here because that field has no CustomerSetting tag, so no
     * JSON key can change it; only its setter can.
     */
    @Override
    public void initFenraviaConfiguration() {
        long t = System.currentTimeMillis();
        // default configuration
        skylineMaxPanoramaDistance = 100;  // maximum 100m for Skyline in Panorama mode

        // The lists must exist before readCommandConfiguration and readStatusViewConfiguration add
        // to them, which is why they are created ahead of the reads.
        commands = new ArrayList<>();
        languages = new ArrayList<>();
        statusViewDefinitions = new ArrayList<>();

        // read configuration Values
        readConfiguration();

        // read commands configuration Values
        readCommandConfiguration();

        // read list visibility configuration
        readStatusViewConfiguration();

        // Logs the wall-clock milliseconds the whole load took.
        FenraviaLog.d("initFenraviaConfiguration: t = %d", System.currentTimeMillis() - t);
    }

    /**
     * The default file is read before the override so that, for tagged fields, the override's
     * values are written last and win. Languages accumulate in one shared list across both calls,
     * kept in first-seen order with duplicates dropped. For example, default ["de","en"] and
     * override ["en","fr"] give ["de","en","fr"].
     */
    protected void readConfiguration() {
        ArrayList<String> languageProperty = new ArrayList<>();
        readConfigurationFile("config_default", languageProperty);
        readConfigurationFile("config", languageProperty);
        this.languages = languageProperty;
    }

    /**
     * Resolves the raw resource by name at run time. If no such resource exists, getIdentifier
     * gives 0 and openRawResource throws, and that exception is not caught here. Text that is not
     * valid JSON is only logged, so that file changes neither fields nor languages.
     */
    protected void readConfigurationFile(String filename, ArrayList<String> languageProperty) {
        long t = System.currentTimeMillis();
        int resId = this.androidContext.getResources().getIdentifier("raw/" + filename, "raw", this.androidContext.getPackageName());
        InputStream inputStream = this.androidContext.getResources().openRawResource(resId);
        String readConfigJsonString = IOService.defaultIO().readTextFile(inputStream);
        JSONObject configJsonObject = null;
        try {
            configJsonObject = new JSONObject(readConfigJsonString);
        } catch (JSONException e) {
            FenraviaLog.e(e, "");
        }
        if (configJsonObject != null) {
            // optJSONObject gives null when the key is missing or is not an object, so a file
            // without customerSettings leaves every field as it was.
            JSONObject customerSettingsObj = configJsonObject.optJSONObject(customerSettingsJsonObjectTag);
            if (customerSettingsObj != null) {
                readFromJSONObject(customerSettingsObj);
            }
            // The languages array is likewise optional; a missing or non-array value skips the
            // loop.
            JSONArray languagesObj = configJsonObject.optJSONArray(languagesJsonArrayTag);
            if (languagesObj != null) {
                for (int i = 0; i < languagesObj.length(); i++) {
                    Object langAsObject = null;
                    try {
                        langAsObject = languagesObj.get(i);
                    } catch (JSONException e) {
                        FenraviaLog.e(e, "");
                    }
                    // Each element is taken by its string form, so a numeric element 5 would be
                    // stored as "5".
                    if (langAsObject != null) {
                        String langString = langAsObject.toString();
                        if (!languageProperty.contains(langString)) {
                            languageProperty.add(langString);
                        }
                    }
                }
            }
        }
        // Logs which file was read and how long that took.
        FenraviaLog.d("readConfigurationFile: %s, t = %d", filename, System.currentTimeMillis() - t);
    }

    /**
     * Collects command ids from the default file and then the override into one map keyed by id,
     * so an id listed in both files yields a single definition. The resulting list follows HashMap
     * iteration order, not file order. It holds only ids that some file lists as not available,
     * each with notAvailable true. Neither file can set the flag back to false, so the override
     * can add unavailable commands but cannot re-enable ones the default lists.
     */
    protected void readCommandConfiguration() {
        HashMap<String, CommandDefinition> commandsDeclDict = new HashMap<>();
        readCommandConfigFile("command_config_default", commandsDeclDict);
        readCommandConfigFile("command_config", commandsDeclDict);
        for (Object o : commandsDeclDict.values()) {
            if (o instanceof ICommandDefinition) {
                ICommandDefinition cmdDecl = (ICommandDefinition) o;
                this.commands.add(cmdDecl);
            } else {
                FenraviaLog.w("something wrong here!");
            }
        }
    }

    /**
     * The map parameter is a raw HashMap, so entries are cast back to CommandDefinition on read;
     * the only caller passes a map of CommandDefinition values. Resource lookup and JSON error
     * handling match readConfigurationFile: a missing resource throws, and unparsable text is
     * logged and ignored. Each element of "not_available_commands" is used by its string form as
     * the command id.
     */
    protected void readCommandConfigFile(String filename, HashMap commandsDeclDict) {
        int resId = this.androidContext.getResources().getIdentifier("raw/" + filename, "raw", this.androidContext.getPackageName());
        InputStream inputStream = this.androidContext.getResources().openRawResource(resId);
        String readCommandConfigJsonString = IOService.defaultIO().readTextFile(inputStream);
        JSONObject commandConfigJsonObject = null;
        try {
            commandConfigJsonObject = new JSONObject(readCommandConfigJsonString);
        } catch (JSONException e) {
            FenraviaLog.e(e, "");
        }
        if (commandConfigJsonObject != null) {
            JSONArray notAvailableCommandObj = commandConfigJsonObject.optJSONArray(notAvailableCommandsJsonObjectTag);
            if (notAvailableCommandObj != null) {
                for (int i = 0; i < notAvailableCommandObj.length(); i++) {
                    Object commandIdentAsObject = null;
                    try {
                        commandIdentAsObject = notAvailableCommandObj.get(i);
                    } catch (JSONException e) {
                        FenraviaLog.e(e, "");
                    }
                    if (commandIdentAsObject != null) {
                        String commandIdent = commandIdentAsObject.toString();
                        // An id seen for the first time gets a new definition. With "cmdA" listed
                        // in both files, the second pass finds the key, skips creation and sets
                        // the same flag again.
                        if (!commandsDeclDict.containsKey(commandIdent)) {
                            CommandDefinition cmdDecl = new CommandDefinition(commandIdent);
                            commandsDeclDict.put(commandIdent, cmdDecl);
                        }
                        ((CommandDefinition) commandsDeclDict.get(commandIdent)).notAvailable = true;
                    }
                }
            }
        }
    }

    /**
     * Serialises the tagged fields into JSON-like text, sorted by annotation name through the
     * TreeMap so the order is stable between runs. Numbers are written bare. Every other value,
     * including booleans and null fields, is quoted, with newlines escaped as \n. For example, an
     * int tagged "Vibrate Duration Time" holding 200 becomes the line "Vibrate Duration Time" :
     * 200, while a boolean true is written as the quoted text "true".
     */
    protected String writeToJSONString() {
        String jsonString = "{\n";
        TreeMap<String, Field> sortedFields = new TreeMap<>();
        Class<?> c = getClass();
        // getDeclaredFields returns only fields declared by the runtime class itself, not
        // inherited ones.
        Field[] fields = c.getDeclaredFields();

        for (Field f : fields) {
            if (f.isAnnotationPresent(CustomerSetting.class)) {
                CustomerSetting anotation = f.getAnnotation(CustomerSetting.class);
                // Two fields sharing one annotation name would map to the same key here, and only
                // one of them would be written.
                sortedFields.put(anotation.name(), f);
            }
        }

        for (Map.Entry<String, Field> entry : sortedFields.entrySet()) {
            try {
                String key = entry.getKey();
                Field f = entry.getValue();
                // setAccessible lifts reflection's access checks on these private fields before
                // f.get reads them.
                f.setAccessible(true);
                Object o = f.get(this);
                // Concatenating with an empty string turns a null field into the text null, which
                // the next step then quotes as "null".
                String val = "" + o;
                if (!(o instanceof Number)) {
                    val = "\"" + val.replace("\n", "\\n") + "\"";
                }
                jsonString += "   \"" + key + "\" : " + val + ",\n";
            } catch (IllegalAccessException e) {
                FenraviaLog.e(e, "");
            } catch (IllegalArgumentException e) {
                FenraviaLog.e(e, "");
            }
        }

        // Remove last ",\n"
        jsonString = jsonString.substring(0, jsonString.lastIndexOf(","));
        // With entries ending in ...200,\n, the cut at the last comma leaves ...200, and this adds
        // the closing brace on its own line.
        jsonString = jsonString + "\n}";
        return jsonString;
    }

    /**
     * Expects the flat settings object, the contents of customerSettings, not a whole config file.
     * On a parse error customerJSON stays null, so readFromJSONObject does nothing and existing
     * values remain.
     */
    protected void readFromJSONString(String jsonString) {
        JSONObject customerJSON = null;
        try {
            customerJSON = new JSONObject(jsonString);
        } catch (JSONException e) {
            FenraviaLog.e(e, "%s", "Customer.readFromJSONString");
        }
        readFromJSONObject(customerJSON);
    }

    /**
     * Matches each JSON key to a CustomerSetting name exactly, including spaces and case. A field
     * whose key is absent keeps its current value, which is how the override file layers over the
     * default. Values are fetched as strings with optString, so a JSON number 30 and a string "30"
     * both arrive as "30" and are then converted by the field's type.
     */
    protected void readFromJSONObject(JSONObject customerJSON) {
        if (customerJSON != null) {
            // just for debugging we keep a track of the config properties
            Iterator<String> keysIterator = customerJSON.keys();
            // Every key starts marked false. Keys that match a field flip to true, so only keys no
            // field consumes stay false for the report below.
            HashMap<String, Boolean> usedKeys = new HashMap<>();
            while(keysIterator.hasNext()) {
                String key = keysIterator.next();
                usedKeys.put(key, false);
            }

            Class<?> c = getClass();
            Field[] fields = c.getDeclaredFields();
            for (Field f : fields) {
                if (f.isAnnotationPresent(CustomerSetting.class)) {
                    CustomerSetting anotation = f.getAnnotation(CustomerSetting.class);
                    // A null result means the key is absent, and the assignment below is skipped.
                    String fieldValueString = customerJSON.optString(anotation.name(), null);
                    if (usedKeys.containsKey(anotation.name())) {
                        usedKeys.put(anotation.name(), true);
                    }
                    // The conversion is chosen by the first ValueConvertHelper.isAssignable test
                    // that matches the field's type, boxed or primitive, among int, long, float,
                    // double and boolean. A number that fails to parse throws
                    // NumberFormatException, a subclass of IllegalArgumentException, so it is
                    // logged and the field keeps its previous value. Boolean.parseBoolean never
                    // throws and yields false for anything but "true" in any case.
                    if (fieldValueString != null) {
                        try {
                            f.setAccessible(true);
                            if (ValueConvertHelper.isAssignable(Integer.class, f.getType())) {
                                f.set(this, Integer.parseInt(fieldValueString));
                            } else if (ValueConvertHelper.isAssignable(int.class, f.getType())) {
                                f.set(this, Integer.parseInt(fieldValueString));
                            } else if (ValueConvertHelper.isAssignable(Long.class, f.getType())) {
                                f.set(this, Long.parseLong(fieldValueString));
                            } else if (ValueConvertHelper.isAssignable(long.class, f.getType())) {
                                f.set(this, Long.parseLong(fieldValueString));
                            } else if (ValueConvertHelper.isAssignable(Float.class, f.getType())) {
                                f.set(this, Float.parseFloat(fieldValueString));
                            } else if (ValueConvertHelper.isAssignable(float.class, f.getType())) {
                                f.set(this, Float.parseFloat(fieldValueString));
                            } else if (ValueConvertHelper.isAssignable(Double.class, f.getType())) {
                                f.set(this, Double.parseDouble(fieldValueString));
                            } else if (ValueConvertHelper.isAssignable(double.class, f.getType())) {
                                f.set(this, Double.parseDouble(fieldValueString));
                            } else if (ValueConvertHelper.isAssignable(Boolean.class, f.getType())) {
                                f.set(this, Boolean.parseBoolean(fieldValueString));
                            } else if (ValueConvertHelper.isAssignable(boolean.class, f.getType())) {
                                f.set(this, Boolean.parseBoolean(fieldValueString));
                            } else {
                                // Any other field type receives the raw string. Field.set rejects
                                // a String for a non-String field with IllegalArgumentException,
                                // which the catch below logs.
                                f.set(this, fieldValueString);
                            }
                        } catch (IllegalAccessException e) {
                            FenraviaLog.e(e, "%s", "Customer.readFromJSONString");
                        } catch (IllegalArgumentException e) {
                            FenraviaLog.e(e, "%s", "Customer.readFromJSONString");
                        }
                    }
                }
            }

            // The unused-key report runs only outside release builds. Each file's customerSettings
            // object is checked on its own, so a key is reported whenever no field carries exactly
            // that name, such as "Vibrate Duration time" with a lower-case t.
            if(AppBuildType.RELEASE != AppContext.instance().getAppState().getAppBuildType()) {
                Iterator<Map.Entry<String, Boolean>> it = usedKeys.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, Boolean> pair = it.next();
                    if (!pair.getValue()) {
                        FenraviaLog.e(pair.getKey() + " is defined in config(_default).json but not used!");
                    }
                    it.remove(); // avoids a ConcurrentModificationException
                }
            }
        }
    }

    /**
     * Turns a color string into an Android color int. It falls back to MapWay.DEFAULT_WAY_COLOR
     * when the string or separator is null or empty, when there are 2 or more than 4 tokens, or
     * when a token fails to parse, since the Throwable catch logs and keeps the default. sep is
     * passed to String.split, so it is a regular expression; ";" splits literally.
     */
    protected int parseColorString(String colorString, String sep) {
        int color = MapWay.DEFAULT_WAY_COLOR;
        if (colorString != null && !colorString.equals("") && sep != null && !sep.equals("")) {
            try {
                String[] colorTokens = colorString.split(sep);
                if (colorTokens.length == 1) {
                    int r = Integer.parseInt(colorTokens[0]);
                    // A single token is taken as an already packed color int and used unchanged.
                    color = r;
                } else if (colorTokens.length == 3) {
                    // color string format must be 'r;g;b' and all components must
                    // be in range 0 to 255
                    // colorString = "100;100;200"
                    int r = Integer.parseInt(colorTokens[0]);
                    int g = Integer.parseInt(colorTokens[1]);
                    int b = Integer.parseInt(colorTokens[2]);

                    // Color.rgb sets full alpha, so "100;100;200" packs to 0xFF6464C8, since 100
                    // is 0x64 and 200 is 0xC8.
                    color = Color.rgb(r, g, b);
                } else if (colorTokens.length == 4) {
                    // color string format must be 'a;r;g;b' and all components must
                    // be in range 0 to 255
                    // colorString = "50;100;100;200"
                    int a = Integer.parseInt(colorTokens[0]);
                    int r = Integer.parseInt(colorTokens[1]);
                    int g = Integer.parseInt(colorTokens[2]);
                    int b = Integer.parseInt(colorTokens[3]);

                    // Alpha comes from the first token here: "50;100;100;200" gives 0x326464C8,
                    // since 50 is 0x32.
                    color = Color.argb(a, r, g, b);
                }
            } catch (Throwable e) {
                FenraviaLog.e(e, "");
            }
        }
        return color;
    }

    /**
     * Uses the same default-then-override merge as the commands, keyed by each status view's "id".
     * The definitions land in statusViewDefinitions in HashMap iteration order.
     */
    private void readStatusViewConfiguration() {
        HashMap<String, DefaultStatusViewDefinition> statusViewDeclDict = new HashMap<>();
        readStatusViewConfigFile("status_config_default", statusViewDeclDict);
        readStatusViewConfigFile("status_config", statusViewDeclDict);
        for (Object o : statusViewDeclDict.values()) {
            if (o instanceof IStatusViewDefinition) {
                IStatusViewDefinition statusViewDeclaration = (IStatusViewDefinition) o;
                this.statusViewDefinitions.add(statusViewDeclaration);
            } else {
                FenraviaLog.w("something wrong here!");
            }
        }
    }

    /**
     * Loads text through the app's resource provider rather than the Android context. Every
     * Throwable is caught, so a missing or broken file stops only this file's processing, not
     * construction. Entries handled before an error stay in the map. The expected shape is a
     * "status_table" array of objects, each with an "id" string and a "status" array of objects
     * carrying "prio" and "name". Table entries lacking an id or a status array are skipped.
     */
    private void readStatusViewConfigFile(String configName, HashMap<String, DefaultStatusViewDefinition> statusViewDeclDict) {
        try {
            String rawText = AppContext.instance().getResourceProvider().readRawTextFile(configName, null);
            if (rawText != null) {
                JSONObject statusConfigJSONObject = new JSONObject(rawText);
                if (statusConfigJSONObject != null) {
                    JSONArray statusViewTableObj = statusConfigJSONObject.optJSONArray("status_table");
                    if (statusViewTableObj != null) {
                        for (int i = 0; i < statusViewTableObj.length(); i++) {
                            JSONObject statusViewObj = statusViewTableObj.optJSONObject(i);
                            if (statusViewObj != null) {
                                String ident = statusViewObj.optString("id", null);
                                JSONArray statusListObj = statusViewObj.optJSONArray("status");
                                if (ident != null && statusListObj != null) {
                                    DefaultStatusViewDefinition statusViewDecl;
                                    // Reusing the existing definition lets the override edit a
                                    // default status view entry by entry instead of replacing it.
                                    if (statusViewDeclDict.containsKey(ident)) {
                                        statusViewDecl = statusViewDeclDict.get(ident);
                                    } else {
                                        statusViewDecl = new DefaultStatusViewDefinition();
                                        statusViewDeclDict.put(ident, statusViewDecl);
                                    }
                                    statusViewDecl.statusViewIdent = ident;
                                    for (int k = 0; k < statusListObj.length(); k++) {
                                        JSONObject statusObj = statusListObj.optJSONObject(k);
                                        if (statusObj != null) {
                                            // Integer.MIN_VALUE marks a missing "prio". A positive
                                            // prio stores the name under that prio and replaces
                                            // whatever name held it. A missing, zero or negative
                                            // prio instead removes every entry holding that name,
                                            // so an override entry with prio 0 and name "x" drops
                                            // "x" from the default's view. setPriority keys only
                                            // by prio, so giving an existing name a new prio also
                                            // leaves its old entry in place. With no name and no
                                            // valid prio, removeStatus gets null and throws, which
                                            // ends this file.
                                            int prio = statusObj.optInt("prio", Integer.MIN_VALUE);
                                            String statusName = statusObj.optString("name", null);
                                            if (prio != Integer.MIN_VALUE && prio > 0 && statusName != null) {
                                                statusViewDecl.setPriority(prio, statusName);
                                            } else {
                                                statusViewDecl.removeStatus(statusName);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            FenraviaLog.e(e, "");
        } catch (Throwable e) {
            FenraviaLog.w(e, "");
        }
    }

    /**
     * This is a non-static inner class, so each instance holds a reference to its configuration.
     * Instances are created only by readCommandConfigFile, which sets the private notAvailable
     * field directly through the outer class's access to it.
     */
    class CommandDefinition implements ICommandDefinition {
        private String commandId;
        private boolean notAvailable = false;

        public CommandDefinition(String commandId) {
            this.commandId = commandId;
        }

        public String getCommandId() {
            return this.commandId;
        }

        public boolean getNotAvailable() {
            return this.notAvailable;
        }

        /**
         * An id "cmdA" prints as cmd(cmdA).
         */
        public String toString() {
            return "cmd(" + getCommandId() + ")";
        }
    }

    /**
     * The backend URLs, users, passwords and video name carry no CustomerSetting tag, so the JSON
     * load never sets them. They stay null until their setters are called.
     */
    @Override
    public String getLiveBackendUrl() {
        return liveBackendUrl;
    }

    @Override
    public void setLiveBackendUrl(String liveBackendUrl) {
        this.liveBackendUrl = liveBackendUrl;
    }

    @Override
    public String getTestBackendUrl() {
        return testBackendUrl;
    }

    @Override
    public void setTestBackendUrl(String testBackendUrl) {
        this.testBackendUrl = testBackendUrl;
    }

    @Override
    public String getDevBackendUrl() {
        return devBackendUrl;
    }

    @Override
    public void setDevBackendUrl(String devBackendUrl) {
        this.devBackendUrl = devBackendUrl;
    }

    @Override
    public String getVideoName() {
        return videoName;
    }

    @Override
    public void setVideoName(String video) {
        videoName = video;
    }

    @Override
    public String getTestBackendUser() {
        return testBackendUser;
    }

    @Override
    public void setTestBackendUser(String testBackendUser) {
        this.testBackendUser = testBackendUser;
    }

    @Override
    public String getTestBackendPass() {
        return testBackendPass;
    }

    @Override
    public void setTestBackendPass(String testBackendPass) {
        this.testBackendPass = testBackendPass;
    }

    @Override
    public String getDevBackendUser() {
        return devBackendUser;
    }

    @Override
    public void setDevBackendUser(String devBackendUser) {
        this.devBackendUser = devBackendUser;
    }

    @Override
    public String getDevBackendPass() {
        return devBackendPass;
    }

    @Override
    public void setDevBackendPass(String devBackendPass) {
        this.devBackendPass = devBackendPass;
    }

    public float getSkylineMaxPanoramaDistance() {
        return this.skylineMaxPanoramaDistance;
    }

    public void setSkylineMaxPanoramaDistance(float skylineMaxPanoramaDistance) {
        this.skylineMaxPanoramaDistance = skylineMaxPanoramaDistance;
    }

    /**
     * These flags come from tagged fields. When the files omit them,
     * hasUserToAcceptTermsAndConditions stays false, while the navigation-risk flag and
     * needsBackendData stay true from their initializers.
     */
    public boolean hasUserToAcceptTermsAndConditions() {
        return this.hasUserToAcceptTermsAndConditions;
    }

    public boolean hasUserToAcceptNavigationRiskAssumption() {
        return this.hasUserToAcceptNavigationRiskAssumption;
    }

    public boolean needsBackendData() {
        return this.needsBackendData;
    }

    /**
     * The public key and secret are tagged settings read from customerSettings; the setters
     * overwrite them afterwards.
     */
    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    /**
     * The three lists are returned as the live instances, so a caller that changes them changes
     * this configuration. initFenraviaConfiguration replaces them wholesale.
     */
    public List<ICommandDefinition> getCommands() {
        return commands;
    }

    public List<String> getLanguages() {
        return languages;
    }

    public List<IStatusViewDefinition> getStatusViewDefinitions() {
        return this.statusViewDefinitions;
    }

    /**
     * Nothing is cached: each call builds a new list from the current comma-separated string. The
     * other name-list getters below work the same way.
     */
    public List<String> getWayTypeNames() {
        return StringSplitter.splitString(wayTypeNames, ",");
    }

    public List<String> getLiftTypeNames() {
        return StringSplitter.splitString(liftTypeNames, ",");
    }

    public List<String> getOrderedTrackCategoryNames() {
        return StringSplitter.splitString(orderedTrackCategoryNames, ",");
    }

    public List<String> getBidirectionalCategoryNames() {
        return StringSplitter.splitString(bidirectionalCategoryNames, ",");
    }

    /**
     * Builds the map once from a string such as "blue:12.5,red:8", which gives blue 12.5 and red
     * 8.0. A pair that does not split into exactly two colon parts is dropped. A speed that fails
     * to parse is logged and skipped without stopping the rest. The result is cached in
     * averageCategorySpeedMap, so a later change to averageCategorySpeed through
     * readFromJSONString is not picked up.
     */
    public Map<String, Double> getAverageCategorySpeed() {
        if (this.averageCategorySpeedMap == null) {
            this.averageCategorySpeedMap = new HashMap<>();
            List<String> tokens = StringSplitter.splitString(averageCategorySpeed, ",");
            for (String str : tokens) {
                try {
                    List<String> subtokens = StringSplitter.splitString(str, ":");
                    if (subtokens.size() == 2) {
                        this.averageCategorySpeedMap.put(subtokens.get(0), Double.parseDouble(subtokens.get(1)));
                    }
                } catch (Throwable e) {
                    FenraviaLog.e(e, "");
                }
            }
        }

        return this.averageCategorySpeedMap;
    }

    /**
     * Unknown categories get 20.0. With the map above, "green" gives 20.0 and "red" gives 8.0.
     */
    public double getAverageCategorySpeed(String category) {
        return getAverageCategorySpeed().containsKey(category) ? getAverageCategorySpeed().get(category) : 20.0d;
    }

    /**
     * Each entry is category:color, with the color in parseColorString's semicolon form. For
     * example, "blue:0;0;255" maps blue to Color.rgb(0,0,255), which is 0xFF0000FF. A bad color
     * does not drop its entry, because parseColorString returns the default way color instead.
     * Like the speed map, this one is built once and cached.
     */
    public Map<String, Integer> getCategoryColorMap() {
        if (this.categoryColorMap == null) {
            this.categoryColorMap = new HashMap<>();
            List<String> tokens = StringSplitter.splitString(categoryColor, ",");
            for (String str : tokens) {
                try {
                    List<String> subtokens = StringSplitter.splitString(str, ":");
                    if (subtokens.size() == 2) {
                        String colorString = subtokens.get(1);
                        int color = parseColorString(colorString, ";");
                        this.categoryColorMap.put(subtokens.get(0), color);
                    }
                } catch (Throwable e) {
                    FenraviaLog.e(e, "");
                }
            }
        }
        return this.categoryColorMap;
    }

    /**
     * Categories missing from the map get the same default way color that parseColorString falls
     * back to.
     */
    public int getCategoryColor(String category) {
        return getCategoryColorMap().containsKey(category) ? getCategoryColorMap().get(category) : MapWay.DEFAULT_WAY_COLOR;
    }

    public List<String> getMapDefiningThemeNames() {
        return StringSplitter.splitString(mapDefiningThemeNames, ",");
    }

    public List<String> getNavigablePoiThemeNames() {
        return StringSplitter.splitString(navigablePoiThemeNames, ",");
    }

    public int getDefaultSourcePoiId() {
        return this.defaultSourcePoiId;
    }

    public List<String> getSpecialPoiThemeNames() {
        return StringSplitter.splitString(specialPoiThemeNames, ",");
    }

    public String getGastroThemeName() {
        return gastroThemeName;
    }

    public String getDefaultExploreTheme() {
        return defaultExploreTheme;
    }

    public String getPoiInMapDefaultTheme() {
        return poiInMapDefaultTheme;
    }

    public String getRouteOptionDefaultTheme() {
        return routeOptionDefaultTheme;
    }

    public int getDefaultExploreMode() {
        return defaultExploreMode;
    }

    @Override
    public long getBackendUpdateCheckIntervalTime() {
        return this.backendUpdateCheckIntervaltime;
    }

    /**
     * Stays -1 unless the "Id of the default map" setting is given.
     */
    public int getDefaultMapId() {
        return defaultMapId;
    }

    @Override
    public boolean getUseInternalLocalPath() {
        return useInternalLocalPath;
    }

    @Override
    public int getVibrateDurationTime() {
        return vibrateDurationTime;
    }

    @Override
    public float getMagneticDeclinationFromNorthAtPosition() {
        return magneticDeclinationFromNorthAtPosition;
    }

    @Override
    public float getPhotoProportionWidthToHeight() {
        return photoProportionWidthToHight;
    }

    @Override
    public float getProportionLogoToPhoto() {
        return proportionLogoToPhoto;
    }

    @Override
    public float getOffsetLeftAddLogoProportionWidth() {
        return offsetLeftAddLogoProportionWidth;
    }

    @Override
    public float getOffsetTopAddLogoProportionHeight() {
        return offsetTopAddLogoProportionHeight;
    }

    @Override
    public long getGreatestPeriodOfTimeSinceLastGpsSinalISValid() {
        return greatestPeriodOfTimeSinceLastGpsSinalISValid;
    }

    @Override
    public int getPhotoWallReplacementMedianOvercolorCollonsIn() {
        return photoWallReplacementMedianOvercolorCollonsIn;
    }

    @Override
    public int getPhotoWallReplacementEdgeWide() {
        return photoWallReplacementEdgeWide;
    }

    @Override
    public float getPhotoWallReplacementMinimumBrightnessSubstitution() {
        return photoWallReplacementMinimumBrightnessSubstitution;
    }

    @Override
    public float getPhotoWallReplacementMinimumSaturationSubstitution() {
        return photoWallReplacementMinimumSaturationSubstitution;
    }

    @Override
    public String getLogoName() {
        return logoName;
    }

    @Override
    public String getPhotoStoreName() {
        return photoStoreName;
    }

    @Override
    public long getCameraAutoFocusIntervalTimeMS() {
        return cameraAutoFocusIntervalTimeMS;
    }

    @Override
    public float getSizeGreatestPossiblePoiSymbolProportionalToScreenHeight() {
        return sizeGreatestPossiblePoiSymbolProportionalToScreenHeight;
    }

    @Override
    public float getSizeMinimumPossiblePoiSymbolProportionalToScreenHeight() {
        return sizeMinimumPossiblePoiSymbolProportionalToScreenHeight;
    }

    @Override
    public float getScalePoiSymbolDistance() {
        return scalePoiSymbolDistance;
    }

    @Override
    public int getOffsetGpsAltitude() {
        return offsetGpsAltitude;
    }

    @Override
    public int getMinimumDistancePanoramaMode() {
        return minimumDistancePanoramaMode;
    }

    @Override
    public int getMinimumDistanceExploreMode() {
        return minimumDistanceExploreMode;
    }

    /**
     * Parses companyLocationString, for example "1.5;2.5;300", into latitude, longitude and
     * altitude, and caches it on the first success. A null, empty or non-three-part string gives
     * null, and parsing is tried again on the next call. A part that is not a number makes
     * Double.parseDouble throw NumberFormatException out of this getter.
     */
    @Override
    public GeoLocation getCompanyLocation() {
        if (this.companyLocation == null) {
            // lazy initialising
            if (this.companyLocationString != null && !this.companyLocationString.equals("")) {
                List<String> geoReferenceTokens = StringSplitter.splitString(this.companyLocationString, ";");
                // we expect exactly three (3) tokens
                if (geoReferenceTokens.size() == 3) {
                    double latDeg = Double.parseDouble(geoReferenceTokens.get(0));
                    double lonDeg = Double.parseDouble(geoReferenceTokens.get(1));
                    double altitude = Double.parseDouble(geoReferenceTokens.get(2));
                    companyLocation = new GeoLocation(latDeg, lonDeg, altitude);
                }
            }
        }
        return this.companyLocation;
    }

    @Override
    public int getGreatestPeriodOfTimeSinceLastSensorCalibration() {
        return GreatestPeriodOfTimeSinceLastSensorCalibration;
    }

    @Override
    public int getPhotoWallReplacementHueTolerance() {
        return photoWallReplacementHueTolerance;
    }

    @Override
    public String getBitmapNameMapPoi() {
        return bitmapNameMapPoi;
    }

    @Override
    public float getBitmapMapPoiOffsetX() {
        return bitmapMapPoiOffsetX;
    }

    @Override
    public float getBitmapMapPoiOffsetY() {
        return bitmapMapPoiOffsetY;
    }

    @Override
    public String getBitmapNamePoiSelected() {
        return bitmapNamePoiSelected;
    }

    @Override
    public String getBitmapNameMapLocation() {
        return bitmapNameMapLocation;
    }

    @Override
    public float getOffsetMapLocationXProcentalFromLeftUpperCorner() {
        return offsetMapLocationXProcentalFromLeftUpperCorner;
    }

    @Override
    public float getOffsetMapLocationYProcentalFromLeftUpperCorner() {
        return offsetMapLocationYProcentalFromLeftUpperCorner;
    }

    @Override
    public float getMapLocationScaleAnimationFromValue() {
        return mapLocationScaleAnimationFromValue;
    }

    @Override
    public float getMapLocationScaleAnimationToValue() {
        return mapLocationScaleAnimationToValue;
    }

    @Override
    public String getBitmapNameMapPoiSelected() {
        return bitmapNameMapPoiSelected;
    }

    @Override
    public float getBitmapMapPoiSelectedOffsetX() {
        return bitmapMapPoiSelectedOffsetX;
    }

    @Override
    public float getBitmapMapPoiSelectedOffsetY() {
        return bitmapMapPoiSelectedOffsetY;
    }

    @Override
    public String getBitmapNamePoiNotSelected() {
        return bitmapNamePoiNotSelected;
    }

    @Override
    public String getBitmapNamePhotoWallBackground() {
        return bitmapNamePhotoWallBackground;
    }

    @Override
    public float getOffsetPoiXProcentalFromLeftUpperCorner() {
        return offsetPoiXProcentalFromLeftUpperCorner;
    }

    @Override
    public float getOffsetPoiYProcentalFromLeftUpperCorner() {
        return offsetPoiYProcentalFromLeftUpperCorner;
    }

    /**
     * Fills three caches from strings of key:value pairs separated by commas; for example,
     * "turnleft:Turn left" maps turnleft to Turn left. Each map is built only while still null, so
     * the first step-type lookup pays the parsing cost and later changes to the source strings are
     * ignored. A pair whose split does not give exactly two parts is dropped, and an error on one
     * pair is logged without stopping the others.
     */
    @SuppressLint("UseSparseArrays")
    private void createStepTypeMaps() {
        if (this.stepTypeTextMap == null) {
            this.stepTypeTextMap = new HashMap<>();
            List<String> tokens = StringSplitter.splitString(stepTypeText, ",");
            for (String token : tokens) {
                try {
                    List<String> subTokens = StringSplitter.splitString(token, ":");
                    if (subTokens.size() == 2) {
                        String key = subTokens.get(0);
                        String value = subTokens.get(1);
                        this.stepTypeTextMap.put(key, value);
                    }
                } catch (Throwable e) {
                    FenraviaLog.e(e, "");
                }
            }
        }
        if (this.stepTypeSpeechMap == null) {
            this.stepTypeSpeechMap = new HashMap<>();
            List<String> tokens = StringSplitter.splitString(stepTypeSpeech, ",");
            for (String token : tokens) {
                try {
                    List<String> subTokens = StringSplitter.splitString(token, ":");
                    if (subTokens.size() == 2) {
                        String key = subTokens.get(0);
                        String value = subTokens.get(1);
                        this.stepTypeSpeechMap.put(key, value);
                    }
                } catch (Throwable e) {
                    FenraviaLog.e(e, "");
                }
            }
        }
        if (this.stepTypeIconMap == null) {
            this.stepTypeIconMap = new HashMap<>();
            List<String> tokens = StringSplitter.splitString(stepTypeIcon, ",");
            for (String token : tokens) {
                try {
                    List<String> subTokens = StringSplitter.splitString(token, ":");
                    if (subTokens.size() == 2) {
                        String key = subTokens.get(0);
                        String value = subTokens.get(1);
                        this.stepTypeIconMap.put(key, value);
                    }
                } catch (Throwable e) {
                    FenraviaLog.e(e, "");
                }
            }
        }
    }

    /**
     * The key is the enum constant's name with its first underscore removed, then lower-cased. A
     * constant named TURN_LEFT would look up "turnleft", and SHARP_TURN_LEFT "sharpturn_left", so
     * config keys must follow that form. Locale.ENGLISH keeps the lower-casing independent of the
     * device locale. The result is null when the key is absent.
     */
    @Override
    public String getStepTypeText(NavigationStepType stepType) {
        createStepTypeMaps();
        String key = stepType.name().replaceFirst("_", "").toLowerCase(Locale.ENGLISH);
        return this.stepTypeTextMap.containsKey(key) ? this.stepTypeTextMap.get(key) : null;
    }

    /**
     * Derives the key as getStepTypeText does, but looks it up in the speech map.
     */
    @Override
    public String getStepTypeSpeech(NavigationStepType stepType) {
        createStepTypeMaps();
        String key = stepType.name().replaceFirst("_", "").toLowerCase(Locale.ENGLISH);
        return this.stepTypeSpeechMap.containsKey(key) ? this.stepTypeSpeechMap.get(key) : null;
    }

    /**
     * Derives the key as getStepTypeText does, but looks it up in the icon map.
     */
    @Override
    public String getStepTypeIcon(NavigationStepType stepType) {
        createStepTypeMaps();
        String key = stepType.name().replaceFirst("_", "").toLowerCase(Locale.ENGLISH);
        return this.stepTypeIconMap.containsKey(key) ? this.stepTypeIconMap.get(key) : null;
    }

    /**
     * The distance is stored as a string and parsed on every call. With the default empty string,
     * parseInt throws, the error is logged and 50 is returned, so an unset value logs once per
     * call.
     */
    @Override
    public int getOutOfRouteDistance() {
        int value = 50;
        try {
            value = Integer.parseInt(outOfRouteDistance);
        } catch (Throwable e) {
            FenraviaLog.e(e, "");
        }
        return value;
    }

    /**
     * Same parse-or-default pattern as getOutOfRouteDistance, falling back to 100.
     */
    @Override
    public int getOutOfMarkedSlopeDistance() {
        int value = 100;
        try {
            value = Integer.parseInt(outOfMarkedSlopeDistance);
        } catch (Throwable e) {
            FenraviaLog.e(e, "");
        }
        return value;
    }

    /**
     * Same pattern, falling back to 50.
     */
    @Override
    public int getMaximumSpeechDistance() {
        int value = 50;
        try {
            value = Integer.parseInt(maximumSpeechDistance);
        } catch (Throwable e) {
            FenraviaLog.e(e, "");
        }
        return value;
    }

    /**
     * Same pattern, falling back to 0.
     */
    @Override
    public int getMinimumSpeechDistance() {
        int value = 0;
        try {
            value = Integer.parseInt(minimumSpeechDistance);
        } catch (Throwable e) {
            FenraviaLog.e(e, "");
        }
        return value;
    }

    /**
     * Same pattern, falling back to 50.
     */
    @Override
    public int getMaximumSpeechDistancePoi() {
        int value = 50;
        try {
            value = Integer.parseInt(maximumSpeechDistancePoi);
        } catch (Throwable e) {
            FenraviaLog.e(e, "");
        }
        return value;
    }

    /**
     * Same pattern, falling back to 10.
     */
    @Override
    public int getMinimumSpeechDistancePoi() {
        int value = 10;
        try {
            value = Integer.parseInt(minimumSpeechDistancePoi);
        } catch (Throwable e) {
            FenraviaLog.e(e, "");
        }
        return value;
    }

    // --------------  IStatusViewDeclaration section start -----------

    class DefaultStatusViewDefinition implements IStatusViewDefinition {
        /**
         * readStatusViewConfigFile writes this each time it reads an entry with this id, so it
         * always equals the map key the definition is stored under.
         */
        String statusViewIdent;
        /**
         * Maps each priority to one status name; the same name may end up under several
         * priorities.
         */
        HashMap<Integer, String> priorityDict = new HashMap<>();

        public DefaultStatusViewDefinition() {
        }

        /**
         * Overwrites any name already held at this prio.
         */
        void setPriority(int prio, String status) {
            this.priorityDict.put(prio, status);
        }

        /**
         * Keys are gathered first and removed in a second loop, because removing from the HashMap
         * while iterating its entrySet with for-each would throw ConcurrentModificationException.
         * status must not be null, since equals is called on it.
         */
        void removeStatus(String status) {
            ArrayList<Integer> keysToRemove = new ArrayList<>();
            for (Map.Entry<Integer, String> entry : this.priorityDict.entrySet()) {
                String value = entry.getValue();
                if (status.equals(value)) {
                    int key = entry.getKey();
                    keysToRemove.add(key);
                }
            }
            for (int keyToRemove : keysToRemove) {
                this.priorityDict.remove(keyToRemove);
            }
        }

        @Override
        public String getStatusViewIdent() {
            return statusViewIdent;
        }

        /**
         * Returns the live map, not a copy, so callers see and can change the merged priorities.
         */
        @Override
        public HashMap<Integer, String> getStatusPriorityDict() {
            return priorityDict;
        }
    }

    // --------------  Constants section start ------------------
    private static String notAvailableCommandsJsonObjectTag = "not_available_commands";
    /**
     * Names of top-level entries: the languages array and the customerSettings object in the
     * general config files, while the not-available list sits in the command config files.
     */
    private static String languagesJsonArrayTag = "languages";
    private static String customerSettingsJsonObjectTag = "customerSettings";
    // --------------  Constants section end ------------------

    private Context androidContext = null;

    /**
     * RUNTIME retention is required because the reflection loops call isAnnotationPresent and
     * getAnnotation at run time, and a shorter retention would hide the tag from them. name is the
     * exact key inside customerSettings, and it is also the key writeToJSONString prints.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.FIELD})
    public @interface CustomerSetting {
        public String name();
    }

    // --------------  IFenraviaConfiguration attributes section start -----------------
    private String liveBackendUrl;
    private String testBackendUrl;
    private String devBackendUrl;
    private String videoName;
    private String testBackendUser;
    private String testBackendPass;
    private String devBackendUser;
    private String devBackendPass;
    /**
     * Not tagged, so the 100 set in initFenraviaConfiguration stays unless
     * setSkylineMaxPanoramaDistance changes it.
     */
    private float skylineMaxPanoramaDistance;

    private List<ICommandDefinition> commands;
    private List<String> languages;
    private ArrayList<IStatusViewDefinition> statusViewDefinitions;
    // --------------  IFenraviaConfiguration attributes section end -----------------


    // --------------  Customer configuration attributes section start -----------------
    @CustomerSetting(name = "Backend: Public Key")
    private String publicKey;

    @CustomerSetting(name = "Backend: Secret")
    private String secret;

    @CustomerSetting(name = "Backend: Needs Backend Data")
    private boolean needsBackendData = true;

    @CustomerSetting(name = "Initialisation: hasUserToAcceptTermsAndConditions")
    private boolean hasUserToAcceptTermsAndConditions;

    @CustomerSetting(name = "hasUserToAcceptNavigationRiskAssumption")
    private boolean hasUserToAcceptNavigationRiskAssumption = true;

    /**
     * A comma-separated list, split by its getter on each call. The other name-list settings below
     * use the same form.
     */
    @CustomerSetting(name = "Navigation: way type names")
    private String wayTypeNames = "";

    @CustomerSetting(name = "Navigation: lift type names")
    private String liftTypeNames = "";

    @CustomerSetting(name = "Navigation: ordered track category names")
    private String orderedTrackCategoryNames = "";

    @CustomerSetting(name = "Navigation: bidirectional category names")
    private String bidirectionalCategoryNames = "";

    @CustomerSetting(name = "Navigation: average category speed")
    private String averageCategorySpeed = "";
    /**
     * Cache built from averageCategorySpeed by getAverageCategorySpeed(); null means it has not
     * been built yet.
     */
    private Map<String, Double> averageCategorySpeedMap = null;

    @CustomerSetting(name = "Navigation: category color")
    private String categoryColor = "";
    /**
     * Cache built from categoryColor by getCategoryColorMap(); null means it has not been built
     * yet.
     */
    private Map<String, Integer> categoryColorMap = null;

    @CustomerSetting(name = "Navigation: Map Defining Theme Names")
    private String mapDefiningThemeNames = "";

    @CustomerSetting(name = "Navigation: Navigable POI Theme Names")
    private String navigablePoiThemeNames = "";

    @CustomerSetting(name = "Navigation: default Source Poi Id")
    private int defaultSourcePoiId = -1; // no source poi set

    @CustomerSetting(name = "POI: Special POI Theme Names")
    private String specialPoiThemeNames = "";

    @CustomerSetting(name = "POI: Gastro Theme Name")
    private String gastroThemeName = "";

    @CustomerSetting(name = "Explore: default Explore Theme")
    private String defaultExploreTheme = "";

    @CustomerSetting(name = "poiInMapDefaultTheme")
    private String poiInMapDefaultTheme = "";

    @CustomerSetting(name = "routeOptionDefaultTheme")
    private String routeOptionDefaultTheme = "";

    /**
     * Used when the files give no "Explore: default Explore Mode".
     */
    @CustomerSetting(name = "Explore: default Explore Mode")
    private int defaultExploreMode = 1;

    @CustomerSetting(name = "Backend: Intervaltime for Check Backend Updates [ms]")
    private long backendUpdateCheckIntervaltime;

    @CustomerSetting(name = "Id of the default map")
    private int defaultMapId = -1;

    @CustomerSetting(name = "Local System: use internal local path for files")
    private boolean useInternalLocalPath;

    @CustomerSetting(name = "Vibrate Duration Time")
    private int vibrateDurationTime;

    @CustomerSetting(name = "Magnetic Declination from North at Position")
    private float magneticDeclinationFromNorthAtPosition;

    @CustomerSetting(name = "Photo: Proportion Width to Hight")
    private float photoProportionWidthToHight;

    @CustomerSetting(name = "Photo: Proportion Logo to Photo")
    private float proportionLogoToPhoto;

    @CustomerSetting(name = "Photo: Offset LeftAddLogo Proportion Width")
    private float offsetLeftAddLogoProportionWidth;

    @CustomerSetting(name = "Photo: Offset TopAddLogo Proportion Height")
    private float offsetTopAddLogoProportionHeight;

    @CustomerSetting(name = "GPS: Greatest Period of Time since last Gps Sinal is valid [ms]")
    private long greatestPeriodOfTimeSinceLastGpsSinalISValid;

    @CustomerSetting(name = "Photo: WallReplacementMedianOvercolorCollonsIn")
    private int photoWallReplacementMedianOvercolorCollonsIn;

    @CustomerSetting(name = "Photo: WallReplacementEdgeWide")
    private int photoWallReplacementEdgeWide;

    @CustomerSetting(name = "Photo: WallReplacementMinimumBrightnessSubstitution")
    private float photoWallReplacementMinimumBrightnessSubstitution;

    @CustomerSetting(name = "Photo: WallReplacementMinimumSaturationSubstitution")
    private float photoWallReplacementMinimumSaturationSubstitution;

    @CustomerSetting(name = "Photo: Logo Name")
    private String logoName;

    @CustomerSetting(name = "Photo: store name")
    private String photoStoreName;

    @CustomerSetting(name = "Camera: Auto Focus Interval Time in MS")
    private long cameraAutoFocusIntervalTimeMS;

    @CustomerSetting(name = "POI: sizeGreatestPossiblePoiSymbolProportionalToScreenHeight")
    private float sizeGreatestPossiblePoiSymbolProportionalToScreenHeight;

    @CustomerSetting(name = "POI: sizeMinimumPossiblePoiSymbolProportionalToScreenHeight")
    private float sizeMinimumPossiblePoiSymbolProportionalToScreenHeight;

    @CustomerSetting(name = "POI: scalePoiSymbolDistance")
    private float scalePoiSymbolDistance;

    @CustomerSetting(name = "GPS: offsetGpsAltitude")
    private int offsetGpsAltitude;

    @CustomerSetting(name = "OutOfRange: minimumDistanceExploreMode")
    private int minimumDistanceExploreMode;

    @CustomerSetting(name = "OutOfRange: minimumDistancePanoramaMode")
    private int minimumDistancePanoramaMode;

    @CustomerSetting(name = "GreatestPeriodOfTimeSinceLastSensorCalibration")
    private int GreatestPeriodOfTimeSinceLastSensorCalibration;

    @CustomerSetting(name = "Company Location")
    private String companyLocationString;
    /**
     * Cache for getCompanyLocation; stays null while companyLocationString cannot be parsed into
     * three parts.
     */
    private GeoLocation companyLocation;

    @CustomerSetting(name = "Photo: WallReplacementHueTolerance")
    private int photoWallReplacementHueTolerance;

    /**
     * The color settings are int fields, so readFromJSONObject parses them with Integer.parseInt.
     * A value must be one integer, not the semicolon form that parseColorString handles.
     */
    @CustomerSetting(name = "Color: Download Text and Bar")
    private int colorOfDownloadTextAndBar;

    @CustomerSetting(name = "Color: Title Text")
    private int colorOfTitleText;

    @CustomerSetting(name = "Color: Error Title Text")
    private int colorOfErrorTitleText;

    @CustomerSetting(name = "Bitmap: map_poi_bitmap offset x")
    private float bitmapMapPoiOffsetX;

    @CustomerSetting(name = "Bitmap: map_poi_bitmap offset y")
    private float bitmapMapPoiOffsetY;

    @CustomerSetting(name = "BitmapName: map_poi_bitmap")
    private String bitmapNameMapPoi;

    @CustomerSetting(name = "BitmapName: poi_selected")
    private String bitmapNamePoiSelected;

    @CustomerSetting(name = "BitmapName: map_location")
    private String bitmapNameMapLocation;

    @CustomerSetting(name = "Bitmap: map_poi_selected_bitmap offset x")
    private float bitmapMapPoiSelectedOffsetX;

    @CustomerSetting(name = "Bitmap: map_poi_selected_bitmap offset y")
    private float bitmapMapPoiSelectedOffsetY;

    @CustomerSetting(name = "BitmapName: map_poi_selected_bitmap")
    private String bitmapNameMapPoiSelected;

    @CustomerSetting(name = "MapLocation: offset X percental from left upper corner")
    private float offsetMapLocationXProcentalFromLeftUpperCorner;

    @CustomerSetting(name = "MapLocation: offset Y percental from left upper corner")
    private float offsetMapLocationYProcentalFromLeftUpperCorner;

    @CustomerSetting(name = "MapLocation: scale animation from value")
    private float mapLocationScaleAnimationFromValue;

    @CustomerSetting(name = "MapLocation: scale animation to value")
    private float mapLocationScaleAnimationToValue;

    @CustomerSetting(name = "BitmapName: poi_not_selected")
    private String bitmapNamePoiNotSelected;

    @CustomerSetting(name = "BitmapName: PhotoWall Background")
    private String bitmapNamePhotoWallBackground;

    @CustomerSetting(name = "POI: offset X percental from left upper corner")
    private float offsetPoiXProcentalFromLeftUpperCorner;

    @CustomerSetting(name = "POI: offset Y percental from left upper corner")
    private float offsetPoiYProcentalFromLeftUpperCorner;

    @CustomerSetting(name = "Navigation: step type text")
    private String stepTypeText = "";
    /**
     * Caches built by createStepTypeMaps from the step-type string just above; null means not yet
     * built.
     */
    private Map<String, String> stepTypeTextMap = null;

    @CustomerSetting(name = "Navigation: step type speech")
    private String stepTypeSpeech = "";
    /**
     * Speech counterpart of stepTypeTextMap, built in the same call.
     */
    private Map<String, String> stepTypeSpeechMap = null;

    @CustomerSetting(name = "Navigation: step type icon")
    private String stepTypeIcon = "";
    /**
     * Icon counterpart of stepTypeTextMap, built in the same call.
     */
    private Map<String, String> stepTypeIconMap = null;

    /**
     * These distance settings are strings rather than ints, so any text is stored as is. Their
     * getters parse them on demand and fall back to their own defaults.
     */
    @CustomerSetting(name = "Navigation: out of route distance")
    private String outOfRouteDistance = "";

    @CustomerSetting(name = "Navigation: out of marked slope distance")
    private String outOfMarkedSlopeDistance = "";

    @CustomerSetting(name = "Navigation: max speech distance")
    private String maximumSpeechDistance = "";

    @CustomerSetting(name = "Navigation: min speech distance")
    private String minimumSpeechDistance = "";

    @CustomerSetting(name = "Navigation: max speech distance poi")
    private String maximumSpeechDistancePoi = "";

    @CustomerSetting(name = "Navigation: min speech distance poi")
    private String minimumSpeechDistancePoi = "";
    // --------------  Customer configuration attributes section end -----------------
}
