package com.zenmenix.caixinimage.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.NameValuePair;

/**
 * Plain HTTP GET and form POST; both return the response body as UTF-8 text.
 */
public class BaseRequest {

	private static final int TIMEOUT = 15000;

	/**
	 * GET url. The callers build its query themselves; the params list they hand over is the one
	 * their last POST filled (MujizheRequest shares it), so it is not sent again here.
	 */
	public String getRequest(List<NameValuePair> params, String url) throws HttpException, IOException {
		HttpURLConnection conn = open(url);
		try {
			conn.setRequestMethod("GET");
			return readBody(conn);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * POST the params to url as application/x-www-form-urlencoded (UTF-8).
	 */
	public String postRequest(List<NameValuePair> params, String url) throws HttpException, IOException {
		byte[] body = (params == null ? "" : encode(params)).getBytes("UTF-8");
		HttpURLConnection conn = open(url);
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			return readBody(conn);
		} finally {
			conn.disconnect();
		}
	}

	private HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private String encode(List<NameValuePair> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair pair : params) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(pair.getName(), "UTF-8"));
			sb.append('=');
			sb.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	/** Non-200 answers throw HttpException. */
	private String readBody(HttpURLConnection conn) throws HttpException, IOException {
		int status = conn.getResponseCode();
		if (status != HttpURLConnection.HTTP_OK) {
			throw new HttpException("HTTP " + status + " for " + conn.getURL());
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			return buf.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
