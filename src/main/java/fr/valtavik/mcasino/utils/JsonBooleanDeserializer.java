/*
 * Reads a JSON value as text and maps it to a Boolean that is true only when the text equals "0",
 * ignoring case; any other text gives false.
 */
package fr.valtavik.mcasino.utils;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class JsonBooleanDeserializer extends JsonDeserializer<Boolean> {

    @Override
    public Boolean deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {

        // A new mapper is created for each value, and it reads the current token as a String.
        ObjectMapper mapper = new ObjectMapper();
        return mapper.readValue(jsonParser, String.class).equalsIgnoreCase("0");

    }

}
