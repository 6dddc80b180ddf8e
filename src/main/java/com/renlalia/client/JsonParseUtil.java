/*
 * Converts between JSON text and objects. Parsing goes through JsonToEntity's Jackson tree and
 * getNestList, and setUserInfo copies a fixed set of keys onto a User. Two writers produce text,
 * one in JavaInfoToJson's unquoted format and one through Jackson's ObjectMapper. The
 * /Date(millis+0800)/ form that conventObjectToJson writes is the form JsonToEntity turns back
 * into a Date.
 */
package com.renlalia.client;

import com.renlalia.v2.Utils;

import java.io.IOException;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class JsonParseUtil {
	/**
	 * Json解析
	 * @param jsonData Json串
	 * @param entityClass Json串指向的Java Class 如果不指定具体的Java类则传入null
	 * @return 具体Class的实例或List.
	 */
	public static Object parse(String jsonData, Class entityClass) {
		JsonNode arrayEntity =JsonToEntity.parseJson(jsonData);
		if(arrayEntity==null)
		{
			// parseJson returns null on unreadable text, so parse answers null instead of
			// throwing.
			return null;
		}
		// Passing null as the list makes getNestList return a single entity for an object and a
		// new list for an array.
		return JsonToEntity.getNestList(arrayEntity, entityClass,null );
	}
	
	public static Object pares(String jsonData, Class entityClass,String[]param) {
		Object obj = JsonToSimpleEntity.getNestList(JsonToSimpleEntity.parseJson(jsonData), entityClass, null,param);
		return obj;
	}
	/**
	 * Json 转成 User对象
	 */
	public static void setUserInfo(String jsonData,User u){
		JsonNode arrayEntity =JsonToEntity.parseJson(jsonData);
		// Keys read without a null check must be present; a missing one makes get return null and
		// the call on it throw.
		u.setUserID(arrayEntity.get("userID").getIntValue());
		u.setCaptialID(arrayEntity.get("captialID").getIntValue());
		u.setTrideID(arrayEntity.get("trideID").getIntValue());
		u.setCurrentCity(arrayEntity.get("currentCity").getIntValue());
		u.setDescribe(arrayEntity.get("describe").getTextValue());
		u.setGender(arrayEntity.get("gender").getIntValue());
		u.setAllyID(arrayEntity.get("allyID").getIntValue());
		u.setAllyName(arrayEntity.get("allyName").getTextValue());
		u.setCulturePoints(arrayEntity.get("culturePoints").getIntValue());
		u.setRank(arrayEntity.get("rank").getIntValue());
		u.setUsername(arrayEntity.get("username").getTextValue());
		u.setPopulation(arrayEntity.get("population").getIntValue());
		u.setStatus(arrayEntity.get("status").getIntValue());
		JsonNode e=arrayEntity.get("email");
		if(e!=null)
		{
			u.setEmail(e.getTextValue());
		}
		JsonNode j=arrayEntity.get("logNums");
		if(j!=null)
			u.setLogNum(j.getIntValue());
		JsonNode b=arrayEntity.get("bind");
		if(b!=null)
			u.setBind(b.getIntValue());
		else
		{
			// bind defaults to 0 when absent, while a missing email or logNums leaves the User's
			// value unchanged.
			u.setBind(0);
		}
		
		u.setMilitaryRank(arrayEntity.get("militaryRank").getIntValue());
		u.setRankName(arrayEntity.get("rankName").getTextValue());
		u.setAmount(arrayEntity.get("amount").getIntValue());
		u.setVip(arrayEntity.get("vip").getIntValue());
		u.setExtBuild(arrayEntity.get("extBuilding").getIntValue());
		
		// The login time is recorded only while the stored value is still 0, so later calls keep
		// the first one.
		if(MConsCalculate.getTimeLogin()==0)
		{
			MConsCalculate.setTimeLogin(Utils.getParseTime(arrayEntity.get("loginTime").getTextValue()));
		}
	}
	
	/**
	 * 将对象转化成Json串
	 * @param obj 具体的对象
	 * @return Json串形式
	 */
	public static String toJSON(Object obj){
		return new JavaInfoToJson().javaBeanToJsonStr(obj);
	}
	
	/**
	 * 将对象转换成Json串的形式，日期输出为 /Date(毫秒+0800)/
	 */
	 public static String conventObjectToJson(Object obj){
	    	// Any serialization error is printed and the empty string is returned.
	    	String result = "";
			ObjectMapper mapper = new ObjectMapper();
			DateFormat df = new SimpleDateFormat()
			{

				@Override
				public StringBuffer format(Date date, StringBuffer toAppendTo,
						FieldPosition fieldPosition) {
					// A date of 1000 ms gives /Date(1000+0800)/; the +0800 text is fixed and is
					// not taken from any time zone.
					toAppendTo.append("/Date(");
					toAppendTo.append(""+date.getTime());
					toAppendTo.append("+0800");
					toAppendTo.append(")");
					toAppendTo.append('/');
					return toAppendTo;
				}
				
			};
			mapper.getSerializationConfig().setDateFormat(df);
			try {
				result = mapper.writeValueAsString(obj);
			} catch (JsonGenerationException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return result;
	    }
}
