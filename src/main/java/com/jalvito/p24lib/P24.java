/*
 * Checks a P24Config once and reuses it for every payment. getPaymentIntent bundles the config and
 * a P24Payment as Serializable extras targeting TransferActivity. getPaymentResult reads a
 * P24PaymentResult back from a returned Intent. The extra keys used here must match whatever
 * writes and reads them on the other side.
 */
package com.jalvito.p24lib;

import android.content.Context;
import android.content.Intent;

public class P24 {

    private P24Config p24Config;

    /**
     * Rejects a null config and any config whose merchant id, CRC or public key is null.
     */
    public P24(P24Config config) throws IllegalArgumentException {
        if (!isConfigCorrect(config))
            throw new IllegalArgumentException("Obiekt P24Config nie posiada wszystkich wymaganych danych.");

        p24Config = config;
    }

    public P24Config getConfig() {
        return p24Config;
    }

    public Intent getPaymentIntent(Context context, P24Payment payment) throws Exception {

        Intent i = new Intent(context, TransferActivity.class);
        i.putExtra("custom_p24_config", p24Config);
        i.putExtra("custom_p24_payment", payment);

        return i;
    }

    public P24PaymentResult getPaymentResult(Intent i) {
        // Returns null when the extra is absent.
        P24PaymentResult paymentResult = (P24PaymentResult) i.getSerializableExtra("custom_p24_payment_result");
        return paymentResult;
    }

    private boolean isConfigCorrect(P24Config config) {
        return (config != null
                && config.getMerchantId() != null
                && config.getCrc() != null
                && config.getP24PublicKey() != null);
    }

}
