// Part of the replacement for the app's server (stubs/api-server): the product catalogue and the
// billers' customer directory, loaded from data/catalogue.json, with the reply shapes the app's
// catalogue parsers read and the fee, range and tax arithmetic. Used by CommerceOps.
package apiserver;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CommerceCatalogue {

    static final String FILE = "stubs/api-server/data/catalogue.json";

    static final class Product {
        int id;
        String code, name, category, logo, biller;
        int currency;
        boolean hasAvailableBalance;
        int topRank; // 0: not a top product
        JSONObject postingTime;
        List<Integer> groups = new ArrayList<Integer>();
        List<String> enabledPaymentTypes = new ArrayList<String>();
        JSONArray ranges, fees, taxes, lookupFlows;
        long lastModified;
    }

    /** One customer account at a biller; balance and payment dates change as payments arrive. */
    static final class Customer {
        String biller, id, accountNumber, accountType, firstName, lastName;
        String mobilePhone, homePhone, email, postalZip, streetNumber, pin, ssn;
        BigDecimal balance;
        long balanceAsOf;
        long dueDate;
        Long lastPayment;
        boolean blocked;
        /** Sub-accounts billed under this one (ChildAccounts: their CustomerAccountIds). */
        final List<Customer> children = new ArrayList<Customer>();

        String fullName() {
            return (firstName + " " + lastName).trim();
        }
    }

    final long catalogueDate;
    final Map<String, Product> products = new LinkedHashMap<String, Product>();
    final Map<Integer, JSONObject> groups = new LinkedHashMap<Integer, JSONObject>();
    final List<Customer> customers = new ArrayList<Customer>();
    final JSONArray banks;
    final Set<String> declinedCards = new HashSet<String>();

    private CommerceCatalogue(JSONObject data) throws JSONException {
        long now = System.currentTimeMillis();
        catalogueDate = data.getLong("CatalogueDate");
        JSONArray g = data.getJSONArray("Groups");
        for (int i = 0; i < g.length(); i++) {
            groups.put(g.getJSONObject(i).getInt("Id"), g.getJSONObject(i));
        }
        JSONArray p = data.getJSONArray("Products");
        for (int i = 0; i < p.length(); i++) {
            JSONObject o = p.getJSONObject(i);
            Product product = new Product();
            product.id = o.getInt("Id");
            product.code = o.getString("ProductCode");
            product.name = o.getString("Name");
            product.category = o.getString("Category");
            product.logo = o.getString("Logo");
            product.biller = o.getString("Biller");
            product.currency = o.getInt("Currency");
            product.hasAvailableBalance = o.getBoolean("HasAvailableBalance");
            product.topRank = o.isNull("TopRank") ? 0 : o.getInt("TopRank");
            product.postingTime = o.getJSONObject("PostingTime");
            JSONArray pg = o.getJSONArray("Groups");
            for (int j = 0; j < pg.length(); j++) {
                product.groups.add(pg.getInt(j));
            }
            JSONArray types = o.getJSONArray("EnabledPaymentTypes");
            for (int j = 0; j < types.length(); j++) {
                product.enabledPaymentTypes.add(types.getString(j));
            }
            product.ranges = o.getJSONArray("PaymentRanges");
            product.fees = o.getJSONArray("Fees");
            product.taxes = o.getJSONArray("Taxes");
            product.lookupFlows = o.getJSONArray("LookupFlows");
            product.lastModified = catalogueDate;
            products.put(product.code, product);
        }
        JSONArray c = data.getJSONArray("CustomerAccounts");
        for (int i = 0; i < c.length(); i++) {
            JSONObject o = c.getJSONObject(i);
            Customer customer = new Customer();
            customer.biller = o.getString("Biller");
            customer.id = o.getString("CustomerAccountId");
            customer.accountNumber = o.getString("AccountNumber");
            customer.accountType = o.optString("AccountType", null);
            customer.firstName = o.optString("FirstName", "");
            customer.lastName = o.optString("LastName", "");
            customer.mobilePhone = o.optString("MobilePhoneNumber", null);
            customer.homePhone = o.optString("HomePhoneNumber", null);
            customer.email = o.optString("EmailAddress", null);
            customer.postalZip = o.optString("PostalZip", null);
            customer.streetNumber = o.optString("StreetNumber", null);
            customer.pin = o.optString("PersonalIdentificationNumber", null);
            customer.ssn = o.optString("SocialSecurityNumber", null);
            customer.balance = new BigDecimal(o.getString("Balance")).setScale(2, RoundingMode.HALF_UP);
            customer.balanceAsOf = now;
            customer.dueDate = now + o.getInt("DueInDays") * 86400000L;
            customer.blocked = o.optBoolean("Blocked", false);
            customers.add(customer);
        }
        for (int i = 0; i < c.length(); i++) {
            JSONArray children = c.getJSONObject(i).optJSONArray("ChildAccounts");
            for (int j = 0; children != null && j < children.length(); j++) {
                customers.get(i).children.add(customer(children.getString(j)));
            }
        }
        banks = data.getJSONArray("Banks");
        JSONArray d = data.getJSONArray("DeclinedCardNumbers");
        for (int i = 0; i < d.length(); i++) {
            declinedCards.add(d.getString(i));
        }
    }

    /**
     * Reads the data file: stubs/api-server/data/catalogue.json below the working directory or a
     * parent of it, or of the folder these classes were loaded from.
     */
    static CommerceCatalogue load() throws IOException {
        File file = null;
        List<File> starts = new ArrayList<File>();
        starts.add(new File("").getAbsoluteFile());
        try {
            starts.add(new File(CommerceCatalogue.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception e) {
            // no code source: the working directory alone is searched
        }
        search:
        for (File start : starts) {
            for (File dir = start; dir != null; dir = dir.getParentFile()) {
                if (new File(dir, FILE).isFile()) {
                    file = new File(dir, FILE);
                    break search;
                }
            }
        }
        if (file == null) {
            throw new IOException("catalogue not found: " + FILE);
        }
        try {
            return new CommerceCatalogue(new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            throw new IOException("bad catalogue " + file + ": " + e.getMessage(), e);
        }
    }

    Product product(String code) throws Fault {
        Product product = code == null ? null : products.get(code);
        if (product == null) {
            throw new Fault(1202, "InvalidProduct", "Unknown product: " + code);
        }
        return product;
    }

    /** The biller's products, the first one being the one its accounts belong to by default. */
    Product primaryProduct(String biller) {
        for (Product product : products.values()) {
            if (product.biller.equals(biller)) {
                return product;
            }
        }
        return null;
    }

    Customer customer(String customerAccountId) {
        for (Customer customer : customers) {
            if (customer.id.equals(customerAccountId)) {
                return customer;
            }
        }
        return null;
    }

    Customer customer(String productCode, String accountNumber) {
        Product product = products.get(productCode);
        for (Customer customer : customers) {
            if (product != null && customer.biller.equals(product.biller) && customer.accountNumber.equals(accountNumber)) {
                return customer;
            }
        }
        return null;
    }

    /** True when both products are the same or share a product group (posting choices). */
    boolean sameGroup(Product a, Product b) {
        if (a == b) {
            return true;
        }
        for (Integer group : a.groups) {
            if (b.groups.contains(group)) {
                return true;
            }
        }
        return false;
    }

    /** The range for a source payment type (SourcePaymentType value), or null when none. */
    JSONObject range(Product product, int paymentType) throws JSONException {
        for (int i = 0; i < product.ranges.length(); i++) {
            JSONObject range = product.ranges.getJSONObject(i);
            if (range.getInt("PaymentType") == paymentType) {
                return range;
            }
        }
        return null;
    }

    /** Fee of the product's fee table for a payment type and amount, as the app adds it up. */
    BigDecimal fee(Product product, int paymentType, BigDecimal amount) throws JSONException {
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; i < product.fees.length(); i++) {
            JSONObject fee = product.fees.getJSONObject(i);
            if (fee.getInt("PaymentType") != paymentType && fee.getInt("PaymentType") != 0) {
                continue;
            }
            JSONArray thresholds = fee.getJSONArray("Thresholds");
            for (int j = 0; j < thresholds.length(); j++) {
                JSONObject t = thresholds.getJSONObject(j);
                if (amount.doubleValue() >= t.getDouble("Minimum") && amount.doubleValue() <= t.getDouble("Maximum")) {
                    total = total.add(new BigDecimal(t.getString("FeeValue")));
                    break;
                }
            }
        }
        return total.setScale(2, RoundingMode.HALF_UP);
    }

    /** Quotation items (Type 1 Tax) of the product's taxes on a base amount. */
    JSONArray taxItems(Product product, BigDecimal base) throws JSONException {
        JSONArray items = new JSONArray();
        for (int i = 0; i < product.taxes.length(); i++) {
            JSONObject tax = product.taxes.getJSONObject(i);
            BigDecimal value = new BigDecimal(tax.getString("Value"));
            BigDecimal calculated = tax.getInt("ValueType") == 1
                    ? base.multiply(value).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP)
                    : value.setScale(2, RoundingMode.HALF_UP);
            items.put(new JSONObject()
                    .put("AmountCalculated", calculated.doubleValue())
                    .put("Description", tax.getString("Description"))
                    .put("Type", 1)
                    .put("Value", value.doubleValue())
                    .put("ValueType", tax.getInt("ValueType")));
        }
        return items;
    }

    /*~~~~~~~~~~~~~~~~~~~ Reply shapes ~~~~~~~~~~~~~~~~~~~~~~~~~~*/

    static JSONArray assets(Product product) throws JSONException {
        return new JSONArray().put(new JSONObject().put("AssetType", 2).put("Path", product.logo));
    }

    /** GetTopProducts / SearchProductIndex element. */
    static JSONObject topProduct(Product product) throws JSONException {
        return new JSONObject()
                .put("ProductCode", product.code)
                .put("Name", product.name)
                .put("Category", new JSONObject().put("Name", product.category))
                .put("Assets", assets(product));
    }

    /** Ranges as GetProductDetails (PaymentType value, PaymentSubType code) and GetProductConfiguration / BillPayAccount (ordinals) read them: with subtype 0 both agree. */
    static JSONArray ranges(Product product) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < product.ranges.length(); i++) {
            JSONObject range = product.ranges.getJSONObject(i);
            out.put(new JSONObject()
                    .put("PaymentType", range.getInt("PaymentType"))
                    .put("PaymentSubType", 0)
                    .put("MinimumPaymentAmount", range.getDouble("Minimum"))
                    .put("MaximumPaymentAmount", range.getDouble("Maximum")));
        }
        return out;
    }

    /** GetProductDetails element. */
    static JSONObject details(Product product) throws JSONException {
        return new JSONObject()
                .put("ProductCode", product.code)
                .put("Name", product.name)
                .put("AllowablePaymentRanges", ranges(product))
                .put("ProductLookupFlows", product.lookupFlows);
    }

    /** GetProductConfiguration reply fields. */
    static JSONObject configuration(Product product) throws JSONException {
        JSONArray fees = new JSONArray();
        for (int i = 0; i < product.fees.length(); i++) {
            JSONObject fee = product.fees.getJSONObject(i);
            JSONArray thresholds = new JSONArray();
            JSONArray t = fee.getJSONArray("Thresholds");
            for (int j = 0; j < t.length(); j++) {
                thresholds.put(new JSONObject()
                        .put("FeeValue", t.getJSONObject(j).getDouble("FeeValue"))
                        .put("Minimum", t.getJSONObject(j).getDouble("Minimum"))
                        .put("Maximum", t.getJSONObject(j).getDouble("Maximum")));
            }
            fees.put(new JSONObject()
                    .put("FeeId", fee.getInt("FeeId"))
                    .put("FeeLabel", fee.getString("FeeLabel"))
                    .put("FeeType", fee.getInt("FeeType"))
                    .put("FeeInstanceType", 2) // Flat: each threshold's FeeValue is an amount
                    .put("FeeCategory", fee.getInt("FeeCategory"))
                    .put("PaymentType", fee.getInt("PaymentType"))
                    .put("PaymentSubType", 0)
                    .put("FeeThresholds", thresholds));
        }
        return new JSONObject().put("Fees", fees).put("AllowablePaymentRanges", ranges(product));
    }

    /** GetProductSummaryDifferential element. */
    JSONObject summary(Product product) throws JSONException {
        JSONArray groupsOut = new JSONArray();
        for (Integer id : product.groups) {
            JSONObject group = groups.get(id);
            groupsOut.put(new JSONObject().put("Id", id).put("GroupType", group.getInt("GroupType")).put("Name", group.getString("Name")));
        }
        return new JSONObject()
                .put("LastModified", ApiServer.date(product.lastModified))
                .put("ProductCode", product.code)
                .put("Name", product.name)
                .put("Assets", assets(product))
                .put("Category", new JSONObject().put("Name", product.category))
                .put("HasAvailableBalance", product.hasAvailableBalance)
                .put("PostingTime", new JSONObject()
                        .put("CutoffTime", product.postingTime.getString("CutoffTime"))
                        .put("IsExpedited", product.postingTime.getBoolean("IsExpedited"))
                        .put("MinQuantity", product.postingTime.getDouble("MinQuantity"))
                        .put("MaxQuantity", product.postingTime.getDouble("MaxQuantity"))
                        .put("Type", product.postingTime.getInt("Type")))
                .put("ProductGroups", groupsOut);
    }
}
