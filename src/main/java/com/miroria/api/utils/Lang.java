package com.miroria.api.utils;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;
import javax.swing.ImageIcon;

/**
 * The language of the user interface: the current locale, the locales the program offers,
 * their flags, and the layout direction that a locale needs.
 */
public class Lang {

  private static final Locale[] SUPPORTED = {
      Locale.ENGLISH, new Locale("fi"), new Locale("ko"), new Locale("ru"), new Locale("uk"), new Locale("zh")
  };

  private static Locale current = Locale.getDefault();

  private Lang() {
  }

  public static Locale getCurrentLocale() {
    return current;
  }

  public static Locale[] getSupportedLocales() {
    return SUPPORTED.clone();
  }

  public static void setLanguage(String language) {
    setLanguage(language, "");
  }

  public static void setLanguage(String language, String country) {
    current = new Locale(language, country == null ? "" : country);
    Locale.setDefault(current);
  }

  /** Whether the current language is written right to left. */
  public static boolean isRTL() {
    return !ComponentOrientation.getOrientation(current).isLeftToRight();
  }

  /** Whether names in the current language are given as one name rather than first name and surname. */
  public static boolean isSingleName() {
    String l = current.getLanguage();
    return l.equals("zh") || l.equals("ja") || l.equals("ko");
  }

  /** Whether a bundle must be (re)loaded: it is missing or was not loaded for the current locale. */
  public static boolean resourceRequiresLoading(ResourceBundle bundle) {
    return bundle == null || !current.equals(bundle.getLocale());
  }

  /** Lays the component out in the direction of the current language. */
  public static void setOrientation(Component component) {
    if (component != null) {
      component.applyComponentOrientation(ComponentOrientation.getOrientation(current));
    }
  }

  /** The flag of a locale's country or language, or null when the program has none. */
  public static ImageIcon getFlag(Locale locale) {
    String code = locale.getCountry().length() > 0 ? locale.getCountry() : locale.getLanguage();
    URL url = Lang.class.getResource("flags/" + code.toLowerCase() + ".png");
    return url == null ? null : new ImageIcon(url);
  }
}
