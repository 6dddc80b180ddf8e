/*
 * Serializable settings: a merchant id, a CRC and an endpoint URL. It also carries a public key
 * that is parsed once, in a static initializer, from the embedded PEM text and shared by every
 * instance. If parsing fails, the exception is only logged and the key stays null, which makes P24
 * reject any config.
 */
package com.jalvito.p24lib;

import com.jalvito.p24lib.helper.LogUtil;
import com.jalvito.p24lib.util.P24Util;

import java.io.Serializable;
import java.security.PublicKey;

public class P24Config implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String DEFAULT_P24_URL = "https://secure.przelewy24.pl/m/";
    public static final String P24_SDK_VERSION = "1.0.0";
    public static final String P24_PUBLIC_KEY = "-----BEGIN PUBLIC KEY-----MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDRHojev9Rf0Lyb0T2NaoillwGruuH9UXdYVW739MqWx9JtRxyiXjhZnfzqhX/yo6OWR+1VADbwA/U2axXnhF5FS5m/v/eDqpBLjfcwMCdhV4Zl2NGRp3zn0N8kSCrEe79PHA68HSO2w9QL6d3+HX5KjvdrSDeYx8FAfkXMEzj1eQIDAQAB-----END PUBLIC KEY-----";
    /**
     * Because this field is static, it is not serialized. A deserialized config returns whatever
     * key was parsed in the current process.
     */
    private static PublicKey publicKey = null;

    static {
        try {
            publicKey = P24Util.getPublicKey(P24_PUBLIC_KEY);
        } catch (Exception e) {
            LogUtil.logE(e.getLocalizedMessage(), e);
        }
    }

    private String merchantId;

    private String crc;

    /**
     * setP24Url(null) is tolerated, since the getter falls back to the default endpoint.
     */
    private String p24Url = DEFAULT_P24_URL;

    public String getP24Url() {
        return p24Url == null ? DEFAULT_P24_URL : p24Url;
    }

    public void setP24Url(String p24Url) {
        this.p24Url = p24Url;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setCrc(String crc) {
        this.crc = crc;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getCrc() {
        return crc;
    }

    public PublicKey getP24PublicKey() {
        return publicKey;
    }

}
