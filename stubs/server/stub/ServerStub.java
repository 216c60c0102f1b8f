// Stand-in for the app's REST server, which cannot be had (see the class comment below).
package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's own REST server, which cannot be had: every call of api.ApiService and
 * nothing else, on loopback, at the port of the app's api_base_url setting
 * (src/main/res/values/api.xml). Its state (accounts, tokens, mikvahs, times with their places,
 * appointments, cards, phone codes, devices) is held in memory, starting from seed.json beside
 * this file. Requests are form fields or query parameters, answers JSON; an error answers
 * {"message": ...} with status 400 (refused), 401 (no valid token), 404 or 409 (a full time).
 * <p>
 * Tests call start() (once is enough) and reset() for a fresh state.
 */
public final class ServerStub {

	private static final String API_XML = "src/main/res/values/api.xml";
	private static final String RUNNING = "stub.ServerStub.running";
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private static HttpServer server;
	private static ExecutorService executor;
	private static State state;

	private ServerStub() {
	}

	/**
	 * Starts the stub if it is not running; returns its base address.
	 */
	public static synchronized String start() throws IOException {
		if (running() == null) {
			state = State.load();
			HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port()), 0);
			executor = Executors.newCachedThreadPool(task -> {
				Thread thread = new Thread(task, "server-stub");
				thread.setDaemon(true);
				return thread;
			});
			s.setExecutor(executor);
			s.createContext("/", ServerStub::handle);
			s.start();
			server = s;
			// Robolectric loads this class once per sandbox: the running stub is reached through JDK types only
			Map<String, Object> handle = new HashMap<>();
			handle.put("reset", (Runnable) () -> {
				synchronized (ServerStub.class) {
					state = State.load();
				}
			});
			handle.put("code", (Function<String, String>) email -> {
				synchronized (ServerStub.class) {
					User user = state.userByEmail(email);
					return user == null ? null : user.pendingCode;
				}
			});
			handle.put("stop", (Runnable) () -> {
				server.stop(0);
				executor.shutdownNow();
				server = null;
			});
			System.getProperties().put(RUNNING, handle);
		}
		return baseUrl();
	}

	public static synchronized void stop() {
		Map<String, Object> handle = running();
		if (handle != null) {
			((Runnable) handle.get("stop")).run();
			System.getProperties().remove(RUNNING);
		}
	}

	/**
	 * Back to the seed data: tokens, bookings, cards and codes made since are gone.
	 */
	public static void reset() {
		((Runnable) ensureRunning().get("reset")).run();
	}

	/**
	 * The last phone code sent to the account with this email (also printed to the log), or null.
	 */
	@SuppressWarnings("unchecked")
	public static String verificationCode(String email) {
		return ((Function<String, String>) ensureRunning().get("code")).apply(email);
	}

	private static Map<String, Object> ensureRunning() {
		try {
			start();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return running();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> running() {
		return (Map<String, Object>) System.getProperties().get(RUNNING);
	}

	private static String baseUrl() {
		return "http://127.0.0.1:" + port() + "/";
	}

	/**
	 * The port of the app's api_base_url setting.
	 */
	private static int port() {
		try {
			String xml = new String(Files.readAllBytes(Paths.get(API_XML)), StandardCharsets.UTF_8);
			Matcher m = Pattern.compile("name=\"api_base_url\"[^>]*>\\s*https?://[^:/<]+:(\\d+)").matcher(xml);
			if (!m.find()) {
				throw new IllegalStateException("no port in the api_base_url of " + API_XML);
			}
			return Integer.parseInt(m.group(1));
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + API_XML + " (run from the project folder)", e);
		}
	}

	static void log(String line) {
		System.out.println("[server stub] " + line);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		Object body;
		try {
			Request request = new Request(exchange);
			synchronized (ServerStub.class) {
				body = route(request, state);
			}
		} catch (Fail f) {
			status = f.status;
			body = message(f.getMessage());
		} catch (RuntimeException e) {
			status = 500;
			body = message("Server error: " + e);
		}
		log(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
		byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Object route(Request r, State s) throws Fail {
		// without a token
		if (r.is("POST", "/login")) return s.login(r);
		if (r.is("POST", "/register")) return s.register(r);
		if (r.is("POST", "/password/forgot")) return s.forgotPassword(r);
		if (r.is("GET", "/mikvahs")) return s.search(r);
		// with a token
		if (r.is("GET", "/account")) return s.account(s.auth(r));
		if (r.is("POST", "/account")) return s.updateAccount(r, s.auth(r));
		if (r.is("POST", "/account/password")) return s.changePassword(r, s.auth(r));
		if (r.is("POST", "/account/privacy")) return s.updatePrivacy(r, s.auth(r));
		if (r.is("GET", "/account/phone/options")) return s.phoneOptions(s.auth(r));
		if (r.is("POST", "/account/phone/code")) return s.sendCode(r, s.auth(r));
		if (r.is("POST", "/account/phone/verify")) return s.verifyCode(r, s.auth(r));
		if (r.is("POST", "/devices")) return s.registerDevice(r, s.auth(r));
		if (r.is("GET", "/cards")) return s.cards(s.auth(r));
		if (r.is("POST", "/cards")) return s.addCard(r, s.auth(r));
		if (r.is("DELETE", "/cards/([^/]+)")) return s.deleteCard(r.group(1), s.auth(r));
		if (r.is("GET", "/mikvahs/(\\d+)/availability")) return s.availability(r.id(1), s.auth(r));
		if (r.is("GET", "/mikvahs/(\\d+)/times")) return s.times(r, r.id(1), s.auth(r));
		if (r.is("GET", "/appointments")) return s.appointments(s.auth(r));
		if (r.is("POST", "/appointments")) return s.createAppointment(r, s.auth(r));
		if (r.is("POST", "/appointments/update")) return s.updateAppointment(r, s.auth(r));
		if (r.is("POST", "/appointments/(\\d+)/cancel")) return s.cancel(r.id(1), s.auth(r));
		if (r.is("POST", "/appointments/(\\d+)/remove")) return s.remove(r.id(1), s.auth(r));
		if (r.is("POST", "/appointments/(\\d+)/check-in")) return s.checkIn(r, r.id(1), s.auth(r));
		throw new Fail(404, "Not found: " + r.method + " " + r.path);
	}

	static Map<String, Object> message(String message) {
		return json("message", message);
	}

	/**
	 * A JSON object from name, value pairs; null values are left out.
	 */
	static Map<String, Object> json(Object... pairs) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put((String) pairs[i], pairs[i + 1]);
		}
		return map;
	}

	/** A refused request: its status and the message for the user. */
	static final class Fail extends Exception {
		final int status;

		Fail(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/** One request: its method, path, and the query and form parameters together. */
	static final class Request {
		final String method;
		final String path;
		final String authorization;
		final Map<String, String> params = new HashMap<>();
		private Matcher matcher;

		Request(HttpExchange exchange) throws IOException {
			method = exchange.getRequestMethod();
			path = exchange.getRequestURI().getPath();
			authorization = exchange.getRequestHeaders().getFirst("Authorization");
			parse(exchange.getRequestURI().getRawQuery());
			try (InputStream in = exchange.getRequestBody()) {
				parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		}

		private void parse(String encoded) {
			if (encoded == null || encoded.isEmpty()) {
				return;
			}
			for (String pair : encoded.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}

		boolean is(String method, String pathPattern) {
			if (!this.method.equals(method)) {
				return false;
			}
			matcher = Pattern.compile(pathPattern).matcher(path);
			return matcher.matches();
		}

		String group(int i) {
			return matcher.group(i);
		}

		int id(int i) {
			return Integer.parseInt(matcher.group(i));
		}

		/** The trimmed parameter, or null when it is missing or blank. */
		String get(String name) {
			String value = params.get(name);
			return value == null || value.trim().isEmpty() ? null : value.trim();
		}

		String require(String name, String message) throws Fail {
			String value = get(name);
			if (value == null) {
				throw new Fail(400, message);
			}
			return value;
		}

		Integer integer(String name, String message) throws Fail {
			String value = get(name);
			try {
				return value == null ? null : Integer.valueOf(value);
			} catch (NumberFormatException e) {
				throw new Fail(400, message);
			}
		}
	}

	// ---- the data (the seed's shape, and the state added to it)

	static final class Seed {
		List<Service> services;
		List<Product> products;
		List<Integer> days;
		List<Integer> fullDays;
		List<SlotTemplate> slots;
		List<User> users;
		List<SeedAppointment> appointments;
		List<Mikvah> mikvahs;
	}

	static final class Service {
		int id;
		String name;
		String price;
	}

	static final class Product {
		int id;
		String name;
		String price;
	}

	static final class SlotTemplate {
		String time;
		int minutes;
		int places;
		String note;
	}

	static final class Mikvah {
		int id;
		String name, address, phone, contactName, email, website, note;
		double latitude, longitude;
		int payInPerson;
		String payInPersonNote, donationMode, donationPrompt;
		List<String> donationOptions;
	}

	static final class User {
		int id;
		String name, email, password, phone, address;
		boolean phoneVerified;
		int privacy;
		int newsletter;
		List<Card> cards = new ArrayList<>();
		transient String pendingCode;
	}

	static final class Card {
		String number, expirationMonth, expirationYear;
		transient String id, brand, cardType;

		String last4() {
			return number.substring(number.length() - 4);
		}
	}

	static final class SeedAppointment {
		String user;
		int mikvahId;
		int serviceId;
		int startsInMinutes;
		int minutes;
	}

	static final class Appointment {
		int id, userId, mikvahId, serviceId;
		String slotId; // null for a time outside the mikvah's times (a seeded one)
		ZonedDateTime start, end;
		String donation, comment, cardId;
		boolean payInPerson;
		Map<Integer, Integer> products = new LinkedHashMap<>();
		boolean cancelled, removed, checkedIn, automaticCheckIn;
		Double checkInLatitude, checkInLongitude;
	}

	/** Everything the server knows, and what each call does with it. */
	static final class State {
		private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
		private static final DateTimeFormatter LABEL = DateTimeFormatter.ofPattern("h:mm a", Locale.US);
		private static final Pattern SLOT_ID = Pattern.compile("(\\d+)-(\\d{4}-\\d{2}-\\d{2})-(\\d{2})(\\d{2})");
		private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
		private static final String SESSION_ENDED = "Your session has ended. Please log in again.";

		private final Seed seed;
		private final LocalDate today = LocalDate.now();
		private final Map<String, Integer> tokens = new HashMap<>();
		/** unique device id -> the user who last logged in on it */
		private final Map<String, Integer> deviceUsers = new HashMap<>();
		/** push token -> its device record */
		private final Map<String, Map<String, Object>> devices = new HashMap<>();
		/** time slot id -> places left, made from the seed on first use */
		private final Map<String, Integer> places = new HashMap<>();
		private final List<Appointment> appointments = new ArrayList<>();
		private final SecureRandom random = new SecureRandom();
		private int nextId = 1;

		private State(Seed seed) {
			this.seed = seed;
		}

		static State load() {
			InputStream in = ServerStub.class.getResourceAsStream("seed.json");
			if (in == null) {
				throw new IllegalStateException("seed.json is not beside ServerStub on the class path");
			}
			Seed seed = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
			State state = new State(seed);
			for (User user : seed.users) {
				for (Card card : user.cards) {
					state.describe(card);
				}
			}
			for (SeedAppointment a : seed.appointments) {
				Appointment appointment = new Appointment();
				appointment.id = state.nextId++;
				appointment.userId = state.userByEmail(a.user).id;
				appointment.mikvahId = a.mikvahId;
				appointment.serviceId = a.serviceId;
				appointment.start = ZonedDateTime.now().plusMinutes(a.startsInMinutes).truncatedTo(ChronoUnit.MINUTES);
				appointment.end = appointment.start.plusMinutes(a.minutes);
				state.appointments.add(appointment);
			}
			return state;
		}

		// ---- account and session

		User userByEmail(String email) {
			for (User user : seed.users) {
				if (user.email.equalsIgnoreCase(email)) {
					return user;
				}
			}
			return null;
		}

		User auth(Request r) throws Fail {
			String header = r.authorization;
			Integer userId = header != null && header.startsWith("Bearer ") ? tokens.get(header.substring(7)) : null;
			if (userId == null) {
				throw new Fail(401, SESSION_ENDED);
			}
			for (User user : seed.users) {
				if (user.id == userId) {
					return user;
				}
			}
			throw new Fail(401, SESSION_ENDED);
		}

		/**
		 * A new token. needsMerge is 1 when another account was the last one used on this device.
		 */
		private Map<String, Object> session(User user, String uniqueId) {
			String token = UUID.randomUUID().toString();
			tokens.put(token, user.id);
			Integer previous = uniqueId == null ? null : deviceUsers.put(uniqueId, user.id);
			boolean merge = previous != null && previous != user.id;
			return json("token", token, "needsMerge", merge ? 1 : 0);
		}

		Object login(Request r) throws Fail {
			String email = r.get("email");
			String password = r.params.get("password");
			if (email == null || password == null || password.isEmpty()) {
				throw new Fail(400, "Please enter your email and password.");
			}
			User user = userByEmail(email);
			if (user == null || !user.password.equals(password)) {
				throw new Fail(400, "The email or password is not correct.");
			}
			return session(user, r.get("uniqueId"));
		}

		Object register(Request r) throws Fail {
			String required = "Please fill in every field.";
			String name = r.require("name", required);
			String surname = r.require("surname", required);
			String email = r.require("email", required);
			String phone = r.require("phone", required);
			String password = r.params.get("password");
			String confirm = r.params.get("confirmPassword");
			if (password == null || password.isEmpty() || confirm == null || confirm.isEmpty()) {
				throw new Fail(400, required);
			}
			checkEmail(email, null);
			checkPassword(password);
			if (!password.equals(confirm)) {
				throw new Fail(400, "The passwords don't match.");
			}
			if (!"1".equals(r.get("terms"))) {
				throw new Fail(400, "Please accept the terms to register.");
			}
			User user = new User();
			user.id = seed.users.stream().mapToInt(u -> u.id).max().orElse(0) + 1;
			user.name = name + " " + surname;
			user.email = email;
			user.phone = phone;
			user.password = password;
			user.privacy = 1;
			user.newsletter = "1".equals(r.get("newsletter")) ? 1 : 0;
			seed.users.add(user);
			log("registered " + email);
			return session(user, r.get("uniqueId"));
		}

		private void checkEmail(String email, User self) throws Fail {
			if (!EMAIL.matcher(email).matches()) {
				throw new Fail(400, "Please enter a valid email address.");
			}
			User other = userByEmail(email);
			if (other != null && other != self) {
				throw new Fail(400, "An account with this email already exists.");
			}
		}

		private static void checkPassword(String password) throws Fail {
			if (password.length() < 6) {
				throw new Fail(400, "The password must have at least 6 characters.");
			}
		}

		Object forgotPassword(Request r) throws Fail {
			String email = r.require("email", "Please enter your email address.");
			if (userByEmail(email) != null) {
				log("password reset link sent to " + email);
			}
			return message("If an account exists for " + email + ", we sent it a link to reset the password.");
		}

		Object account(User user) {
			boolean unverified = user.phone != null && !user.phone.isEmpty() && !user.phoneVerified;
			return json("name", user.name, "email", user.email, "phone", user.phone, "address", user.address,
					"phoneVerification", unverified ? "Your phone number is not verified." : null,
					"privacy", user.privacy);
		}

		Object updateAccount(Request r, User user) throws Fail {
			String name = r.require("name", "Please enter your name.");
			String email = r.require("email", "Please enter your email address.");
			checkEmail(email, user);
			String phone = r.get("phone");
			if (phone == null ? user.phone != null : !phone.equals(user.phone)) {
				user.phoneVerified = false;
				user.pendingCode = null;
			}
			user.name = name;
			user.email = email;
			user.phone = phone;
			user.address = r.get("address");
			return account(user);
		}

		Object changePassword(Request r, User user) throws Fail {
			if (!user.password.equals(r.params.get("oldPassword"))) {
				throw new Fail(400, "Your current password is not correct.");
			}
			String password = r.require("newPassword", "Please enter a new password.");
			checkPassword(password);
			user.password = password;
			return message("Your password has been changed.");
		}

		Object updatePrivacy(Request r, User user) throws Fail {
			Integer setting = r.integer("setting", "Unknown setting.");
			Integer privacy = r.integer("privacy", "The value is not valid.");
			if (setting == null || setting != 0) {
				throw new Fail(400, "Unknown setting.");
			}
			if (privacy == null || (privacy != 0 && privacy != 1)) {
				throw new Fail(400, "The value is not valid.");
			}
			user.privacy = privacy;
			return message("Your privacy setting was saved.");
		}

		private void checkPhoneToVerify(User user) throws Fail {
			if (user.phone == null || user.phone.isEmpty()) {
				throw new Fail(400, "Please add a phone number to your account first.");
			}
			if (user.phoneVerified) {
				throw new Fail(400, "Your phone number is already verified.");
			}
		}

		Object phoneOptions(User user) throws Fail {
			checkPhoneToVerify(user);
			return json("title", "Verify your phone number",
					"body", "We can send a code to " + user.phone + " in a text message or a phone call.");
		}

		Object sendCode(Request r, User user) throws Fail {
			checkPhoneToVerify(user);
			String option = r.get("option");
			if (!"sms".equals(option) && !"call".equals(option)) {
				throw new Fail(400, "Please choose how to receive the code.");
			}
			user.pendingCode = String.format(Locale.US, "%06d", random.nextInt(1000000));
			log("verification code for " + user.email + " (" + option + " to " + user.phone + "): " + user.pendingCode);
			return json("title", "Enter the code sent to " + user.phone,
					"body", "sms".equals(option) ? "The code was sent in a text message." : "You will get a call with the code.");
		}

		Object verifyCode(Request r, User user) throws Fail {
			String code = r.require("code", "Please enter the code.");
			if (user.pendingCode == null) {
				throw new Fail(400, "Please ask for a code first.");
			}
			if (!user.pendingCode.equals(code)) {
				throw new Fail(400, "That code is not correct.");
			}
			user.phoneVerified = true;
			user.pendingCode = null;
			return account(user);
		}

		Object registerDevice(Request r, User user) throws Fail {
			String token = r.require("token", "The push token is missing.");
			devices.put(token, json("userId", user.id, "uniqueId", r.get("uniqueId"), "model", r.get("model"),
					"manufacturer", r.get("manufacturer"), "os", r.get("os")));
			log("device registered for " + user.email + ": " + devices.get(token));
			return message("The device was registered.");
		}

		// ---- cards

		private void describe(Card card) {
			card.id = "card_" + nextId++;
			String n = card.number;
			int two = Integer.parseInt(n.substring(0, 2));
			int four = Integer.parseInt(n.substring(0, 4));
			if (two == 34 || two == 37) {
				card.brand = "American Express";
				card.cardType = "cc-amex";
			} else if (n.startsWith("4")) {
				card.brand = "Visa";
				card.cardType = "cc-visa";
			} else if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) {
				card.brand = "Mastercard";
				card.cardType = "cc-mastercard";
			} else if (four == 6011 || two == 65 || (four >= 6440 && four <= 6499)) {
				card.brand = "Discover";
				card.cardType = "cc-discover";
			} else if (four >= 3528 && four <= 3589) {
				card.brand = "JCB";
				card.cardType = "cc-jcb";
			} else if (two == 36 || two == 38 || (four >= 3000 && four <= 3059)) {
				card.brand = "Diners Club";
				card.cardType = "cc-diners-club";
			} else {
				card.brand = "Card";
				card.cardType = "cc-card";
			}
		}

		private static Object cardJson(Card card) {
			return json("id", card.id, "title", card.brand, "brand", card.brand, "cardType", card.cardType,
					"last4", card.last4());
		}

		Object cards(User user) {
			List<Object> list = new ArrayList<>();
			for (Card card : user.cards) {
				list.add(cardJson(card));
			}
			return list;
		}

		private static boolean luhn(String digits) {
			int sum = 0;
			for (int i = 0; i < digits.length(); i++) {
				int d = digits.charAt(digits.length() - 1 - i) - '0';
				if (i % 2 == 1) {
					d = d * 2 > 9 ? d * 2 - 9 : d * 2;
				}
				sum += d;
			}
			return sum % 10 == 0;
		}

		Object addCard(Request r, User user) throws Fail {
			String number = r.require("number", "Please enter the card number.").replaceAll("[ -]", "");
			if (!number.matches("\\d{12,19}") || !luhn(number)) {
				throw new Fail(400, "The card number is not valid.");
			}
			Integer month = r.integer("expirationMonth", "The expiration date is not valid.");
			Integer year = r.integer("expirationYear", "The expiration date is not valid.");
			if (month == null || year == null || month < 1 || month > 12) {
				throw new Fail(400, "The expiration date is not valid.");
			}
			if (year < 100) {
				year += 2000;
			}
			if (LocalDate.of(year, month, 1).plusMonths(1).isBefore(today.plusDays(1))) {
				throw new Fail(400, "The card has expired.");
			}
			String cvv = r.get("cvv");
			if (cvv == null || !cvv.matches("\\d{3,4}")) {
				throw new Fail(400, "The security code is not valid.");
			}
			Card card = new Card();
			card.number = number;
			card.expirationMonth = month.toString();
			card.expirationYear = year.toString();
			describe(card);
			user.cards.add(card);
			return cardJson(card);
		}

		Object deleteCard(String id, User user) throws Fail {
			for (Card card : user.cards) {
				if (card.id.equals(id)) {
					user.cards.remove(card);
					return json("title", "Card removed", "body", "The " + card.brand + " ending in " + card.last4() + " was removed.");
				}
			}
			throw new Fail(404, "No such card.");
		}

		private Card card(User user, String id) {
			for (Card card : user.cards) {
				if (card.id.equals(id)) {
					return card;
				}
			}
			return null;
		}

		// ---- mikvahs, dates and times

		private Mikvah mikvah(int id) throws Fail {
			for (Mikvah m : seed.mikvahs) {
				if (m.id == id) {
					return m;
				}
			}
			throw new Fail(404, "No such mikvah.");
		}

		private Service service(Integer id) {
			for (Service s : seed.services) {
				if (id != null && s.id == id) {
					return s;
				}
			}
			return null;
		}

		/** Great-circle distance in miles. */
		private static double miles(double lat1, double lng1, double lat2, double lng2) {
			double dLat = Math.toRadians(lat2 - lat1);
			double dLng = Math.toRadians(lng2 - lng1);
			double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
					* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
			return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		}

		Object search(Request r) throws Fail {
			if (!"geolocation".equals(r.get("type"))) {
				throw new Fail(400, "Unknown search type.");
			}
			String location = r.require("location", "Please give a location.");
			double lat, lng;
			try {
				String[] parts = location.split(",");
				lat = Double.parseDouble(parts[0].trim());
				lng = Double.parseDouble(parts[1].trim());
			} catch (RuntimeException e) {
				throw new Fail(400, "The location is not valid.");
			}
			Integer perPage = r.integer("perPage", "The page size is not valid.");
			Integer page = r.integer("page", "The page is not valid.");
			perPage = perPage == null ? 10 : perPage;
			page = page == null ? 1 : page;
			if (perPage < 1 || perPage > 100 || page < 1) {
				throw new Fail(400, "The page is not valid.");
			}
			List<Mikvah> sorted = new ArrayList<>(seed.mikvahs);
			sorted.sort(Comparator.comparingDouble(m -> miles(lat, lng, m.latitude, m.longitude)));
			List<Object> list = new ArrayList<>();
			for (int i = (page - 1) * perPage; i < Math.min(sorted.size(), page * perPage); i++) {
				Mikvah m = sorted.get(i);
				list.add(json("id", m.id, "name", m.name, "address", m.address, "phone", m.phone,
						"contactName", m.contactName, "email", m.email, "website", m.website,
						"distance", String.format(Locale.US, "%.1f", miles(lat, lng, m.latitude, m.longitude)),
						"donationSettings", json("donationOptions", m.donationOptions)));
			}
			return list;
		}

		private boolean offers(LocalDate date) {
			return seed.days.contains((int) ChronoUnit.DAYS.between(today, date));
		}

		private String slotId(int mikvahId, LocalDate date, SlotTemplate slot) {
			return mikvahId + "-" + date + "-" + slot.time.replace(":", "");
		}

		/** Places left at the time, from the seed until the first booking. */
		private int placesLeft(String slotId, LocalDate date, SlotTemplate slot) {
			return places.computeIfAbsent(slotId, id ->
					seed.fullDays.contains((int) ChronoUnit.DAYS.between(today, date)) ? 0 : slot.places);
		}

		private boolean full(int mikvahId, LocalDate date) {
			for (SlotTemplate slot : seed.slots) {
				if (placesLeft(slotId(mikvahId, date, slot), date, slot) > 0) {
					return false;
				}
			}
			return true;
		}

		Object availability(int mikvahId, User user) throws Fail {
			Mikvah m = mikvah(mikvahId);
			List<Object> dates = new ArrayList<>();
			for (int offset : seed.days) {
				LocalDate date = today.plusDays(offset);
				dates.add(json("date", date.toString(), "booked", full(mikvahId, date)));
			}
			List<Object> products = new ArrayList<>();
			for (Product p : seed.products) {
				products.add(json("id", p.id, "name", p.name, "price", p.price));
			}
			return json("note", m.note, "availableDates", dates, "payInPerson", m.payInPerson,
					"payInPersonNote", m.payInPersonNote, "cards", cards(user), "donationPrompt", m.donationPrompt,
					"donationMode", m.donationMode, "services", seed.services, "products", products);
		}

		Object times(Request r, int mikvahId, User user) throws Fail {
			mikvah(mikvahId);
			LocalDate date;
			try {
				date = LocalDate.parse(r.require("date", "Please choose a date."));
			} catch (DateTimeParseException e) {
				throw new Fail(400, "The date is not valid.");
			}
			if (!offers(date)) {
				throw new Fail(400, "The mikvah has no times on " + date + ".");
			}
			if (service(r.integer("serviceId", "Please choose a service.")) == null) {
				throw new Fail(400, "Please choose a service.");
			}
			List<Object> slots = new ArrayList<>();
			for (SlotTemplate slot : seed.slots) {
				String id = slotId(mikvahId, date, slot);
				slots.add(json("id", id, "label", LocalTime.parse(slot.time).format(LABEL), "note", slot.note,
						"remaining", placesLeft(id, date, slot)));
			}
			return json("startLabel", LocalTime.parse(seed.slots.get(0).time).format(LABEL),
					"endLabel", LocalTime.parse(seed.slots.get(seed.slots.size() - 1).time).format(LABEL),
					"slots", slots);
		}

		// ---- appointments

		/** The start of an offered time of the mikvah, or a 400. */
		private ZonedDateTime slotStart(String slotId, int mikvahId) throws Fail {
			Matcher m = slotId == null ? null : SLOT_ID.matcher(slotId);
			if (m == null || !m.matches() || Integer.parseInt(m.group(1)) != mikvahId) {
				throw new Fail(400, "Please choose a time.");
			}
			LocalDate date = LocalDate.parse(m.group(2));
			String time = m.group(3) + ":" + m.group(4);
			if (!offers(date) || slot(time) == null) {
				throw new Fail(400, "This time is not offered.");
			}
			return date.atTime(LocalTime.parse(time)).atZone(ZoneId.systemDefault());
		}

		private SlotTemplate slot(String time) {
			for (SlotTemplate slot : seed.slots) {
				if (slot.time.equals(time)) {
					return slot;
				}
			}
			return null;
		}

		/** Takes a place at the time, or a 409 when it is full. */
		private void takePlace(String slotId, ZonedDateTime start) throws Fail {
			SlotTemplate slot = slot(start.toLocalTime().toString());
			int left = placesLeft(slotId, start.toLocalDate(), slot);
			if (left <= 0) {
				throw new Fail(409, "This time is full. Please choose another time.");
			}
			places.put(slotId, left - 1);
		}

		private void releasePlace(Appointment a) {
			if (a.slotId != null) {
				places.merge(a.slotId, 1, Integer::sum);
			}
		}

		private Appointment appointment(int id, User user) throws Fail {
			for (Appointment a : appointments) {
				if (a.id == id && a.userId == user.id && !a.removed) {
					return a;
				}
			}
			throw new Fail(404, "No such appointment.");
		}

		private Object appointmentJson(Appointment a) throws Fail {
			Mikvah m = mikvah(a.mikvahId);
			Service service = service(a.serviceId);
			double amount = Double.parseDouble(service.price);
			for (Map.Entry<Integer, Integer> e : a.products.entrySet()) {
				for (Product p : seed.products) {
					if (p.id == e.getKey()) {
						amount += Double.parseDouble(p.price) * e.getValue();
					}
				}
			}
			if (a.donation != null) {
				amount += Double.parseDouble(a.donation);
			}
			String confirmationText = a.cancelled ? "This appointment was cancelled."
					: a.payInPerson ? "Please pay at the mikvah." : null;
			boolean upcoming = a.start.isAfter(ZonedDateTime.now());
			return json("id", a.id, "mikvahId", m.id, "mikvahName", m.name, "title", m.name, "address", m.address,
					"latitude", m.latitude, "longitude", m.longitude,
					"startTime", a.start.format(TIME), "endTime", a.end.format(TIME),
					"service", service.name, "serviceName", service.name, "price", service.price,
					"paymentCardId", a.cardId,
					"feeAmount", String.format(Locale.US, "%.2f", amount), "feeTax", "0.00",
					"feeTotal", String.format(Locale.US, "%.2f", amount),
					"confirmationNum", String.format(Locale.US, "%06d", a.id), "confirmationText", confirmationText,
					"cancelled", a.cancelled, "canEdit", !a.cancelled && !a.checkedIn && upcoming,
					"canShowPrice", !a.cancelled, "checkedIn", a.checkedIn, "checkedInRemote", false);
		}

		Object appointments(User user) throws Fail {
			List<Appointment> mine = new ArrayList<>();
			for (Appointment a : appointments) {
				if (a.userId == user.id && !a.removed) {
					mine.add(a);
				}
			}
			mine.sort(Comparator.comparing(a -> a.start));
			List<Object> list = new ArrayList<>();
			for (Appointment a : mine) {
				list.add(appointmentJson(a));
			}
			return list;
		}

		Object createAppointment(Request r, User user) throws Fail {
			Integer mikvahId = r.integer("mikvahId", "No such mikvah.");
			Mikvah m = mikvah(mikvahId == null ? 0 : mikvahId);
			String slotId = r.get("timeSlotId");
			ZonedDateTime start = slotStart(slotId, m.id);
			Service service = service(r.integer("serviceId", "Please choose a service."));
			if (service == null) {
				throw new Fail(400, "Please choose a service.");
			}
			Map<Integer, Integer> products = new LinkedHashMap<>();
			String productJson = r.get("products");
			try {
				if (productJson != null) {
					JsonObject object = JsonParser.parseString(productJson).getAsJsonObject();
					for (Map.Entry<String, JsonElement> e : object.entrySet()) {
						int id = Integer.parseInt(e.getKey());
						int quantity = e.getValue().getAsInt();
						if (quantity < 0 || seed.products.stream().noneMatch(p -> p.id == id)) {
							throw new IllegalArgumentException();
						}
						if (quantity > 0) {
							products.put(id, quantity);
						}
					}
				}
			} catch (RuntimeException e) {
				throw new Fail(400, "The products are not valid.");
			}
			String donation = r.get("donation");
			if (donation != null) {
				try {
					if (Double.parseDouble(donation) < 0) {
						throw new NumberFormatException();
					}
				} catch (NumberFormatException e) {
					throw new Fail(400, "The donation amount is not valid.");
				}
			}
			boolean payInPerson = "1".equals(r.get("payInPerson"));
			String cardId = r.get("paymentCardId");
			if (payInPerson && m.payInPerson != 1) {
				throw new Fail(400, "This mikvah does not take payment in person.");
			}
			if (cardId != null && card(user, cardId) == null) {
				throw new Fail(400, "Please choose a payment method.");
			}
			if (Double.parseDouble(service.price) > 0 && !payInPerson && cardId == null) {
				throw new Fail(400, "Please choose a payment method.");
			}
			takePlace(slotId, start);
			Appointment a = new Appointment();
			a.id = nextId++;
			a.userId = user.id;
			a.mikvahId = m.id;
			a.serviceId = service.id;
			a.slotId = slotId;
			a.start = start;
			a.end = start.plusMinutes(slot(start.toLocalTime().toString()).minutes);
			a.donation = donation;
			a.comment = r.get("comment");
			a.payInPerson = payInPerson;
			a.cardId = payInPerson ? null : cardId;
			a.products = products;
			appointments.add(a);
			log("booked appointment " + a.id + " for " + user.email + " at " + slotId);
			return appointmentJson(a);
		}

		/** Moves the user's upcoming appointment at the mikvah to another time (and service of the same price). */
		Object updateAppointment(Request r, User user) throws Fail {
			Integer mikvahId = r.integer("mikvahId", "No such mikvah.");
			Integer appointmentId = r.integer("appointmentId", "No such appointment.");
			Appointment a = null;
			for (Appointment candidate : appointments) {
				if (candidate.userId == user.id && mikvahId != null && candidate.mikvahId == mikvahId
						&& !candidate.cancelled && !candidate.removed && candidate.end.isAfter(ZonedDateTime.now())
						&& appointmentId != null && candidate.id == appointmentId) {
					a = candidate;
				}
			}
			if (a == null) {
				throw new Fail(404, "You have no upcoming appointment at this mikvah.");
			}
			String slotId = r.get("timeSlotId");
			ZonedDateTime start = slotStart(slotId, a.mikvahId);
			Service service = service(r.integer("serviceId", "Please choose a service."));
			if (service == null) {
				throw new Fail(400, "Please choose a service.");
			}
			if (!service.price.equals(service(a.serviceId).price)) {
				throw new Fail(400, "Only a service with the same price can be chosen.");
			}
			if (!slotId.equals(a.slotId)) {
				takePlace(slotId, start);
				releasePlace(a);
				a.slotId = slotId;
				a.start = start;
				a.end = start.plusMinutes(slot(start.toLocalTime().toString()).minutes);
			}
			a.serviceId = service.id;
			String cardId = r.get("paymentCardId");
			if (cardId != null && card(user, cardId) != null) {
				a.cardId = cardId;
			}
			log("moved appointment " + a.id + " to " + slotId);
			return appointmentJson(a);
		}

		Object cancel(int id, User user) throws Fail {
			Appointment a = appointment(id, user);
			if (a.cancelled) {
				throw new Fail(400, "This appointment is already cancelled.");
			}
			a.cancelled = true;
			releasePlace(a);
			return message("Your appointment on " + a.start.toLocalDate() + " was cancelled.");
		}

		Object remove(int id, User user) throws Fail {
			appointment(id, user).removed = true;
			return message("The appointment was removed from your list.");
		}

		Object checkIn(Request r, int id, User user) throws Fail {
			Appointment a = appointment(id, user);
			if (a.cancelled) {
				throw new Fail(400, "This appointment was cancelled.");
			}
			if (ZonedDateTime.now().isAfter(a.end)) {
				throw new Fail(400, "This appointment has ended.");
			}
			try {
				String lat = r.get("latitude"), lng = r.get("longitude");
				a.checkInLatitude = lat == null ? null : Double.valueOf(lat);
				a.checkInLongitude = lng == null ? null : Double.valueOf(lng);
			} catch (NumberFormatException e) {
				throw new Fail(400, "The location is not valid.");
			}
			a.checkedIn = true;
			a.automaticCheckIn = "true".equals(r.get("automatic"));
			log("checked in appointment " + a.id + (a.automaticCheckIn ? " (automatic)" : ""));
			return appointmentJson(a);
		}
	}
}
