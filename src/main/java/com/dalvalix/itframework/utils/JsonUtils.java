/*
 * Wraps a single shared Jackson ObjectMapper for reading and writing JSON. Any failure becomes an
 * ITException of kind JSON_ERROR that keeps the original cause.
 */
package com.dalvalix.itframework.utils;

import com.dalvalix.itframework.exception.ITException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON (de)serialisation with Jackson. Properties the class does not know are ignored, so data
 * saved by an older or newer model still reads back.
 */
public class JsonUtils {

	/**
	 * One mapper is built once when the class loads and is shared by every call; nothing
	 * reconfigures it afterwards.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	public static <T> T deserializeJson(String json, Class<T> cls) throws ITException {
		// Every Exception is caught, not only Jackson's, so callers deal with a single checked
		// type whose message names the target class, e.g. "Cannot read Store from JSON: ...".
		try {
			return MAPPER.readValue(json, cls);
		} catch (Exception e) {
			throw new ITException("Cannot read " + cls.getSimpleName() + " from JSON: " + e.getMessage(),
					ITException.ITExceptionsType.JSON_ERROR, e);
		}
	}

	/**
	 * Serialises any object; a failure carries the cause but no class name.
	 */
	public static String serializeJson(Object object) throws ITException {
		try {
			return MAPPER.writeValueAsString(object);
		} catch (Exception e) {
			throw new ITException("Cannot write JSON: " + e.getMessage(), ITException.ITExceptionsType.JSON_ERROR, e);
		}
	}
}
