/*
 * Declares a class with only the implicit default constructor and no state.
 */
package com.renlalia.inapp;

public class Inventory {
}
