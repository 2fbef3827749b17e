// Part of the replacement for the app's server (stubs/api-server): Session.svc (CreateSession,
// SignIn) and the sessions themselves: id, authentication token, token expiry and the member bound
// by SignIn. An unknown or expired session/token fails with 1098 GEN_AuthenticationFailed.
package apiserver;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

final class SessionOps {

    static final String CREATE_SESSION = "/Session.svc/json/CreateSession";
    /** Sent with a SessionId but no AuthenticationToken. */
    static final String ADD_TEMPORARY_PASSWORD = "/Membership.svc/json/AddIdentifierTemporaryPassword";

    static final class Session {
        final String id;
        final String token;
        long expiry;
        String memberId;
        /** Hours from UTC of the device, as CreateSession gave them. */
        double timeZoneOffset;

        Session(String id, String token) {
            this.id = id;
            this.token = token;
        }
    }

    private final ApiServer server;
    private final Map<String, Session> sessions = new HashMap<String, Session>();

    private SessionOps(ApiServer server) {
        this.server = server;
    }

    static void register(ApiServer server) {
        SessionOps ops = new SessionOps(server);
        server.sessions = ops;
        server.register(CREATE_SESSION, ops::createSession);
        server.register("/Session.svc/json/SignIn", ops::signIn);
    }

    /** Finds the calling session for every path but CreateSession; sets call.session. */
    void admit(Call call, String path) throws Fault {
        if (path.equals(CREATE_SESSION)) {
            return;
        }
        Session session = sessions.get(call.header.optString("SessionId", ""));
        if (session == null || session.expiry <= System.currentTimeMillis()) {
            throw new Fault(1098, "AuthenticationFailed", "The session is unknown or has expired");
        }
        if (!path.equals(ADD_TEMPORARY_PASSWORD)
                && !session.token.equals(call.header.optString("AuthenticationToken", ""))) {
            throw new Fault(1098, "AuthenticationFailed", "Invalid authentication token");
        }
        call.session = session;
    }

    /** The token of the live session with this id, or null. */
    String token(String id) {
        Session session = sessions.get(id);
        return session == null || session.expiry <= System.currentTimeMillis() ? null : session.token;
    }

    /** The TimeZoneOffset the session with this id was created with. */
    double timeZoneOffset(String id) {
        return sessions.get(id).timeZoneOffset;
    }

    /** Ping: extends the calling session's token; the reply carries the new expiry. */
    JSONObject extend(Call call) throws JSONException {
        long now = System.currentTimeMillis();
        call.session.expiry = now + server.tokenLifetimeMillis;
        return tokenReply(call.session, now);
    }

    private JSONObject createSession(Call call) throws Exception {
        long now = System.currentTimeMillis();
        Session session = new Session(UUID.randomUUID().toString(), UUID.randomUUID().toString().replace("-", ""));
        session.expiry = now + server.tokenLifetimeMillis;
        session.timeZoneOffset = call.request.optDouble("TimeZoneOffset", 0);
        sessions.put(session.id, session);
        call.session = session;
        return tokenReply(session, now);
    }

    private JSONObject signIn(Call call) throws Exception {
        JSONObject authenticator = call.header.optJSONObject("MemberAuthenticator");
        if (authenticator == null) {
            throw new Fault(1100, "InvalidRequest", "Header.MemberAuthenticator is missing");
        }
        String memberId = server.membership.authenticate(authenticator);
        call.session.memberId = memberId;
        return new JSONObject().put("MemberId", memberId);
    }

    private static JSONObject tokenReply(Session session, long now) throws JSONException {
        JSONObject token = new JSONObject()
                .put("Token", session.token)
                .put("ExpirationDateUTC", ApiServer.date(session.expiry));
        return new JSONObject()
                .put("Header", new JSONObject().put("ResponseDateTimeUtc", ApiServer.date(now)))
                .put("TioAuthenticationToken", token);
    }
}
