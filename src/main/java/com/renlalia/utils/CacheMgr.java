/*
 * Two storage layers for the app. The first is an in-process static map of objects. The second
 * holds Java-serialized, Base64-encoded objects in one of two SharedPreferences files. The map
 * methods are static and do not depend on the singleton returned by getInstance. By default a
 * cache read also removes the entry, which makes the map a one-shot hand-off between screens. The
 * string constants are keys and file names used with these stores.
 */
package com.renlalia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 缓存
 *
 */
public class CacheMgr {

	/** 缓存对象列表 */
	private static Map<String, Object> cacheMap = new HashMap<String, Object>();

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static CacheMgr instance = null;
	
	private CacheMgr(){
	}
	
	/** 获得单例 */
	public static CacheMgr getInstance() {
		if (instance == null)
		{
			instance = new CacheMgr();
		}
		return instance;
	}

	/**
	 * 添加缓存
	 * @param key 键值
	 * @param value 缓存数据
	 * @return 操作结果，成功为真
	 */
	public static boolean addCache(String key, Object value)
	{
		// Any earlier value under the key is replaced; the method always returns true.
		if (null != cacheMap.get(key)) {
			removeCache(key);
		}
		cacheMap.put(key, value);
		return true;
	}

	/**
	 * 获取缓存
	 * @param key 键值
	 * @return 缓存
	 */
	public static Object getCache(String key)
	{
		
		// This overload removes the entry, so a second read of the same key returns null.
		return getCache(key, true);
	}
	
	/**
	 * 获取缓存
	 * @param key 键值
	 * @return 缓存
	 */
	public static Object getCache(String key, boolean dodel)
	{
		// The value is read before the optional removal, so the caller still receives it.
		Object obj = cacheMap.get(key);
		if (dodel)
		{
			removeCache(key);
		}
		return obj;
	}
	
	/**
	 *  移除缓存
	 * @param key 键值
	 */
	public static void removeCache(Object key) {
		cacheMap.remove(key);
	}
	
	/**
	 * File name getSP uses when isLong is true.
	 */
	public static final String EARTH2037_1 = "_long";
	
	/**
	 * File name getSP uses when isLong is false.
	 */
	public static final String EARTH2037_2 = "_shot";
	
	public static final String BUILD_Q = "_build_queue";
	
	public static final String BUILD_Q_UP = "_build_queue_up";
	
	public static final String BUILD_Q_DW = "_build_queue_dw";
	
	public static final String ALLY_MEMBER = "_ally_member";
	
	public static final String ALLY_INFO = "_ally_info";
	
	public static final String ALLIANCE_MSGS = "_alliance_msgs";
	
	public static final String WORLD_MSGS = "_world_msgs";
	
	public static final String MEDICAL_TROOPS = "_medical_troops";
	
	public static final String LAST_COMMAND_ACTION = "_last_command_action";
	
	public static final String AIR_COUNT = "_air_count";
	
	public static final String GOODS_ID = "_goodsId";
	
	public static final String GOODS_USER = "_user_goods";
	
	public static final String NEWPLAY_TEISHI = "_NEWPLAY_TEISHI";	
	
	public static final String REWOED = "_reword";
	
	public static final String UPDATE_HERO = "_update_hero";
	
	public static final String HERO_INFO = "_hero_info";
	
	public static final String SDK_OBJECT = "_sdk_objct";
	
	public static final String NEW_PLAY_GUIDE = "_new_play_guide_flag";
	
	/**
	 * Selects one of the two preference files by the flag, keeping long-lived and short-lived data
	 * separate.
	 */
	public static SharedPreferences getSP(Context context, boolean isLong){
		SharedPreferences sp = null;
		if (isLong) {
			sp = context.getSharedPreferences(EARTH2037_1, Context.MODE_APPEND);
		}else{
			sp = context.getSharedPreferences(EARTH2037_2, Context.MODE_APPEND);
		}
		
		return sp;
	}
	
	/**
	 * Returns false for a null context or object, or on an IOException such as a non-Serializable
	 * object. commit writes synchronously before true is returned.
	 */
	public static boolean saveObject(Context context, String key, Object obj, boolean dolong){
		
		if (context == null || obj == null) return false;
		
		SharedPreferences sp = getSP(context, dolong);
		SharedPreferences.Editor ed = sp.edit();
		
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(bao);
			oos.writeObject(obj);
			// Base64 turns the serialized bytes into a string that preferences can store;
			// getObject decodes them with the same flag.
			String objToStr = new String(Base64.encode(bao.toByteArray(), 0));
			ed.putString(key, objToStr);
			ed.commit();
		} catch (IOException e) {
			return false;
		}finally{
			try {
				if (bao != null) {
					bao.close();
				}
				
				if (oos != null) {
					oos.close();
				}
			} catch (IOException e) {
			}
		}
		
		return true;
	}
	
	/**
	 * Returns null when the key is absent or stored as empty. A deserialization failure is printed
	 * and also yields null.
	 */
	public static Object getObject(Context context, String key, boolean dolong){
		if (context == null) return false;
		
		SharedPreferences sp = getSP(context, dolong);

		String encoded = sp.getString(key, "");
		if (encoded.equals("")) return null;

		Object obj = null;

		ByteArrayInputStream bai = new ByteArrayInputStream(Base64.decode(encoded.getBytes(), 0));
		ObjectInputStream ois = null;

		try {
			ois = new ObjectInputStream(bai);
			obj = ois.readObject();
		}catch (Exception e) {
			e.printStackTrace();
		}finally{

			try {
				if (ois != null) {
					ois.close();
				}
				if (bai != null) {
					bai.close();
				}	
			} catch (IOException e) {
			}


		}
		return obj;
	}
	
	/**
	 * Always clears the short-lived file; isAll also clears the long-lived one.
	 */
	public static void deleteObject(Context context, boolean isAll){
		if (context == null) return ;
		
		SharedPreferences sp = getSP(context, false);
		SharedPreferences.Editor ed = sp.edit();
		ed.clear().commit();
		if (isAll) {
			sp = getSP(context, true);
			ed = sp.edit();
			ed.clear().commit();
		}
	}
}
