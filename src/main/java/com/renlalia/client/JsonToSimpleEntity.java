/*
 * Turns JSON text into bean objects by reflection. parseJson builds a Jackson tree from a string,
 * and parseData walks one array or object node in element order, turning each scalar into a boxed
 * Java value and passing it to the setter named by the matching entry of params. The JSON element
 * order and the params order must therefore line up. getNestList recurses through arrays of
 * arrays, giving a single bean for a flat array and nested lists of beans for deeper ones.
 */
package com.renlalia.client;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.MappingJsonFactory;
import org.codehaus.jackson.node.BooleanNode;
import org.codehaus.jackson.node.DoubleNode;
import org.codehaus.jackson.node.IntNode;
import org.codehaus.jackson.node.LongNode;
import org.codehaus.jackson.node.NullNode;
import org.codehaus.jackson.node.TextNode;

public class JsonToSimpleEntity {

	/**
	 * Group 1 captures the digits after "/Date(" and group 3 captures the digits after a following
	 * plus sign.
	 */
	public static final String DATE_PATTERN = ".*/Date\\((\\d+)(:?\\s*\\+(\\d+))?\\)?\\s*.*";

	final static MappingJsonFactory _factory = new MappingJsonFactory();

	/**
	 * Returns the whole tree, or null if parsing throws; the parser is closed in every case and a
	 * failed close is ignored.
	 */
	public static JsonNode parseJson(String json) {
		JsonParser jp = null;
		JsonNode root = null;
		try {
			jp = _factory.createJsonParser(new StringReader(json));
			root = jp.readValueAsTree();
			return root;
		} catch (Exception exception) {
		} finally {
			if (jp != null)
				try {
					jp.close();
				} catch (IOException e) {
				}
		}
		return null;
	}

	/**
	 * Needs a public no-argument constructor on entityClass; for an object node the field values
	 * are taken in their stored order and the field names are not read.
	 */
	public static Object parseData(JsonNode node, Class entityClass,
			String[] params) {
		Object object = null;
		Iterator<JsonNode> elements = node.getElements();
		try {
			object = entityClass.newInstance();
			int i = 0;
			while (elements.hasNext()) {
				JsonNode jsonNode = elements.next();
				Object value = typeMatch(jsonNode, entityClass);
				Class targetClass = entityClass;
				// JSON elements beyond the length of params are skipped.
				if (params.length <= i) {
					break;
				}
				// The setter is looked up by the value's exact runtime class, so it must take
				// Integer, String, Boolean, Long or Double, not a primitive; a null value looks
				// for a String setter. Example: params {"ID","content"} with [3,"hi"] calls
				// setID(Integer 3), then setContent(String "hi").
				Method method = targetClass.getMethod(getMethodName(params[i]),
						value == null ? String.class : value.getClass());
				method.invoke(object, value);
				i++;
			}
		} catch (Exception e) {
			// Any failure, including a missing setter, is printed, and the partly filled object is
			// returned, or null if instantiation failed.
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * Only the first letter is capitalised: "userID" becomes "setUserID"; an empty key throws
	 * inside parseData and is caught there.
	 */
	private static String getMethodName(String key) {
		StringBuffer buff = new StringBuffer();
		buff.append("set");
		buff.append(key.substring(0, 1).toUpperCase());
		buff.append(key.substring(1));
		return buff.toString();
	}

	/**
	 * Null, object and array nodes yield null, and so does any node type with no branch here, such
	 * as big-integer or decimal nodes.
	 */
	private static Object typeMatch(JsonNode node, Class entityClass)
			throws SecurityException, NoSuchFieldException {

		Object value = null;
		if (node instanceof NullNode) {
			value = null;
		} else if (node.isObject()) {
			value = null;
		} else if (node.isArray()) {
			value = null;
		} else if (node instanceof IntNode) {
			value = ((IntNode) node).getIntValue();
		} else if (node instanceof TextNode) {
			value = ((TextNode) node).getTextValue();
		} else if (node instanceof BooleanNode) {
			value = ((BooleanNode) node).getBooleanValue();
		} else if (node instanceof LongNode) {
			value = ((LongNode) node).getLongValue();
		} else if (node instanceof DoubleNode) {
			value = ((DoubleNode) node).getDoubleValue();
		}
		return value;
	}

	public static Object getNestList(JsonNode node, Class entityClass,
			List list, String[] params) {
		Object o = null;
		// An array whose first element is itself an array is read as a list of rows; anything else
		// is one bean's data.
		if (node.isArray() && node.get(0).isArray()) {
			if (list == null) {
				list = new ArrayList();
			}
			// A child gets a fresh list only if it nests further, otherwise null, so it comes back
			// as one bean; [[1,"a"],[2,"b"]] yields a list of two beans.
			for (int j = 0; j < node.size(); j++) {
				list.add(getNestList(node.get(j), entityClass,
						node.get(j).get(0).isArray() ? new ArrayList() : null,
						params));
			}
		} else {
			if (list == null) {
				o = (Object) parseData(node, entityClass, params);
			} else {
				list.add(parseData(node, entityClass, params));
			}
		}
		// Returns the list when one was passed in or created here, otherwise the single bean.
		return list != null ? list : o;
	}

}
