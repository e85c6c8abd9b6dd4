/*
 * Serves HTTP/1.1 replies from a blocking server socket. The constructor binds a port, loop
 * accepts connections until shutdown, and each socket is answered on its own thread. For each
 * connection, Request parses the header lines into RequestData, and the caller's
 * ResponseDataBuilder supplies headers plus a file, string or stream body. RangeResponser then
 * turns the reply into a 206 partial response when a Range header asks for one. Each socket gets
 * one reply and is closed. The stopped flag is volatile so that a shutdown made on another thread
 * is seen by loop.
 */
package me.altedor.tools;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DirServer {

	private DirServerStateListener listener;
	private ResponseDataBuilder builder;
	private int port = -1;
	private static final String TAG = "Main.Net";
	private volatile boolean stopped;
	private ServerSocket server;

	/**
	 * Tries ports 5000 through 65534 in order and keeps the first that binds. If none binds, it
	 * throws IllegalStateException before onInit, so the listener only ever hears about a server
	 * that holds a port.
	 */
	public DirServer(DirServerStateListener listener, ResponseDataBuilder builder) {
		// take the first free port starting from 5000
		for (int p = 5000; p < 65535; p++) {
			try {
				this.server = new ServerSocket(p);
				this.port = p;
				break;
			} catch (Exception e) {}
		}

		if (this.port < 0) throw new IllegalStateException();

		this.listener = listener;
		this.builder = builder;
		// The socket is already bound here, so connections that arrive before loop starts wait in
		// the socket's backlog.
		listener.onInit(this);
	}
	private static void log(String data) {
		Log.d(TAG, data);
	}
	public int getPort() {
		return this.port;
	}
	/**
	 * Closing the socket makes a blocked accept throw, which lets loop see stopped and exit.
	 * Returns false if close fails.
	 */
	public boolean shutdown() {
		try {
			this.stopped = true;
			this.server.close();
			return true;
		}
		catch (Exception e) {}
		return false;
	}
	/**
	 * Blocks the calling thread. Accept failures are swallowed and the loop tries again; only the
	 * stopped flag ends it.
	 */
	public void loop() {
		this.stopped = false;
		while (true) {
			if (this.stopped) break;
			try {
				final Socket request = this.server.accept();
				// Each accepted socket is answered on its own thread, so a slow client does not
				// hold up accepting.
				Async.run(() -> {
					try {
						this.response(request);
					}
					catch (Exception e) {}
				});
			}
			catch (Exception e) {}
		}
	}

	private void response(Socket request) {
		try {
			// Request reads the header block in its constructor, so a dropped or unreadable
			// connection fails here and is only logged.
			Responser r = new RangeResponser(new Request(request));
			r.send(this.builder);
		}
		catch (Exception e) { log("response failed: " + e); }
	}

	public interface ResponseDataBuilder {
		ResponseData buildResponse(RequestData request);
	}

	public interface DirServerStateListener {
		void onInit(DirServer server);
	}

	/**
	 * Holds response headers and one body, whose kind is chosen by the constructor used.
	 */
	public static class ResponseData {

		private Map<String, String> headers;
		private File bodyFile = null;
		private String bodyString = null;
		private InputStream input;

		public ResponseData(Map<String, String> headers, File body) {
			this.headers = headers;
			this.bodyFile = body;
		}

		public ResponseData(Map<String, String> headers, String body) {
			this.headers = headers;
			this.bodyString = body;
		}

		public ResponseData(Map<String, String> headers, InputStream input) {
			this.headers = headers;
			this.input = input;
		}

		/**
		 * Checks file, then string, then stream, and returns null when the chosen body was itself
		 * null.
		 */
		public Object get() {
			if (this.bodyFile != null) return this.bodyFile;
			else if (this.bodyString != null) return this.bodyString;
			else if (this.input != null) return this.input;
			else return null;
		}

	}

	/**
	 * Adds single-range support. It parses the Range header, then, when headers are built, checks
	 * it against content-length to choose 206 or 416 and sets the skip and length that writeTo
	 * uses.
	 */
	private class RangeResponser extends Responser {

		private long rangeStart = -1;
		private long rangeEnd = -1;

		RangeResponser(Request req) {
			super(req);
			// With no Range header, range is null and replace throws. Both bounds then stay -1, so
			// the reply is a plain 200.
			try { initResponseLength(req.data.headers.get("range")); }
			catch (Exception e) {}
		}

		/**
		 * split drops trailing empty strings, so "bytes=100-" gives one element: the index error
		 * is caught and end becomes 0, which means open-ended. "bytes=-500" fails on the empty
		 * start and leaves both bounds at -1, so a suffix range gets the full 200 reply.
		 */
		private void initResponseLength(final String range) {
			String rangeNumsStr = range.replace("bytes=", "");
			String[] rangeNums = rangeNumsStr.split("-");
			if (rangeNums.length > 0) {
				try {
					this.rangeStart = Math.abs(Long.valueOf(rangeNums[0]));
					this.rangeEnd = Math.abs(Long.valueOf(rangeNums[1].trim().length() == 0 ? "0" : rangeNums[1]));
				}
				catch (Exception e) {
					if (this.rangeStart >= 0) {
						this.rangeEnd = 0;
					}
				}
			}
		}

		@Override
		public void onBuildResponseHeader(Map<String, String> headers) {
			// Works only when the builder put a numeric content-length header. For a 1000-byte
			// body, bytes=100-199 gives content-length 100, content-range "bytes 100-199/1000", a
			// skip of 100 and a send of 100. bytes=100- sets the end to 999. An end of 1000 or
			// more gives 416.
			String cLenS = headers.get("content-length");
			if (cLenS != null) {
				try {
					long cLen = Long.valueOf(cLenS);
					if (this.rangeStart < cLen && this.rangeStart >= 0) {
						// Range ends are inclusive: the last byte is cLen - 1.
						if (this.rangeEnd >= cLen) {
							this.status = 416;
						}
						else {
							// An end of 0 or less is treated as open-ended and filled with the
							// last byte index.
							if (this.rangeEnd == 0 || this.rangeEnd < 0) {
								this.rangeEnd = cLen - 1;
							}
							if (this.rangeEnd >= this.rangeStart) {
								headers.put("content-length", String.valueOf(this.rangeEnd - this.rangeStart + 1));
								String range = "bytes " + this.rangeStart + "-" + this.rangeEnd + "/" + cLen;
								headers.put("content-range", range);
								this.status = 206;
								// These two fields drive writeTo, which skips that many bytes and
								// then sends at most that many.
								this.skipedBytesCount = this.rangeStart;
								this.sentBytesCount = this.rangeEnd - this.rangeStart + 1;
							}
							else if (this.rangeEnd < this.rangeStart) {
								this.status = 416;
							}
						}
					}
				}
				catch (Exception e) {}
			}
		}
	}

	/**
	 * Writes one reply and closes the socket: the status line, headers, a blank line, a string
	 * body, then a file or stream body. The body is limited by skipedBytesCount and
	 * sentBytesCount, which by default cover the whole body.
	 */
	private class Responser {

		protected int status = 200;
		protected long skipedBytesCount = 0;
		protected long sentBytesCount = Long.MAX_VALUE;
		protected Request req;

		Responser(Request req) {
			this.req = req;
		}

		/**
		 * When req.data is null because no header lines arrived, the client still gets a bare
		 * status line and a blank line.
		 */
		public void send(DirServer.ResponseDataBuilder builder) {
			DirServer.ResponseData data = null;
			// A builder that throws still gets the socket closed, with a 500 reply.
			try { if (this.req.data != null) data = builder.buildResponse(this.req.data); }
			catch (RuntimeException e) { this.status = 500; throw e; }
			finally { closeItWith(data); }
		}

		private void closeItWith(ResponseData data) {
			try {
				BufferedOutputStream dos = new BufferedOutputStream(this.req.request.getOutputStream());
				try {
					// Headers are built before the status string because onBuildResponseHeader may
					// change the status to 206 or 416.
					String header = (data == null) ? "" : this.buildResponseHeader(data.headers);
					String status = getResponseStatusString();
					Object body = (data == null) ? null : data.get();
					String bodyText = "";
					// String bodies are sent only for statuses below 400, so a 416 reply carries
					// headers and no body.
					if (body != null && (body instanceof String) && this.status < 400) bodyText = (String) body;
					String[] tt = { status, header, "\r\n", bodyText };

					// sending string data
					for (String t : tt) {
						if (!t.isEmpty()) {
							byte[] buff = t.getBytes("UTF-8");
							dos.write(buff, 0, buff.length);
						}
					}

					// sending file data
					if (this.status < 400 && body != null) {
						// A stream body is closed by writeTo when it is sent, and closed unread on
						// an error status.
						if (body instanceof File) writeTo(dos, (File) body);
						else if (body instanceof InputStream) writeTo(dos, (InputStream) body);
					}
					else if (body instanceof InputStream) ((InputStream) body).close();
				}
				finally { dos.close(); }
			}
			catch (Exception e) {}
		}

		private void writeTo(BufferedOutputStream dos, File file) {
			try {
				BufferedInputStream input = new BufferedInputStream(new FileInputStream(file));
				try {
					input.skip(this.skipedBytesCount);
					// Capping at the file size lets the default Long.MAX_VALUE mean the whole
					// file. Each read asks only for the bytes still owed, so a 206 sends exactly
					// rangeEnd - rangeStart + 1 bytes.
					long lengthLeft = Math.min(file.length(), this.sentBytesCount);
					long byteCountRead = 0;
					int bufSize = 1000;
					while (byteCountRead < lengthLeft) {
						byte[] buffer = new byte[bufSize];
						int len = input.read(buffer, 0, (int) Math.min(buffer.length, lengthLeft - byteCountRead));
						if (len < 0) break;
						else {
							byteCountRead += len;
							dos.write(Arrays.copyOf(buffer, len), 0, len);
						}
					}
				}
				finally { input.close(); }
			}
			catch (Exception e) {}
		}

		private void writeTo(BufferedOutputStream dos, InputStream inputStream) {
			try {
				BufferedInputStream input = new BufferedInputStream(inputStream);
				try {
					input.skip(this.skipedBytesCount);
					// A stream has no known size, so the default Long.MAX_VALUE means reading to
					// the end of the stream.
					long lengthLeft = this.sentBytesCount;
					while (lengthLeft > 0) {
						byte[] buffer = new byte[1000];
						int len = input.read(buffer, 0, (int) Math.min(buffer.length, lengthLeft));
						if (len < 0) break;
						else {
							lengthLeft -= len;
							dos.write(Arrays.copyOf(buffer, len), 0, len);
						}
					}
				}
				finally { input.close(); }
			}
			catch (Exception e) {}
		}

		private String getResponseStatusString() {
			return "HTTP/1.1 " + this.status + " OK\r\n";
		}

		private String buildResponseHeader(Map<String, String> headers) {
			// Lets a subclass change the headers and status before they are written. Changes land
			// in the builder's own map, and lines go out in the map's iteration order.
			this.onBuildResponseHeader(headers);
			String res = "";
			for (Map.Entry<String, String> kv : headers.entrySet()) {
				res += kv.getKey() + ": " + kv.getValue() + "\r\n";
			}
			return res;
		}

		public void onBuildResponseHeader(Map<String, String> headers) {}

	}

	private interface AnyConsumer<T> {
		void accept(T o);
	}

	/**
	 * Reads and parses the request head in its constructor, so each Request is built only after
	 * its header lines have been read.
	 */
	private final class Request {

		private RequestData data = null;
		private Socket request;

		public Request(Socket request) {
			this.request = request;
			this.initRequestData(readHeaderLines());
		}

		/**
		 * Reads trimmed lines up to the first blank line or the end of the stream; any request
		 * body is left unread. An I/O failure surfaces as IllegalStateException.
		 */
		private List<String> readHeaderLines() {
			List<String> res = new ArrayList<>();
			BufferedReader br = null;
			try {
				br = new BufferedReader(new InputStreamReader(this.request.getInputStream(), "UTF-8"));
				String line;
				while ((line = br.readLine()) != null) {
					String t = line.trim();
					if (t.isEmpty()) break;
					else res.add(t);
				}
			}
			catch (Exception e) {
				// the reader is left open on success, closing it would close the socket
				try {
					if (br != null) br.close();
				}
				catch (Exception e1) { throw new IllegalStateException(); }
				throw new IllegalStateException();
			}
			return res;
		}

		/**
		 * An empty head, such as from a client that closes at once, leaves data null, which send
		 * treats as no request.
		 */
		private void initRequestData(List<String> headerLines) {
			if (headerLines.size() > 0) {
				this.data = new RequestData();
				String methodLine = headerLines.get(0);
				fillMethodToRequestData(data, methodLine);
				data.headers = this.buildHeadersMap(headerLines);
			}
		}

		/**
		 * Splits the request line at the first and last spaces, so a path containing spaces stays
		 * whole: "GET /a b.mp3 HTTP/1.1" gives method get, path "/a b.mp3" and protocol http/1.1.
		 * The path is kept as sent, not decoded.
		 */
		private void fillMethodToRequestData(RequestData data, String methodLine) {
			int firstIndOf = methodLine.indexOf(" ");
			if (firstIndOf > 0) {
				String method = methodLine.substring(0, firstIndOf);
				methodLine = methodLine.replaceFirst(method + " ", "");
				int lastIndOf = methodLine.lastIndexOf(" ");
				String path = "";
				String protocol = "";
				if (lastIndOf > 0) {
					path = methodLine.substring(0, lastIndOf);
					methodLine = methodLine.substring(lastIndOf + 1);
					protocol = methodLine;
				}
				data.protocol = protocol.toLowerCase();
				data.method = method.toLowerCase();
				data.path = path;
			}
		}

		/**
		 * Only lines containing ": " count, so the request line is skipped. Names are lower-cased
		 * so lookups like get("range") match any case, and a repeated header keeps its last value.
		 */
		private Map<String, String> buildHeadersMap(List<String> headerLines) {
			Map<String, String> res = new ConcurrentHashMap<>();
			for (String headerLine : headerLines) {
				int ind = headerLine.indexOf(": ");
				if (ind >= 0) {
					String k = headerLine.substring(0, ind).toLowerCase();
					String v = (ind + 2 < headerLine.length()) ? headerLine.substring(ind + 2) : "";
					res.put(k, v);
				}
			}
			return res;
		}
	}

	/**
	 * Request fills method and protocol in lower case, path as sent, and headers with lower-cased
	 * names.
	 */
	public static final class RequestData {
		public String body = null;
		public String path = null;
		public String method = null;
		public String protocol = null;
		public Map<String, String> headers = null;
	}

}
