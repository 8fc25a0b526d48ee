/*
 * Unchecked exception with no fields or message of its own.
 */
package com.altedor.tools;

public class InvalidDateException extends RuntimeException {
}
