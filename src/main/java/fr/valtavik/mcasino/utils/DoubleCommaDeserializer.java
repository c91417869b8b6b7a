package fr.valtavik.mcasino.utils;

import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.dalvalix.itframework.utils.Log;

import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * Prend en compte les valeurs du type 13,45
 */
public class DoubleCommaDeserializer extends JsonDeserializer<Double>{

    private static final String TAG = DoubleCommaDeserializer.class.getSimpleName();

    @Override
    public Double deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
        // Returned as -1 for empty text or text that fails to parse, so callers cannot tell that
        // from a real -1.
        double result = -1;

        // Valeur numérique JSON à virgule : lue directement, sans passer par le format français
        if (jsonParser.getCurrentToken() == JsonToken.VALUE_NUMBER_FLOAT) {
            return jsonParser.getDoubleValue();
        }

        // Récupération de la valeur en tant que String même si c'est un double
        String strDouble = jsonParser.getValueAsString();

        // Reads other scalars as text so both a JSON integer and a string like "13,45" reach the
        // French parser.
        if (!TextUtils.isEmpty(strDouble)) {

            // With the custom Locale as parameter
            NumberFormat format = NumberFormat.getInstance(Locale.FRANCE);
            try {
                // French format takes the comma as decimal separator: "13,45" gives 13.45. Parsing
                // stops at the first unusable character without error.
                result = format.parse(strDouble).doubleValue();

            } catch (ParseException e) {
                Log.e(TAG, "", e);
            }
        }

        return result;
    }
}
