// A small working replacement for the university's career portal (sos.cynotro.it, https), which
// can't be had here. It checks matricola and PIN against stubs/sos-studenti.txt, keeps the session
// in a cookie from login.php to carriera.php and builds the student's career table from that file.
// An https server inside the Robolectric JVM fails its handshakes, so it runs as its own process:
// java stubs/servers/com/cynotro/stubs/SosServer.java  (or avvia() from a test).
package com.cynotro.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SosServer {

	static final int PORTA = 443;
	static final char[] PASSWORD = "stubpass".toCharArray();

	private static Process processo;

	/** matricola -> { PIN, nome, righe della carriera... } */
	private final Map<String, List<String>> studenti = new HashMap<String, List<String>>();
	/** cookie di sessione -> matricola */
	private final Map<String, String> sessioni = new ConcurrentHashMap<String, String>();

	/** Starts the server process once and waits until port 443 accepts; it stops at JVM exit. */
	public static synchronized void avvia() {
		if (processo != null)
			return;
		try {
			String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
			processo = new ProcessBuilder(java, "stubs/servers/com/cynotro/stubs/SosServer.java")
					.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.INHERIT).start();
			final Process p = processo;
			Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
			while (true) {
				try (Socket s = new Socket(InetAddress.getLoopbackAddress(), PORTA)) {
					return;
				} catch (IOException e) {
					if (!p.isAlive())
						throw new IllegalStateException("SosServer non partito");
					Thread.sleep(100);
				}
			}
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws Exception {
		new SosServer().parti();
	}

	private void parti() throws Exception {
		List<String> studente = null;
		for (String riga : Files.readAllLines(Paths.get("stubs/sos-studenti.txt"), StandardCharsets.UTF_8)) {
			if (riga.isBlank() || riga.startsWith("#"))
				continue;
			if (riga.contains(";")) {
				studente.add(riga);
			} else {
				String[] s = riga.split(" ", 3);
				studente = new ArrayList<String>(List.of(s[1], s[2]));
				studenti.put(s[0], studente);
			}
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(new File("stubs/sos-server.p12"))) {
			ks.load(in, PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORTA), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/studenti/login/login.php", this::login);
		server.createContext("/studenti/certificati/carriera.php", this::carriera);
		server.start();
	}

	private void login(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String coppia : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = coppia.split("=", 2);
			if (kv.length == 2)
				form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		String matricola = form.getOrDefault("username", "").trim();
		List<String> studente = studenti.get(matricola);
		if (studente == null || !studente.get(0).equals(form.get("password"))) {
			rispondi(ex, "<p>Matricola o PIN errati.</p>");
			return;
		}
		String id = UUID.randomUUID().toString();
		sessioni.put(id, matricola);
		ex.getResponseHeaders().add("Set-Cookie", "SOSSESSID=" + id + "; path=/");
		rispondi(ex, "<p>Benvenuto " + studente.get(1) + "</p>");
	}

	private void carriera(HttpExchange ex) throws IOException {
		String matricola = null;
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		if (cookie != null)
			for (String c : cookie.split(";\\s*"))
				if (c.startsWith("SOSSESSID="))
					matricola = sessioni.get(c.substring("SOSSESSID=".length()));
		ex.getRequestBody().readAllBytes();
		if (matricola == null) {
			rispondi(ex, "<p>Sessione scaduta: accedere di nuovo.</p>");
			return;
		}
		List<String> studente = studenti.get(matricola);
		StringBuilder sb = new StringBuilder("<table>\n<tr class=\"tr\"><th class=\"th\" colspan=\"8\">Carriera di ")
				.append(studente.get(1)).append(" - matricola ").append(matricola).append("</th></tr>\n<tr class=\"tr\">");
		for (String t : new String[] { "Codice", "Anno", "CFU", "Attivit&agrave; didattica", "Voto", "Lode", "Data", "Stato" })
			sb.append("<th class=\"th\">").append(t).append("</th>");
		sb.append("</tr>\n");
		for (String riga : studente.subList(2, studente.size())) {
			sb.append("<tr class=\"tr\">");
			for (String cella : riga.split(";", -1))
				sb.append("<td class=\"td\">").append(cella).append("</td>");
			sb.append("</tr>\n");
		}
		rispondi(ex, sb.append("</table>").toString());
	}

	private static void rispondi(HttpExchange ex, String corpo) throws IOException {
		byte[] b = ("<html><head><title>SOS Cynotro</title></head><body>\n" + corpo + "\n</body></html>")
				.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
		ex.sendResponseHeaders(200, b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}
}
