// Part of the replacement for the app's server (stubs/api-server): one request as an Op sees it,
// after the core has checked the operator credentials and the session.
package apiserver;

import org.json.JSONObject;

public final class Call {

    public final ApiServer server;
    /** The "request" object of the body {"request":{...}}. */
    public final JSONObject request;
    /** request.Header (an empty object when the request has none). */
    public final JSONObject header;

    /** The calling session; null for CreateSession until it makes one. */
    SessionOps.Session session;

    Call(ApiServer server, JSONObject request, JSONObject header) {
        this.server = server;
        this.request = request;
        this.header = header;
    }

    /** Id of the member signed in on the calling session. */
    public String member() throws Fault {
        if (session == null || session.memberId == null) {
            throw new Fault(1098, "AuthenticationFailed", "No member is signed in on this session");
        }
        return session.memberId;
    }
}
