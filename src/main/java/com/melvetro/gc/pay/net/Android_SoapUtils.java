/*
 * Calls one method of the payment web service with SOAP 1.1 over HTTP POST and returns the text of
 * its result element. sendSoapReceiveData builds the envelope by hand from the method name and a
 * parameter map, posts it to SERVICE_URL, parses the reply with a namespace-aware DOM parser and
 * then looks up the element named method plus "Result". Every network failure or parse failure
 * becomes a MyException with code 900 and a localized message from ExceptionMessage.
 */
package com.melvetro.gc.pay.net;

import android.content.Context;

import com.game.gc.R;
import com.privaria.easyplay.service.EasyPlayService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 支付服务器的SOAP 1.1调用
 */
public class Android_SoapUtils {
	/**
	 * The body element's default namespace, the SOAPAction header and the reply lookup all use
	 * this value, so all three must match the service.
	 */
	private static final String NAMESPACE = "http://tempuri.org/";
	private static final String SERVICE_URL = EasyPlayService.WEB_ADDRESS + "PayService.asmx";
	/**
	 * HttpURLConnection timeouts are in milliseconds, so connecting and reading each allow 20
	 * seconds.
	 */
	private static final int TIMEOUT = 20000;

	/**
	 * 发送method及参数,返回 methodResult 的文本(没有时为null)
	 */
	public static String sendSoapReceiveData(String method,
			Map<String, Object> params, Context con) throws MyException {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
				.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"")
				.append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"")
				.append(" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">")
				.append("<soap:Body><").append(method).append(" xmlns=\"")
				.append(NAMESPACE).append("\">");
		// Map keys are written as element names without escaping. Values go through
		// String.valueOf, so a null value is sent as the text "null". Element order follows the
		// map's iteration order.
		for (Map.Entry<String, Object> param : params.entrySet()) {
			sb.append('<').append(param.getKey()).append('>')
					.append(escape(String.valueOf(param.getValue())))
					.append("</").append(param.getKey()).append('>');
		}
		sb.append("</").append(method).append("></soap:Body></soap:Envelope>");

		HttpURLConnection conn = null;
		Document doc;
		try {
			// The body is encoded before connecting because setFixedLengthStreamingMode needs the
			// byte count, and with non-ASCII parameters the UTF-8 length is larger than the string
			// length.
			byte[] body = sb.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(SERVICE_URL).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction", "\"" + NAMESPACE + method + "\"");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// An HTTP error status makes getInputStream throw IOException, so a server error is
			// reported as the network error below.
			InputStream in = conn.getInputStream();
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Without namespace awareness, getElementsByTagNameNS below would match nothing.
			factory.setNamespaceAware(true);
			doc = factory.newDocumentBuilder().parse(in);
			in.close();
		} catch (IOException e) {
			throw new MyException(900, ExceptionMessage.getExceptionMsg(con,
					R.string.pay_netError));
		} catch (ParserConfigurationException e) {
			throw new MyException(900, ExceptionMessage.getExceptionMsg(con,
					R.string.parserJsonError));
		} catch (SAXException e) {
			throw new MyException(900, ExceptionMessage.getExceptionMsg(con,
					R.string.parserJsonError));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// For example, method "GetOrder" looks for GetOrderResult in NAMESPACE. A missing element
		// gives null, and an empty one gives "".
		NodeList result = doc.getElementsByTagNameNS(NAMESPACE, method + "Result");
		return result.getLength() > 0 ? result.item(0).getTextContent() : null;
	}

	/**
	 * The & is replaced first so that the & added by &lt; and &gt; is not escaped again: "a<b&c"
	 * becomes "a&lt;b&amp;c".
	 */
	private static String escape(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
