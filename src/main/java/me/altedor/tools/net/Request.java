/*
 * Holds a GET's URL, a timeout in milliseconds and a charset; Http.get(Request) uses url and
 * timeout.
 */
package me.altedor.tools.net;

import java.nio.charset.Charset;

public final class Request
{
  public String url;
  public int timeout;
  public Charset charset;

  public Request() {}

  public Request(String url, int timeout, Charset charset) {
    this.url = url;
    this.timeout = timeout;
    this.charset = charset;
  }
}
