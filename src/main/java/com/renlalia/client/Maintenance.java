package com.renlalia.client;

/**
 * Server maintenance notice held by MConsCalculate.
 */
public class Maintenance {
}
