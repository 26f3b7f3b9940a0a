/*
 * Checked exception that carries only a message, passed to Exception.
 */
package com.rallatra.libs.sqlite;

public class FileException extends Exception {
    public FileException(String message) {
        super(message);
    }
}
