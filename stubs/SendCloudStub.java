// Stand-in for the SendCloud template-mail API, run with `java stubs/SendCloudStub.java [port]`.
// Takes the form POST of /apiv2/mail/sendtemplate, checks its fields, prints each mail
// (to, template, variables) on a line of its own and answers in SendCloud's JSON shape.
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SendCloudStub {

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9292;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/apiv2/mail/sendtemplate", exchange -> {
			Map<String, String> form = new HashMap<>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				String[] kv = pair.split("=", 2);
				form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
			String missing = null;
			for (String field : new String[] { "apiUser", "apiKey", "from", "templateInvokeName", "xsmtpapi" }) {
				// Only checks that each field is present and non-empty; apiUser and apiKey are
				// never verified, unlike the real service, which authenticates them.
				if (form.getOrDefault(field, "").isEmpty()) {
					missing = field;
				}
			}
			String xsmtpapi = form.getOrDefault("xsmtpapi", "");
			if (missing == null && !xsmtpapi.contains("\"to\"")) {
				missing = "xsmtpapi.to";
			}
			String body;
			if (!"POST".equals(exchange.getRequestMethod()) || missing != null) {
				body = "{\"result\":false,\"statusCode\":40005,\"message\":\"missing " + missing + "\",\"info\":{}}";
			} else {
				System.out.println("mail template=" + form.get("templateInvokeName") + " xsmtpapi=" + xsmtpapi);
				body = "{\"result\":true,\"statusCode\":200,\"message\":\"请求成功\",\"info\":{\"emailIdList\":[\"" + UUID.randomUUID() + "\"]}}";
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		System.out.println("SendCloud stand-in on port " + port);
	}
}
