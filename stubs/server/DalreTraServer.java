package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's own backend, which can't be had: a small HTTP server on this machine that
 * answers the requests the app sends. It keeps users, tokens and each user's synced records in
 * memory: sign-in and registration (/oauth2/token/: a new user gets a cash account and the debt account, both in the
 * user's currency), password recovery (to the user's email), one-time
 * codes, the diff sync (/v8/diff/: stores what the device sends, a budget, which comes without an id, under its tag
 * and date as the app keys it, a later one of the same tag and date replacing it; returns what changed since the device's
 * server timestamp), suggestions from the user's own history, device registration, news, settings, polls, account
 * sharing, QR receipts, referral links, analytics events, subscriptions (none offered, none held), account deletion
 * and the bank plugins published on it.
 * Start: java stubs/server/DalreTraServer.java [port]   (default 8080; GET /health/host/ answers)
 */
public final class DalreTraServer {
    private static final String[] TABLES = {"user", "instrument", "company", "merchant", "account", "tag", "budget",
            "reminder", "reminderMarker", "transaction", "challenge", "instrumentRate", "phone", "foreignFormat"};
    private static final String ALL_TAGS = "00000000-0000-0000-0000-000000000000";

    private final HttpServer http;
    private final Map<String, Map<String, Object>> users = new HashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, Long> refreshTokens = new HashMap<>();
    private final Map<String, Long> codes = new HashMap<>();
    private final Map<Long, Account> data = new HashMap<>();
    private final Map<Long, List<String>> devices = new HashMap<>();
    private final Map<Long, List<Object>> events = new HashMap<>();
    private final Map<Long, Map<String, Object>> sharedAccounts = new HashMap<>();
    private final Map<Long, Map<String, Object>> pollAnswers = new HashMap<>();
    private final List<Map<String, Object>> instruments = new ArrayList<>();
    private final List<Object> plugins = new ArrayList<>();
    private final Map<String, byte[]> pluginArchives = new HashMap<>();
    private final Map<String, List<Object>> receiptLines = new HashMap<>();
    private long clock;
    private long newsChanged;
    private long nextUserId = 1;

    /** One user's synced records: table, id, record with its server stamp. */
    private static final class Account {
        final Map<String, Map<String, Record>> tables = new LinkedHashMap<>();
        final List<Record> deletions = new ArrayList<>();
    }

    private static final class Record {
        final Map<String, Object> object;
        final long stamp;
        final Object writer;

        Record(Map<String, Object> object, long stamp, Object writer) {
            this.object = object;
            this.stamp = stamp;
            this.writer = writer;
        }
    }

