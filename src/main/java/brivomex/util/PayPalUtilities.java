package brivomex.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Builds the PayPal payment link that documents carry when "pay online" is on.
 */
public class PayPalUtilities {

    private static final String CHECKOUT_URL = "https://www.paypal.com/cgi-bin/webscr";

    private PayPalUtilities() {
    }

    /**
     * A "Buy Now" link that pays amount in the given currency code to the PayPal account of
     * payEmail, with itemName (document type and number) as the item paid for.
     */
    public static String buildCheckoutUrl(String payEmail, String currencyCode, BigDecimal amount, String itemName) {
        StringBuilder sb = new StringBuilder(CHECKOUT_URL);
        sb.append("?cmd=_xclick");
        sb.append("&business=").append(encode(payEmail));
        sb.append("&item_name=").append(encode(itemName));
        if (amount != null) {
            // The amount always has two decimals, rounded half up: 12.345 gives "12.35" and 10
            // gives "10.00". A null amount leaves the parameter out.
            sb.append("&amount=").append(amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
        }
        sb.append("&currency_code=").append(encode(currencyCode));
        sb.append("&no_shipping=1");
        return sb.toString();
    }

    private static String encode(String value) {
        // A null value gives an empty parameter. Values are trimmed and URL-encoded as UTF-8, so a
        // space becomes "+".
        return value == null ? "" : URLEncoder.encode(value.trim(), StandardCharsets.UTF_8);
    }
}
