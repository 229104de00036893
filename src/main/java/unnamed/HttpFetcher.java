/*
 * Runs one blocking HTTP GET or POST through MIDP's HttpConnection and packs the outcome into a
 * RequestEnvelope. connect is synchronized and resets the shared static fields (connection, body,
 * error, code, state) before calling run on the caller's own thread; run fills those fields, and
 * connect then rethrows the recorded error or wraps the result. run keeps only the first exception
 * it meets and closes every stream and the connection in its finally block. state ends as 0 on
 * failure, 1 when a 200 or 206 body was read, and 2 on a 301, 302 or 307 redirect.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpFetcher implements Runnable {
	private static DebugLog log = DebugLog.create("NetConnection");
	private static HttpFetcher instance = new HttpFetcher();
	private static HttpConnection connection;
	private static HttpRequest request;
	private static byte[] responseBody;
	private static Exception error;
	private static int responseCode;
	private static int state;
	private static int modeDefault = 0;
	private static int proxyMode = 1;
	private static int modeProxy = 2;
	private static int connectCount = 0;

	private HttpFetcher() {
	}

	/**
	 * A null request is rejected. Because every field is static and shared, the synchronized
	 * modifier is what keeps two fetches from overwriting each other's state; calling run without
	 * connect would skip the reset.
	 */
	public static synchronized RequestEnvelope connect(HttpRequest http) throws Exception {
		if (http == null) {
			throw new IllegalStateException("Cannot invoke this method!");
		} else {
			++connectCount;
			log.debug(new StringBuffer().append("-> start Connect : ").append(connectCount).append(" <- ").toString());
			closeConnection();
			HttpFetcher.request = null;
			responseBody = null;
			error = null;
			responseCode = 0;
			state = 0;
			HttpFetcher.request = http;
			// run is called directly, not on a new thread, so connect returns only after the whole
			// exchange and cleanup have finished.
			instance.run();
			if (error != null) {
				throw error;
			} else {
				log.debug(new StringBuffer().append("-> end Connect : ").append(connectCount).append(" <- ").toString());
				return new RequestEnvelope(state, responseCode, http, responseBody);
			}
		}
	}

	public final void run() {
		DataOutputStream os = null;
		DataInputStream is = null;
		ByteArrayOutputStream bos = null;

		try {
			String _url = request.url;
			byte _requestType = request.requestType;
			byte[] _requestBody = request.body;
			String _userAgent = request.userAgent;
			String _accept = request.accept;
			String _profileUrl = request.profileUrl;
			String _contentType = request.contentType;
			String _gimei = request.gimei;
			String _gver = request.gver;
			String referer = null;
			String _method;
			String contentLength = null;
			int openMode;
			// No body means GET with Connector.READ (1); a body means POST with READ_WRITE (3),
			// and Content-Length is the body size, e.g. a 12-byte body gives "12".
			if (_requestBody == null) {
				_method = "GET";
				openMode = 1;
			} else {
				_method = "POST";
				openMode = 3;
				contentLength = String.valueOf(_requestBody.length);
			}

			boolean hasMark = false;
			char[] urlBuffer = _url.toCharArray();

			for(int i = 0; i < _url.length(); ++i) {
				if (urlBuffer[i] == '?') {
					hasMark = true;
					break;
				}
			}


			_url = new StringBuffer().append(_url).append(hasMark ? "&" : "?").append("no-proxy=").append(System.currentTimeMillis()).append("&").append("gimei=").append(_gimei).append("&").append("gver=").append(_gver).toString();
			String onlineHost;

			if (_requestType == 1) {
				onlineHost = null;
			} else {
				String host;
				if (_requestType == 2) {
					host = new StringBuffer().append(TextWrapper.substringBetween(_url, "http://", "/")).toString();
					if (host.indexOf(":") < 0) {
						host = new StringBuffer().append(host).append(":80").toString();
					}

					onlineHost = host;
					_url = getProxyUrl(_url);
				} else {
					onlineHost = null;
				}
			}

			connection = (HttpConnection)Connector.open(_url, openMode, true);
			log.debug(new StringBuffer().append("_url = ").append(_url).toString());
			connection.setRequestMethod(_method);
			// setHeader adds nothing for a null value, so unset request fields, and the referer
			// that is always null here, send no header.
			connection = setHeader(connection, "X-Online-Host", onlineHost);
			connection = setHeader(connection, "User-Agent", _userAgent);
			connection = setHeader(connection, "x-wap-profile", _accept);
			connection = setHeader(connection, "profile", _profileUrl);
			connection = setHeader(connection, "Referer", referer);
			connection = setHeader(connection, "gimei", _gimei);
			connection = setHeader(connection, "gver", _gver);
			if (openMode == 1) {
				// A GET asks for bytes 0 to 2000, so the server may answer 206 with at most the
				// first 2001 bytes.
				connection = setHeader(connection, "Range", new StringBuffer().append("bytes=").append(0).append("-").append(2000).toString());
			} else if (openMode == 3) {
				connection = setHeader(connection, "Content-Type", _contentType);
				connection = setHeader(connection, "Content-Length", contentLength);
				// The body must be written, and the stream closed just below, before
				// getResponseCode, since that call sends the request.
				os = connection.openDataOutputStream();
				os.write(_requestBody);
			}

			try {
				if (os != null) {
					os.close();
					// already closed, so the cleanup below skips it
					os = null;
				}
			} catch (Exception e) {
				if (null == error) {
					error = e;
					return;
				}
			}

			responseCode = connection.getResponseCode();
			log.debug(new StringBuffer().append("responseCode = ").append(responseCode).toString());
			String redirectedUrl;
			// Redirects go to the else branch; any code other than 200 or 206 becomes an
			// IOException carrying the code and server message.
			if (responseCode != 307 && responseCode != 302 && responseCode != 301) {
				if (responseCode != 200 && responseCode != 206) {
					if (null == error) {
						error = new IOException(new StringBuffer().append("Response code from server: ").append(responseCode).append("\nMessage: [").append(connection.getResponseMessage()).append("]").toString());
					}

					return;
				} else {
					state = 1;
					is = connection.openDataInputStream();
					bos = new ByteArrayOutputStream();

					// Bytes are copied one at a time until read returns -1, then the whole buffer
					// becomes responseBody.
					while(true) {
						int b = is.read();
						if (b == -1) {
							bos.flush();
							responseBody = bos.toByteArray();
							break;
						}

						bos.write(b);
					}
				}

			} else {
				redirectedUrl = null;

				try {
					// With no Location header getHeaderField yields null and trim throws, which
					// the outer catch records as the error.
					redirectedUrl = connection.getHeaderField("location").trim();
				} catch (IOException e) {
					if (error == null) {
						error = new IOException(new StringBuffer().append("Response code from server: ").append(responseCode).append("\nMessage: [").append(connection.getResponseMessage()).append("]").toString());
					}

					return;
				}

				state = 2;
				// The redirect target replaces the request's url, so a caller can pass the same
				// request to connect again to follow it.
				request.url = redirectedUrl;

			}

		} catch (Exception e) {
			// Only the first failure is kept; later errors from cleanup never overwrite it.
			if (error == null) {
				error = e;
			}
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (Exception e) {
				if (error == null) {
					error = e;
				}
			}

			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				if (null == error) {
					error = e;
				}
			}

			try {
				if (bos != null) {
					bos.close();
				}
			} catch (Exception e) {
				if (error == null) {
					error = e;
				}
			}

			try {
				if (connection != null) {
					connection.close();
					connection = null;
				}
			} catch (Exception e) {
				if (null == error) {
					error = e;
				}
			}
		}

	}

	/**
	 * Close failures are ignored here, and the field is cleared in every case so the next fetch
	 * starts fresh.
	 */
	private static void closeConnection() {
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (Exception e) {
			;
		} finally {
			connection = null;
		}

	}

	// Routes the request through the WAP gateway, keeping only the path of the original URL
	private static String getProxyUrl(String url) {
		return "http://10.0.0.172:80/" + (url.indexOf("/", 10) != -1 ? url.substring(url.indexOf("/", 10) + 1) : "");
	}

	private static HttpConnection setHeader(HttpConnection connection, String key, String value) throws IOException {
		if (null != value) {
			connection.setRequestProperty(key, value);
		}

		return connection;
	}
}
