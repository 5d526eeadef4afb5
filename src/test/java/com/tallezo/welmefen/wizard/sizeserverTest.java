/*
 * Tests sizeserver by launching it in a child JVM through EquationServerTest.start with a port and
 * a log path. request connects to it, sends key=value lines closed by a lone "." line, and waits
 * until the server closes the connection. One test converts a page and checks that paths leading
 * outside the server's home are neither read nor written. The other occupies the port first and
 * expects an error on the console and exit code 1.
 */
package com.tallezo.welmefen.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class sizeserverTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/** Sends one request and waits until the server closes the connection, which it does when done. */
	private static void request(int port, String text) throws Exception {
		// Retries up to 300 times, 100 ms apart (about 30 s), because the server may not be
		// listening yet.
		Socket s = null;
		for (int i = 0; s == null && i < 300; i++) {
			try {
				s = new Socket("localhost", port);
			} catch (java.io.IOException notYet) {
				Thread.sleep(100);
			}
		}
		PrintStream req = new PrintStream(s.getOutputStream(), true, "UTF-8");
		// Each line ends with CRLF, and the request ends with a line holding only a dot.
		req.print(text.replace("\n", "\r\n") + ".\r\n");
		InputStream in = s.getInputStream();
		// read returns -1 only at end of stream, so any byte the server sends back fails the
		// assertion.
		assertEquals("connection closed when done", -1, in.read());
		s.close();
	}

	@Test(timeout = 120000)
	public void convertsAPageSentAsARequestOverALoopbackConnection() throws Exception {
		int port;
		// Port 0 lets the system pick a free loopback port. The socket is closed again so the
		// server can bind that port.
		ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		port = free.getLocalPort();
		free.close();
		File home = dir.newFolder("home");
		Process server = EquationServerTest.start(home, sizeserver.class.getName(),
				String.valueOf(port), new File(home, "log.txt").getPath());
		try {
			File out = new File(home, "page.html");
			request(port, "src=" + Pages.write(home).getPath() + "\nparser=auto\nimgtype=png\no=" + out.getPath()
					+ "\nerrors=" + new File(home, "errors.txt").getPath() + "\n");
			String html = Pages.assertConverted(out, "page");
			// parser=auto is expected to produce the mathml parser parameter in the page.
			assertTrue(html, html.contains("<param name=parser value=\"mathml\">"));
			// a client names files outside the server's folder: nothing is read or written there
			File outside = new File(dir.getRoot(), "outside.html");
			// The output path climbs out of home, so outside.html must not be created.
			request(port, "src=source.html\no=../outside.html\n");
			// The source page lies outside home, so inside.html must not be written.
			request(port, "src=" + Pages.write(dir.getRoot()).getPath() + "\no=inside.html\n");
			assertFalse(outside.exists());
			assertFalse(new File(home, "inside.html").exists());
		} finally {
			// The server does not end on its own, so it is destroyed.
			server.destroy();
		}
	}

	@Test(timeout = 120000)
	public void reportsAPortInUseAndEndsWithAnError() throws Exception {
		// Holding this socket open keeps the port busy while the server tries to bind it.
		ServerSocket taken = new ServerSocket(0);
		try {
			File home = dir.getRoot();
			Process server = EquationServerTest.start(home, sizeserver.class.getName(),
					String.valueOf(taken.getLocalPort()), new File(home, "log.txt").getPath());
			assertTrue("server ended", server.waitFor(90, TimeUnit.SECONDS));
			String console = new String(Files.readAllBytes(new File(home, "console.txt").toPath()), "UTF-8");
			assertTrue(console, console.contains("server socket failed on port " + taken.getLocalPort()));
			assertEquals(1, server.exitValue());
		} finally {
			taken.close();
		}
	}
}
