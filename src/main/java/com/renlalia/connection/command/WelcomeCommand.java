/*
 * Builds the welcome command text by placing the word welcome between the inherited prefix and
 * suffix.
 */
package com.renlalia.connection.command;

public class WelcomeCommand extends MCommand {
  public WelcomeCommand() {
    cmd = prefix;
    cmd += "welcome";
    cmd += suffix;
  }
}
