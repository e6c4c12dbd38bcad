/*
 * Checks Downloader under plain JUnit. One test checks that instances are shared per key. It also
 * checks that getInstance gives null when the class is loaded by a second, unrelated class loader.
 * The other test downloads a short text file from a loopback HTTP server in 4-byte reads.
 */
package kr.co.belrator.mgrid;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.net.*;
import org.junit.Test;

public class DownloaderTest {
	@Test
	public void oneDownloaderPerKey() throws Exception {
		assertSame(Downloader.getInstance("a"), Downloader.getInstance("a"));
		assertNotSame(Downloader.getInstance("a"), Downloader.getInstance("b"));
		// A second class loader can't load mgrid.
		URL classes = Downloader.class.getProtectionDomain().getCodeSource().getLocation();
		// The null parent makes this loader load the class again from the same location, apart
		// from the test's own copy.
		Class<?> other = new URLClassLoader(new URL[] {classes}, null).loadClass(Downloader.class.getName());
		assertNull(other.getMethod("getInstance", String.class).invoke(null, "a"));
	}

	@Test
	public void downloadsFile() throws Exception {
		// The file is 9 bytes, so after the download the info must read "3|9".
		byte[] file = "mgrid 002".getBytes();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/f.txt", ex -> {
			ex.sendResponseHeaders(200, file.length);
			ex.getResponseBody().write(file);
			ex.close();
		});
		server.start();
		Downloader d = Downloader.getInstance("file");
		assertEquals("0", d.startDownload(server.getAddress().getPort(), "f.txt"));
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		byte[] block;
		// This loop ends on the first empty block, while the other test instead watches the state.
		while ((block = d.readBlock(4)).length > 0) {
			got.write(block);
		}
		server.stop(0);
		assertArrayEquals(file, got.toByteArray());
		assertEquals("3|" + file.length, d.getDownInfo());
	}
}
