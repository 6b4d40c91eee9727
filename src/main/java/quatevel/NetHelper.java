/*
 * Fetches a URL's response body as text with a GET request and 5-second connect and read timeouts,
 * returning an empty string when the request fails.
 */
package quatevel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class NetHelper {

	/**
	 * 向URL发送一个GET请求，返回响应文本。
	 */
	public static String httpStringGet(String urlString) throws Exception {
		// Uses utf-8 as the default charset.
		return httpStringGet(urlString, "utf-8");
	}

	/**
	 * 向URL发送一个GET请求，返回响应文本；出错时返回空字符串。
	 */
	public static String httpStringGet(String urlString, String charset)
			throws Exception {

		HttpURLConnection urlConnection = null;
		BufferedReader dataReader = null;

		try {
			URL url = new URL(urlString);

			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setConnectTimeout(5000);
			urlConnection.setReadTimeout(5000);

			// HttpURLConnection throws IOException here for error statuses such as 404, which ends
			// in the empty-string result.
			InputStream inputStream = urlConnection.getInputStream();
			dataReader = new BufferedReader(new InputStreamReader(inputStream, charset));
			StringBuilder result = new StringBuilder();

			String data;
			// readLine drops line breaks, so a body of a\nb comes back as ab.
			while ((data = dataReader.readLine()) != null) {
				result.append(data);
			}
			return result.toString();

		} catch (MalformedURLException e) {
			e.printStackTrace();
			return "";
		} catch (ProtocolException e) {
			e.printStackTrace();
			return "";
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			// Runs after every return, closing the reader before disconnecting.
			if (dataReader != null) {
				try {
					dataReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}
}
