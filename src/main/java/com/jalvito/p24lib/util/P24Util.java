/*
 * Builds the pieces of a payment exchange: a URL-encoded query string from a parameter map, a
 * lowercase hex MD5 over pipe-joined order fields, and an RSA public key read from PEM text or an
 * app asset. Received data goes the other way. A hex string is turned into bytes, RSA-decrypted
 * with that public key, and the UTF-8 result is split on pipes into a map of named fields. doGet
 * fetches a URL and returns its body as text. Every method is static and keeps no state between
 * calls.
 */
package com.jalvito.p24lib.util;

import android.content.Context;
import android.net.Uri;

import com.jalvito.p24lib.base64.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class P24Util {
    /**
     * 合成post数据
     * @param params
     * @return
     */
    public static String generatePostData(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        for (String key : params.keySet()) {
            // Each pair is prefixed with "&" and both key and value are encoded, so reserved
            // characters stay inside their pair; pairs follow the map's iteration order.
            builder.append("&"+Uri.encode(key)+"="+Uri.encode(params.get(key)));
        }
        // Drops the leading "&". An empty map leaves nothing to drop and substring(1) throws, so
        // params must hold at least one entry.
        String postData = builder.substring(1).toString();
        return postData;
    }
    
    /**
     * 合成MD5校验码
     * @param p24_session_id
     * @param p24_id_merchant
     * @param p24_amount
     * @param CRC
     * @return MD5 hex
     * @throws Exception
     */
    public static String generateMD5(String p24_session_id, String p24_id_merchant, String p24_amount, String CRC) throws Exception {
        // The field order and the "|" separators are part of the hashed input, so changing either
        // changes the digest.
        String md5key =p24_session_id+"|"+p24_id_merchant+"|"+p24_amount+"|"+CRC;
        byte[] bytesOfKey = md5key.getBytes("UTF-8");
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        byte[] hash = messageDigest.digest(bytesOfKey);
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < hash.length; ++i) {
            // OR-ing with 0x100 forces three hex digits and substring(1,3) keeps the last two,
            // which keeps a leading zero: byte 0x0A becomes 0x10A, then "10a", then "0a".
            sb.append(Integer.toHexString((hash[i] & 0xFF) | 0x100).substring(1,3));
        }
        return sb.toString();
    }
    
    
    public static HashMap<String, String> decryptData(String mData, PublicKey publicKey) throws Exception {
        
        Cipher cipher;
        // Requires a security provider registered under "BC"; getInstance throws if there is none.
        cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
        cipher.init(Cipher.DECRYPT_MODE, publicKey);
        
        // mData must be hex text of even length, two characters per byte.
        byte[] content = hexStringToByteArray(mData);
        
        byte[] decrypted = cipher.doFinal(content);
        String decryptedText = new String(decrypted, "UTF8");
        
        // Any text that does not split into five or six pipe-separated fields yields an empty map.
        return extractData(decryptedText);
    }
    
    
    public static String doGet(String url) throws Exception {
        BufferedReader in = null;
        try {
            HttpClient client = new DefaultHttpClient();
            HttpGet request = new HttpGet();
            request.setURI(new URI(url));
            HttpResponse response = client.execute(request);
            in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            StringBuffer sb = new StringBuffer("");
            String line = "";
            // Every line, including the last, gets the platform separator appended, so the result
            // always ends with one. The reader uses the default charset, and the status code is
            // not inspected.
            String NL = System.getProperty("line.separator");
            while ((line = in.readLine()) != null) {
                sb.append(line + NL);
            }
            return sb.toString();
            
        } finally {
            // A failure while closing is ignored, so it cannot replace the returned body or the
            // original exception.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }
    
    
    public static PublicKey getPublicKeyFromAsset(Context ctx, String filePath) throws Exception {
        
        // The asset is opened before the try, so if open throws there is no reader to close.
        BufferedReader pubFile = new BufferedReader(
                new InputStreamReader(ctx.getAssets().open(filePath)));
        
        String pubKey;
        
        try {
            String line;
            String fileKey = new String();
            StringBuilder key = new StringBuilder();
            while ((line = pubFile.readLine()) != null) {
                // Skips PEM armor lines and joins the rest with no separators, leaving only the
                // Base64 body.
                if (!line.contains("----")) { key.append(line); }
            }
            fileKey = key.toString();
            pubKey = fileKey;
        } finally {
            try {
                pubFile.close();
            } catch (IOException e) {}
        }
        
        return getPublicKey(pubKey);
    }
    
    // Public Key from string (pem format)
    public static PublicKey getPublicKey(String key) throws Exception {
        // Lets callers pass either bare Base64 or full PEM text that still has its markers.
        if(key.contains("-----BEGIN PUBLIC KEY-----"))
            key = key.replace("-----BEGIN PUBLIC KEY-----","");
        if(key.contains("-----END PUBLIC KEY-----"))
            key = key.replace("-----END PUBLIC KEY-----","");
        byte[] decoded_key = Base64.decodeBase64(key.getBytes());
        X509EncodedKeySpec spec = new X509EncodedKeySpec(decoded_key);
        KeyFactory factory = KeyFactory.getInstance("RSA");
        // The factory is for RSA, so the cast matches what it produces; bytes that are not a valid
        // X.509 key make generatePublic throw.
        RSAPublicKey PubKey = (RSAPublicKey)factory.generatePublic(spec);
        
        return PubKey;
    }
    
    
    
    private static byte[] hexStringToByteArray(String data) {    
        // With an odd length, one character is left after the last pair, and the second charAt
        // then throws.
        byte[] results = new byte[data.length() / 2];
        for (int i = 0, k = 0; i < data.length(); k++) {
            // The high nibble is shifted and the low one is added. For "ff", (byte)240 is -16, and
            // adding 15 gives -1, which is 0xFF.
            results[k]  = (byte) (Character.digit(data.charAt(i++), 16) << 4);
            results[k] += (byte) (Character.digit(data.charAt(i++), 16));
        }
        
        return results;
    }

    private static HashMap<String, String> extractData(String data) {
        // The pipe is escaped because split takes a regular expression.
        String delimiter = "\\|";
        String[] arr = data.split(delimiter);

        HashMap<String, String> values = new HashMap<String, String>();
        
        // split drops trailing empty strings, so "s|o|st|a|" yields only four fields and an empty
        // map.
        if(arr.length == 5) {
            values.put("session_id", arr[0]);
            values.put("order_id", arr[1]);
            values.put("status", arr[2]);
            values.put("amount", arr[3]);
            values.put("currency", arr[4]);
        } else if(arr.length == 6) {
            values.put("session_id", arr[0]);
            values.put("session_id_postfix", arr[1]);
            values.put("order_id", arr[2]);
            values.put("status", arr[3]);
            values.put("amount", arr[4]);
            values.put("currency", arr[5]);
        }
        
        
        return values;
    }
    
}
