/*
 * Loads the messages bundle once, for the default locale, when the class initialises; an unknown
 * key throws MissingResourceException.
 */
package pl.dormezo.hyperon.common.utils;

import java.util.ResourceBundle;

/**
 * Reads texts of the messages bundle.
 */
public final class Messages {

  private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("messages");

  private Messages() {
  }

  public static String message(String key) {
    return BUNDLE.getString(key);
  }
}
