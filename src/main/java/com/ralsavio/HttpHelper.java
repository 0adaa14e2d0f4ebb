/*
 * Each call builds a new client with a single-connection manager and runs one GET;
 * useSystemProperties makes http.proxyHost and http.proxyPort apply, which is how LaunchRulesTest
 * routes requests to its local server.
 */
package com.ralsavio;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

/**
 * Plain HTTP requests, through the system's proxy settings.
 */
public class HttpHelper {

	/**
	 * Sends a GET to the url and returns the response, whose entity the caller reads. Only http
	 * is registered: the https factory needs newer org.apache.http.conn.ssl classes than the
	 * ones Android itself ships.
	 */
	public static HttpResponse get(String url) throws IOException {
		// An https url has no registered scheme and fails; any status, including 500, comes back
		// as a response rather than an exception.
		return HttpClientBuilder.create().useSystemProperties()
				.setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
				.build().execute(new HttpGet(url));
	}
}
