/*
 * Performs HTTP GETs through URLConnection: openConnection rewrites the URL, follows Location
 * headers and yields a connected stream, and a read loop buffers the whole body in 1000-byte
 * chunks as text, bytes or a stream for a consumer. Consumer-style calls throw a bare
 * RuntimeException on failure, the TextResponse calls set failed instead, and getAsync pairs a
 * call with a State whose cancel flag every read loop checks.
 */
package me.altedor.tools.net;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import me.altedor.tools.Async;
import me.altedor.tools.UrlHosts;

public class Http
{
  /**
   * A fresh State is never canceled, so the body is read to its end.
   */
  public static void get(String url, BodyConsumer consumer) { get(url, consumer, new State()); }

  private static void get(String zUrl, BodyConsumer zConsumer, final State state) {
    try {
      InputStream zOut = openInputStream(zUrl);
      // A read error reaches the consumer as null; an exception the consumer throws is rethrown as
      // RuntimeException too.
      zConsumer.consume(readStreamAsText(zOut, state));
    } catch (Exception e) {
      throw new RuntimeException();
    }
  }

  private static void get(String zUrl, BytesConsumer zConsumer, final State state) {
    try {
      InputStream zOut = openInputStream(zUrl);
      zConsumer.consume(readStreamAsBytes(zOut, state));
    } catch (Exception e) {
      throw new RuntimeException();
    }
  }

  private static void get(String url, ArrayStreamConsumer consumer, final State state) {
    try { readStream(openInputStream(url), consumer, state); } catch (Exception e) { throw new RuntimeException(); }
  }

  public static TextResponse get(final Request r) {
    TextResponse response = new TextResponse();
    try {
      // A URL that is not HTTP fails the cast and is reported through failed, like any other open
      // error.
      // The timeout is set before connecting, so it bounds the connect and redirects too.
      HttpURLConnection con = (HttpURLConnection) openConnection(r.url, r.timeout);
      return get(con, response);
    } catch (Exception e) { response.failed = true; return response; }
  }

  public static TextResponse get(HttpURLConnection con) {
    TextResponse response = new TextResponse();
    try { return get(con, response); } catch (Exception e) {response.failed = true; return response;}
  }

  private static TextResponse get(HttpURLConnection zConnection, TextResponse res) {
    // Status is filled before the body is read, so an error code such as 404, whose getInputStream
    // throws, still appears alongside failed.
    try { res.status = String.valueOf(zConnection.getResponseCode()); } catch(Exception e) { res.status = ""; }

    try {
      res.method = zConnection.getRequestMethod();
      InputStream body = zConnection.getInputStream();
      // If the read itself breaks, text is null while failed stays false.
      res.text = readStreamAsText(body, new State());
    } catch (Exception e) {
      res.failed = true;
    }

    return res;
  }

  private static String readStreamAsText(InputStream zIn, final State state) {
    ByteArrayOutputStream out = null;
    try {
      out = new ByteArrayOutputStream();
      BufferedInputStream strin = new BufferedInputStream(zIn);

      try {
        int len = 0;
        int buffSize = 1000;
        // The flag is checked before and after each blocking read, so a cancel takes effect once
        // the current read returns; e.g. a 2500-byte body needs at least three reads before read
        // returns -1.
        while (!state.isCanceled) {
          byte[] buffer = new byte[buffSize];
          len = (state.isCanceled) ? 0 : strin.read(buffer, 0, buffSize);

          if (len < 0 || state.isCanceled)
            break;

          out.write(buffer, 0, len);
        }
        if (!state.isCanceled) {
          // Bytes are always decoded as UTF-8.
          String text = out.toString("UTF-8");
          strin.close();
          return text;
        }
      } finally {
        try {strin.close();} catch(Throwable y) { }
      }
    } catch(Exception e) {
      // read errors give a null result unless the request was canceled
    } finally { try { if (out != null) out.close(); } catch (Throwable e) {} }

    if (state.isCanceled)
      throw new RuntimeException();
    else
      return null;
  }

