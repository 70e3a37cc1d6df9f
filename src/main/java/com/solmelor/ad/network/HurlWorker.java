/*
 * Performs a Request with HttpURLConnection and wraps the outcome in a BasicHttpResponse whose
 * entity holds the full body in memory. The URL passes through the optional UrlRewriter and then
 * escapeQuery. Headers are copied, and POST requests send mParams as a UTF-8 form body. The
 * connection is always disconnected before returning. Error statuses come back as normal responses
 * carrying the error body, while connection failures throw IOException.
 */
package com.solmelor.ad.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

/**
 * 用 HttpURLConnection 发送请求，结果以 org.apache.http 的 HttpResponse 返回（非 200 的状态原样带回）
 */
public class HurlWorker implements HttpWorker {
	/**
	 * 15 seconds, applied separately to connecting and to each read.
	 */
	private static final int TIMEOUT = 15000;

	public interface UrlRewriter {
		public String rewriteUrl(String originalUrl);
	}

	private final UrlRewriter mUrlRewriter;

	public HurlWorker() {
		this(null);
	}

	public HurlWorker(UrlRewriter urlRewriter) {
		mUrlRewriter = urlRewriter;
	}

	@Override
	public HttpResponse doHttpRquest(Request<?> request) throws IOException {
		String url = request.getUrl();
		// Rewriting happens before escaping, so a rewriter sees and returns the unescaped URL.
		if (mUrlRewriter != null) {
			url = mUrlRewriter.rewriteUrl(url);
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(escapeQuery(url)).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			if (request.mHeaders != null) {
				for (Map.Entry<String, String> header : request.mHeaders.entrySet()) {
					connection.addRequestProperty(header.getKey(), header.getValue());
				}
			}
			// Only POST is special-cased; every other value sends a plain GET with no body.
			if (request.mMethod == Request.POST) {
				// The body is encoded before anything is set on the connection, so an encoding
				// failure throws before a byte is sent.
				byte[] body = encodeForm(request.mParams);
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				try (OutputStream out = connection.getOutputStream()) {
					out.write(body);
				}
			}
			// getResponseCode drives the exchange; an unreachable host surfaces here or earlier as
			// an IOException.
			int code = connection.getResponseCode();
			BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(
					HttpVersion.HTTP_1_1, code, connection.getResponseMessage()));
			// Statuses of 400 and above carry their body in the error stream; a null error stream
			// becomes an empty body in readAll.
			InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			response.setEntity(new ByteArrayEntity(readAll(in)));
			return response;
		} finally {
			// Runs after the body is fully read, so the returned entity no longer depends on the
			// connection.
			connection.disconnect();
		}
	}

	/**
	 * Percent-encodes the characters a query may not carry (such as the quotes of the "package"
	 * list), as Android's own HttpURLConnection does; the JDK's sends them raw.
	 */
	private static String escapeQuery(String url) {
		// Only the part from '?' onward is escaped; the scheme, host and path are left as given.
		int start = url.indexOf('?');
		if (start < 0) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url.substring(0, start));
		// Works on UTF-8 bytes, so one non-ASCII character becomes several escapes; for example, é
		// becomes %C3%A9.
		for (byte b : url.substring(start).getBytes(StandardCharsets.UTF_8)) {
			int c = b & 0xff;
			// Printable ASCII other than space and the listed characters is kept, so ?a="x y"
			// becomes ?a=%22x%20y%22. A '%' is kept too, so queries that are already encoded are
			// not encoded twice.
			if (c > 0x20 && c < 0x7f && "\"<>[]{}|\\^`".indexOf(c) < 0) {
				sb.append((char) c);
			} else {
				sb.append(String.format("%%%02X", c));
			}
		}
		return sb.toString();
	}

	private static byte[] encodeForm(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				// '&' goes before every pair except the first.
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
			}
		}
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A null stream yields an empty array.
		if (in != null) {
			try {
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				// The stream is closed even when a read fails.
				in.close();
			}
		}
		return out.toByteArray();
	}
}
