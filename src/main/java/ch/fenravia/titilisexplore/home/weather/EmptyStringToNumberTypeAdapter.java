/*
 * Gson adapter for Number fields that accepts empty strings from the JSON source. Reading turns a
 * JSON null into null and "" into the Integer 0. Any other string or number token becomes the type
 * NumberUtils.createNumber picks from its text, for example an Integer for "12". Writing emits
 * null or the number as given.
 */
package ch.fenravia.titilisexplore.home.weather;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.apache.commons.lang3.math.NumberUtils;

public class EmptyStringToNumberTypeAdapter extends TypeAdapter<Number> {

    @Override
    public void write(final JsonWriter jsonWriter, final Number number) throws IOException {
        if (number == null) {
            jsonWriter.nullValue();
        } else {
            jsonWriter.value(number);
        }
    }

    @Override
    public Number read(final JsonReader jsonReader) throws IOException {
        Number retVal = null;
        // The null token must be consumed with nextNull, or the reader would stay positioned on
        // it.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
        } else {
            try {
                String stringValue = jsonReader.nextString();
                if ("".equals(stringValue)) {
                    retVal = 0;
                } else {
                    retVal =  NumberUtils.createNumber(stringValue);
                }
            } catch (final NumberFormatException e) {
                // Text that is not a number, such as "abc", surfaces as Gson's
                // JsonSyntaxException, so it fails like any other parse error.
                throw new JsonSyntaxException(e);
            }
        }
        return retVal;
    }
}
