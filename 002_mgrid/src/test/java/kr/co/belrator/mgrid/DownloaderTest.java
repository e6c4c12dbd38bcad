package kr.co.belrator.mgrid;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import org.junit.Test;

public class DownloaderTest {
	@Test
	public void oneDownloaderPerKey() {
		assertSame(Downloader.getInstance("a"), Downloader.getInstance("a"));
		assertNotSame(Downloader.getInstance("a"), Downloader.getInstance("b"));
	}

	@Test
	public void downloadsFile() throws Exception {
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
		while ((block = d.readBlock(4)).length > 0) {
			got.write(block);
		}
		server.stop(0);
		assertArrayEquals(file, got.toByteArray());
		assertEquals("3|" + file.length, d.getDownInfo());
	}
}
