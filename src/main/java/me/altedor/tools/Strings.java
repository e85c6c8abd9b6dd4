/*
 * Pulls values out of JSON-like and HTML text by substring search, not parsing; most helpers
 * return null when a marker is missing.
 */
package me.altedor.tools;

import java.util.ArrayList;
import java.util.List;

public class Strings
{
  public static String removeAll(String part, String text) { return text.replace(part, ""); }
  /**
   * The result starts at begin, keeps it, and stops before the next end: ("a:1,b","a",",") gives
   * "a:1".
   */
  public static String pickFrom(String text, String begin, String end) {
    int beginIndex = text.indexOf(begin);
    if (beginIndex >= 0) {
      int endIndex = text.indexOf(end, beginIndex);
      if (endIndex >= 0 && endIndex >= beginIndex)
        return text.substring(beginIndex, endIndex);
    }

    return null;
  }

  /**
   * Backslashes go first; each key-to-comma match is unquoted and accepted only if it starts with
   * key and a colon, else deleted and the search repeats.
   */
  public static String pickAsJson(final String key, final String text) {
    String rest = removeAll("\\", text);
    while (true) {
      String found = pickFrom(rest, key, ",");
      if (found != null) {
        String entry = removeAll("\"", found).trim();
        if (entry.indexOf(key+":") == 0)
          return removeAll(key+":", entry);
        else
          rest = rest.replace(found, "");
      } else {
        return null;
      }
    }
  }

  /**
   * For key list and "list":[{"a":1}] only the second pattern matches, and [{"a":1}] is returned.
   */
  public static String pickArrayAsJson(final String key, final String text) {
    String marker = key + ":["; String arrayEnd = "}]", found = pickFrom(text, marker, arrayEnd);
    if (found == null) { marker = key + "\":["; found = pickFrom(text, marker, arrayEnd); }
    return found != null ? "[" + removeAll(marker, found+arrayEnd) : null;
  }

  /**
   * <b id="x">hi</b> with tag b gives hi.
   */
  public static String pickAsHtmlTag(final String tag, final String text) {
    String found = pickFrom(text, "<" + tag, "</" + tag + ">");
    if (found == null) return null;
    found = found.replace("<"+tag, "");
    int contentStart = found.indexOf(">");
    if (contentStart >= 0 && ++contentStart < found.length())
      found = found.substring(contentStart, found.length());
    return found;
  }

  public static String removeAtZeroIndex(String prefix, String text) { return text.substring(prefix.length()); }

  public static String removeFirst(String part, String text) {
    String before = text, after = "";
    int index = text.indexOf(part);
    if (index >= 0) {
      index += part.length();
      if (text.length() > index) after = text.substring(index);
      before = text.substring(0, index - part.length());
    }

    return before + after;
  }

  /**
   * Null unless some ] lies at least two characters after the first [; each key value is taken up
   * to a comma and deleted, so [{"id":1,"n":2},{"id":3,"n":4}] with id gives 1 and 3.
   */
  public static List<String> pickFromJsonArray(String text, String key) {
    int arrayStart = text.indexOf("["), arrayEnd = text.lastIndexOf("]");
    if (++arrayStart == 0 || --arrayEnd <= 0 || arrayEnd < arrayStart)
      return null;

    String rest = removeAll("\"", text);
    List<String> values = new ArrayList<String>();
    key = key + ":";
    while (true) {
      int keyIndex = rest.indexOf(key), commaIndex = rest.indexOf(",", keyIndex);
      if (keyIndex > 0 && keyIndex < rest.length() && commaIndex >= keyIndex) {
        String entry = rest.substring(keyIndex, commaIndex);
        values.add(removeAtZeroIndex(key, entry));
        rest = rest.substring(0, keyIndex) + rest.substring(commaIndex + 1);
      } else {
        break;
      }
    }

    return values;
  }

  /**
   * Null when no dot follows the first character, the dot is last or a '/' follows it.
   */
  public static String pickExtensionOfUri(String zUri) {
    int extensionStart = zUri.lastIndexOf(".") + 1;
    if (extensionStart > 1 && extensionStart < zUri.length() && zUri.indexOf('/', extensionStart) < 0)
      return zUri.substring(extensionStart);
    else
      return null;
  }
}
