/*
 * Builds Java objects, lists and maps from JSON text through Jackson's tree model. getNestList is
 * the entry point: arrays become lists with one element per item, and objects go to parseData,
 * which creates the entity, asks typeMatch for a converted value for each key and calls the
 * matching public setter. typeMatch recurses back into getNestList for nested objects and arrays,
 * choosing the element class from the declared field type or from a collection field's first
 * generic argument. With no entity class, objects become plain lists of their values in key order,
 * which getMap relies on to form key/value pairs.
 */
package com.renlalia.client;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.MappingJsonFactory;
import org.codehaus.jackson.node.BooleanNode;
import org.codehaus.jackson.node.DoubleNode;
import org.codehaus.jackson.node.IntNode;
import org.codehaus.jackson.node.LongNode;
import org.codehaus.jackson.node.NullNode;
import org.codehaus.jackson.node.TextNode;

/**
 * 将json字符串自动封装成对象类型
 */
public class JsonToEntity {
    /**
     * Group 1 captures the millisecond digits; for example, /Date(1000+0800)/ gives 1000.
     */
    public final static String DATE_PATTERN = ".*/Date\\((\\d+)(:?\\s*\\+(\\d+))?\\)?\\s*.*";

    final static MappingJsonFactory _factory = new MappingJsonFactory();


    /**
     * 根据传入当json串来解析成JsonNode对象
     * @param json
     * @return JsonNode对象
     */
    public static JsonNode parseJson(String json) {
        JsonParser parser = null;
        JsonNode node = null;
        try {
            // Any parse failure yields null, and the parser is closed in either case.
            parser = _factory.createJsonParser(json);
            node =  parser.readValueAsTree();
        } catch (Exception e) {
            e.printStackTrace();
            node = null;
        } finally {
            try {
                if(parser != null){
                    parser.close();
                }
            } catch (IOException e) {

                e.printStackTrace();
            }
        }
        return node;
    }

    public static Object parseData(JsonNode node, Class entityClass) {

        Object object = null;

        @SuppressWarnings("rawtypes")
        Iterator allKey = node.getFieldNames();
        // Without an entity class the keys are dropped and only the converted values are kept, in
        // the node's field order.
        if(entityClass == null) {
            List<Object> noEntityList = new ArrayList<Object>();

            while(allKey.hasNext()) {
                String kkey = allKey.next().toString();//key;
                noEntityList.add(typeMatch(node, kkey, null));
            }
            object = noEntityList;
            return object;
        }
        try {
            // If instantiation fails, object stays null, every setter call below fails silently,
            // and null is returned.
            object = entityClass.newInstance();
        } catch (IllegalAccessException e1) {

            e1.printStackTrace();
        } catch (InstantiationException e1) {

            e1.printStackTrace();
        }
        while(allKey.hasNext()) {

            try {
                Object key = allKey.next();
                Class classz = entityClass;
                Object value = typeMatch(node, key.toString(), entityClass);
                // Field and setter names come from the key through lowerCaseFistChar and
                // getMethodName; a key with no matching field or setter is skipped by the empty
                // catch.
                Field field = entityClass.getDeclaredField(lowerCaseFistChar(key.toString()));
                Type type = field.getType();
                Class valueClass;
                if(value == null) {
                    valueClass = (Class)type;
                } else {
                    valueClass = value.getClass();
                    // Only Integer and Double fields get their value reparsed from text; for
                    // example, a Long value 5 for an Integer field becomes Integer 5.
                    if (valueClass != (Class)type) {
                        if ((Class)type == Integer.class) {//int型
                            value = Integer.parseInt(value.toString());
                            valueClass = (Class)type;
                        } else if ((Class)type == Double.class) {//Double
                            value = Double.parseDouble(value.toString());
                            valueClass = (Class)type;
                        }
                    }
                }
                // getMethod finds only public methods, and the setter's parameter class must equal
                // valueClass exactly.
                Method method = classz.getMethod(getMethodName(key.toString()), valueClass);
                method.invoke(object, value);
            }  catch (Exception e) {
            }
        }
        return object;
    }


    /**
     * 根据key返回方法名称
     * @param key
     * @return 方法全名称
     */
    private static String getMethodName(String key) {
        StringBuffer buff = new StringBuffer();
        buff.append("set");
        // Example: userID gives setUserID.
        buff.append(key.substring(0, 1).toUpperCase(Locale.US));//"set"
        buff.append(key.substring(1));//field name
        return buff.toString();
    }

    /**
     * 将key的首字母小写
     * @param key
     * @return 首个字母小写的Key字符串
     */
    private static String lowerCaseFistChar(String key) {
        // A key whose second character is an uppercase letter stays as it is, so URL stays URL,
        // while UserID becomes userID and a one-letter key is lowercased.
        if(key.length()>1 && 'A'<=key.charAt(1) && 'Z' >= key.charAt(1)){
        } else {
            StringBuffer buff = new StringBuffer();
            buff.append(key.substring(0, 1).toLowerCase(Locale.US));
            buff.append(key.substring(1));
            key = buff.toString();
        }
        return key;
    }

    /**
     * switch jackson type to java
     * @param node
     * @param key
     * @param entityClass
     * @return
     */

