// Part of the platform stand-ins (data server, center platform): a TCP server on 127.0.0.1 that
// hands each accepted connection to serve() on its own thread.
package platform;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public abstract class LoopbackServer {
	final ServerSocket server;

	LoopbackServer(int port, final String name) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(name) {
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket s = server.accept();
						new Thread(name + "-conn") {
							public void run() {
								serve(s);
							}
						}.start();
					} catch (IOException e) {
						// 关闭
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	abstract void serve(Socket s);

	public int port() {
		return server.getLocalPort();
	}

	public void close() throws IOException {
		server.close();
	}
}
