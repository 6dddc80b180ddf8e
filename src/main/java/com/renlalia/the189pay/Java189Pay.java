/*
 * Submits a prepaid-card recharge to a remote payment endpoint and tells the user the outcome.
 * sendPost picks an endpoint path segment from urlArray by index and DES-encodes the card number
 * and password. It builds a parameter string that ends with the merchant key and hashes it into a
 * verification value. It then posts a second, partly URL-encoded string in which verstring takes
 * the key's place. httpPost returns the response body, or null, and sendPost parses it into
 * key/value pairs to choose which toast to show.
 */
package com.renlalia.the189pay;

import android.app.Activity;
import android.content.Context;

import com.renlalia.client.MConsCalculate;
import com.renlalia.v2.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Java189Pay {
    
	/**
	 * Path segments chosen by the caller's index; an index outside 0–6 throws
	 * ArrayIndexOutOfBoundsException before any request is made.
	 */
	private static String[] urlArray = {"shenzhoufu", "yeepayjunnet", "yeepayszx", "yeepayunicom",
		"yeepaysnda", "yeepayzhengtu", "yeepaytelecom"};
	
	/**
	 * context may be null, in which case nothing is shown; when the result is 1 a non-null context
	 * is cast to Activity and finished, so it must be one.
	 */
	public static void sendPost(Context context, int index, String recardno, String recardpwd, String cash, String sid ) throws UnsupportedEncodingException, Exception{
		
		String pid = urlArray[index];
		String charSet = "UTF-8";
		String postUrl = "http://189hi.cn/189pay2/"+pid+"java_feed.do";
		String mid = "MERCHANT_ID_PLACEHOLDER";
		String gid = "1";
		String uif = String.valueOf(MConsCalculate.getUserInfo().getUserID());
		String utp = "0";
		String uip = Utils.getLocalIpAddress();
		Utils.debug("i89pay", uip);
		String eif ="earth2037";
		// The 14-digit stamp is formatted once and used in both the signed string and the posted
		// body, so the two carry the same value.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String timestamp = sdf.format(new Date());
		
		String merchantkey = "MERCHANT_KEY_PLACEHOLDER";;
			
		String desKey = "DES_KEY_PLACEHOLDER";
		String amount = cash;
		
		// Line breaks are removed from the encoded output so they enter neither the signature
		// input nor the posted values.
		String cardno = DES.encode(recardno, desKey).replaceAll("\r\n", "");
		String cardpwd = DES.encode(recardpwd, desKey).replaceAll("\r\n", "");
		
		// The signature input holds the raw values in a fixed order followed by merchantkey; the
		// key is hashed here but is not part of the posted body.
		StringBuilder sb = new StringBuilder();
		sb.append("mid=").append(mid);
		sb.append("&gid=").append(gid);
		sb.append("&sid=").append(sid);
		sb.append("&uif=").append(uif);
		sb.append("&utp=").append(utp);
		sb.append("&uip=").append(uip);
		sb.append("&eif=").append(eif);
		sb.append("&cardno=").append(cardno);
		sb.append("&cardpwd=").append(cardpwd);
		sb.append("&amount=").append(amount);
		sb.append("&timestamp=").append(timestamp);
		sb.append("&merchantkey=").append(merchantkey);
		
		String verstr = MD5.MD5Encode(sb.toString()).toLowerCase();
		
		// The posted body keeps the same fields and order, but URL-encodes uif, cardno and cardpwd
		// so reserved characters cannot break the & and = separators, and sends verstring instead
		// of the key.
		StringBuilder sb1 = new StringBuilder();
		sb1.append("mid=").append(mid);
		sb1.append("&gid=").append(gid);
		sb1.append("&sid=").append(sid);
		sb1.append("&uif=").append(URLEncoder.encode(uif, charSet));
		sb1.append("&utp=").append(utp);
		sb1.append("&uip=").append(uip);
		sb1.append("&eif=").append(eif);
		sb1.append("&cardno=").append(URLEncoder.encode(cardno, charSet));
		sb1.append("&cardpwd=").append(URLEncoder.encode(cardpwd, charSet));
		sb1.append("&amount=").append(amount);
		sb1.append("&timestamp=").append(timestamp);
		sb1.append("&verstring=").append(verstr);
		
		
		String postData = sb1.toString();
		
		String res = httpPost(postUrl, postData, charSet);
		
		Utils.debug("189pay", res);
		
		if (res == null)
		{
			return;
		}
		
		// For a body of "result=1&msg=ok" this gives {result=1, msg=ok}; a piece that does not
		// split into exactly two parts, such as an empty value or a value containing '=', is
		// dropped.
		String[] tmp = res.trim().split("&");
		Map<String, String> resMap = new HashMap<String, String>();
		
		for (String t : tmp) {
			String[] tt = t.split("=");
			if (tt.length == 2) resMap.put(tt[0], tt[1]);
		}
		
		
		Utils.debug("189pay", resMap.get("result"));
		
		// Only a trimmed result of "1" counts as success; any other value shows the server's msg
		// text.
		if (resMap.get("result").trim().equals("1")) {
			if (context != null) {
				Utils.getToastShort(context, "充值成功，金币将在10分钟之内到账。").show();
				((Activity) context).finish();
			}
		}else{
			Utils.debug("189pay", resMap.get("msg"));
			if (context != null)
				Utils.getToastShort(context, resMap.get("msg")).show();
		}
	}
	
	/**
	 * Returns the decoded body on HTTP 200. A non-200 code is logged and returns null, and any
	 * exception is printed and also yields null. The connection is disconnected in finally on
	 * every path.
	 */
	public static String httpPost(String urlStr, String postData, String charSet) throws Exception{

		String res = null;

		URL url = null;
		HttpURLConnection httpConn = null;

		PrintWriter writer = null;
		Boolean useWriter = false;

		try{
			byte[] data = postData.getBytes(charSet);

			url = new URL(urlStr); 
			httpConn = (HttpURLConnection) url.openConnection();
			httpConn.setRequestMethod("POST");
			httpConn.setRequestProperty("ContentType","application/x-www-form-urlencoded");
			// The length is taken from the encoded bytes rather than the string, so multi-byte
			// characters are counted correctly.
			httpConn.setRequestProperty("Content-Length", String.valueOf(data.length));
			httpConn.setDoInput(true);
			httpConn.setDoOutput(true);
			
			// Connecting and reading are each limited to 30 seconds.
			httpConn.setConnectTimeout(30000);
			httpConn.setReadTimeout(30000);

			httpConn.connect();

			OutputStream os = httpConn.getOutputStream();
			os.write(data);

			int responseCode = httpConn.getResponseCode();

			if(HttpURLConnection.HTTP_OK == responseCode){		
				byte[] buffer = new byte[1024];
				InputStream is = httpConn.getInputStream();

				ByteArrayOutputStream bos = new ByteArrayOutputStream(); 
				// Reads 1024-byte chunks until read returns -1, then decodes the whole buffer at
				// once so multi-byte characters split across chunks stay intact.
				for(;;){
					int len = is.read(buffer);
					if(len == -1)
						break;

					bos.write(buffer, 0, len);
				}
				res = bos.toString(charSet);

				is.close();
			}else{
				System.err.println(urlStr + " Response Code:" + responseCode);
			}
		}catch(Exception ex){
			ex.printStackTrace();
			System.err.println(urlStr);
		}finally{
			if(useWriter)
				writer.close();

			if(httpConn != null)
				httpConn.disconnect();
		}

		return res;
	}
	

}
