// Part of the replacement for the app's server (stubs/api-server): Payments.svc of the commerce
// area (card and bank checks, quotes, funding and bill payments, payment history) and the two
// MemberAccounts.svc calls that store a card or bank account. State lives in CommerceOps.
package apiserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CommercePayments {

    private static final int CARD = 2, BANK = 6; // SourcePaymentType values

    private final CommerceOps ops;
    private final CommerceCatalogue catalogue;

    CommercePayments(CommerceOps ops) {
        this.ops = ops;
        this.catalogue = ops.catalogue;
    }

    /*~~~~~~~~~~~~~~~~~~~ Cards ~~~~~~~~~~~~~~~~~~~~~~~~~~*/

    /** Card brand from the number's prefix, as CardType names it; null for brands not taken. */
    static String cardType(String number) {
        if (number.startsWith("4")) {
            return "Visa";
        }
        if (number.startsWith("34") || number.startsWith("37")) {
            return "AmericanExpress";
        }
        if (number.length() >= 2 && number.charAt(0) == '5' && number.charAt(1) >= '1' && number.charAt(1) <= '5') {
            return "MasterCard";
        }
        if (number.startsWith("6011") || number.startsWith("65") || number.matches("64[4-9].*")) {
            return "Discover";
        }
        return null;
    }

    static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    static boolean expired(int month, int year) {
        return YearMonth.now(ZoneOffset.UTC).isAfter(YearMonth.of(year, month));
    }

    /** The card of a CardData block, checked (number, check digit, brand, expiry, CVV); 2000 when invalid. */
    static CommerceOps.Card checkCard(JSONObject data) throws Fault {
        if (data == null) {
            throw CommerceOps.fault(1100, "InvalidRequest", "CardData is required");
        }
        String number = CommerceOps.digits(data.optString("CardNumber", ""));
        if (number.length() < 13 || number.length() > 19 || !luhn(number)) {
            throw CommerceOps.fault(2000, "ValidationFailed", "Invalid card number");
        }
        String type = cardType(number);
        if (type == null) {
            throw CommerceOps.fault(2000, "ValidationFailed", "Card type not accepted");
        }
        JSONObject expiry = data.optJSONObject("Expiry");
        int month, year;
        try {
            month = Integer.parseInt(expiry.getString("Month").trim());
            year = Integer.parseInt(expiry.getString("Year").trim());
        } catch (Exception e) {
            throw CommerceOps.fault(2000, "ValidationFailed", "Invalid expiry date");
        }
        if (year < 100) {
            year += 2000;
        }
        if (month < 1 || month > 12) {
            throw CommerceOps.fault(2000, "ValidationFailed", "Invalid expiry date");
        }
        if (expired(month, year)) {
            throw CommerceOps.fault(2000, "ValidationFailed", "Card expired");
        }
        String cvv = data.optString("CVV", "");
        if (!cvv.isEmpty() && !cvv.matches(type.equals("AmericanExpress") ? "[0-9]{4}" : "[0-9]{3}")) {
            throw CommerceOps.fault(2000, "ValidationFailed", "Invalid security code");
        }
        CommerceOps.Card card = new CommerceOps.Card();
        card.number = number;
        card.cardType = type;
        card.month = month;
        card.year = year;
        JSONObject avs = data.optJSONObject("AvsData");
        card.holder = data.optString("NameOnCard", avs == null ? "" : avs.optString("NameOnCard", "")).trim();
        return card;
    }

    /** The card network's answer to a charge: 12000 for an expired or declined card. */
    void authorize(CommerceOps.Card card) throws Fault {
        if (expired(card.month, card.year)) {
            throw CommerceOps.fault(12000, "CardDeclined", "Card expired");
        }
        if (catalogue.declinedCards.contains(card.number)) {
            throw CommerceOps.fault(12000, "CardDeclined", "Card declined");
        }
    }

    static String last4(String number) {
        return number.length() <= 4 ? number : number.substring(number.length() - 4);
    }

    static JSONObject cardJson(CommerceOps.Card card) throws JSONException {
        return new JSONObject()
                .put("IndexedPaymentMethodId", card.id)
                .put("Nickname", card.nickname)
                .put("Type", "CreditCard")
                .put("DateIndexed", ApiServer.date(card.indexed))
                .put("Last4CardNumber", last4(card.number))
                .put("CardType", card.cardType)
                .put("HolderName", card.holder);
    }

    /*~~~~~~~~~~~~~~~~~~~ Banks ~~~~~~~~~~~~~~~~~~~~~~~~~~*/

    static boolean routingChecksum(String r) {
        int[] d = new int[9];
        for (int i = 0; i < 9; i++) {
            d[i] = r.charAt(i) - '0';
        }
        return (3 * (d[0] + d[3] + d[6]) + 7 * (d[1] + d[4] + d[7]) + d[2] + d[5] + d[8]) % 10 == 0;
    }

    private static String given(String value) {
        return value == null || value.trim().isEmpty() || value.equals("null") ? null : value.trim();
    }

    /**
     * Checks a bank account: a 9-digit routing number with a valid check digit, or (Canada) a
     * 3-digit institution and 5-digit transit number; an account number of 4 to 17 digits when
     * given. 2504 when disallowed. Returns the bank's directory entry, or null for a bank not in it.
     */
    JSONObject checkBank(String routing, String institution, String transit, String account) throws Fault {
        routing = given(routing);
        institution = given(institution);
        transit = given(transit);
        if (routing != null) {
            if (!routing.matches("[0-9]{9}") || !routingChecksum(routing)) {
                throw CommerceOps.fault(2504, "DisallowedRoutingNumberOrAccountNumber", "Disallowed routing number");
            }
        } else if (institution != null || transit != null) {
            if (institution == null || transit == null || !institution.matches("[0-9]{3}") || !transit.matches("[0-9]{5}")) {
                throw CommerceOps.fault(2504, "DisallowedRoutingNumberOrAccountNumber", "Disallowed institution or transit number");
            }
        } else {
            throw CommerceOps.fault(1100, "InvalidRequest", "A routing number is required");
        }
        if (account != null && !account.trim().matches("[0-9]{4,17}")) {
            throw CommerceOps.fault(2504, "DisallowedRoutingNumberOrAccountNumber", "Disallowed account number");
        }
        for (int i = 0; i < catalogue.banks.length(); i++) {
            JSONObject bank = catalogue.banks.optJSONObject(i);
            if (routing != null ? routing.equals(bank.optString("RoutingNumber"))
                    : institution.equals(bank.optString("InstitutionNumber")) && transit.equals(bank.optString("TransitNumber"))) {
                return bank;
            }
        }
        return null;
    }

    static JSONObject bankJson(CommerceOps.Bank bank) throws JSONException {
        return new JSONObject()
                .put("IndexedPaymentMethodId", bank.id)
                .put("Nickname", bank.nickname)
                .put("Type", "BankACH")
                .put("DateIndexed", ApiServer.date(bank.indexed))
                .put("Last4BankAccount", last4(bank.number))
                .put("AccountHolderName", bank.holder);
    }

    /*~~~~~~~~~~~~~~~~~~~ MemberAccounts.svc: stored methods ~~~~~~~~~~~~~~~~~~~~~~~~~~*/

    JSONObject addIndexedCreditCardPaymentMethod(Call call) throws Exception {
        CommerceOps.Member member = ops.member(call);
        CommerceOps.Card card = checkCard(call.request.optJSONObject("CardData"));
        card.id = ops.newId("PM");
        String nickname = call.request.optString("CreditCardNickname", "").trim();
        card.nickname = nickname.isEmpty() ? card.cardType + " " + last4(card.number) : nickname;
        card.indexed = System.currentTimeMillis();
        member.cards.put(card.id, card);
        return new JSONObject().put("IndexedCardPaymentMethod", cardJson(card));
    }

    JSONObject addIndexedBankAchPaymentMethod(Call call) throws Exception {
        CommerceOps.Member member = ops.member(call);
        JSONObject r = call.request;
        String number = given(r.optString("BankAccountNumber", null));
        if (number == null) {
            throw CommerceOps.fault(1100, "InvalidRequest", "BankAccountNumber is required");
        }
        JSONObject directory = checkBank(r.optString("BankAccountRoutingNumber", null), r.optString("BankAccountFinancialInstitutionNumber", null),
                r.optString("BankAccountTransitNumber", null), number);
        CommerceOps.Bank bank = new CommerceOps.Bank();
        bank.id = ops.newId("PM");
        bank.number = number;
        bank.routing = given(r.optString("BankAccountRoutingNumber", null));
        bank.institution = given(r.optString("BankAccountFinancialInstitutionNumber", null));
        bank.transit = given(r.optString("BankAccountTransitNumber", null));
        bank.holder = r.optString("CustomerName", "").trim();
        bank.agreement = r.optJSONArray("Agreement");
        String nickname = r.optString("BankAccountNickname", "").trim();
        bank.nickname = nickname.isEmpty() ? (directory == null ? "Bank" : directory.getString("Name")) + " " + last4(number) : nickname;
        bank.indexed = System.currentTimeMillis();
        member.banks.put(bank.id, bank);
        return new JSONObject().put("IndexedBankAccountPaymentMethod", bankJson(bank));
    }

    /*~~~~~~~~~~~~~~~~~~~ Payments.svc: checks ~~~~~~~~~~~~~~~~~~~~~~~~~~*/

    JSONObject validateCard(Call call) throws Exception {
        ops.member(call);
        checkCard(call.request.optJSONObject("CardData"));
        return new JSONObject();
    }

    JSONObject verifyBank(Call call) throws Exception {
        ops.member(call);
        JSONObject r = call.request;
        JSONObject bank = checkBank(r.optString("BankRoutingNumber", null), r.optString("BankFinancialInstitutionNumber", null),
                r.optString("BankTransitNumber", null), given(r.optString("BankAccountNumber", null)));
        JSONObject reply = new JSONObject();
        for (String key : new String[] {"Name", "City", "PhoneNumber", "State", "StreetAddress", "Zip", "ZipPlus4"}) {
            Object value = bank == null ? null : bank.opt(key);
            reply.put(key, value == null ? JSONObject.NULL : value);
        }
        return reply;
    }

    /** Taxes on the amount sent (the app sends its fee there), from the bill's product. */
    JSONObject getPaymentQuote(Call call) throws Exception {
        CommerceOps.Member member = ops.member(call);
        CommerceOps.Indexed account = ops.indexed(member, call.request.optString("IndexedBillId", null));
        CommerceCatalogue.Product product = catalogue.product(account.productCode);
        BigDecimal base = CommerceOps.money(call.request.opt("Amount"));
        JSONArray items = catalogue.taxItems(product, base);
        BigDecimal tax = BigDecimal.ZERO;
        for (int i = 0; i < items.length(); i++) {
            tax = tax.add(new BigDecimal(items.getJSONObject(i).getString("AmountCalculated")));
        }
        CommerceOps.Quote quote = new CommerceOps.Quote();
        quote.id = ops.newId("Q");
        quote.session = CommerceOps.session(call);
        quote.indexedAccountId = account.id;
        quote.base = base;
        quote.tax = tax.setScale(2, RoundingMode.HALF_UP);
        member.quotes.put(quote.id, quote);
        return new JSONObject().put("Quotation", new JSONObject().put("PaymentQuotationId", quote.id).put("Items", items));
    }

    /** The product's range for a payment type: 11401 when it takes no such payment, 2000 when out of range. */
    static void checkRange(CommerceCatalogue catalogue, CommerceCatalogue.Product product, int paymentType, BigDecimal amount) throws Fault, JSONException {
        JSONObject range = catalogue.range(product, paymentType);
        if (range == null || !product.enabledPaymentTypes.contains(paymentType == CARD ? "CreditCard" : "BankACH")) {
            throw CommerceOps.fault(11401, "IndexedPaymentMethodInvalid", product.name + " does not take this payment method");
        }
        if (amount.doubleValue() < range.getDouble("Minimum") || amount.doubleValue() > range.getDouble("Maximum")) {
            throw CommerceOps.fault(2000, "ValidationFailed", String.format("Amount out of range: %.2f to %.2f",
                    range.getDouble("Minimum"), range.getDouble("Maximum")));
        }
    }

    /*~~~~~~~~~~~~~~~~~~~ Payments.svc: funding ~~~~~~~~~~~~~~~~~~~~~~~~~~*/

    /** A funding payment from the request's ProductCode, PaymentAmount and Fee. */
    private CommerceOps.Funding funding(Call call, int paymentType) throws Exception {
        JSONObject r = call.request;
        CommerceCatalogue.Product product = catalogue.product(r.optString("ProductCode", null));
        if (!product.enabledPaymentTypes.contains(paymentType == CARD ? "CreditCard" : "BankACH")) {
            throw CommerceOps.fault(11401, "IndexedPaymentMethodInvalid", product.name + " does not take this payment method");
        }
        JSONObject amount = r.optJSONObject("PaymentAmount");
        if (amount == null) {
            throw CommerceOps.fault(1100, "InvalidRequest", "PaymentAmount is required");
        }
        BigDecimal total = CommerceOps.money(amount.opt("Value"));
        BigDecimal fee = r.optJSONObject("Fee") == null ? BigDecimal.ZERO : CommerceOps.money(r.optJSONObject("Fee").opt("Value"));
        int currency = amount.optInt("Currency", -1);
        if (currency != product.currency) {
            throw CommerceOps.fault(1220, "InvalidCurrency", "Currency " + currency + " not taken for " + product.name);
        }
        if (total.signum() <= 0 || fee.signum() < 0 || fee.compareTo(total) > 0) {
            throw CommerceOps.fault(2000, "ValidationFailed", "Invalid payment amount");
        }
        CommerceOps.Funding f = new CommerceOps.Funding();
        f.reference = ops.newId("PR");
        f.authorization = String.format("%06d", Math.floorMod(f.reference.hashCode() * 7919L + total.unscaledValue().longValue(), 1000000L));
        f.session = CommerceOps.session(call);
        f.productCode = product.code;
        f.paymentType = paymentType;
        f.total = total;
        f.fee = fee;
        f.currency = currency;
        return f;
    }

    /** Records the funding and its history row (PaymentReferenceDetail). */
    private JSONObject record(CommerceOps.Member member, CommerceOps.Funding f, String status, String cardType, String last4) throws JSONException {
        JSONObject row = new JSONObject()
                .put("PaymentStatus", status)
                .put("CreatedUtc", ApiServer.date(System.currentTimeMillis()))
                .put("SessionId", f.session)
                .put("PaymentType", f.paymentType == CARD ? "CardPayment" : "BankPayment")
                .put("PaymentAmount", CommerceOps.moneyBlock(f.total, f.currency))
                .put("FeeAmount", CommerceOps.moneyBlock(f.fee, f.currency))
                .put("ProductName", catalogue.products.get(f.productCode).name);
        if (f.methodNickname != null) {
            row.put("IndexedNickname", f.methodNickname);
        }
        if (cardType != null) {
            row.put("CardType", cardType).put("MaskedCardNumber", last4);
        } else {
            row.put("AccountNumber", last4);
        }
        f.row = row;
        member.history.add(row);
        member.fundings.put(f.reference, f);
        return new JSONObject().put("PaymentReferenceId", f.reference).put("AuthorizationNumber", f.authorization);
    }

    JSONObject processIndexedCardPayment(Call call) throws Exception {
        CommerceOps.Member member = ops.member(call);
        String id = call.request.optString("IndexedPaymentMethodId", null);
        CommerceOps.Card card = id == null ? null : member.cards.get(id);
        if (card == null) {
            throw CommerceOps.fault(11401, "IndexedPaymentMethodInvalid", "Unknown card: " + id);
        }
        CommerceOps.Funding f = funding(call, CARD);
        authorize(card);
        f.methodId = card.id;
        f.methodNickname = card.nickname;
        return record(member, f, "Authorized", card.cardType, last4(card.number));
    }

    JSONObject processIndexedBankAchPayment(Call call) throws Exception {
        CommerceOps.Member member = ops.member(call);
        String id = call.request.optString("IndexedPaymentMethodId", null);
        CommerceOps.Bank bank = id == null ? null : member.banks.get(id);
        if (bank == null) {
            throw CommerceOps.fault(11401, "IndexedPaymentMethodInvalid", "Unknown bank account: " + id);
        }
        CommerceOps.Funding f = funding(call, BANK);
        f.methodId = bank.id;
        f.methodNickname = bank.nickname;
        return record(member, f, "QueuedForTransmission", null, last4(bank.number));
    }

    /** One-off bank funding; its bill payment then names the method "default". */
    JSONObject processBankAchPayment(Call call) throws Exception {
        CommerceOps.Member member = ops.member(call);
        String number = given(call.request.optString("AccountNumber", null));
        if (number == null) {
            throw CommerceOps.fault(2504, "DisallowedRoutingNumberOrAccountNumber", "Disallowed account number");
        }
        JSONObject directory = checkBank(call.request.optString("BankRoutingNumber", null), null, null, number);
        CommerceOps.Funding f = funding(call, BANK);
        f.methodId = "default";
        f.methodNickname = directory == null ? "Bank account" : directory.getString("Name");
        return record(member, f, "QueuedForTransmission", null, last4(number));
    }

    /*~~~~~~~~~~~~~~~~~~~ Payments.svc: bill payments ~~~~~~~~~~~~~~~~~~~~~~~~~~*/

    /**
     * Pays the biller from a funding payment: one bill payment per session, lowers the account's
     * balance and records the vendor row of the session.
     */
    private void settle(CommerceOps.Member member, String session, CommerceCatalogue.Customer customer, CommerceCatalogue.Product product,
            String nickname, String indexedAccountId, BigDecimal amount, int currency, CommerceOps.Funding f, BigDecimal tax) throws Exception {
        if (member.paidSessions.contains(session)) {
            throw CommerceOps.fault(1230, "MultipleVendorPayments", "A bill was already paid in this session");
        }
        if (customer.blocked) {
            throw CommerceOps.fault(2301, "CustomerNotFound", "This account cannot take payments");
        }
        if (currency != product.currency) {
            throw CommerceOps.fault(1220, "InvalidCurrency", "Currency " + currency + " not taken for " + product.name);
        }
        checkRange(catalogue, product, f.paymentType, amount);
        if (amount.add(f.fee).add(tax).compareTo(f.total) > 0) {
            throw CommerceOps.fault(2302, "GoodFundsFailure", "The payment exceeds the funds authorized");
        }
        long now = System.currentTimeMillis();
        customer.balance = customer.balance.subtract(amount);
        customer.balanceAsOf = now;
        customer.lastPayment = now;
        f.used = true;
        BigDecimal charges = f.total.subtract(amount);
        f.row.put("FeeAmount", CommerceOps.moneyBlock(charges, f.currency));
        if (!f.row.has("IndexedNickname")) {
            f.row.put("IndexedNickname", nickname);
        }
        JSONObject vendor = new JSONObject()
                .put("PaymentStatus", product.postingTime.getInt("Type") == 1 ? "Success" : "Processing")
                .put("CreatedUtc", ApiServer.date(now))
                .put("SessionId", session)
                .put("PaymentType", "VendorPayment")
                .put("PaymentAmount", CommerceOps.moneyBlock(f.total.negate(), f.currency))
                .put("FeeAmount", CommerceOps.moneyBlock(charges.negate(), f.currency))
                .put("IndexedNickname", nickname)
                .put("ProductName", product.name)
                .put("AccountNumber", customer.accountNumber);
        if (indexedAccountId != null) {
            vendor.put("IndexedAccountId", indexedAccountId);
        }
        member.history.add(vendor);
        member.paidSessions.add(session);
    }

    /** The unused funding of this session named by the first TenderPaymentDetail, checked against the method id. */
    private CommerceOps.Funding tenderFunding(CommerceOps.Member member, Call call, JSONObject tender) throws Fault {
        CommerceOps.Funding f = member.fundings.get(tender.optString("PaymentReferenceId", ""));
        if (f == null || f.used || !f.session.equals(CommerceOps.session(call))) {
            throw CommerceOps.fault(2303, "SessionCreditFailure", "No funding payment for this bill payment in this session");
        }
        if (!call.request.optString("IndexedPaymentMethodId", "").equals(f.methodId)) {
            throw CommerceOps.fault(11401, "IndexedPaymentMethodInvalid", "The payment method is not the one funded");
        }
        return f;
    }

    private static JSONObject firstTender(Call call) throws Fault {
        JSONArray tenders = call.request.optJSONArray("TenderPaymentDetail");
        JSONObject tender = tenders == null ? null : tenders.optJSONObject(0);
        if (tender == null || tender.optJSONObject("Amount") == null) {
            throw CommerceOps.fault(1100, "InvalidRequest", "TenderPaymentDetail is required");
        }
        return tender;
    }

    /** Bill payment of an indexed account, second step after a funding call of the same session. */
    JSONObject processIndexedBillPayPayment(Call call) throws Exception {
        CommerceOps.Member member = ops.member(call);
        JSONObject r = call.request;
        CommerceOps.Indexed account = ops.indexed(member, r.optString("IndexedAccountId", null));
        JSONObject holder = call.server.member(r.optString("IdentifierValue", ""));
        if (holder == null || !holder.getString("MemberId").equals(call.member())) {
            throw CommerceOps.fault(1100, "InvalidRequest", "IdentifierValue is not the signed-in member's");
        }
        CommerceCatalogue.Product product = catalogue.product(account.productCode);
        if (r.has("AlternateProductCode")) {
            CommerceCatalogue.Product chosen = catalogue.product(r.getString("AlternateProductCode"));
            if (!catalogue.sameGroup(product, chosen)) {
                throw CommerceOps.fault(1202, "InvalidProduct", chosen.name + " is not a posting choice of this bill");
            }
            product = chosen;
        }
        JSONObject tender = firstTender(call);
        CommerceOps.Funding f = tenderFunding(member, call, tender);
        BigDecimal tax = BigDecimal.ZERO;
        if (r.has("PaymentQuotationId")) {
            CommerceOps.Quote quote = member.quotes.get(r.getString("PaymentQuotationId"));
            if (quote == null || !quote.indexedAccountId.equals(account.id)) {
                throw CommerceOps.fault(1100, "InvalidRequest", "Unknown quotation: " + r.getString("PaymentQuotationId"));
            }
            tax = quote.tax;
        }
        JSONObject amount = tender.getJSONObject("Amount");
        settle(member, CommerceOps.session(call), account.customer, product, account.nickname, account.id,
                CommerceOps.money(amount.opt("Value")), amount.optInt("Currency", -1), f, tax);
        return new JSONObject();
    }

    /** Bill payment straight to a biller's customer account (the app has no caller for it). */
    JSONObject processBillPayPayment(Call call) throws Exception {
        CommerceOps.Member member = ops.member(call);
        JSONObject r = call.request;
        CommerceCatalogue.Product product = catalogue.product(r.optString("ProductCode", null));
        CommerceCatalogue.Customer customer = catalogue.customer(r.optString("CustomerAccountId", ""));
        if (customer == null || !customer.biller.equals(product.biller)) {
            throw CommerceOps.fault(2301, "CustomerNotFound", "Unknown customer account: " + r.optString("CustomerAccountId", ""));
        }
        JSONObject tender = firstTender(call);
        CommerceOps.Funding f = tenderFunding(member, call, tender);
        CommerceOps.Indexed indexed = null;
        for (CommerceOps.Indexed account : member.accounts.values()) {
            if (account.customer == customer) {
                indexed = account;
            }
        }
        JSONObject amount = tender.getJSONObject("Amount");
        settle(member, CommerceOps.session(call), customer, product, indexed == null ? customer.fullName() : indexed.nickname,
                indexed == null ? null : indexed.id, CommerceOps.money(amount.opt("Value")), amount.optInt("Currency", -1), f, BigDecimal.ZERO);
        return new JSONObject();
    }

    /** One-off card payment in a single step: charge the card and pay the bill. */
    JSONObject processCardFundedBillPayPayment(Call call) throws Exception {
        CommerceOps.Member member = ops.member(call);
        JSONObject r = call.request;
        CommerceOps.Indexed account = ops.indexed(member, r.optString("IndexedAccountId", null));
        CommerceCatalogue.Product product = catalogue.product(r.optString("ProductCode", null));
        if (!catalogue.sameGroup(catalogue.product(account.productCode), product)) {
            throw CommerceOps.fault(1202, "InvalidProduct", product.name + " is not a posting choice of this bill");
        }
        CommerceOps.Card card = checkCard(r.optJSONObject("CardData"));
        CommerceOps.Funding f = funding(call, CARD);
        authorize(card);
        // The request carries no quotation id: the tax is that of this session's latest quote for
        // this bill on this fee, if any.
        BigDecimal tax = BigDecimal.ZERO;
        for (CommerceOps.Quote quote : member.quotes.values()) {
            if (quote.session.equals(f.session) && quote.indexedAccountId.equals(account.id) && quote.base.compareTo(f.fee) == 0) {
                tax = quote.tax;
            }
        }
        BigDecimal amount = f.total.subtract(f.fee).subtract(tax);
        JSONObject reply = record(member, f, "Success", card.cardType, last4(card.number));
        try {
            settle(member, f.session, account.customer, product, account.nickname, account.id, amount, f.currency, f, tax);
        } catch (Fault e) {
            member.history.remove(f.row);
            member.fundings.remove(f.reference);
            throw e;
        }
        return new JSONObject().put("CardPayment", reply);
    }

    /*~~~~~~~~~~~~~~~~~~~ Payments.svc: history ~~~~~~~~~~~~~~~~~~~~~~~~~~*/

    /** The member's payment rows from StartDateUtc on, grouped by the session they were made in. */
    JSONObject getMemberPayments(Call call) throws Exception {
        CommerceOps.Member member = ops.member(call);
        long start = call.request.has("StartDateUtc") ? ApiServer.parseDate(call.request.getString("StartDateUtc")) : 0;
        Map<String, JSONArray> sessions = new LinkedHashMap<String, JSONArray>();
        for (JSONObject row : member.history) {
            if (ApiServer.parseDate(row.getString("CreatedUtc")) >= start) {
                sessions.computeIfAbsent(row.getString("SessionId"), k -> new JSONArray()).put(row);
            }
        }
        JSONArray details = new JSONArray();
        for (Map.Entry<String, JSONArray> session : sessions.entrySet()) {
            details.put(new JSONObject().put("SessionId", session.getKey()).put("PaymentReferenceDetail", session.getValue()));
        }
        return new JSONObject().put("SessionDetails", details);
    }
}
