// Part of the replacement for the app's server (stubs/api-server): Membership.svc. Members with
// their identifiers (sign-in identifiers, program 0, and accounts in alternate programs for
// migration), PIN, temporary PIN, lockout and suspension, profile, security question and answer,
// and messages. Nothing is seeded: members come from CreateMember and from the test helpers on
// ApiServer.
package apiserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class MembershipOps {

    private static final String PATH = "/Membership.svc/json/";
    /** Wrong PINs in a row that lock a member out, and for how long. */
    private static final int LOCKOUT_FAILURES = 3;
    private static final long LOCKOUT_MILLIS = 15 * 60 * 1000L;

    /** {SecurityQuestionCode, Id, SecurityQuestionContent} */
    private static final String[][] SECURITY_QUESTIONS = {
            {"PET", "1", "What was the name of your first pet?"},
            {"CITY", "2", "In what city were you born?"},
            {"SCHOOL", "3", "What was the name of your elementary school?"},
            {"STREET", "4", "What street did you grow up on?"},
            {"MAIDEN", "5", "What is your mother's maiden name?"},
    };

    /** Profile keys as GetProfile gives them. */
    private static final String[] PROFILE_KEYS = {"FirstName", "LastName", "EmailAddress", "DateOfBirth",
            "Address", "Address2", "City", "StateProvince", "PostalZip", "Country", "PrimaryPhoneNumber",
            "PrimaryPhoneNumberType", "SecondaryPhoneNumber", "SecondaryPhoneNumberType", "SecurityQuestionCode",
            "SecurityAnswer", "Language"};
    /** UpdateProfile key -> profile key, where they differ. */
    private static final String[][] UPDATE_KEYS = {{"email", "EmailAddress"}, {"Province", "StateProvince"},
            {"country", "Country"}};

    static final class Identifier {
        String value;
        final int type;
        /** 0 for the app's own sign-in identifiers. */
        final int programId;
        final String programName;

        Identifier(String value, int type, int programId, String programName) {
            this.value = value;
            this.type = type;
            this.programId = programId;
            this.programName = programName;
        }
    }

    static final class Message {
        final int id;
        final String subject;
        final String body;
        final long created;
        long read;

        Message(int id, String subject, String body, long created) {
            this.id = id;
            this.subject = subject;
            this.body = body;
            this.created = created;
        }
    }

    static final class Member {
        final String id;
        final List<Identifier> identifiers = new ArrayList<Identifier>();
        String pin;
        String temporaryPin;
        boolean suspended;
        int failures;
        long lockedUntil;
        final JSONObject profile = new JSONObject();
        final List<Message> messages = new ArrayList<Message>();

        Member(String id) {
            this.id = id;
        }
    }

    private final Map<String, Member> members = new LinkedHashMap<String, Member>();
    private final Random random = new Random();
    private int nextMemberId = 100001;
    private int nextMessageId = 1;

    static void register(ApiServer server) {
        MembershipOps ops = new MembershipOps();
        server.membership = ops;
        server.register(PATH + "CreateMember", ops::createMember);
        server.register(PATH + "VerifyIdentifierExists", ops::verifyIdentifierExists);
        server.register(PATH + "GetProfile", ops::getProfile);
        server.register(PATH + "UpdateProfile", ops::updateProfile);
        server.register(PATH + "UpdateEmailRequest", ops::updateEmailRequest);
        server.register(PATH + "UpdateIdentifierPassword", ops::updateIdentifierPassword);
        server.register(PATH + "UpdateIdentifierPasswordRequest", ops::updateIdentifierPasswordRequest);
        server.register(PATH + "AddMemberIdentifier", ops::addMemberIdentifier);
        server.register(PATH + "AddIdentifierTemporaryPassword", ops::addIdentifierTemporaryPassword);
        server.register(PATH + "GetSecurityQuestions", ops::getSecurityQuestions);
        server.register(PATH + "GetMemberMessageHeaders", ops::getMemberMessageHeaders);
        server.register(PATH + "GetMemberMessage", ops::getMemberMessage);
    }

    // ---- used by SignIn and the test helpers --------------------------------------------------

    /**
     * Checks a MemberAuthenticator {MemberIdentifier, Password, [ProgramId]} and returns the
     * member id.
     */
    String authenticate(JSONObject authenticator) throws Fault {
        Member member = find(authenticator.optInt("ProgramId", 0), authenticator.optString("MemberIdentifier", ""));
        if (member == null) {
            throw new Fault(11301, "MemberNotFound", "No member has this identifier");
        }
        checkPin(member, authenticator.optString("Password", ""));
        return member.id;
    }

    String addProgramAccount(int programId, String programName, int identifierType, String identifierValue,
                             String pin) {
        Member member = newMember(new Identifier(identifierValue, identifierType, programId, programName), pin);
        return member.id;
    }

    int addMessage(String memberId, String subject, String body) {
        Message message = new Message(nextMessageId++, subject, body, System.currentTimeMillis());
        members.get(memberId).messages.add(message);
        return message.id;
    }

    void suspend(String memberId) {
        members.get(memberId).suspended = true;
    }

    JSONObject state(String identifier) throws JSONException {
        Member member = findAny(identifier);
        if (member == null) {
            return null;
        }
        JSONObject state = new JSONObject(member.profile.toString());
        JSONArray identifiers = new JSONArray();
        for (Identifier id : member.identifiers) {
            identifiers.put(new JSONObject().put("IdentifierValue", id.value).put("IdentifierType", id.type)
                    .put("ProgramId", id.programId).put("ProgramName", id.programName));
        }
        JSONArray messages = new JSONArray();
        for (Message message : member.messages) {
            messages.put(new JSONObject().put("Id", message.id).put("Subject", message.subject)
                    .put("Body", message.body).put("Read", message.read != 0));
        }
        return state.put("MemberId", member.id).put("Identifiers", identifiers).put("Pin", member.pin)
                .put("TemporaryPin", member.temporaryPin).put("Suspended", member.suspended)
                .put("Messages", messages);
    }

    // ---- operations ---------------------------------------------------------------------------

    private JSONObject createMember(Call call) throws Exception {
        String identifier = required(call.request, "MemberIdentifier");
        int type = call.request.optInt("MemberIdentifierType", 0);
        if (find(0, identifier) != null) {
            throw new Fault(1100, "InvalidRequest", "This identifier is already registered");
        }
        Member member = newMember(new Identifier(identifier, type, 0, null), required(call.request, "Password"));
        member.profile.put("SecurityQuestionCode", call.request.optString("SecurityQuestionCode", null));
        member.profile.put("SecurityAnswer", call.request.optString("SecurityAnswer", null));
        addMessage(member.id, "Welcome",
                "Welcome, and thank you for creating your account. You can now add your bills, "
                        + "save your payment methods and pay your bills from this app.");
        return new JSONObject();
    }

    private JSONObject verifyIdentifierExists(Call call) throws Exception {
        String value = call.request.optString("IdentifierValue", "");
        JSONArray available = new JSONArray();
        for (Member member : members.values()) {
            for (Identifier id : member.identifiers) {
                if (id.programId != 0 && key(id.value).equals(key(value))) {
                    available.put(new JSONObject().put("ProgramName", id.programName).put("ProgramId", id.programId)
                            .put("IdentifierType", id.type).put("IdentifierValue", value));
                }
            }
        }
        return new JSONObject().put("IdentifierExists", find(0, value) != null)
                .put("AvailableMemberIdentifiers", available);
    }

    private JSONObject getProfile(Call call) throws Exception {
        JSONObject authenticator = call.header.optJSONObject("MemberAuthenticator");
        if (authenticator == null) {
            throw new Fault(1100, "InvalidRequest", "Header.MemberAuthenticator is missing");
        }
        Member member = members.get(authenticate(authenticator));
        return new JSONObject(member.profile.toString());
    }

    private JSONObject updateProfile(Call call) throws Exception {
        Member member = members.get(call.member());
        for (String key : PROFILE_KEYS) {
            if (call.request.has(key)) {
                member.profile.put(key, call.request.get(key));
            }
        }
        for (String[] keys : UPDATE_KEYS) {
            if (call.request.has(keys[0])) {
                member.profile.put(keys[1], call.request.get(keys[0]));
            }
        }
        return new JSONObject();
    }

    private JSONObject updateEmailRequest(Call call) throws Exception {
        Member member = members.get(call.member());
        String email = required(call.request, "MemberEmail");
        Member holder = find(0, email);
        if (holder != null && holder != member) {
            throw new Fault(1100, "InvalidRequest", "This e-mail address is already registered");
        }
        Identifier current = null;
        for (Identifier id : member.identifiers) {
            if (id.programId == 0 && id.type == 1) {
                current = id;
            }
        }
        if (current == null) {
            member.identifiers.add(new Identifier(email, 1, 0, null));
        } else {
            current.value = email;
        }
        member.profile.put("EmailAddress", email);
        return new JSONObject();
    }

    private JSONObject updateIdentifierPassword(Call call) throws Exception {
        Member member = members.get(call.member());
        String newPin = required(call.request, "NewPassword");
        if (!pinMatches(member, call.request.optString("OldPassword", ""))) {
            throw new Fault(11098, "MemberAuthenticationFailed", "The current PIN is wrong");
        }
        member.pin = newPin;
        member.temporaryPin = null;
        return new JSONObject();
    }

    private JSONObject updateIdentifierPasswordRequest(Call call) throws Exception {
        String identifier = call.request.optString("IdentifierValue", "");
        Member member = findAny(identifier);
        if (member == null) {
            throw new Fault(11301, "MemberNotFound", "No member has this identifier");
        }
        issueTemporaryPin(member, identifier);
        return new JSONObject();
    }

    private JSONObject addMemberIdentifier(Call call) throws Exception {
        JSONObject authenticator = call.request.optJSONObject("MemberAuthenticator");
        if (authenticator == null) {
            throw new Fault(1100, "InvalidRequest", "MemberAuthenticator is missing");
        }
        String identifier = authenticator.optString("MemberIdentifier", "");
        // The member signed in on this session (e.g. through one of several programs holding the
        // identifier) comes first.
        Member member = call.session.memberId == null ? null : members.get(call.session.memberId);
        if (member == null || !holds(member, identifier)) {
            member = findAny(identifier);
        }
        if (member == null) {
            throw new Fault(11301, "MemberNotFound", "No member has this identifier");
        }
        // A session already signed in as this member (e.g. with a temporary PIN) needs no PIN.
        if (call.session.memberId == null || !call.session.memberId.equals(member.id)) {
            checkPin(member, authenticator.optString("Password", ""));
        }
        String value = required(call.request, "IdentifierValue");
        Member holder = find(0, value);
        if (holder != null && holder != member) {
            throw new Fault(1100, "InvalidRequest", "This identifier is already registered");
        }
        if (holder == null) {
            member.identifiers.add(new Identifier(value, call.request.optInt("IdentifierType", 0), 0, null));
        }
        String pin = call.request.optString("IdentifierPassword", "");
        if (!pin.isEmpty() && !pin.equals(member.pin)) {
            member.pin = pin;
            member.temporaryPin = null;
        }
        return new JSONObject();
    }

    private JSONObject addIdentifierTemporaryPassword(Call call) throws Exception {
        String identifier = call.request.optString("MemberIdentifier", "");
        Member member = find(call.request.optInt("ProgramId", 0), identifier);
        if (member == null) {
            throw new Fault(11301, "MemberNotFound", "No account in this program has this identifier");
        }
        issueTemporaryPin(member, identifier);
        return new JSONObject();
    }

    private JSONObject getSecurityQuestions(Call call) throws Exception {
        JSONArray questions = new JSONArray();
        for (String[] q : SECURITY_QUESTIONS) {
            questions.put(new JSONObject().put("SecurityQuestionCode", q[0]).put("Id", q[1])
                    .put("SecurityQuestionContent", q[2]));
        }
        return new JSONObject().put("SecurityQuestions", questions);
    }

    private JSONObject getMemberMessageHeaders(Call call) throws Exception {
        Member member = members.get(call.member());
        int take = call.request.optInt("Take", Integer.MAX_VALUE);
        JSONArray headers = new JSONArray();
        for (int i = member.messages.size() - 1; i >= 0 && headers.length() < take; i--) {
            Message message = member.messages.get(i);
            String preview = message.body.length() <= 80 ? message.body : message.body.substring(0, 77) + "...";
            headers.put(describe(message).put("Body", preview).put("Assets", new JSONArray()));
        }
        return new JSONObject().put("MessageHeaders", headers);
    }

    private JSONObject getMemberMessage(Call call) throws Exception {
        Member member = members.get(call.member());
        int id = call.request.optInt("MessageId", -1);
        for (Message message : member.messages) {
            if (message.id == id) {
                if (message.read == 0) {
                    message.read = System.currentTimeMillis();
                }
                return new JSONObject().put("Message", describe(message).put("Body", message.body));
            }
        }
        throw new Fault(1100, "InvalidRequest", "No message " + id + " for this member");
    }

    // ---- helpers ------------------------------------------------------------------------------

    private Member newMember(Identifier identifier, String pin) {
        Member member = new Member(String.valueOf(nextMemberId++));
        member.identifiers.add(identifier);
        member.pin = pin;
        try {
            if (identifier.type == 1) {
                member.profile.put("EmailAddress", identifier.value);
            } else if (identifier.type == 2) {
                member.profile.put("PrimaryPhoneNumber", identifier.value);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        members.put(member.id, member);
        return member;
    }

    private void checkPin(Member member, String pin) throws Fault {
        long now = System.currentTimeMillis();
        if (member.suspended) {
            throw new Fault(11012, "MemberSuspended", "This account is suspended");
        }
        if (member.lockedUntil > now) {
            throw new Fault(11010, "MemberInactive", "Too many wrong PINs: sign-in is locked for "
                    + ((member.lockedUntil - now + 59999) / 60000) + " more minute(s)");
        }
        if (!pinMatches(member, pin)) {
            if (++member.failures >= LOCKOUT_FAILURES) {
                member.failures = 0;
                member.lockedUntil = now + LOCKOUT_MILLIS;
            }
            throw new Fault(11098, "MemberAuthenticationFailed", "Invalid PIN");
        }
        member.failures = 0;
    }

    private static boolean pinMatches(Member member, String pin) {
        return pin.equals(member.pin) || pin.equals(member.temporaryPin);
    }

    private void issueTemporaryPin(Member member, String identifier) {
        String pin;
        do {
            pin = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        } while (pin.equals(member.pin));
        member.temporaryPin = pin;
        System.out.println("apiserver: temporary PIN for " + identifier + ": " + pin);
    }

    private JSONObject describe(Message message) throws JSONException {
        JSONObject json = new JSONObject().put("Id", message.id).put("Subject", message.subject)
                .put("CreatedDateUtc", ApiServer.date(message.created));
        if (message.read != 0) {
            json.put("ReadDateUtc", ApiServer.date(message.read));
        }
        return json;
    }

    /** The member with this identifier in the program (0 = the app's own sign-in identifiers). */
    private Member find(int programId, String value) {
        String key = key(value);
        for (Member member : members.values()) {
            for (Identifier id : member.identifiers) {
                if (id.programId == programId && key(id.value).equals(key)) {
                    return member;
                }
            }
        }
        return null;
    }

    private static boolean holds(Member member, String value) {
        for (Identifier id : member.identifiers) {
            if (key(id.value).equals(key(value))) {
                return true;
            }
        }
        return false;
    }

    /** By sign-in identifier first, then by an alternate-program identifier. */
    private Member findAny(String value) {
        Member member = find(0, value);
        if (member != null) {
            return member;
        }
        for (Member candidate : members.values()) {
            for (Identifier id : candidate.identifiers) {
                if (key(id.value).equals(key(value))) {
                    return candidate;
                }
            }
        }
        return null;
    }

    /** E-mail addresses compare without case; phone numbers by their ten digits. */
    private static String key(String value) {
        String trimmed = value.trim();
        if (trimmed.contains("@")) {
            return trimmed.toLowerCase(Locale.ROOT);
        }
        String digits = trimmed.replaceAll("\\D", "");
        if (digits.length() == 11 && digits.startsWith("1")) {
            digits = digits.substring(1);
        }
        return digits.isEmpty() ? trimmed.toLowerCase(Locale.ROOT) : digits;
    }

    private static String required(JSONObject request, String key) throws Fault {
        String value = request.optString(key, "");
        if (value.isEmpty()) {
            throw new Fault(1100, "InvalidRequest", key + " is missing");
        }
        return value;
    }
}
