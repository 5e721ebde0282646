// Replacement for the app's backend (not available): entry point of the plain-JVM stand-in server.
package server;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Main {
	static final Object LOCK = new Object();
	static final String PASS = "changeit";

	public static void main(String[] args) throws Exception {
		if (args.length == 3 && args[0].equals("--make-keys")) {
			makeKeys(new File(args[1]), new File(args[2]));
			return;
		}
		Store.load(new File("stubs/server/seed"));
		CoreApi.register();
		PatientsApi.register();
		CasesApi.register();
		MeApi.register();
		Relay.register();
		int http = Integer.getInteger("http.port", 80), https = Integer.getInteger("https.port", 443);
		String address = System.getProperty("server.address", "127.0.0.1");
		HttpServer plain = HttpServer.create(new InetSocketAddress(address, http), 50);
		HttpsServer secure = HttpsServer.create(new InetSocketAddress(address, https), 50);
		secure.setHttpsConfigurator(new HttpsConfigurator(ssl(new File(System.getProperty("server.keystore", "target/server/server.jks")))));
		for (HttpServer s : new HttpServer[] { plain, secure }) {
			s.createContext("/", Api::serve);
			s.setExecutor(Executors.newCachedThreadPool());
			s.start();
		}
		System.out.println("server: listening on " + address + ":" + http + " and :" + https);
	}

	static SSLContext ssl(File keystore) throws Exception {
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(keystore)) {
			ks.load(in, PASS.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASS.toCharArray());
		SSLContext c = SSLContext.getInstance("TLS");
		c.init(kmf.getKeyManagers(), null, null);
		return c;
	}

	/** Makes dir/server.jks and dir/truststore.jks for every host name in the hosts file (once). */
	static void makeKeys(File dir, File hosts) throws Exception {
		File jks = new File(dir, "server.jks"), cer = new File(dir, "server.cer");
		if (jks.exists()) return;
		dir.mkdirs();
		StringBuilder san = new StringBuilder();
		for (String line : Files.readAllLines(hosts.toPath())) {
			String[] f = line.trim().split("\\s+");
			if (f.length > 1 && !f[0].startsWith("#")) san.append(san.length() == 0 ? "SAN=" : ",").append("dns:").append(f[1]);
		}
		keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-dname", "CN=replacement-server", "-ext", san.toString(), "-keystore", jks.getPath(),
				"-storepass", PASS, "-keypass", PASS);
		keytool("-exportcert", "-alias", "server", "-keystore", jks.getPath(), "-storepass", PASS, "-file", cer.getPath());
		keytool("-importcert", "-noprompt", "-alias", "server", "-file", cer.getPath(),
				"-keystore", new File(dir, "truststore.jks").getPath(), "-storepass", PASS);
	}

	static void keytool(String... args) throws Exception {
		List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/keytool"));
		cmd.addAll(List.of(args));
		if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0) throw new IllegalStateException("keytool failed: " + cmd);
	}
}