  /**
   * Same loop and cancel rules as readStreamAsText, but the collected bytes are returned
   * undecoded.
   */
  private static byte[] readStreamAsBytes(InputStream zIn, final State state) {
    ByteArrayOutputStream out = null;
    try {
      out = new ByteArrayOutputStream();
      BufferedInputStream strin = new BufferedInputStream(zIn);

      try {
        int len = 0;
        int buffSize = 1000;
        while (!state.isCanceled) {
          byte[] buffer = new byte[buffSize];
          len = (state.isCanceled) ? 0 : strin.read(buffer, 0, buffSize);

          if (len < 0 || state.isCanceled)
            break;

          out.write(buffer, 0, len);
        }
        if (!state.isCanceled) {
          byte[] bytes = out.toByteArray();
          strin.close();
          return bytes;
        }
      } finally {
        try {strin.close();} catch(Throwable y) { }
      }
    } catch(Exception e) {
      // read errors give a null result unless the request was canceled
    } finally { try { if (out != null) out.close(); } catch (Throwable e) {} }

    if (state.isCanceled)
      throw new RuntimeException();
    else
      return null;
  }

  private static void readStream(InputStream zIn, ArrayStreamConsumer consumer, final State state) {
    boolean executed = false;
    ByteArrayOutputStream out = null;
    try {
      out = new ByteArrayOutputStream();
      BufferedInputStream strin = new BufferedInputStream(zIn);

      try {
        int len = 0;
        int buffSize = 1000;
        while (!state.isCanceled) {
          byte[] buffer = new byte[buffSize];
          len = (state.isCanceled) ? 0 : strin.read(buffer, 0, buffSize);

          if (len < 0 || state.isCanceled)
            break;

          out.write(buffer, 0, len);
        }
        if (!state.isCanceled) {
          executed = true;
          // The consumer gets the buffer before it is closed; if it throws, executed is already
          // true and the call ends in RuntimeException.
          consumer.consume(out);
          strin.close();
          return;
        }
      } finally {
        try {strin.close();} catch(Throwable y) { }
      }
    } catch(Exception e) {
      // handled below
    } finally { try { if (out != null) out.close(); } catch (Throwable e) {} }

    // a read error before the consumer ran is reported as null content
    if (!executed && !state.isCanceled)
      consumer.consume(null);
    else
      throw new RuntimeException();
  }

  public static InputStream openInputStream(final String zUrl) {
    try { return openConnection(zUrl).getInputStream(); } catch (Exception e) { throw new RuntimeException(); }
  }

  public static URLConnection openConnection(final String zUrl) { return openConnection(zUrl, 0); }

  private static URLConnection openConnection(final String zUrl, final int timeout) {
    try {
      String url = UrlHosts.makeAsDesktopUrl(zUrl);
      URL u = new URL(url);
      URLConnection connection = u.openConnection();
      connection.setConnectTimeout(timeout);
      connection.setReadTimeout(timeout);
      // A desktop browser User-Agent goes with the desktop-form URL produced above.
      connection.setRequestProperty("User-Agent",
                           "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/65.0.3325.181 Safari/537.36");
      connection.connect();
      // Each Location header starts a new connection to that value, which is passed whole to new
      // URL, so it must be an absolute URL.
      url = connection.getHeaderField("Location");
      url = url == null ? connection.getHeaderField("location") : url;
      return url == null ? connection : openConnection(url, timeout);
    } catch (Exception e) {
      throw new RuntimeException();
    }
  }

  /**
   * Each call gets its own State, shared only by the task and the returned object's cancel.
   */
  public static Async getAsync(String url, BodyConsumer bconsumer) {
    final State state = new State();
    return new HttpAsyncImp(state, ()-> get(url, bconsumer, state));
  }

  public static Async getAsync(String url, BytesConsumer bconsumer) {
    final State state = new State();
    return new HttpAsyncImp(state, ()-> get(url, bconsumer, state));
  }

  public static Async getAsync(String url, ArrayStreamConsumer consumer) {
    final State state = new State();
    return new HttpAsyncImp(state, ()-> {
      try {
        get(url, consumer, state);
      } catch (Exception x) {
        // Any exception, cancellation included, becomes a call with an empty stream.
        consumer.consume(new ByteArrayOutputStream());// if some error occurs
      }
    });
  }

  /**
   * Single flag written by cancel and read by the reading thread.
   */
  private static final class State {
    public volatile boolean isCanceled = false;
  }

  private static final class HttpAsyncImp extends Async {
    private State state;
    private HttpAsyncImp(State state, Runnable task) { super(task); this.state = state; }
    /**
     * Sets the shared flag that the read loops poll, then runs the base cancel.
     */
    @Override
    public void cancel() { synchronized (this) { state.isCanceled = true; super.cancel(); } }
  }
}
