// Stand-in for the promo server (the maker's can't be had): an HTTP server on this machine, at the
// port and path of promo_url, serving stubs/promo.html with its Last-Modified taken from the file.
package stubs;

import android.content.Context;

import com.lanmenix.RSUtils.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

public class PromoServer {

	public static final File PAGE = new File("stubs/promo.html");
	private static HttpServer server;

	/** Starts the server once; later calls find it running. */
	public static synchronized void start(Context context) throws IOException {
		if (server != null) {
			return;
		}
		URL url = new URL(context.getString(R.string.promo_url));
		server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
		server.createContext(url.getPath(), exchange -> {
			byte[] page = Files.readAllBytes(PAGE.toPath());
			Instant modified = Instant.ofEpochMilli(PAGE.lastModified());
			exchange.getResponseHeaders().set("Last-Modified",
					DateTimeFormatter.RFC_1123_DATE_TIME.format(modified.atZone(ZoneOffset.UTC)));
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		server.start();
	}
}