    private static Object typeMatch(JsonNode node, String key, Class entityClass) throws SecurityException {
        // Keys come from the node's own field names, so the lookup finds a node; a JSON null
        // becomes a Java null.
        Object o = node.get(key);
        try {
            Object value;
            if(o instanceof NullNode) {
                o = null;
            }
            else {
                // The child is written back to text and parsed again to get a standalone tree for
                // the recursive calls.
                JsonNode tmpNode = parseJson(o.toString());
                if (tmpNode.isObject()) {
                    if(entityClass == null) {
                        o = getNestList(tmpNode, null, null);
                    } else {
                    // For an entity, the declared field type decides: a Map or HashMap field
                    // receives the child's entries with JsonNode values, and any other type is
                    // built as a nested instance of that type.
                    Type genType = entityClass.getDeclaredField(lowerCaseFistChar(key)).getType();
                    if ((Class)genType == Map.class || (Class)genType == HashMap.class) {
                            Map map = new HashMap();
                            @SuppressWarnings("rawtypes")
                            Iterator subKey = tmpNode.getFieldNames();
                            while (subKey.hasNext()) {
                                Object sKey = subKey.next();
                                map.put(sKey, tmpNode.get(sKey.toString()));
                            }
                            return map;
                        }

                            o = getNestList(tmpNode, (Class)genType, null);
                        }
                } else {
                    tmpNode = parseJson(o.toString());
                    if (tmpNode.isArray()) {
                        if(entityClass == null) {
                            o = getNestList(tmpNode, null, null);
                        } else {
                            Field field = entityClass.getDeclaredField(lowerCaseFistChar(key));
                            Type type = field.getType();
                            if((Class)type == Map.class || (Class)type == HashMap.class) {
                                o = getMap(tmpNode, field);
                            } else {

                        Type genType = field.getGenericType();
                        // Parameterized types are unwrapped to their first type argument until a
                        // plain type remains, so List<List<Foo>> yields Foo as the element class.
                        while (genType instanceof ParameterizedType) {
                            genType = ((ParameterizedType)genType).getActualTypeArguments()[0];
                        }
                            o = getNestList(tmpNode, genType != null ? (Class)genType : null, null);
                            }
                        }
                    } else {
                                                // An IntNode becomes an Integer, widened to Long
                                                // when the field is declared Long, so that the
                                                // exact-class setter lookup in parseData matches.
                                                if (o instanceof IntNode) {
                            value = ((IntNode)o).getIntValue();
                            if(entityClass != null) {
                                Type genType = entityClass.getDeclaredField(lowerCaseFistChar(key)).getType();
                                if((Class)genType == Long.class) {
                                    value = ((Integer)value).longValue();
                                }
                            }
                            o = value;
                        } else if(o instanceof TextNode) {
                            o = ((TextNode)o).getTextValue();
                            // Only text beginning with a slash or backslash is tried as a date;
                            // text that does not match stays a String.
                            if(o.toString().trim().startsWith("\\") || o.toString().trim().startsWith("/")) {
                                Pattern p = Pattern.compile(DATE_PATTERN);
                                Matcher m = p.matcher(o.toString());
                                if(m.matches()) {
                                    Date value2 = new Date(Long.parseLong(m.group(1)));
                                    o = value2;
                                }
                            }
                        } else if(o instanceof BooleanNode) {
                            o = ((BooleanNode)o).getBooleanValue();
                        } else if(o instanceof LongNode) {
                            o = ((LongNode)o).getLongValue();
                        } else if(o instanceof DoubleNode) {
                            o = ((DoubleNode)o).getDoubleValue();
                        }
                }
                }
            }

        } catch (NumberFormatException e) {

        } catch (NoSuchFieldException e) {
            // A key with no declared field on the entity gives null.
            e.printStackTrace();
            o = null;
        }
        return o;
    }

    public static Object getMap(JsonNode node, Field field) {
        Object o = null;
        Map map = new HashMap();
        // Each element must be an object whose first value becomes the key and whose second
        // becomes the value; for example, [{k:a, v:1}] gives the entry a mapped to 1.
        for(int j = 0; j < node.size(); j++) {
            List date = (List)parseData(node.get(j), null);
            map.put(date.get(0), date.get(1));
        }
        o = map;
        return o;
    }

    /**
     * 递归封装Json解析之后的对象类型
     * @param node - jackson的树形封装
     * @param entityClass - 封装的具体实例类
     * @param list - 最终结果集（迭代使用）
     * @return 封装之后的结果
     */
    public static Object getNestList(JsonNode node, Class entityClass, List list) {
        Object o = null;
        // A non-array node yields one entity, which is returned alone or added to the caller's
        // list.
        if(!node.isArray()) {
             if(list == null){
                o = parseData(node, entityClass);
            }
             else{
            list.add(parseData(node, entityClass));
                 }
        } else {
            // An array aimed at a Map is turned into key/value pairs by getMap instead of a list.
            if (entityClass == Map.class || entityClass == HashMap.class) {
                o = getMap(node, null);
                } else {
                if(list == null) {
                list = new ArrayList();
                }
                for(int j = 0; j < node.size(); j++) {
                    // A nested array element gets a fresh list, which is then returned and added
                    // as one element. An object element is parsed and added directly. A scalar
                    // element is added as its plain value.
                    JsonNode item = node.get(j);
                    if (item.isValueNode()) {
                        list.add(item.isNull() ? null : item.isNumber() ? item.getNumberValue()
                                : item.isBoolean() ? item.getBooleanValue() : item.getTextValue());
                    } else {
                        list.add(getNestList(item,  entityClass ,item.isArray() ? new ArrayList() : null));
                    }
                }
            }
        }
        // Whenever a list exists it is returned, so a caller that passes its own list gets that
        // same list back.
        return list != null ? list : o;
    }

}
