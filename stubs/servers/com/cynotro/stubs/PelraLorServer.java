/*
 * Unlike the real site, these pages hold only the markup the client and parsers look for. Users,
 * sessions and enrollments live in memory and are lost when the process stops. A download is a
 * one-line text naming the path and course, not a real file.
 */
package com.cynotro.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A small working replacement for the faculty's e-learning site (pelralor.ingegneria.cynotro.it),
 * which can't be had here. On ports 80 (http) and 443 (https, key stubs/pelralor-server.p12) of
 * 127.0.0.2, where stubs/hosts puts the site's name, it serves the pages com.pelralor.client.Client
 * and the com.pelralor.parsing parsers read, built from the users, categories, courses, documents and
 * announcements of stubs/pelralor/sito.txt: login checked against its users with a session cookie
 * shared by both ports, the user's courses, a chosen course's documents (downloadable) and
 * announcements, categories, course lists, search, enrollment (free, with a key, locked) and
 * unenrollment, which change its state. An https server inside the Robolectric JVM fails its
 * handshakes, so it runs as its own process: java stubs/servers/com/cynotro/stubs/PelraLorServer.java
 * (or avvia() from a test).
 */
public class PelraLorServer {
	static final String INDIRIZZO = "127.0.0.2";
	static final char[] PASSWORD = "stubpass".toCharArray();
	private static final String TORNA = "<p><a href=\"/index.php\">Torna al mio elenco personale dei corsi</a></p>\n";
	private static final String CERCA = "<form method=\"post\" action=\"/claroline/auth/courses.php?cmd=rqReg&amp;category=\">"
			+ "<label for=\"keyword\">Cerca con parola chiave</label><input name=\"keyword\" id=\"keyword\" /></form>\n";
	private static Process processo;
	private static final Map<String, List<String[]>> dati = new HashMap<>();
	private static final Map<String, Set<String>> iscrizioni = new HashMap<>();
	/** sid del cookie: {matricola dell'utente entrato, corso scelto} */
	private static final Map<String, String[]> sessioni = new HashMap<>();

