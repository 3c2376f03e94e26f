/*
 * Sends each call as a UTF-8 form POST to the static service address with the method name
 * appended, and returns the whole response body as text. getXmlStringValue then takes single
 * values out by plain string search. The address must be set through setServiceUrl before the
 * first call.
 */
package com.minotec.client3g.webservices;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Calls the company's web service: a method is a form POST to the service address plus its
 * name, answered with an XML text.
 */
public class WebServicesUtils {

	/**
	 * Used as a plain prefix, so it must end where a method name can follow directly.
	 */
	private static String serviceUrl;

	public static void setServiceUrl(String url) {
		serviceUrl = url;
	}

	/** The answer's text, or null on any failure. */
	public static String executeMethod(String method, LinkedHashMap<String, Object> params) {
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, Object> e : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				// Keys and values are URL-encoded in insertion order, and a null value goes out as
				// the text null through String.valueOf. Example: systemCode cderen and an empty
				// token give systemCode=cderen&token=.
				body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(serviceUrl + method).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200 ends in null, as a thrown error does.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				text.write(buf, 0, n);
			}
			in.close();
			return text.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The text of the first element named tag, "" when there is none. */
	public static String getXmlStringValue(String xml, String tag) {
		int start = xml.indexOf("<" + tag + ">");
		int end = xml.indexOf("</" + tag + ">", start);
		if (start < 0 || end < 0) {
			return "";
		}
		// Example: for <id>7</id> and tag id, start is 0, end is 5, and the text runs from 0+2+2=4
		// to 5, which gives 7. &amp; is decoded last, so &amp;lt; ends as the literal text &lt;.
		return xml.substring(start + tag.length() + 2, end).replace("&lt;", "<")
				.replace("&gt;", ">").replace("&amp;", "&");
	}
}
