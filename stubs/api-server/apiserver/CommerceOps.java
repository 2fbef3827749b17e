// Part of the replacement for the app's server (stubs/api-server): the commerce area. It serves
// ProductCatalog.svc, MemberAccounts.svc, AutoPay.svc and Support.svc SendTransactionReceipt here,
// and Payments.svc through CommercePayments, keeping each member's indexed bill accounts, payment
// methods, quotes, payments, schedules and receipts in memory (keyed by Call.member()), over the
// catalogue of CommerceCatalogue. A few public methods let tests set and read that state.
package apiserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CommerceOps {

    private static final Map<ApiServer, CommerceOps> INSTANCES = Collections.synchronizedMap(new WeakHashMap<ApiServer, CommerceOps>());

    /** Products per GetProductSummaryDifferential page. */
    static final int SUMMARY_PAGE_SIZE = 25;

    /*~~~~~~~~~~~~~~~~~~~ State ~~~~~~~~~~~~~~~~~~~~~~~~~~*/

    static final class Indexed {
        String id, productCode, nickname;
        CommerceCatalogue.Customer customer;
    }

    static final class Card {
        String id, nickname, number, cardType, holder;
        int month, year;
        long indexed;
    }

    static final class Bank {
        String id, nickname, routing, transit, institution, number, holder;
        JSONArray agreement;
        long indexed;
    }

    /** A funding payment (card or bank) waiting for, or used by, the bill payment of its session. */
    static final class Funding {
        String reference, authorization, session, methodId, methodNickname, productCode;
        int paymentType; // SourcePaymentType value: 2 card, 6 bank
        BigDecimal total, fee;
        int currency;
        boolean used;
        JSONObject row; // its history row
    }

    static final class Quote {
        String id, session, indexedAccountId;
        BigDecimal base, tax;
    }

    static final class Schedule {
        int id;
        String indexedAccountId, methodId;
        int interval;
        BigDecimal amount;
        boolean reminder;
        double notificationDays;
        long start;
        Long end;
    }

    static final class Member {
        final Map<String, Indexed> accounts = new LinkedHashMap<String, Indexed>();
        final Map<String, Card> cards = new LinkedHashMap<String, Card>();
        final Map<String, Bank> banks = new LinkedHashMap<String, Bank>();
        /** customer account id -> product code it was last found under by InquireBillPayAccount */
        final Map<String, String> inquired = new HashMap<String, String>();
        final Map<String, Funding> fundings = new LinkedHashMap<String, Funding>();
        final Map<String, Quote> quotes = new LinkedHashMap<String, Quote>();
        /** PaymentReferenceDetail rows, each with its SessionId */
        final List<JSONObject> history = new ArrayList<JSONObject>();
        /** sessions in which a bill (vendor) payment was made */
        final List<String> paidSessions = new ArrayList<String>();
        final Map<String, Schedule> schedules = new LinkedHashMap<String, Schedule>();
        final List<JSONObject> receipts = new ArrayList<JSONObject>();
    }

    final CommerceCatalogue catalogue;
    final Map<String, Member> members = new HashMap<String, Member>();
    /** Balances a biller set (setBalance) that no RefreshIndexedAccount has fetched yet. */
    final Map<CommerceCatalogue.Customer, BigDecimal> billerBalances = new HashMap<CommerceCatalogue.Customer, BigDecimal>();
    private int nextId = 1000;

    private CommerceOps(CommerceCatalogue catalogue) {
        this.catalogue = catalogue;
    }

    Member member(Call call) throws Fault {
        String id = call.member();
        Member member = members.get(id);
        if (member == null) {
            member = new Member();
            members.put(id, member);
        }
        return member;
    }

    String newId(String prefix) {
        return prefix + (++nextId);
    }

    static String session(Call call) {
        return call.header.optString("SessionId", "");
    }

    static Fault fault(int code, String type, String message) {
        return new Fault(code, type, message);
    }

    Indexed indexed(Member member, String id) throws Fault {
        Indexed account = id == null ? null : member.accounts.get(id);
        for (Indexed parent : account == null && id != null ? member.accounts.values() : new ArrayList<Indexed>()) {
            for (CommerceCatalogue.Customer child : parent.customer.children) {
                if (id.equals(parent.id + "-" + child.id)) {
                    account = child(parent, child);
                }
            }
        }
        if (account == null) {
            throw fault(11400, "IndexedAccountInvalid", "Unknown bill account: " + id);
        }
        return account;
    }

    /**
     * Money as the app sends it: a number, or a string with a dot for the decimal mark and no
     * grouping ("109.75"); any other form ("1,234.50", "109,75") is not an amount.
     */
    static BigDecimal money(Object value) throws Fault {
        String s = String.valueOf(value).trim();
        try {
            return new BigDecimal(s).setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            throw fault(1100, "InvalidRequest", "Not an amount: " + value);
        }
    }

    static JSONObject moneyBlock(BigDecimal value, int currency) throws JSONException {
        return new JSONObject().put("Value", value.doubleValue()).put("FractionValue", 0).put("Currency", currency);
    }

    /*~~~~~~~~~~~~~~~~~~~ Registration ~~~~~~~~~~~~~~~~~~~~~~~~~~*/

    public static void register(ApiServer server) {
        CommerceOps ops;
        try {
            ops = new CommerceOps(CommerceCatalogue.load());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        INSTANCES.put(server, ops);
        CommercePayments payments = new CommercePayments(ops);

        ops.add(server, "/ProductCatalog.svc/json/GetTopProducts", ops::getTopProducts);
        ops.add(server, "/ProductCatalog.svc/json/GetProductDetails", ops::getProductDetails);
        ops.add(server, "/ProductCatalog.svc/json/GetProductConfiguration", ops::getProductConfiguration);
        ops.add(server, "/ProductCatalog.svc/json/GetProductSummaryDifferential", ops::getProductSummaryDifferential);
        ops.add(server, "/ProductCatalog.svc/json/SearchProductIndex", ops::searchProductIndex);

        ops.add(server, "/MemberAccounts.svc/json/GetIndexedAccounts", ops::getIndexedAccounts);
        ops.add(server, "/MemberAccounts.svc/json/RefreshIndexedAccount", ops::refreshIndexedAccount);
        ops.add(server, "/MemberAccounts.svc/json/AddIndexedBillPayAccount", ops::addIndexedBillPayAccount);
        ops.add(server, "/MemberAccounts.svc/json/RemoveIndexedAccount", ops::removeIndexedAccount);
        ops.add(server, "/MemberAccounts.svc/json/GetIndexedPaymentMethods", ops::getIndexedPaymentMethods);
        ops.add(server, "/MemberAccounts.svc/json/RemoveIndexedPaymentMethod", ops::removeIndexedPaymentMethod);
        ops.add(server, "/MemberAccounts.svc/json/AddIndexedCreditCardPaymentMethod", payments::addIndexedCreditCardPaymentMethod);
        ops.add(server, "/MemberAccounts.svc/json/AddIndexedBankAchPaymentMethod", payments::addIndexedBankAchPaymentMethod);

        ops.add(server, "/Payments.svc/json/InquireBillPayAccount", ops::inquireBillPayAccount);
        ops.add(server, "/Payments.svc/json/ValidateCard", payments::validateCard);
        ops.add(server, "/Payments.svc/json/VerifyBank", payments::verifyBank);
        ops.add(server, "/Payments.svc/json/GetPaymentQuote", payments::getPaymentQuote);
        ops.add(server, "/Payments.svc/json/ProcessIndexedCardPayment", payments::processIndexedCardPayment);
        ops.add(server, "/Payments.svc/json/ProcessIndexedBankAchPayment", payments::processIndexedBankAchPayment);
        ops.add(server, "/Payments.svc/json/ProcessBankAchPayment", payments::processBankAchPayment);
        ops.add(server, "/Payments.svc/json/ProcessCardFundedBillPayPayment", payments::processCardFundedBillPayPayment);
        ops.add(server, "/Payments.svc/json/ProcessIndexedBillPayPayment", payments::processIndexedBillPayPayment);
        ops.add(server, "/Payments.svc/json/ProcessBillPayPayment", payments::processBillPayPayment);
        ops.add(server, "/Payments.svc/json/GetMemberPayments", payments::getMemberPayments);

        ops.add(server, "/AutoPay.svc/json/SaveSchedule", ops::saveSchedule);
        ops.add(server, "/AutoPay.svc/json/GetSchedules", ops::getSchedules);

        ops.add(server, "/Support.svc/json/SendTransactionReceipt", ops::sendTransactionReceipt);
    }

    /** Every operation runs under this area's lock. */
    private void add(ApiServer server, String path, ApiServer.Op op) {
        server.register(path, call -> {
            synchronized (CommerceOps.this) {
                return op.handle(call);
            }
        });
    }

    /*~~~~~~~~~~~~~~~~~~~ Helpers for tests ~~~~~~~~~~~~~~~~~~~~~~~~~~*/

    /** The commerce area of a running server. */
    public static CommerceOps of(ApiServer server) {
        return INSTANCES.get(server);
    }

    /**
     * Sets the balance the biller holds on a customer account (product code, account number). The
     * server learns it on the next RefreshIndexedAccount; until then GetIndexedAccounts gives the
     * balance it knew, with RefreshRequired.
     */
    public synchronized void setBalance(String productCode, String accountNumber, double balance) {
        CommerceCatalogue.Customer customer = catalogue.customer(productCode, accountNumber);
        if (customer == null) {
            throw new IllegalArgumentException("No account " + accountNumber + " at " + productCode);
        }
        billerBalances.put(customer, BigDecimal.valueOf(balance).setScale(2, RoundingMode.HALF_UP));
    }

    /** The balance the biller holds on a customer account. */
    public synchronized double balance(String productCode, String accountNumber) {
        CommerceCatalogue.Customer customer = catalogue.customer(productCode, accountNumber);
        if (customer == null) {
            throw new IllegalArgumentException("No account " + accountNumber + " at " + productCode);
        }
        return billerBalances.getOrDefault(customer, customer.balance).doubleValue();
    }

    /** Renames a product; it is then modified now, so GetProductSummaryDifferential returns it. */
    public synchronized void renameProduct(String productCode, String name) {
        CommerceCatalogue.Product product = catalogue.products.get(productCode);
        if (product == null) {
            throw new IllegalArgumentException("No product " + productCode);
        }
        product.name = name;
        product.lastModified = System.currentTimeMillis();
    }

    /** Moves a product to another category; it is then modified now. */
    public synchronized void setProductCategory(String productCode, String category) {
        CommerceCatalogue.Product product = catalogue.products.get(productCode);
        if (product == null) {
            throw new IllegalArgumentException("No product " + productCode);
        }
        product.category = category;
        product.lastModified = System.currentTimeMillis();
    }

    /** The member's payment rows (PaymentReferenceDetail), oldest first. */
    public synchronized List<JSONObject> payments(String memberId) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        Member member = members.get(memberId);
        if (member != null) {
            for (JSONObject row : member.history) {
                try {
                    out.add(new JSONObject(row.toString()));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return out;
    }

    /** The member's stored cards and bank accounts, as GetIndexedPaymentMethods gives them; a bank also with its Agreement. */
    public synchronized List<JSONObject> paymentMethods(String memberId) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        Member member = members.get(memberId);
        if (member != null) {
            try {
                for (Card card : member.cards.values()) {
                    out.add(CommercePayments.cardJson(card));
                }
                for (Bank bank : member.banks.values()) {
                    out.add(CommercePayments.bankJson(bank).putOpt("Agreement", bank.agreement));
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return out;
    }

    /** The member's autopay schedules, as GetSchedules gives them. */
    public synchronized List<JSONObject> schedules(String memberId) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        Member member = members.get(memberId);
        if (member != null) {
            for (Schedule schedule : member.schedules.values()) {
                try {
                    out.add(scheduleJson(member, schedule));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return out;
    }

    /** The receipts sent for the member: To, SessionId, Language, SentUtc, Payments. */
    public synchronized List<JSONObject> receiptsSent(String memberId) {
        Member member = members.get(memberId);
        return member == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(member.receipts);
    }

    /** A call made for the member, as if from a session it signed in on (for the seeding helpers below). */
    private static Call callAs(String memberId, JSONObject request) {
        Call call = new Call(null, request, new JSONObject());
        call.session = new SessionOps.Session("seed", "seed");
        call.session.memberId = memberId;
        return call;
    }

    /** Adds a biller's customer account to the member's bills, as InquireBillPayAccount and AddIndexedBillPayAccount do; returns its IndexedAccountId. */
    public synchronized String indexAccount(String memberId, String productCode, String accountNumber, String nickname) throws Exception {
        JSONObject found = inquireBillPayAccount(callAs(memberId, new JSONObject().put("ProductCode", productCode).put("AccountNumber", accountNumber)));
        String customerId = found.getJSONArray("CustomerAccounts").getJSONObject(0).getString("CustomerAccountId");
        return addIndexedBillPayAccount(callAs(memberId, new JSONObject().put("CustomerReferenceId", customerId).put("AccountNickname", nickname)))
                .getString("IndexedAccountId");
    }

    /** Stores a card for the member, as AddIndexedCreditCardPaymentMethod does; returns its IndexedPaymentMethodId. */
    public synchronized String addStoredCard(String memberId, String number, int month, int year, String nickname) throws Exception {
        JSONObject card = new JSONObject().put("CardNumber", number)
                .put("Expiry", new JSONObject().put("Month", String.valueOf(month)).put("Year", String.valueOf(year)));
        return new CommercePayments(this).addIndexedCreditCardPaymentMethod(callAs(memberId, new JSONObject().put("CardData", card)
                .put("CreditCardNickname", nickname))).getJSONObject("IndexedCardPaymentMethod").getString("IndexedPaymentMethodId");
    }

    /** Stores a bank account for the member, as AddIndexedBankAchPaymentMethod does; returns its IndexedPaymentMethodId. */
    public synchronized String addStoredBank(String memberId, String routingNumber, String accountNumber, String nickname) throws Exception {
        return new CommercePayments(this).addIndexedBankAchPaymentMethod(callAs(memberId, new JSONObject()
                .put("BankAccountRoutingNumber", routingNumber).put("BankAccountNumber", accountNumber).put("BankAccountNickname", nickname)))
                .getJSONObject("IndexedBankAccountPaymentMethod").getString("IndexedPaymentMethodId");
    }

    /*~~~~~~~~~~~~~~~~~~~ ProductCatalog.svc ~~~~~~~~~~~~~~~~~~~~~~~~~~*/

    JSONObject getTopProducts(Call call) throws Exception {
        List<CommerceCatalogue.Product> top = new ArrayList<CommerceCatalogue.Product>();
        for (CommerceCatalogue.Product product : catalogue.products.values()) {
            if (product.topRank > 0) {
                top.add(product);
            }
        }
        top.sort(Comparator.comparingInt(p -> p.topRank));
        JSONArray products = new JSONArray();
        for (CommerceCatalogue.Product product : top) {
            products.put(CommerceCatalogue.topProduct(product));
        }
        return new JSONObject().put("Products", products);
    }

    JSONObject getProductDetails(Call call) throws Exception {
        CommerceCatalogue.Product product = catalogue.product(call.request.optString("ProductCode", null));
        return new JSONObject().put("Products", new JSONArray().put(CommerceCatalogue.details(product)));
    }

    JSONObject getProductConfiguration(Call call) throws Exception {
        return CommerceCatalogue.configuration(catalogue.product(call.request.optString("ProductCode", null)));
    }

    /** Products modified after AsOf, by id, a page at a time; ActualDateEndUtc is the time of this reply. */
    JSONObject getProductSummaryDifferential(Call call) throws Exception {
        long now = System.currentTimeMillis();
        long asOf;
        try {
            asOf = ApiServer.parseDate(call.request.getString("AsOf"));
        } catch (Exception e) {
            throw fault(1100, "InvalidRequest", "AsOf is required");
        }
        int page = call.request.optInt("PageNumber", 0);
        List<CommerceCatalogue.Product> changed = new ArrayList<CommerceCatalogue.Product>();
        for (CommerceCatalogue.Product product : catalogue.products.values()) {
            if (product.lastModified > asOf) {
                changed.add(product);
            }
        }
        changed.sort(Comparator.comparingInt(p -> p.id));
        JSONArray products = new JSONArray();
        int from = Math.max(0, page) * SUMMARY_PAGE_SIZE;
        for (int i = from; i < changed.size() && i < from + SUMMARY_PAGE_SIZE; i++) {
            products.put(catalogue.summary(changed.get(i)));
        }
        return new JSONObject()
                .put("DeletedProducts", new JSONArray())
                .put("Products", products)
                .put("ActualDateEndUtc", ApiServer.date(now))
                .put("MoreUpdatesPending", from + SUMMARY_PAGE_SIZE < changed.size());
    }

    /** Products whose name or category contains the keyword, by name, Skip/Take applied. */
    JSONObject searchProductIndex(Call call) throws Exception {
        String keyword = call.request.optString("Keyword", "").toLowerCase();
        int take = call.request.optInt("Take", 10), skip = call.request.optInt("Skip", 0);
        List<CommerceCatalogue.Product> found = new ArrayList<CommerceCatalogue.Product>();
        for (CommerceCatalogue.Product product : catalogue.products.values()) {
            if (product.name.toLowerCase().contains(keyword) || product.category.toLowerCase().contains(keyword)) {
                found.add(product);
            }
        }
        found.sort(Comparator.comparing(p -> p.name));
        JSONArray products = new JSONArray();
        for (int i = Math.max(0, skip); i < found.size() && i < skip + take; i++) {
            products.put(CommerceCatalogue.topProduct(found.get(i)));
        }
        return new JSONObject().put("Products", products).put("TotalCount", found.size());
    }

    /*~~~~~~~~~~~~~~~~~~~ MemberAccounts.svc ~~~~~~~~~~~~~~~~~~~~~~~~~~*/

    /** The indexed bill account as BillPayAccount.parseBillPayAccount reads it. */
    JSONObject accountJson(Member member, Indexed account) throws Exception {
        CommerceCatalogue.Product product = catalogue.product(account.productCode);
        CommerceCatalogue.Customer customer = account.customer;
        String phone = customer.mobilePhone != null ? customer.mobilePhone : customer.homePhone;
        JSONArray types = new JSONArray();
        for (String name : product.enabledPaymentTypes) {
            types.put(new JSONObject().put("Name", name).put("Type", paymentTypeValue(name)));
        }
        Schedule schedule = member.schedules.get(account.id);
        Long next = schedule == null ? null : nextPayment(schedule, System.currentTimeMillis());
        JSONArray children = new JSONArray();
        for (CommerceCatalogue.Customer child : customer.children) {
            children.put(accountJson(member, child(account, child)));
        }
        return new JSONObject()
                .put("IndexedAccountId", account.id)
                .put("ProductCode", account.productCode)
                .put("AccountNickname", account.nickname)
                .put("AccountNumber", customer.accountNumber)
                .put("MobilePhoneNumber", phone == null ? JSONObject.NULL : phone)
                .put("BillerLogoAssetPath", product.logo)
                .put("TotalAmountDue", moneyBlock(customer.balance, product.currency))
                .put("HasAvailableBalance", product.hasAvailableBalance)
                .put("BalanceEffectiveDateUtc", ApiServer.date(customer.balanceAsOf))
                .put("DueDateUtc", ApiServer.date(customer.dueDate))
                .put("LastPaymentDateUtc", customer.lastPayment == null ? JSONObject.NULL : ApiServer.date(customer.lastPayment))
                .put("IsAutopayEnabled", next != null)
                .put("AutopayIntervalType", schedule == null ? JSONObject.NULL : schedule.interval)
                .put("NextAutopayDateUtc", next == null ? JSONObject.NULL : ApiServer.date(next))
                .put("AutopayAmount", schedule == null ? JSONObject.NULL : moneyBlock(schedule.amount, product.currency))
                .put("RefreshRequired", stale(customer))
                .put("AllowablePaymentRanges", CommerceCatalogue.ranges(product))
                .put("PresentmentDetail", new JSONObject().put("EnabledPaymentTypes", types))
                .put("ChildAccounts", children);
    }

    /** Whether the biller changed a balance of the account, or of a sub-account, since the last refresh. */
    boolean stale(CommerceCatalogue.Customer customer) {
        boolean stale = billerBalances.containsKey(customer);
        for (CommerceCatalogue.Customer child : customer.children) {
            stale |= stale(child);
        }
        return stale;
    }

    /** Fetches the balances the biller changed on the account and its sub-accounts. */
    void fetch(CommerceCatalogue.Customer customer) {
        BigDecimal fetched = billerBalances.remove(customer);
        if (fetched != null) {
            customer.balance = fetched;
            customer.balanceAsOf = System.currentTimeMillis();
        }
        for (CommerceCatalogue.Customer child : customer.children) {
            fetch(child);
        }
    }

    /** A sub-account of an indexed account, as the member sees it: id "<parent id>-<customer id>". */
    static Indexed child(Indexed parent, CommerceCatalogue.Customer customer) {
        Indexed child = new Indexed();
        child.id = parent.id + "-" + customer.id;
        child.productCode = parent.productCode;
        child.nickname = customer.accountType != null ? customer.accountType : customer.fullName();
        child.customer = customer;
        return child;
    }

    /** SourcePaymentType value of a type name (Any, Debit, CreditCard, Cash, Cheque, PinlessDebit, BankACH, PayPal, Loan). */
    static int paymentTypeValue(String name) {
        String[] names = {"Any", "Debit", "CreditCard", "Cash", "Cheque", "PinlessDebit", "BankACH", "PayPal", "Loan"};
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return 0;
    }

    JSONObject getIndexedAccounts(Call call) throws Exception {
        Member member = member(call);
        JSONArray accounts = new JSONArray();
        for (Indexed account : member.accounts.values()) {
            accounts.put(accountJson(member, account));
        }
        return new JSONObject().put("BillPayAccounts", accounts);
    }

    JSONObject refreshIndexedAccount(Call call) throws Exception {
        Member member = member(call);
        Indexed account = indexed(member, call.request.optString("IndexedAccountId", null));
        fetch(account.customer);
        return new JSONObject().put("BillPayAccount", accountJson(member, account));
    }

    JSONObject addIndexedBillPayAccount(Call call) throws Exception {
        Member member = member(call);
        String customerId = call.request.optString("CustomerReferenceId", null);
        CommerceCatalogue.Customer customer = catalogue.customer(customerId);
        if (customer == null) {
            throw fault(2301, "CustomerNotFound", "Unknown customer account: " + customerId);
        }
        for (Indexed account : member.accounts.values()) {
            if (account.customer == customer) {
                throw fault(11402, "DuplicateIndexedAccount", "This bill is already in your list");
            }
        }
        String productCode = member.inquired.get(customer.id);
        if (productCode == null) {
            productCode = catalogue.primaryProduct(customer.biller).code;
        }
        Indexed account = new Indexed();
        account.id = newId("IA");
        account.customer = customer;
        account.productCode = productCode;
        String nickname = call.request.optString("AccountNickname", "").trim();
        account.nickname = nickname.isEmpty() ? customer.fullName() : nickname;
        member.accounts.put(account.id, account);
        return new JSONObject().put("IndexedAccountId", account.id);
    }

    JSONObject removeIndexedAccount(Call call) throws Exception {
        Member member = member(call);
        Indexed account = indexed(member, call.request.optString("IndexedAccountId", null));
        member.accounts.remove(account.id);
        member.schedules.remove(account.id);
        return new JSONObject();
    }

    JSONObject getIndexedPaymentMethods(Call call) throws Exception {
        Member member = member(call);
        JSONArray cards = new JSONArray();
        for (Card card : member.cards.values()) {
            cards.put(CommercePayments.cardJson(card));
        }
        JSONArray banks = new JSONArray();
        for (Bank bank : member.banks.values()) {
            banks.put(CommercePayments.bankJson(bank));
        }
        return new JSONObject().put("CardPaymentMethods", cards).put("BankAccountPaymentMethods", banks);
    }

    /** Removes a stored card or bank account, and the schedules that paid with it. */
    JSONObject removeIndexedPaymentMethod(Call call) throws Exception {
        Member member = member(call);
        String id = call.request.optString("IndexedPaymentMethodId", null);
        if (member.cards.remove(id) == null && member.banks.remove(id) == null) {
            throw fault(11401, "IndexedPaymentMethodInvalid", "Unknown payment method: " + id);
        }
        member.schedules.values().removeIf(schedule -> schedule.methodId.equals(id));
        return new JSONObject();
    }

    /*~~~~~~~~~~~~~~~~~~~ Payments.svc InquireBillPayAccount ~~~~~~~~~~~~~~~~~~~~~~~~~~*/

    /**
     * The biller's customer accounts matching every lookup value given (a phone matches the mobile
     * or home number; names ignore case). Each match is remembered for AddIndexedBillPayAccount.
     */
    JSONObject inquireBillPayAccount(Call call) throws Exception {
        Member member = member(call);
        JSONObject r = call.request;
        CommerceCatalogue.Product product = catalogue.product(r.optString("ProductCode", null));
        String name = r.optJSONObject("CustomerName") == null ? "" : r.optJSONObject("CustomerName").optString("FullName", "");
        String accountNumber = r.optString("AccountNumber", "");
        String phone = digits(r.optString("MobilePhoneNumber", r.optString("HomePhoneNumber", "")));
        String zip = r.optString("PostalZip", "");
        String street = r.optString("StreetNumber", "");
        String pin = r.optString("PersonalIdentificationNumber", "");
        String ssn = digits(r.optString("SocialSecurityNumber", ""));
        if (name.isEmpty() && accountNumber.isEmpty() && phone.isEmpty() && zip.isEmpty() && street.isEmpty() && pin.isEmpty() && ssn.isEmpty()) {
            throw fault(1100, "InvalidRequest", "No lookup value given");
        }
        JSONArray found = new JSONArray();
        for (CommerceCatalogue.Customer c : catalogue.customers) {
            if (!c.biller.equals(product.biller)
                    || !name.isEmpty() && !c.fullName().equalsIgnoreCase(name.trim().replaceAll("\\s+", " "))
                    || !accountNumber.isEmpty() && !c.accountNumber.equals(accountNumber.trim())
                    || !phone.isEmpty() && !phone.equals(digits(c.mobilePhone)) && !phone.equals(digits(c.homePhone))
                    || !zip.isEmpty() && !zip.trim().equalsIgnoreCase(c.postalZip)
                    || !street.isEmpty() && !street.trim().equalsIgnoreCase(c.streetNumber)
                    || !pin.isEmpty() && !pin.equals(c.pin)
                    || !ssn.isEmpty() && !ssn.equals(digits(c.ssn))) {
                continue;
            }
            member.inquired.put(c.id, product.code);
            fetch(c); // the inquiry asks the biller, so the server learns the balance it holds now
            JSONObject customer = new JSONObject()
                    .put("Name", new JSONObject().put("FullName", c.fullName()).put("FirstName", c.firstName).put("LastName", c.lastName));
            if (c.mobilePhone != null) {
                customer.put("MobilePhoneNumber", c.mobilePhone);
            }
            if (c.homePhone != null) {
                customer.put("HomePhoneNumber", c.homePhone);
            }
            if (c.email != null) {
                customer.put("EmailAddress", c.email);
            }
            JSONObject account = new JSONObject().put("AccountNumber", c.accountNumber);
            if (c.accountType != null) {
                account.put("AccountType", c.accountType);
            }
            found.put(new JSONObject()
                    .put("CustomerAccountId", c.id)
                    .put("ProductCode", product.code)
                    .put("Account", account)
                    .put("Customer", customer));
        }
        return new JSONObject().put("CustomerAccounts", found);
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    /*~~~~~~~~~~~~~~~~~~~ AutoPay.svc ~~~~~~~~~~~~~~~~~~~~~~~~~~*/

    /** Saves the account's schedule (one per account: a new one replaces the old). */
    JSONObject saveSchedule(Call call) throws Exception {
        Member member = member(call);
        JSONObject s = call.request.optJSONObject("Schedule");
        if (s == null) {
            throw fault(1100, "InvalidRequest", "Schedule is required");
        }
        Indexed account = indexed(member, s.optString("IndexedAccountId", null));
        String methodId = s.optString("IndexedPaymentMethodId", null);
        int paymentType;
        if (member.cards.containsKey(methodId)) {
            paymentType = 2;
        } else if (member.banks.containsKey(methodId)) {
            paymentType = 6;
        } else {
            throw fault(11401, "IndexedPaymentMethodInvalid", "Unknown payment method: " + methodId);
        }
        int interval = s.optInt("IntervalType", 0);
        if (interval < 1 || interval > 4) {
            throw fault(1100, "InvalidRequest", "Invalid interval: " + s.opt("IntervalType"));
        }
        if (!s.has("DateStartUtc") || !s.has("PayAmount")) {
            throw fault(1100, "InvalidRequest", "DateStartUtc and PayAmount are required");
        }
        BigDecimal amount = money(s.get("PayAmount"));
        CommerceCatalogue.Product product = catalogue.product(account.productCode);
        CommercePayments.checkRange(catalogue, product, paymentType, amount);
        Schedule schedule = new Schedule();
        schedule.id = ++nextId;
        schedule.indexedAccountId = account.id;
        schedule.methodId = methodId;
        schedule.interval = interval;
        schedule.amount = amount;
        schedule.reminder = s.optBoolean("SendReminder", false);
        schedule.notificationDays = s.optDouble("NotificationDays", 0);
        schedule.start = ApiServer.parseDate(s.getString("DateStartUtc"));
        schedule.end = s.has("DateEndUtc") ? ApiServer.parseDate(s.getString("DateEndUtc")) : null;
        member.schedules.put(account.id, schedule);
        return new JSONObject();
    }

    JSONObject getSchedules(Call call) throws Exception {
        Member member = member(call);
        Indexed account = indexed(member, call.request.optString("IndexedAccountId", null));
        JSONArray schedules = new JSONArray();
        Schedule schedule = member.schedules.get(account.id);
        if (schedule != null) {
            schedules.put(scheduleJson(member, schedule));
        }
        return new JSONObject().put("Schedule", schedules);
    }

    JSONObject scheduleJson(Member member, Schedule schedule) throws JSONException {
        Indexed account = member.accounts.get(schedule.indexedAccountId);
        CommerceCatalogue.Product product = catalogue.products.get(account.productCode);
        int paymentType = member.cards.containsKey(schedule.methodId) ? 2 : 6;
        long now = System.currentTimeMillis();
        Long next = nextPayment(schedule, now);
        JSONObject json = new JSONObject()
                .put("ScheduleId", schedule.id)
                .put("IndexedAccountId", account.id)
                .put("IndexedAccountNickname", account.nickname)
                .put("IndexedPaymentMethodId", schedule.methodId)
                .put("IntervalType", schedule.interval)
                .put("PayAmount", schedule.amount.doubleValue())
                .put("Fee", catalogue.fee(product, paymentType, schedule.amount).doubleValue())
                .put("SendReminder", schedule.reminder)
                .put("NotificationDays", schedule.notificationDays)
                .put("CutoffTime", product.postingTime.getString("CutoffTime"))
                .put("IsExpedited", product.postingTime.getBoolean("IsExpedited"))
                .put("IsDiabled", next == null)
                .put("DateStartUtc", ApiServer.date(schedule.start))
                .put("EarliestStartDate", ApiServer.date(startOfDay(now) + 86400000L));
        if (schedule.end != null) {
            json.put("DateEndUtc", ApiServer.date(schedule.end));
        }
        if (next != null) {
            json.put("DateNextPaymentUtc", ApiServer.date(next));
        }
        return json;
    }

    static long startOfDay(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).truncatedTo(ChronoUnit.DAYS).toInstant().toEpochMilli();
    }

    /** The schedule's next payment date from today on, or null when it has run out. */
    static Long nextPayment(Schedule schedule, long now) {
        long today = startOfDay(now);
        ZonedDateTime date = Instant.ofEpochMilli(schedule.start).atZone(ZoneOffset.UTC);
        if (schedule.interval == 1) {
            return schedule.start >= today ? schedule.start : null;
        }
        while (date.toInstant().toEpochMilli() < today) {
            switch (schedule.interval) {
                case 2:
                    date = date.plusDays(7);
                    break;
                case 3:
                    date = date.getDayOfMonth() <= 15 ? date.plusDays(15) : date.minusDays(15).plusMonths(1);
                    break;
                default:
                    date = date.plusMonths(1);
            }
        }
        long next = date.toInstant().toEpochMilli();
        return schedule.end != null && next > schedule.end ? null : next;
    }

    /*~~~~~~~~~~~~~~~~~~~ Support.svc SendTransactionReceipt ~~~~~~~~~~~~~~~~~~~~~~~~~~*/

    /** Records the receipt of a payment session as sent to the address. */
    JSONObject sendTransactionReceipt(Call call) throws Exception {
        Member member = member(call);
        String session = call.request.optString("SessionId", "");
        String address = call.request.optString("EmailAddress", "").trim();
        if (!member.paidSessions.contains(session)) {
            throw fault(1231, "EmailReceiptSendFailure", "No payment in session " + session);
        }
        if (!address.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw fault(1231, "EmailReceiptSendFailure", "Not an e-mail address: " + address);
        }
        JSONArray rows = new JSONArray();
        for (JSONObject row : member.history) {
            if (row.getString("SessionId").equals(session)) {
                rows.put(row);
            }
        }
        member.receipts.add(new JSONObject()
                .put("To", address)
                .put("SessionId", session)
                .put("Language", call.request.optInt("Language", 0))
                .put("SentUtc", ApiServer.date(System.currentTimeMillis()))
                .put("Payments", rows));
        return new JSONObject();
    }
}
