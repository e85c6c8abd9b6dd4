/*
 * Pulls values out of JSON-like and HTML text by substring search, not parsing; most helpers
 * return null when a marker is missing.
 */
package me.altedor.tools;

import java.util.ArrayList;
import java.util.List;

public class Strings
{
  public static String removeAll(String x, String y) { return y.replace(x, ""); }
  /**
   * The result starts at begin, keeps it, and stops before the next end: ("a:1,b","a",",") gives
   * "a:1".
   */
  public static String pickFrom(String x, String begin, String end) {
    int s = x.indexOf(begin);
    if (s >= 0) {
      int e = x.indexOf(end, s);
      if (e >= 0 && e >= s)
        return x.substring(s, e);
    }

    return null;
  }

  /**
   * Backslashes go first; each key-to-comma match is unquoted and accepted only if it starts with
   * key and a colon, else deleted and the search repeats.
   */
  public static String pickAsJson(final String key, final String x) {
    String a = removeAll("\\", x);
    while (true) {
      String b = pickFrom(a, key, ",");
      if (b != null) {
        String c = removeAll("\"", b).trim();
        if (c.indexOf(key+":") == 0)
          return removeAll(key+":", c);
        else
          a = a.replace(b, "");
      } else {
        return null;
      }
    }
  }

  /**
   * For key list and "list":[{"a":1}] only the second pattern matches, and [{"a":1}] is returned.
   */
  public static String pickArrayAsJson(final String key, final String x) {
    String t = key + ":["; String e = "}]", z = pickFrom(x, t, e);
    if (z == null) { t = key + "\":["; z = pickFrom(x, t, e); }
    return z != null ? "[" + removeAll(t, z+e) : null;
  }

  /**
   * <b id="x">hi</b> with tag b gives hi.
   */
  public static String pickAsHtmlTag(final String tag, final String x) {
    String z = pickFrom(x, "<" + tag, "</" + tag + ">");
    if (z == null) return null;
    z = z.replace("<"+tag, "");
    int q = z.indexOf(">");
    if (q >= 0 && ++q < z.length())
      z = z.substring(q, z.length());
    return z;
  }

  public static String removeAtZeroIndex(String z, String x) { return x.substring(z.length()); }

  public static String removeFirst(String z, String x) {
    String a = x, b = "";
    int i = x.indexOf(z);
    if (i >= 0) {
      i += z.length();
      if (x.length() > i) b = x.substring(i);
      a = x.substring(0, i - z.length());
    }

    return a + b;
  }

  /**
   * Null unless some ] lies at least two characters after the first [; each key value is taken up
   * to a comma and deleted, so [{"id":1,"n":2},{"id":3,"n":4}] with id gives 1 and 3.
   */
  public static List<String> pickFromJsonArray(String x, String key) {
    int s = x.indexOf("["), e = x.lastIndexOf("]");
    if (++s == 0 || --e <= 0 || e < s)
      return null;

    String z = removeAll("\"", x);
    List<String> w = new ArrayList<String>();
    key = key + ":";
    while (true) {
      int t = z.indexOf(key), g = z.indexOf(",", t);
      if (t > 0 && t < z.length() && g >= t) {
        String a = z.substring(t, g);
        w.add(removeAtZeroIndex(key, a));
        z = z.substring(0, t) + z.substring(g + 1);
      } else {
        break;
      }
    }

    return w;
  }

  /**
   * Null when no dot follows the first character, the dot is last or a '/' follows it.
   */
  public static String pickExtensionOfUri(String zUri) {
    int s = zUri.lastIndexOf(".") + 1;
    if (s > 1 && s < zUri.length() && zUri.indexOf('/', s) < 0)
      return zUri.substring(s);
    else
      return null;
  }
}
