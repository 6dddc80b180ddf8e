/*
 * Declares a checked exception type that adds no fields, constructors or methods.
 */
package com.renlalia.inapp;

public class IabException extends Exception {
}
