/*
 * Stand-in for the station's server, which can't be reached from here. It answers the app's
 * requests from the data files beside it, on localhost at the port that strings.xml names.
 * Run it from the project's root: java stubs/server/StationServer.java
 */
package station;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class StationServer {
	public static final int PORT = 8089;
	private static final Path DIR = Paths.get("stubs", "server");
	private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");

	private final HttpServer server;
	/** Each registration's form, in the order they came. */
	public final List<Map<String, String>> registrations = new CopyOnWriteArrayList<>();
	/** The User-Agent of each request for the stream. */
	public final List<String> streamClients = new CopyOnWriteArrayList<>();

	private StationServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		server.setExecutor(Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable);
			thread.setDaemon(true);
			return thread;
		}));
		server.createContext("/schedule", exchange -> send(exchange, schedule(LocalDate.now())));
		server.createContext("/broadcasting", exchange -> send(exchange, read("broadcasting.json")));
		server.createContext("/banners", exchange -> send(exchange, read("banners.json")));
		server.createContext("/register", this::register);
		server.createContext("/stream", this::stream);
	}

	public static StationServer start() throws IOException {
		StationServer stationServer = new StationServer();
		stationServer.server.start();
		return stationServer;
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * The programme grid of schedule.tsv (start, end, title, episode) on the given day; a program
	 * that ends at or before its start ends the next day.
	 */
	static String schedule(LocalDate day) throws IOException {
		List<String> programs = new ArrayList<>();
		for (String line : Files.readAllLines(DIR.resolve("schedule.tsv"), StandardCharsets.UTF_8)) {
			String[] fields = line.split("\t", -1);
			LocalDateTime start = day.atTime(LocalTime.parse(fields[0]));
			LocalDateTime end = day.atTime(LocalTime.parse(fields[1]));
			if (!end.isAfter(start)) {
				end = end.plusDays(1);
			}
			programs.add("{\"title\":" + quote(fields[2]) + ",\"episode\":" + quote(fields[3])
					+ ",\"start\":\"" + DATE_FORMAT.format(start) + "\",\"end\":\"" + DATE_FORMAT.format(end) + "\"}");
		}
		return "{\"data\":[" + String.join(",", programs) + "]}";
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static String read(String file) throws IOException {
		return new String(Files.readAllBytes(DIR.resolve(file)), StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private void register(HttpExchange exchange) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			exchange.sendResponseHeaders(405, -1);
			exchange.close();
			return;
		}
		Map<String, String> form = new LinkedHashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			String[] parts = pair.split("=", 2);
			form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
					parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
		}
		registrations.add(form);
		System.out.println("Registered: " + form);
		send(exchange, "{}");
	}

	/**
	 * Sends stream.aac, one second of ADTS audio, once a second until the client closes.
	 */
	private void stream(HttpExchange exchange) throws IOException {
		streamClients.add(exchange.getRequestHeaders().getFirst("User-Agent"));
		byte[] audio = Files.readAllBytes(DIR.resolve("stream.aac"));
		exchange.getResponseHeaders().set("Content-Type", "audio/aac");
		exchange.sendResponseHeaders(200, 0);
		try (OutputStream out = exchange.getResponseBody()) {
			while (true) {
				out.write(audio);
				out.flush();
				Thread.sleep(1000);
			}
		} catch (IOException | InterruptedException e) {
			// The client has closed the stream.
		}
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Station server on http://localhost:" + PORT + "/");
	}
}