    private DalreTraServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        // The app's ids (the rouble is 2), rates in roubles; the first is a new user's currency.
        String[][] currencies = {{"2", "Российский рубль", "RUB", "₽", "1"}, {"1", "Доллар США", "USD", "$", "90"},
                {"3", "Евро", "EUR", "€", "100"}};
        for (String[] c : currencies) {
            Map<String, Object> instrument = new LinkedHashMap<>();
            instrument.put("id", Long.valueOf(c[0]));
            instrument.put("title", c[1]);
            instrument.put("shortTitle", c[2]);
            instrument.put("symbol", c[3]);
            instrument.put("rate", new BigDecimal(c[4]));
            instrument.put("changed", 1L);
            instruments.add(instrument);
        }
    }

    /** Starts a server on the port, 0 for any free one. */
    public static DalreTraServer start(int port) throws IOException {
        DalreTraServer server = new DalreTraServer(port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        DalreTraServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("DalreTra stand-in server on http://localhost:" + server.port());
    }

    /** A record as the server holds it now, or null; for tests and tools on this machine. */
    public synchronized Map<String, Object> record(long userId, String table, String id) {
        Record record = account(userId).tables.getOrDefault(table, new HashMap<>()).get(id);
        return record == null ? null : record.object;
    }

    /** Stores a change made on the server side, as another device of the user would. */
    public synchronized void change(long userId, String table, Map<String, Object> object) {
        long stamp = tick();
        object.put("changed", stamp);
        account(userId).tables.computeIfAbsent(table, t -> new LinkedHashMap<>()).put(String.valueOf(object.get("id")),
                new Record(object, stamp, this));
    }

    public synchronized Long userId(String login) {
        Map<String, Object> user = users.get(login.toLowerCase(Locale.ROOT));
        return user == null ? null : (Long) user.get("id");
    }

    /** Publishes a bank plugin: its entry in the plugin list and its archive at /plugins/{id}.zip. */
    public synchronized void publishPlugin(String id, long company, byte[] archive) {
        plugins.add(map("id", id, "company", company, "numberOfCurrentUsers", 1L, "isSubscriptionRequired", false));
        pluginArchives.put(id, archive);
    }

    /** The lines the fiscal service holds for a receipt code (name, price, quantity, sum each); the answer carries them. */
    public synchronized void receiptLines(String code, List<Object> lines) {
        receiptLines.put(code, lines);
    }

    private long tick() {
        clock = Math.max(clock + 1, System.currentTimeMillis() / 1000);
        return clock;
    }

    private Account account(long userId) {
        return data.computeIfAbsent(userId, id -> new Account());
    }

    // ---- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        Map<String, String> headers = new HashMap<>();
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] archive;
            synchronized (this) {
                archive = path.startsWith("/plugins/") && path.endsWith(".zip") && tokens.containsKey(bearer(exchange))
                        ? pluginArchives.get(path.substring(9, path.length() - 4)) : null;
            }
            if (archive != null) {
                exchange.getResponseHeaders().add("Content-Type", "application/zip");
                exchange.sendResponseHeaders(200, archive.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(archive);
                }
                return;
            }
            synchronized (this) {
                answer = route(path, query == null ? "" : query, body, exchange, headers);
            }
            if (answer instanceof Status) {
                status = ((Status) answer).code;
                answer = ((Status) answer).body;
            }
        } catch (RuntimeException e) {
            status = 400;
            answer = error("invalid_request");
        }
        byte[] bytes = Json.write(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        headers.forEach((name, value) -> exchange.getResponseHeaders().add(name, value));
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static final class Status {
        final int code;
        final Object body;

        Status(int code, Object body) {
            this.code = code;
            this.body = body;
        }
    }

    private static Map<String, Object> error(String code) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("error", code);
        return map;
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    private Object route(String path, String query, String body, HttpExchange exchange, Map<String, String> headers) {
        if (!path.endsWith("/") && !path.endsWith(".zip")) path += "/";
        switch (path) {
            case "/health/host/":
                return map("status", "available");
            case "/oauth2/token/":
                // a form from the older API, JSON from the newer auth service
                return token(body.startsWith("{") ? jsonForm(body) : form(body));
            case "/oauth2/login-availability/":
                return users.containsKey(String.valueOf(Json.object(body).get("login")).toLowerCase(Locale.ROOT))
                        ? new Status(400, error("userexists")) : map();
            case "/oauth2/recover/":
                // The reset mail goes to the email of the user found by login or email.
                String name = String.valueOf(Json.object(body).get("login")).toLowerCase(Locale.ROOT);
                Map<String, Object> found = users.values().stream()
                        .filter(u -> name.equals(u.get("login")) || name.equalsIgnoreCase(String.valueOf(u.get("email")))).findFirst().orElse(null);
                if (found == null) return new Status(400, error("invalid_login"));
                return found.get("email") == null ? new Status(400, error("user_without_email")) : map("email", found.get("email"));
            case "/oauth2/authorize/":
                // Sign-in with Google or Apple is not rebuilt: the provider's token can't be checked here.
                return new Status(400, error("unsupported_response_type"));
        }
        Long userId = tokens.get(bearer(exchange));
        if (userId == null) return new Status(401, error("unauthorized"));
        switch (path) {
            case "/v8/diff/":
                return diff(userId, Json.object(body), headers);
            case "/v8/suggest/":
            case "/v9/suggest/":
                return suggest(userId, (List<Object>) Json.parse(body));
            case "/device/":
                devices.computeIfAbsent(userId, id -> new ArrayList<>()).add(String.valueOf(Json.object(body).get("token")));
                return map();
            case "/news/":
                return map("changed", newsChanged);
            case "/oauth2/code/":
            case "/bot/code/":
                String code = UUID.randomUUID().toString();
                codes.put(code, userId);
                return map("code", code);
            case "/parse_qr_code/":
                return receipt(String.valueOf(Json.object(body).get("code")));
            case "/v8/user/":
                return childUser(userId, Json.object(body));
            case "/v8/user/delete/":
                return deleteUser(userId, Json.object(body));
            case "/settings/":
                return map("user", userId, "serverTimestamp", clock);
            case "/poll/":
                // One wizard poll, asked until the user answers it; then no further question ({}).
                if ("GET".equals(exchange.getRequestMethod()))
                    return pollAnswers.containsKey(userId) ? map() : map("id", "wizard", "question", "What do you track?",
                            "options", List.of(map("id", "expenses", "text", "Expenses"), map("id", "savings", "text", "Savings")));
                pollAnswers.put(userId, Json.object(body));
                return map();
            case "/v9/share/account/":
                return share(userId, query, Json.object(body));
            case "/event/":
                events.computeIfAbsent(userId, id -> new ArrayList<>()).add(body.isEmpty() ? null : Json.parse(body));
                return map();
            case "/referrer/link/":
                return map("link", "http://localhost:" + port() + "/referrer/" + userId + "/");
            case "/plugins/":
                return new ArrayList<>(plugins);
            case "/subscriptions/":
            case "/subscriptions/wizard/":
                // No store runs here: no product is offered and no subscription is held.
                return new ArrayList<>();
        }
        return new Status(404, error("not_found"));
    }

    private static String bearer(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") ? header.substring(7) : "";
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static Map<String, String> jsonForm(String body) {
        Map<String, String> form = new HashMap<>();
        Json.object(body).forEach((key, value) -> { if (value != null) form.put(key, String.valueOf(value)); });
        return form;
    }

    // ---- sign-in

    /** Password, registration, one-time code and refresh grants, as OAuth 2 token answers. */
    private Object token(Map<String, String> form) {
        String grant = form.getOrDefault("grant_type", "");
        String login = form.getOrDefault("username", "").toLowerCase(Locale.ROOT);
        Long userId;
        boolean registered = false;
        switch (grant) {
            case "registration":
                if (login.isEmpty() || users.containsKey(login)) return new Status(400, error("userexists"));
                userId = createUser(login, form.get("password"), form.get("email"), null);
                // A new user starts with one cash account in the user's currency: the app signs in only with one.
                change(userId, "account", map("id", UUID.randomUUID().toString(), "user", userId, "instrument",
                        instruments.get(0).get("id"), "type", "cash", "title", "Cash", "balance", BigDecimal.ZERO, "startBalance", BigDecimal.ZERO,
                        "creditLimit", BigDecimal.ZERO, "inBalance", true, "archive", false));
                // and with the debt account (type "debt", off balance) that the app books loans and debts on and takes as given.
                change(userId, "account", map("id", UUID.randomUUID().toString(), "user", userId, "instrument",
                        record(userId, "user", String.valueOf(userId)).get("currency"), "type", "debt", "title", "Debts", "balance", BigDecimal.ZERO,
                        "startBalance", BigDecimal.ZERO, "creditLimit", BigDecimal.ZERO, "inBalance", false, "archive", false));
                registered = true;
                break;
            case "password":
                Map<String, Object> user = users.get(login);
                if (user == null || !user.get("password").equals(form.get("password"))) return new Status(400, error("invalid_grant"));
                userId = (Long) user.get("id");
                break;
            case "authorization_code":
                userId = codes.remove(form.getOrDefault("code", ""));
                break;
            case "refresh_token":
                userId = refreshTokens.remove(form.getOrDefault("refresh_token", ""));
                break;
            default:
                return new Status(400, error("unsupported_grant_type"));
        }
        if (userId == null) return new Status(400, error("invalid_grant"));
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        tokens.put(access, userId);
        refreshTokens.put(refresh, userId);
        return map("access_token", access, "token_type", "bearer", "refresh_token", refresh, "expires_in", 86400L,
                "registered", registered, "user_id", userId);
    }

    private long createUser(String login, String password, String email, Long parent) {
        long id = nextUserId++;
        Map<String, Object> user = map("id", id, "login", login, "password", password == null ? "" : password, "email", email);
        if (login != null) users.put(login, user);
        change(id, "user", map("id", id, "login", login, "email", email, "currency", instruments.get(0).get("id"),
                "parent", parent, "created", System.currentTimeMillis() / 1000, "paidTill", null));
        return id;
    }

    private Object childUser(long parent, Map<String, Object> body) {
        long id = createUser(null, null, (String) body.get("email"), parent);
        Map<String, Object> user = new LinkedHashMap<>(record(id, "user", String.valueOf(id)));
        change(parent, "user", user);
        return user;
    }

    /**
     * Deletes the signed-in user the request names by id, with their records, devices, events, shares, poll answer and
     * sign-ins; no store runs here, so no renewable subscription is left running.
     */
    private Object deleteUser(long userId, Map<String, Object> body) {
        if (!String.valueOf(userId).equals(String.valueOf(body.get("id")))) return new Status(404, error("user_not_found"));
        users.values().removeIf(user -> user.get("id").equals(userId));
        for (Map<String, Long> grants : List.of(tokens, refreshTokens, codes)) grants.values().removeIf(id -> id == userId);
        for (Map<Long, ?> kept : List.of(data, devices, events, sharedAccounts, pollAnswers)) kept.remove(userId);
        return map("hasRenewableSubscription", false);
    }

    // ---- sync

    /**
     * Stores the device's records and deletions, then answers every record and deletion of the user
     * changed after the device's serverTimestamp, except the ones this request wrote; tables the
     * device asks to fetch again come whole.
     */
    private Object diff(long userId, Map<String, Object> request, Map<String, String> headers) {
        Account account = account(userId);
        Object writer = new Object();
        long since = request.get("serverTimestamp") instanceof Number ? ((Number) request.get("serverTimestamp")).longValue() : 0;
        List<Object> forceFetch = request.get("forceFetch") instanceof List ? (List<Object>) request.get("forceFetch") : new ArrayList<>();
        for (String table : TABLES) {
            Object rows = request.get(table);
            if (!(rows instanceof List) || table.equals("instrument")) continue;
            Map<String, Record> stored = account.tables.computeIfAbsent(table, t -> new LinkedHashMap<>());
            for (Object row : (List<Object>) rows) {
                Map<String, Object> object = (Map<String, Object>) row;
                Object id = table.equals("budget") ? object.get("tag") + "#" + object.get("date") : object.get("id");
                if (id == null) continue;
                stored.put(String.valueOf(id), new Record(object, tick(), writer));
            }
        }
        if (request.get("deletion") instanceof List) {
            for (Object row : (List<Object>) request.get("deletion")) {
                Map<String, Object> deletion = (Map<String, Object>) row;
                Map<String, Record> stored = account.tables.get(String.valueOf(deletion.get("object")));
                if (stored != null) stored.remove(String.valueOf(deletion.get("id")));
                account.deletions.add(new Record(map("id", deletion.get("id"), "object", deletion.get("object")), tick(), writer));
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        int count = 0;
        if (since == 0 || forceFetch.contains("instrument")) {
            answer.put("instrument", new ArrayList<>(instruments));
            count += instruments.size();
        }
        for (Map.Entry<String, Map<String, Record>> table : account.tables.entrySet()) {
            boolean all = forceFetch.contains(table.getKey());
            List<Object> rows = new ArrayList<>();
            for (Record record : table.getValue().values()) {
                if (record.writer != writer && (all || record.stamp > since)) rows.add(withTag(table.getKey(), record.object));
            }
            if (!rows.isEmpty()) answer.put(table.getKey(), rows);
            count += rows.size();
        }
        List<Object> deletions = new ArrayList<>();
        for (Record record : account.deletions) {
            if (record.writer != writer && record.stamp > since) deletions.add(record.object);
        }
        if (!deletions.isEmpty()) answer.put("deletion", deletions);
        headers.put("Object-Count", String.valueOf(count + deletions.size()));
        answer.put("serverTimestamp", clock);
        return answer;
    }

    /** A budget of all tags travels with the all-zero tag, as devices send it. */
    private static Object withTag(String table, Map<String, Object> object) {
        if (!table.equals("budget") || object.get("tag") != null) return object;
        Map<String, Object> copy = new LinkedHashMap<>(object);
        copy.put("tag", ALL_TAGS);
        return copy;
    }

    // ---- suggestions

    /**
     * For each operation, the latest of the user's stored transactions with the same payee (letters
     * compared without case and spaces) gives its payee, merchant and tags.
     */
    private Object suggest(long userId, List<Object> operations) {
        Collection<Record> history = account(userId).tables.getOrDefault("transaction", new HashMap<>()).values();
        List<Object> answer = new ArrayList<>();
        for (Object item : operations) {
            Map<String, Object> operation = (Map<String, Object>) item;
            Object name = operation.get("payee") != null ? operation.get("payee") : operation.get("originalPayee");
            if (name == null && operation.get("merchant") instanceof Map) name = ((Map<?, ?>) operation.get("merchant")).get("title");
            Record best = null;
            for (Record record : history) {
                Object payee = record.object.get("payee");
                if (name != null && payee != null && normalize(payee).equals(normalize(name))
                        && !record.object.get("id").equals(operation.get("id")) && (best == null || record.stamp > best.stamp)) {
                    best = record;
                }
            }
            Map<String, Object> suggestion = map("id", operation.get("id"));
            if (best != null) {
                suggestion.put("payee", best.object.get("payee"));
                suggestion.put("merchant", best.object.get("merchant"));
                suggestion.put("tag", best.object.get("tag") instanceof List ? best.object.get("tag") : new ArrayList<>());
            }
            answer.add(suggestion);
        }
        return answer;
    }

    private static String normalize(Object text) {
        return String.valueOf(text).toLowerCase(Locale.ROOT).replaceAll("[\\s\\p{Punct}]+", "");
    }

    // ---- other endpoints

    /** A fiscal receipt code such as t=20240105T1230&s=150.00&fn=...&i=...&fp=...&n=1 read into date and sum, with its known lines. */
    private Object receipt(String code) {
        Map<String, String> fields = form(code);
        String time = fields.get("t");
        String sum = fields.get("s");
        if (time == null || sum == null) return new Status(400, error("validation_error"));
        try {
            String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(
                    new SimpleDateFormat(time.length() > 13 ? "yyyyMMdd'T'HHmmss" : "yyyyMMdd'T'HHmm", Locale.US).parse(time));
            return map("date", date, "sum", new BigDecimal(sum), "items", receiptLines.getOrDefault(code, new ArrayList<>()));
        } catch (Exception e) {
            return new Status(400, error("validation_error"));
        }
    }

    /** Shares an account: a token to give out; "?get" reads it (null while not shared), "?delete" takes it back. */
    private Object share(long userId, String query, Map<String, Object> body) {
        Map<String, Object> shared = sharedAccounts.computeIfAbsent(userId, id -> new HashMap<>());
        String account = String.valueOf(body.get("id") != null ? body.get("id") : body.get("account"));
        if (query.startsWith("delete")) {
            shared.remove(account);
            return map("token", null);
        }
        if (query.startsWith("get")) return map("token", shared.get(account));
        return map("token", shared.computeIfAbsent(account, a -> UUID.randomUUID().toString()));
    }

    // ---- JSON

    /** Objects as maps, arrays as lists, numbers as Long or BigDecimal. */
    static final class Json {
        private final String text;
        private int at;

        private Json(String text) {
            this.text = text;
        }

        static Object parse(String text) {
            Json json = new Json(text);
            Object value = json.value();
            json.space();
            if (json.at != text.length()) throw new IllegalArgumentException("trailing text");
            return value;
        }

        static Map<String, Object> object(String text) {
            return text.isEmpty() ? new LinkedHashMap<>() : (Map<String, Object>) parse(text);
        }

        private void space() {
            while (at < text.length() && Character.isWhitespace(text.charAt(at))) at++;
        }

        private Object value() {
            space();
            char c = text.charAt(at);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                at++;
                space();
                if (text.charAt(at) == '}') {
                    at++;
                    return map;
                }
                do {
                    space();
                    String key = string();
                    space();
                    expect(':');
                    map.put(key, value());
                    space();
                } while (text.charAt(at++) == ',');
                if (text.charAt(at - 1) != '}') throw new IllegalArgumentException("bad object");
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                at++;
                space();
                if (text.charAt(at) == ']') {
                    at++;
                    return list;
                }
                do {
                    list.add(value());
                    space();
                } while (text.charAt(at++) == ',');
                if (text.charAt(at - 1) != ']') throw new IllegalArgumentException("bad array");
                return list;
            }
            if (c == '"') return string();
            if (text.startsWith("true", at)) return word(4, Boolean.TRUE);
            if (text.startsWith("false", at)) return word(5, Boolean.FALSE);
            if (text.startsWith("null", at)) return word(4, null);
            int start = at;
            while (at < text.length() && "+-0123456789.eE".indexOf(text.charAt(at)) >= 0) at++;
            String number = text.substring(start, at);
            if (number.isEmpty()) throw new IllegalArgumentException("bad value at " + start);
            return number.matches("-?\\d+") && number.length() < 19 ? (Object) Long.valueOf(number) : new BigDecimal(number);
        }

        private Object word(int length, Object value) {
            at += length;
            return value;
        }

        private void expect(char c) {
            if (text.charAt(at++) != c) throw new IllegalArgumentException("expected " + c);
        }

        private String string() {
            expect('"');
            StringBuilder out = new StringBuilder();
            while (true) {
                char c = text.charAt(at++);
                if (c == '"') return out.toString();
                if (c != '\\') {
                    out.append(c);
                    continue;
                }
                char e = text.charAt(at++);
                switch (e) {
                    case 'n': out.append('\n'); break;
                    case 't': out.append('\t'); break;
                    case 'r': out.append('\r'); break;
                    case 'b': out.append('\b'); break;
                    case 'f': out.append('\f'); break;
                    case 'u': out.append((char) Integer.parseInt(text.substring(at, at + 4), 16)); at += 4; break;
                    default: out.append(e);
                }
            }
        }

        static String write(Object value) {
            StringBuilder out = new StringBuilder();
            write(out, value);
            return out.toString();
        }

        private static void write(StringBuilder out, Object value) {
            if (value == null) {
                out.append("null");
            } else if (value instanceof Map) {
                out.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    if (!first) out.append(',');
                    first = false;
                    write(out, String.valueOf(entry.getKey()));
                    out.append(':');
                    write(out, entry.getValue());
                }
                out.append('}');
            } else if (value instanceof Collection) {
                out.append('[');
                boolean first = true;
                for (Object item : (Collection<?>) value) {
                    if (!first) out.append(',');
                    first = false;
                    write(out, item);
                }
                out.append(']');
            } else if (value instanceof String) {
                out.append('"');
                for (char c : ((String) value).toCharArray()) {
                    if (c == '"' || c == '\\') out.append('\\').append(c);
                    else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
                    else out.append(c);
                }
                out.append('"');
            } else if (value instanceof BigDecimal) {
                out.append(((BigDecimal) value).toPlainString());
            } else {
                out.append(value);
            }
        }
    }
}