	/** Starts the server process once and waits until both ports accept; it stops at JVM exit. */
	public static synchronized void avvia() {
		if (processo != null)
			return;
		try {
			String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
			processo = new ProcessBuilder(java, "stubs/servers/com/cynotro/stubs/PelraLorServer.java")
					.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.INHERIT).start();
			final Process p = processo;
			Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
			for (int porta : new int[] { 80, 443 })
				while (true) {
					try (Socket s = new Socket(INDIRIZZO, porta)) {
						break;
					} catch (IOException e) {
						if (!p.isAlive())
							throw new IllegalStateException("PelraLorServer non partito");
						Thread.sleep(100);
					}
				}
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws Exception {
		for (String riga : Files.readAllLines(Paths.get("stubs/pelralor/sito.txt"))) {
			if (riga.isEmpty() || riga.startsWith("#"))
				continue;
			String[] c = riga.split("\\|", -1);
			dati.computeIfAbsent(c[0], k -> new ArrayList<>()).add(c);
			if (c[0].equals("utente"))
				iscrizioni.put(c[1], new LinkedHashSet<>(Arrays.asList(c[4].split(","))));
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream("stubs/pelralor-server.p12")) {
			ks.load(in, PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(INDIRIZZO), 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(INDIRIZZO), 80), 0);
		for (HttpServer server : new HttpServer[] { http, https }) {
			server.createContext("/", PelraLorServer::rispondi);
			server.start();
		}
	}

	private static List<String[]> righe(String tipo) {
		return dati.getOrDefault(tipo, List.of());
	}

	private static String[] trova(String tipo, String chiave) {
		for (String[] r : righe(tipo))
			if (r[1].equals(chiave))
				return r;
		return null;
	}

	private static void parametri(String s, Map<String, String> p) {
		if (s != null && !s.isEmpty())
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
						i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
	}

	private static synchronized void rispondi(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		parametri(ex.getRequestURI().getRawQuery(), p);
		parametri(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		String sid = cookie == null ? "" : cookie.replaceAll("(^|.*;)\\s*sid=([^;]*).*", "$2");
		if (!sessioni.containsKey(sid)) {
			sid = UUID.randomUUID().toString();
			sessioni.put(sid, new String[2]);
			ex.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; path=/");
		}
		String[] s = sessioni.get(sid);
		String path = ex.getRequestURI().getPath();
		Set<String> miei = s[0] == null ? null : iscrizioni.get(s[0]);
		String[] corso = trova("corso", p.getOrDefault("course", p.getOrDefault("cid", s[1])));
		String pagina = null;
		byte[] file = null;
		if (path.equals("/") || path.equals("/index.php")) {
			if (p.containsKey("login")) {
				String[] u = trova("utente", p.get("login"));
				s[0] = u != null && u[2].equals(p.get("password")) ? u[1] : null;
			}
			pagina = p.containsKey("category") ? categorie(p.get("category"))
					: s[0] != null ? home(s[0])
					: "<form method=\"post\" action=\"/\">" + (p.containsKey("login") ? "<p>Nome utente o password errati</p>" : "")
							+ "<input name=\"login\" /><input name=\"password\" type=\"password\" />"
							+ "<input type=\"submit\" name=\"submitAuth\" value=\"Entra\" /></form>";
		} else if (miei == null) {
			// nessun utente entrato
		} else if (path.equals("/claroline/auth/courses.php")) {
			pagina = iscrizione(p, miei, corso);
		} else if (path.equals("/claroline/course/index.php")) {
			if (corso != null && miei.contains(corso[1])) {
				s[1] = corso[1];
				pagina = "<h2>" + corso[3] + "</h2><p>" + corso[2] + " - " + corso[4] + "</p>";
			}
		} else if (s[1] == null || !miei.contains(s[1])) {
			// documenti e annunci solo del corso scelto, a cui l'utente è iscritto
		} else if (path.equals("/claroline/document/document.php")) {
			pagina = documenti(s[1], p.getOrDefault("file", "/"));
		} else if (path.equals("/claroline/document/goto/")) {
			for (String[] d : righe("documento"))
				if (d[1].equals(s[1]) && d[2].equals(p.get("url")) && !d[2].endsWith("/"))
					file = ("Documento " + d[2] + " del corso " + corso[3] + "\n").getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/claroline/announcements/announcements.php")) {
			pagina = annunci(s[1]);
		}
		if (pagina != null) {
			file = ("<html><body>\n" + pagina + "\n</body></html>").getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
		} else if (file != null) {
			String tipo = URLConnection.guessContentTypeFromName(p.get("url"));
			ex.getResponseHeaders().add("Content-Type", tipo == null ? "application/octet-stream" : tipo);
		}
		ex.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
		if (file != null)
			ex.getResponseBody().write(file);
		ex.close();
	}

	private static String home(String matricola) {
		StringBuilder b = new StringBuilder("<div id=\"userBanner\"><span id=\"userName\">")
				.append(trova("utente", matricola)[3]).append(" :</span></div>\n<h3 class=\"claroToolTitle\">I miei corsi</h3>\n<ul>\n");
		for (String codice : iscrizioni.get(matricola)) {
			String[] c = trova("corso", codice);
			boolean novita = false;
			for (String tipo : new String[] { "documento", "annuncio" })
				for (String[] r : righe(tipo))
					novita |= r[1].equals(codice) && r[3].equals("S");
			b.append("<li class=\"item").append(novita ? " hot" : "").append("\"><a href=\"claroline/course/index.php?cid=")
					.append(codice).append("\">").append(c[3]).append(" (").append(c[2]).append(")</a><br /><small>")
					.append(c[4]).append("</small></li>\n");
		}
		return b.append("</ul>\n<strong>Notizie in evidenza sul Sito della Facolta' di Ingegneria</strong><br />\n").toString();
	}

	private static String categorie(String madre) {
		StringBuilder b = new StringBuilder("<h4>Corsi - Categorie</h4>\n<ul>\n");
		for (String[] c : righe("categoria"))
			if (c[1].equals(madre))
				b.append("<li><a href=\"index.php?category=").append(c[2]).append("\">").append(c[3]).append("</a></li>\n");
		return b.append("</ul>\n").append(CERCA).toString();
	}

	private static String documenti(String corso, String cartella) {
		StringBuilder b = new StringBuilder("<table class=\"claroTable emphaseLine\" width=\"100%\">\n<thead><tr class=\"superHeader\"><th>")
				.append(cartella).append("</th></tr>\n<tr class=\"headerX\"><th>Nome</th></tr></thead>\n<tbody>\n");
		for (String[] d : righe("documento")) {
			String percorso = d[2].endsWith("/") ? d[2].substring(0, d[2].length() - 1) : d[2];
			int i = percorso.lastIndexOf('/');
			if (!d[1].equals(corso) || !percorso.substring(0, i + 1).equals(cartella))
				continue;
			String href = d[2].endsWith("/") ? "/claroline/document/document.php?cmd=exChDir&amp;file=" : "goto/?url=";
			b.append("<tr><td><a class=\"item").append(d[3].equals("S") ? " hot" : "").append("\" href=\"").append(href)
					.append(URLEncoder.encode(d[2], StandardCharsets.UTF_8)).append("\">").append(percorso.substring(i + 1)).append("</a></td></tr>\n");
			if (!d[4].isEmpty())
				b.append("<tr><td><div class=\"comment\">").append(d[4]).append("</div></td></tr>\n");
		}
		return b.append("</tbody>\n</table>").toString();
	}

	private static String annunci(String corso) {
		StringBuilder b = new StringBuilder();
		for (String[] a : righe("annuncio"))
			if (a[1].equals(corso))
				b.append("<tr class=\"headerX\"><th><span class=\"item").append(a[3].equals("S") ? " hot" : "").append("\">")
						.append(a[2]).append("</span></th></tr>\n<tr><td>").append(a[4].isEmpty() ? "" : "<strong>" + a[4] + "</strong><br />")
						.append(a[5]).append("</td></tr>\n");
		return (b.length() == 0 ? "<p>Nessun annuncio.</p>" : "<table class=\"claroTable\" width=\"100%\">" + b + "</table>")
				+ "\n<div id=\"campusFooter\">Universit&agrave; Cynotro</div>";
	}

	/** courses.php: i corsi di una categoria o di una ricerca, iscrizione e cancellazione. */
	private static String iscrizione(Map<String, String> p, Set<String> miei, String[] c) {
		String cmd = p.getOrDefault("cmd", "");
		if (cmd.equals("rqReg")) {
			String chiave = p.get("keyword");
			StringBuilder b = new StringBuilder();
			for (String[] r : righe("corso"))
				if (chiave == null ? r[6].equals(p.get("category")) : (r[2] + " " + r[3]).toLowerCase().contains(chiave.toLowerCase().trim()))
					b.append("<tr><td>").append(r[2]).append(" - ").append(r[3]).append("<br /><small>")
							.append(r[5].isEmpty() ? r[4] : "<a href=\"mailto:" + r[5] + "\">" + r[4] + "</a>").append("</small></td><td>")
							.append(miei.contains(r[1]) ? "<img src=\"/img/iscritto.png\" alt=\"Iscritto\" />"
									: "<a href=\"courses.php?cmd=exReg&amp;course=" + r[1] + "\"><img src=\"/img/iscriviti.png\" alt=\""
											+ (r[7].equals("bloccata") ? "Bloccato" : r[7].startsWith("chiave:") ? "Protetto" : "Iscriviti") + "\" /></a>")
							.append("</td></tr>\n");
			return (chiave != null && b.length() == 0 ? "<p>Nessun corso trovato.</p>\n"
					: "<h4>Elenco dei corsi</h4>\n<table class=\"claroTable\">\n" + b + "</table>\n") + CERCA;
		}
		if (c == null)
			return null;
		if (cmd.equals("exUnreg"))
			return miei.remove(c[1]) ? "<p>Sei stato cancellato dal corso.</p>\n" + TORNA : null;
		if (cmd.equals("exReg")) {
			String esito;
			if (c[7].equals("bloccata"))
				esito = "<p>Contatta il responsabile del corso: <a href=\"mailto:" + c[5] + "\">" + c[4] + "</a></p>\n";
			else if (c[7].startsWith("chiave:") && !c[7].substring(7).equals(p.get("enrollmentKey")))
				esito = (p.containsKey("enrollmentKey") ? "<p>Chiave di iscrizione errata.</p>\n" : "")
						+ "<form method=\"post\" action=\"courses.php?cmd=exReg&amp;course=" + c[1] + "\">"
						+ "<label for=\"enrollmentKey\">Chiave di iscrizione</label><input name=\"enrollmentKey\" /></form>\n";
			else {
				miei.add(c[1]);
				esito = "<p>Ti sei appena iscritto al corso.</p>\n";
			}
			return TORNA + esito + TORNA;
		}
		return null;
	}
}
