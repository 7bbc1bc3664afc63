// Stand-in for the billing SDK's server client (net.melsafen.jhub.service.ApiClient): answers from its own in-process state, no network.
package net.melsafen.jhub.service;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import net.melsafen.jhub.json.SonAccount;
import net.melsafen.jhub.json.SonContent;
import net.melsafen.jhub.json.SonFactor;
import net.melsafen.jhub.json.SonPaymentMethods;
import net.melsafen.jhub.json.SonSignIn;
import net.melsafen.jhub.json.SonSignUp;
import net.melsafen.jhub.json.SonSuccess;

/**
 * Every answer is computed from the contents the vendor's panel lists (the items the stand-in server
 * sells, read from its data files) or a test registered with putContent, the codes it issued and the
 * tickets it gave. It answers unpaid: only setPaid, called by a test, marks a content paid.
 */
public final class ApiClient {

    private static final int UNAUTHORIZED = 401, WRONG_CODE = 403, NOT_PAID = 402, INVALID_BUY_ID = 254;

    private static final class Item {
        String title, type;
        long articleId, cost;
        boolean paid;
        String payload = "";
    }

    private static final class Factor {
        Item item;
        String msisdn;
    }

    private static final ApiClient instance = new ApiClient();
    private final Map<String, Item> items = new HashMap<>();
    private long lastId;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new HashMap<>();   // user name -> issued code
    private final Map<String, String> tickets = new HashMap<>(); // ticket -> msisdn
    private final Map<Long, Factor> factors = new HashMap<>();

    /** The app's maker registers in the panel what its server sells: credits and subscriptions (toman, the cost in rials). */
    private ApiClient() {
        File data = new File("stubs/server/data");
        try {
            JSONObject catalog = new JSONObject(read(new File(data, "catalog.json")));
            JSONArray credits = new JSONObject(read(new File(data, "service.json"))).getJSONObject("payment").getJSONArray("products");
            for (int i = 0; i < credits.length(); i++) {
                JSONObject c = credits.getJSONObject(i);
                put(c.getString("sku"), c.getString("title"), "inapp", c.getLong("credit") * 10);
            }
            put("x0", "Full subscription", "inapp", catalog.getLong("fullSub") * 10);
            JSONArray providers = catalog.getJSONArray("providers");
            for (int i = 0; i < providers.length(); i++) {
                JSONObject p = providers.getJSONObject(i);
                if (p.getLong("sub") > 0)
                    put("x" + p.getInt("id"), p.getString("name"), "inapp", p.getLong("sub") * 10);
            }
        } catch (IOException | JSONException e) {
            // no panel data here: only the contents a test registers
        }
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    public static ApiClient getInstance() {
        return instance;
    }

    /** Registers a content the store sells (the vendor's panel). The cost is in rials. */
    public static void putContent(String sku, String title, String type, long cost) {
        instance.put(sku, title, type, cost);
    }

    private synchronized void put(String sku, String title, String type, long cost) {
        Item item = new Item();
        item.title = title;
        item.type = type;
        item.cost = cost;
        item.articleId = ++lastId;
        items.put(sku, item);
    }

    /** Only a test's own call may mark a content paid. */
    public static void setPaid(String sku, boolean paid) {
        synchronized (instance) {
            instance.items.get(sku).paid = paid;
        }
    }

    private Item article(Long articleId) {
        for (Item item : items.values())
            if (articleId != null && item.articleId == articleId)
                return item;
        return null;
    }

    private static <T extends SonSuccess> T error(T reply, int code, String detail) {
        reply.errorCode = code;
        reply.errorDetail = detail;
        return reply;
    }

    public synchronized SonContent queryContent(String authToken, String sku, String type, String packageName, Integer delayPayment) {
        SonContent c = new SonContent();
        Item item = items.get(sku);
        if (item == null)
            return error(c, INVALID_BUY_ID, null);
        c.title = item.title;
        c.type = item.type;
        c.articleId = item.articleId;
        c.cost = item.cost;
        c.paid = item.paid;
        if (item.paid) {
            try {
                c.shortDesc = new JSONObject().put("packageName", packageName).put("productId", sku)
                        .put("purchaseState", 0).put("developerPayload", item.payload).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            c.author = ""; // the stand-in holds no signing key
        }
        return c;
    }

    public synchronized SonPaymentMethods getPaymentMethods(Long articleId) {
        SonPaymentMethods m = new SonPaymentMethods();
        if (article(articleId) == null)
            return error(m, INVALID_BUY_ID, null);
        m.methods = Arrays.asList("MTN", "IPG");
        return m;
    }

    /** No operator header reaches this client, so no number is detected. */
    public SonSuccess init() {
        return new SonSuccess();
    }

    /** Issues a 4-digit code and prints it, as the SMS gateway would deliver it. */
    public synchronized SonAccount lookupAccount(String msisdn) {
        SonAccount a = new SonAccount();
        a.userName = "u" + msisdn;
        String code = String.format(Locale.US, "%04d", random.nextInt(10000));
        codes.put(a.userName, code);
        System.out.println("SMS to " + msisdn + ": verification code " + code);
        return a;
    }

    /** Accepts only the code last issued for this user, once. */
    public synchronized SonSignIn signIn(String msisdn, String userName, String code) {
        SonSignIn s = new SonSignIn();
        String issued = codes.get(userName);
        if (issued == null || !issued.equals(code) || !userName.equals("u" + msisdn.trim()))
            return error(s, WRONG_CODE, "کد تایید نادرست است");
        codes.remove(userName);
        s.ticket = UUID.randomUUID().toString();
        tickets.put(s.ticket, msisdn.trim());
        return s;
    }

    /** A number signed in with its code counts as verified. */
    public synchronized SonSignUp signUp(String authToken) {
        SonSignUp s = new SonSignUp();
        if (authToken == null || !tickets.containsKey(authToken))
            return error(s, UNAUTHORIZED, null);
        s.mtnNum = tickets.get(authToken);
        s.mtnVerify = true;
        return s;
    }

    public synchronized SonFactor requestFactor(String authToken, Long articleId, String itemType, String paymentMethod,
            String developerPayload, Integer delayPayment) {
        SonFactor f = new SonFactor();
        Item item = article(articleId);
        if (authToken == null || !tickets.containsKey(authToken))
            return error(f, UNAUTHORIZED, null);
        if (item == null)
            return error(f, INVALID_BUY_ID, null);
        Factor factor = new Factor();
        factor.item = item;
        factor.msisdn = tickets.get(authToken);
        item.payload = developerPayload != null ? developerPayload : "";
        f.factorId = ++lastId;
        factors.put(f.factorId, factor);
        return f;
    }

    /** Charges the invoice through the operator: the stand-in never charges, so only a content set paid succeeds. */
    public synchronized SonSuccess getContent(String authToken, Long factorId, String itemType) {
        SonSuccess s = new SonSuccess();
        Factor factor = factors.get(factorId);
        if (authToken == null || factor == null || !factor.msisdn.equals(tickets.get(authToken)))
            return error(s, UNAUTHORIZED, null);
        if (!factor.item.paid)
            return error(s, NOT_PAID, "پرداخت انجام نشد");
        return s;
    }
}
