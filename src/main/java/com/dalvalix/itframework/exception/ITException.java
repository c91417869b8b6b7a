/*
 * A checked exception that carries a failure kind alongside its message. getITExceptionMessage
 * puts the kind in front of the text, and JsonUtils raises it with JSON_ERROR.
 */
package com.dalvalix.itframework.exception;

/**
 * Checked exception of the framework, tagged with the kind of failure.
 */
public class ITException extends Exception {

	private static final long serialVersionUID = 1L;

	public enum ITExceptionsType {
		DATABASE_ERROR,
		JSON_ERROR
	}

	/**
	 * Set by both constructors and never changed afterwards. A null kind prints as "null: ..." in
	 * the combined message.
	 */
	private final ITExceptionsType type;

	public ITException(String message, ITExceptionsType type) {
		super(message);
		this.type = type;
	}

	public ITException(String message, ITExceptionsType type, Throwable cause) {
		super(message, cause);
		this.type = type;
	}

	/**
	 * @return the message prefixed with the kind of failure, e.g. "DATABASE_ERROR: ..."
	 */
	public String getITExceptionMessage() {
		return type + ": " + getMessage();
	}
}
