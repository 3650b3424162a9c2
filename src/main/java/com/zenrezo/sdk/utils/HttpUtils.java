/*
 * Sends one JSON POST over HttpURLConnection and reads the whole reply as UTF-8 text. The request
 * body is written and its stream closed before the reply is read, and the connection is dropped
 * once the reply stream is closed.
 */
package com.zenrezo.sdk.utils;

import com.zenrezo.sdk.AvalonException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	/**
	 * POSTs a JSON body and returns the answer's body; a connection failure or an HTTP error
	 * throws.
	 */
	public static String httpPost(String url, String body) throws IOException, AvalonException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// The wait is at most 5 s to connect and 10 s between reads; a timeout surfaces as an
		// IOException.
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(10000);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		OutputStream out = connection.getOutputStream();
		try {
			out.write(body.getBytes("UTF-8"));
		} finally {
			StreamUtils.close(out);
		}
		// For an HTTP error status, getInputStream throws, so the caller gets an IOException
		// instead of an error body.
		InputStream in = connection.getInputStream();
		try {
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read returns -1 at end of stream, which ends the loop.
			for (int n; (n = in.read(buffer)) > 0; ) {
				answer.write(buffer, 0, n);
			}
			return answer.toString("UTF-8");
		} finally {
			StreamUtils.close(in);
			connection.disconnect();
		}
	}
}
