package me.altedor.tools;

import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UrlHosts
{
  private String shorts[];
  private String hosts[];

  public static final boolean isUrl(String url) { try { new URL(url); return true; } catch (Exception x) {return false;} }

  public UrlHosts(String hosts[], String... shorts) {
    this.hosts = hosts;
    this.shorts = shorts;
  }

  public boolean isHostUrl(String url) {
    String[] httpPrefixes = buildHttpPrefixes();
    for (String host : hosts) {
      for (String httpPrefix : httpPrefixes) {
        if (url.startsWith(httpPrefix+host))
          return true;
      }
    }

    return false;
  }

  public boolean isShortendUrl(String url) { return shorts != null && new UrlHosts(shorts).isHostUrl(url); }

  public static String makeAsDesktopUrl(String url) {
    final String host = url.trim();
    final String[] httpPrefixes = buildMobileHttpPrefixes();
    final Map<String, String> desktopPrefixes = new ConcurrentHashMap<>();
    desktopPrefixes.put(httpPrefixes[0], "http://www.");
    desktopPrefixes.put(httpPrefixes[1], "https://www.");

    String desktopUrl = host;
    for (String httpPrefix : httpPrefixes) {
      if (desktopUrl.startsWith(httpPrefix))
        desktopUrl = desktopPrefixes.get(httpPrefix) + Strings.removeAtZeroIndex(httpPrefix, desktopUrl);
    }

    return desktopUrl;
  }

  private static String[] buildHttpPrefixes() {
    return new String[] { "http://www.", "http://", "http://m.", "https://www.", "https://", "https://m." };
  }

  private static String[] buildMobileHttpPrefixes() {
    return new String[] { "http://m.", "https://m." };
  }
}
