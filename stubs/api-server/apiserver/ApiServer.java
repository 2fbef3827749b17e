// Part of the replacement for the app's server (stubs/api-server): the core. An HTTP server on
// 127.0.0.1 that takes the app's JSON POSTs ({"request":{"Header":{...}, ...}}), checks the operator
// credentials and the session/token of each one, runs the Op registered for the path and answers
// {"d":{"Header":{...}, ...}}, or an error reply {"Message","ErrorCode","ErrorType"} for a Fault.
// It also serves the app's documents (/docs/<name>.html from data/docs) and the catalogue's biller
// logos (/logos/<name>.png from data/logos) as plain files.
// State is in memory; Ops run one at a time (under the server's lock).
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiServer {

    public static final int PORT = 8787;

    /** The static files: /docs/<name>.html and /logos/<name>.png, a plain name each. */
    private static final Pattern FILE = Pattern.compile("/(docs/[A-Za-z0-9_-]+\\.html|logos/[A-Za-z0-9_-]+\\.png)");

    /** Token lifetime; a Ping with a valid token extends the token by this much from now. */
    public volatile long tokenLifetimeMillis = 900L * 1000L;

    public interface Op {
        /** Returns the fields of the "d" reply object; the core adds "Header". */
        JSONObject handle(Call call) throws Exception;
    }

    /** Operator credentials each request must carry in Header.OperatorAuthenticator. */
    public volatile String operatorUser = "tioclient";
    public volatile String operatorPassword = "tioclient-pwd";
    private final Map<String, Op> ops = new HashMap<String, Op>();
    private HttpServer http;
    private ExecutorService executor;

    SessionOps sessions;
    MembershipOps membership;

    private ApiServer() {
    }

    /** Binds 127.0.0.1:port, registers every area and returns the running server. */
    public static ApiServer start(int port) throws IOException {
        ApiServer server = new ApiServer();
        SessionOps.register(server);
        MembershipOps.register(server);
        SupportOps.register(server);
        CommerceOps.register(server);
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::exchange);
        server.http.createContext("/docs/", server::file);
        server.http.createContext("/logos/", server::file);
        server.executor = Executors.newCachedThreadPool();
        server.http.setExecutor(server.executor);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Runs the server alone: port from args[0], else PORT. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port);
        System.out.println("apiserver listening on http://127.0.0.1:" + port);
    }

    /** Path such as "/Payments.svc/json/GetPaymentQuote". */
    public void register(String path, Op op) {
        ops.put(path, op);
    }

    /** "/Date(<ms>)/" */
    public static String date(long millis) {
        return "/Date(" + millis + ")/";
    }

    /** Inverse of date(); a time-zone suffix ("/Date(ms-0500)/") is ignored. */
    public static long parseDate(String wire) {
        int start = wire.indexOf('(') + 1;
        int end = start + 1;
        while (end < wire.length() && Character.isDigit(wire.charAt(end))) {
            end++;
        }
        return Long.parseLong(wire.substring(start, end));
    }

    // ---- test helpers -------------------------------------------------------------------------

    /**
     * Current state of the member holding this identifier (sign-in identifiers first, then
     * alternate-program ones), or null: MemberId, Identifiers [{IdentifierValue, IdentifierType,
     * ProgramId, ProgramName}], Pin, TemporaryPin (absent when none was issued), Suspended, the
     * profile fields as GetProfile gives them, and Messages [{Id, Subject, Body, Read}].
     */
    public synchronized JSONObject member(String identifier) throws JSONException {
        return membership.state(identifier);
    }

    /**
     * Adds a member known only through an account in an alternate program (the migration path);
     * returns its member id.
     */
    public synchronized String addProgramAccount(int programId, String programName, int identifierType,
                                                 String identifierValue, String pin) {
        return membership.addProgramAccount(programId, programName, identifierType, identifierValue, pin);
    }

    /** The token of the live session with this id, or null when the server knows no such session. */
    public synchronized String sessionToken(String sessionId) {
        return sessions.token(sessionId);
    }

    /** The TimeZoneOffset (hours from UTC) the app sent when it created this session. */
    public synchronized double sessionTimeZoneOffset(String sessionId) {
        return sessions.timeZoneOffset(sessionId);
    }

    /** Adds an unread message for the member; returns its id. */
    public synchronized int addMessage(String memberId, String subject, String body) {
        return membership.addMessage(memberId, subject, body);
    }

    /** Suspends the member: its sign-ins then fail with 11012 MYTIO_MemberSuspended. */
    public synchronized void suspendMember(String memberId) {
        membership.suspend(memberId);
    }

    // ---- core ---------------------------------------------------------------------------------

    /**
     * A file of stubs/api-server/data, found below the working directory or a parent of it, or of
     * the folder these classes were loaded from.
     */
    static Path dataFile(String name) {
        Path relative = Paths.get("stubs", "api-server", "data", name);
        List<Path> starts = new ArrayList<Path>();
        starts.add(Paths.get("").toAbsolutePath());
        try {
            starts.add(Paths.get(ApiServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception e) {
            // no code source: the working directory alone is searched
        }
        for (Path start : starts) {
            for (Path folder = start; folder != null; folder = folder.getParent()) {
                if (Files.isRegularFile(folder.resolve(relative))) {
                    return folder.resolve(relative);
                }
            }
        }
        return relative;
    }

    private void exchange(HttpExchange exchange) throws IOException {
        int status;
        JSONObject reply;
        try {
            String path = exchange.getRequestURI().getPath();
            Op op = ops.get(path);
            if (op == null) {
                status = 404;
                reply = error(1100, "InvalidRequest", "No operation at " + path);
            } else {
                JSONObject body = new JSONObject(read(exchange.getRequestBody()));
                JSONObject request = body.optJSONObject("request");
                if (request == null) {
                    throw new Fault(1100, "InvalidRequest", "The body has no \"request\" object");
                }
                JSONObject header = request.optJSONObject("Header");
                if (header == null) {
                    header = new JSONObject();
                }
                synchronized (this) {
                    reply = new JSONObject().put("d", run(path, op, new Call(this, request, header)));
                }
                status = 200;
            }
        } catch (Fault f) {
            status = f.errorCode == 1000 ? 500 : 400;
            reply = error(f.errorCode, f.errorType, f.getMessage());
        } catch (Exception e) {
            if (e instanceof JSONException) {
                status = 400;
                reply = error(1100, "InvalidRequest", String.valueOf(e.getMessage()));
            } else {
                e.printStackTrace();
                status = 500;
                reply = error(1000, "InternalServerError", String.valueOf(e));
            }
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** GET /docs/<name>.html and /logos/<name>.png: the files of data/docs and data/logos. */
    private void file(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Path file = FILE.matcher(path).matches() ? dataFile(path.substring(1)) : null;
        byte[] out;
        int status;
        if (file != null && Files.isRegularFile(file)) {
            status = 200;
            out = Files.readAllBytes(file);
        } else {
            status = 404;
            out = ("<html><body>Not found: " + path + "</body></html>").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type",
                status == 200 && path.endsWith(".png") ? "image/png" : "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject run(String path, Op op, Call call) throws Exception {
        JSONObject operator = call.header.optJSONObject("OperatorAuthenticator");
        if (operator == null
                || !operatorUser.equals(operator.optString("UserId", null))
                || !operatorPassword.equals(operator.optString("Password", null))) {
            throw new Fault(1099, "AuthorizationFailed", "Unknown operator credentials");
        }
        sessions.admit(call, path);
        JSONObject d = op.handle(call);
        if (d == null) {
            d = new JSONObject();
        }
        JSONObject header = d.optJSONObject("Header");
        if (header == null) {
            header = new JSONObject();
            d.put("Header", header);
        }
        header.put("ResponseCode", 0);
        header.put("ResponseDescription", "Success");
        if (!header.has("ResponseDateTimeUtc")) {
            header.put("ResponseDateTimeUtc", date(System.currentTimeMillis()));
        }
        if (call.session != null) {
            header.put("SessionId", call.session.id);
        }
        return d;
    }

    private static JSONObject error(int code, String type, String message) {
        try {
            return new JSONObject().put("Message", message).put("ErrorCode", code).put("ErrorType", type);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) != -1; ) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }
}
