// Stand-in for the pay server (a billing service, not rebuilt): the SOAP endpoint that the pay module
// (PayInfo through Android_SoapUtils) calls, served on the backend stand-in's HTTP side. It answers
// unpaid: balance 0, purchases refused, empty logs (303); order numbers, signs and callback URLs so a
// recharge reaches the payer. Only a test's own call (setBalance) gives the user money; the games
// bought with it are kept (purchases) for the EasyPlay stand-in's getUserBuyList.
package com.privaria.easyplay.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PaySoapServer implements HttpHandler {
	public static final String PATH = "/app/PayService.asmx";
	private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
	private static double balance = 0;
	private static int orders = 0;
	private static final List<JsonObject> bought = new ArrayList<JsonObject>();

	/** For tests only. */
	public static synchronized void setBalance(double money) {
		// the endpoint this class loader's state answers from
		BackendHttpServer.start();
		balance = money;
	}

	/** The games user bought: appId, orderAmount and payTime of each. */
	public static synchronized List<JsonObject> purchases(String user) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject b : bought) {
			if (b.get("username").getAsString().equals(user)) {
				l.add(b.deepCopy());
			}
		}
		return l;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		int code = 200;
		String type = "text/xml; charset=utf-8";
		String reply;
		if ("GET".equals(ex.getRequestMethod())) {
			// a callback URL handed out by Getcallbackurl
			type = "text/plain; charset=utf-8";
			reply = "success";
		} else {
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				Document doc = factory.newDocumentBuilder().parse(ex.getRequestBody());
				Element call = firstChild(doc.getElementsByTagNameNS(SOAP_NS, "Body").item(0));
				Map<String, String> params = new HashMap<String, String>();
				for (Element p = firstChild(call); p != null; p = next(p)) {
					params.put(p.getLocalName(), p.getTextContent());
				}
				String method = call.getLocalName();
				String host = ex.getRequestHeaders().getFirst("Host");
				String json = answer(method, params, "http://" + host + PATH);
				if (json == null) {
					throw new IllegalArgumentException("unknown method " + method);
				}
				reply = envelope("<" + method + "Response xmlns=\"" + call.getNamespaceURI() + "\"><"
						+ method + "Result>" + escape(json) + "</" + method + "Result></"
						+ method + "Response>");
			} catch (Exception e) {
				code = 500;
				reply = envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
						+ escape(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>");
			}
		}
		byte[] body = reply.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static synchronized String answer(String method, Map<String, String> p, String url)
			throws Exception {
		JsonObject o = new JsonObject();
		if ("balance".equals(method)) {
			o.addProperty("errorcode", 100);
			o.addProperty("money", balance);
		} else if ("buy_log".equals(method)) {
			// Only a covering balance is lowered and logged; on 304 nothing is stored, so
			// purchases, and the getUserBuyList built from it, list only games paid for in full.
			o.addProperty("errorcode", spend(Double.parseDouble(p.get("irmb"))));
			if (o.get("errorcode").getAsInt() == 100) {
				JsonObject b = new JsonObject();
				b.addProperty("username", p.get("username"));
				b.addProperty("appId", Integer.parseInt(p.get("gameid")));
				b.addProperty("orderAmount", Integer.parseInt(p.get("irmb")));
				b.addProperty("payTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
				bought.add(b);
			}
		} else if ("chongzhi_log".equals(method)) {
			o.addProperty("errorcode", 303);
		} else if ("getorderid".equals(method)) {
			o.addProperty("errorcode", 100);
			o.addProperty("orderid",
					new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (++orders));
		} else if ("Getsgin".equals(method)) {
			// The sign here is a plain unkeyed SHA-256 digest of sourcestring in Base64, so the
			// same source string always gives the same sign.
			byte[] digest = MessageDigest.getInstance("SHA-256")
					.digest(p.get("sourcestring").getBytes("UTF-8"));
			o.addProperty("errorcode", 100);
			o.addProperty("aliapaysign", Base64.getEncoder().encodeToString(digest));
		} else if ("Getcallbackurl".equals(method)) {
			o.addProperty("errorcode", 100);
			o.addProperty("callbackurl", url + "?call_back=" + p.get("call_back")
					+ "&orderid=" + p.get("orderid") + "&iRMB=" + p.get("iRMB"));
		} else {
			return null;
		}
		JsonArray a = new JsonArray();
		a.add(o);
		return a.toString();
	}

	/** 100 and the balance lowered when it covers the amount, else 304 (not enough money). */
	private static int spend(double amount) {
		if (balance < amount) {
			return 304;
		}
		balance -= amount;
		return 100;
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS
				+ "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>";
	}

	private static Element firstChild(Node parent) {
		Node n = parent.getFirstChild();
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
			n = n.getNextSibling();
		}
		return (Element) n;
	}

	private static Element next(Element e) {
		Node n = e.getNextSibling();
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
			n = n.getNextSibling();
		}
		return (Element) n;
	}

	private static String escape(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
