/*
 * Sends a form-encoded POST with HttpURLConnection and returns the response body as text, for
 * error statuses too.
 */
package com.ym.tlifang.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.StringJoiner;

public class HttpUtils {

	/**
	 * 表单 POST，返回响应内容
	 */
	public static String post(String url, Map<String, String> params) throws IOException {
		StringJoiner form = new StringJoiner("&");
		for (Map.Entry<String, String> param : params.entrySet()) {
			// Keys and values are UTF-8 percent-encoded; a null value makes URLEncoder throw
			// NullPointerException.
			form.add(URLEncoder.encode(param.getKey(), "UTF-8") + "=" + URLEncoder.encode(param.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		// Status 400 or above reads the error stream, so error replies are returned rather than
		// thrown. When no body comes, that stream is null and the result is an empty string;
		// connection failures still propagate as IOException.
		try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
			return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
