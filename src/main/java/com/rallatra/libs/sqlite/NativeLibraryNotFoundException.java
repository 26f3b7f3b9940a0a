/*
 * Checked exception that carries only a message, passed to Exception.
 */
package com.rallatra.libs.sqlite;

public class NativeLibraryNotFoundException extends Exception {
    public NativeLibraryNotFoundException(String message) {
        super(message);
    }
}
