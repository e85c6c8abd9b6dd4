/*
 * Reads the Wi-Fi state and the IPv4 address WifiManager reports for the current connection,
 * formatting it as a dotted string.
 */
package me.altedor.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.util.Log;

public class WifiWrapper
{
  private static final String __tag = "Main.Net";
  private WifiManager wifiMan;
  private ConnectivityManager connMan;

  private static void log(String zMessage) { Log.d(__tag, zMessage); }

  /**
   * Services come from the application context, so the wrapper does not hold on to the passed-in
   * Activity or Service context.
   */
  public WifiWrapper(Context ctx) {
    final Context appCtx = ctx.getApplicationContext();
    wifiMan = (WifiManager) appCtx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    connMan = (ConnectivityManager) appCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
  }

  public String getWifiIpAddressString() { return wifiIpAddressAsString(getWifiIpAddress()); }

  public int getWifiIpAddress() { return wifiMan.getConnectionInfo().getIpAddress(); }

  public boolean isWifiEnabled() { return wifiMan.isWifiEnabled(); }

  // 0 means no address; addresses with a high last octet are negative ints
  public boolean isWifiConnected() { return getWifiIpAddress() != 0; }

  /**
   * Zero gives "0"; otherwise each octet is taken with & 255 and an unsigned shift that keeps the
   * sign bit from spreading, e.g. 0x0100A8C0 gives 192.168.0.1.
   */
  private String wifiIpAddressAsString(final int ip) {
    String   address = "0";
    if (ip != 0) {
      int x = ip;
      address = "";
      // the address is stored low octet first
      for (int i = 4; i > 0; ) {
        address += (i < 4 ? "." : "") + (x & 255);
        x = x >>> 8;
        if (--i <= 0 && x != 0)
          throw new IllegalArgumentException();
      }
    }
    return address;
  }
}
