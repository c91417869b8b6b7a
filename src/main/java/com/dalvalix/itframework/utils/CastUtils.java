/*
 * Converts any object to String or to a boxed primitive by parsing its toString() text. The branch
 * is chosen by comparing the requested Class against both the primitive and the wrapper class, and
 * a type that matches no branch yields null.
 */
package com.dalvalix.itframework.utils;

public class CastUtils {

	/**
	 * Return a primitive type cast of the value to cast
	 * 
	 * @param valueToCast
	 *            Value to cast to di primitive type
	 * @param primitiveType
	 *            Type of the primitive value
	 * @return A primitive value object of the primitive type
	 * 
	 * @throws ClassCastException
	 */
	public static <PrimitiveType> PrimitiveType castPrimitiveTypeValue(Object valueToCast, Class<PrimitiveType> primitiveType) throws ClassCastException {

		// The object to return
		Object result = null;

		// If its a string
		if (primitiveType.equals(String.class)) {
			String castedValue = ((String) valueToCast.toString());

			result = primitiveType.cast(castedValue);
		}
		else if (primitiveType.equals(int.class) || primitiveType.equals(Integer.class)) {
			// Parsing uses the object's text, so the Long 42L and the string "42" both give 42,
			// while "4.2" throws NumberFormatException. A null valueToCast throws
			// NullPointerException here and in every other branch.
			Integer castedValue = (Integer.valueOf(valueToCast.toString()));

			result = castedValue;
		}
		else if (primitiveType.equals(double.class) || primitiveType.equals(Double.class)) {
			Double castedValue = (Double.valueOf(valueToCast.toString()));

			result = castedValue;
		}
		else if (primitiveType.equals(float.class) || primitiveType.equals(Float.class)) {
			Float castedValue = (Float.valueOf(valueToCast.toString()));

			result = castedValue;
		}
		else if (primitiveType.equals(long.class) || primitiveType.equals(Long.class)) {
			Long castedValue = (Long.valueOf(valueToCast.toString()));

			result = castedValue;
		}
		else if (primitiveType.equals(short.class) || primitiveType.equals(Short.class)) {
			Short castedValue = (Short.valueOf(valueToCast.toString()));

			result = castedValue;
		}
		else if (primitiveType.equals(boolean.class) || primitiveType.equals(Boolean.class)) {
			// Boolean.valueOf never throws: only text equal to "true", ignoring case, gives true,
			// and any other text gives false.
			Boolean castedValue = (Boolean.valueOf(valueToCast.toString()));

			result = castedValue;
		}

		return (PrimitiveType) result;
	}
}
