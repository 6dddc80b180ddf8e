/*
 * Turns beans into JSON-like text and reads such flat text back into a bean; keys are unquoted and
 * values are written with toString. Fields are gathered from the direct superclass first and then
 * from the class itself. Each value is read through its matching get method, and List, Set and
 * non-basic field types are written by recursing into baseJavaBeanToJsonStr. The flagDiGui field
 * is state shared by those calls: when it is true, the next call appends into the buffer it is
 * given instead of starting a new one, and every call resets it to false on exit, so calls on one
 * instance must not overlap. Reading back strips the outer braces, splits on commas and colons,
 * and finds each set method by the field's declared type.
 */
package com.renlalia.client;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class JavaInfoToJson {

	private boolean flagDiGui=false;
	
	// 将实体类转化成 {key1:value1,key2:value2,key3:value3}形式的JSON
	public String javaBeanToJsonStr(Object obj) {
		// While flagDiGui is false the buffer passed here is discarded inside
		// baseJavaBeanToJsonStr, so the result is always built in a fresh one.
		StringBuffer jsonStr = new StringBuffer();
		return baseJavaBeanToJsonStr(obj, jsonStr);
	}

	// 将实体类转化成 {key1:value1,key2:value2,key3:value3}形式的JSON
	public String baseJavaBeanToJsonStr(Object obj, StringBuffer jsonStr) {
		// Only a nested call (flagDiGui true) writes into the caller's buffer; the caller then
		// ignores that call's return value because the text is already in place.
		if(flagDiGui==false)
			jsonStr  = new StringBuffer();
		
		jsonStr.append("{");
		// 返回类中定义成员的个数的数组
		Field[] superClassFields = obj.getClass().getSuperclass()
				.getDeclaredFields();
		Field[] sonClassFields = obj.getClass().getDeclaredFields();

		int length_superClassFields = superClassFields.length;
		int length_sonClassFields = sonClassFields.length;
		// 一共的属性
		int totalFieldsLength = length_superClassFields + length_sonClassFields;
		Field[] newFieldsArray = new Field[totalFieldsLength];

		for (int i = 0; i < superClassFields.length; i++) {
			newFieldsArray[i] = superClassFields[i];
		}

		for (int i = 0; i < length_sonClassFields; i++) {
			newFieldsArray[length_superClassFields + i] = sonClassFields[i];
		}

		// 这里涉及到继承来的问题
		for (int i = 0; i < totalFieldsLength; i++) {
			// Field.toString gives the modifiers, the type and the declaring class's full name, so
			// a field shown as private static final long com.a.Bean.serialVersionUID has the text
			// before its first dot equal to the compared string and is skipped; any private static
			// final long field of a class whose package starts with com is dropped the same way.
			String tempField = newFieldsArray[i].toString();
			// 过滤掉serialVersionUID
			if (!tempField.substring(0, tempField.indexOf("."))
					.equals("private static final long com")) {
				String propertyName = newFieldsArray[i].getName();
				// 返回该属性的get方法
				String methodName = "get" + propertyName.substring(0, 1).toUpperCase() + propertyName.substring(1);

				try {
					//判断属性is属于本层还是上一层
					Method method ;
					// Superclass fields sit at indices below length_superClassFields, so their
					// getter is looked up on the superclass. getDeclaredMethod finds only methods
					// declared on that exact class; if no getter exists, the exception is printed
					// and the field is left out entirely.
					if(i < length_superClassFields)
						method = obj.getClass().getSuperclass().getDeclaredMethod(methodName);
					else
						method = obj.getClass().getDeclaredMethod(methodName);

					Object value = method.invoke(obj);
					jsonStr.append(propertyName + ":");

					// The declared field type, not the runtime value's class, decides the branch;
					// primitive fields report names such as int.
					String javaType = newFieldsArray[i].getType().getName();

					if (isJavaSet(javaType)) {
						// java set的形式化 [{},{},{}]
						flagDiGui=true;
						// Set and List values are rendered by their own methods into separate
						// strings and appended here, with null written as the text null.
						jsonStr.append(value == null ? "null" : this.javaSetToJsonArray((Set) value));
						if (i != (totalFieldsLength - 1))
							jsonStr.append(",");

					} else {
						// java list的形式化
						if (isJavaList(javaType)) {
							flagDiGui=true;
							jsonStr.append(value == null ? "null" : this.javaListToJsonArray((List) value));
							if (i != (totalFieldsLength - 1))
								jsonStr.append(",");
						} else {
							// Any type not matched by isJavaType, isJavaSet or isJavaList is
							// treated as a nested bean and written as its own {...} block directly
							// into the current buffer.
							if (!isJavaType(javaType)) {
								flagDiGui=true;
								// 递归调用直接写入当前的jsonStr
								if (value == null)
									jsonStr.append("null");
								else
									this.baseJavaBeanToJsonStr(value, jsonStr);
								if (i != (totalFieldsLength - 1))
									jsonStr.append(",");
							} else {
								// Only the last field in the combined array gets no trailing
								// comma. If that field is skipped, the previous field's comma is
								// left before "}".
								if (i != (totalFieldsLength - 1))
									if (value != null){
										jsonStr.append(value.toString() + ",");
									}else{
										// String concatenation turns the null value into the text
										// null.
										jsonStr.append(value + ",");
									}

								else{
									if(value != null){
										jsonStr.append("" +value.toString());
									}
									else{
										jsonStr.append(value);
									}
								}
							}
						}
					}
				} catch (SecurityException e) {
					// Reflection failures are only printed; the field is skipped and conversion
					// continues with the next one.
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}

		jsonStr.append("}");
		// Reset so that the next top-level call starts a new buffer. A nested call also clears the
		// flag, which is why each branch above sets it again before it recurses.
		flagDiGui=false;
		return jsonStr.toString();
	}

	
	// java的List对象化成 [{key1:value1},{key2:value2}]格式的json数组对象
	public String javaListToJsonArray(List list) {
		StringBuffer jsonArrayStr = new StringBuffer();
		
		// tempStr is handed to each element call but is only written to while flagDiGui is true;
		// each element's text comes from the return value. An empty list yields [].
		StringBuffer tempStr = new StringBuffer();
		
		int length = list.size();
		jsonArrayStr.append("[");
		
		for (int i = 0; i < length; i++) {
			if (i != length - 1) {
				jsonArrayStr.append(this.baseJavaBeanToJsonStr(list.get(i),tempStr) + ",");
			} else {
				jsonArrayStr.append(this.baseJavaBeanToJsonStr(list.get(i),tempStr));
			}
		}

		jsonArrayStr.append("]");

		return jsonArrayStr.toString();
	}
	
	
	// java的List对象化成  {results :int总条数, rows :[{key1:value1},{key2:value2}]}格式的json数组对象
	public String javaListToJsonArray_Ext(int total,List list) {
		StringBuffer jsonArrayStr = new StringBuffer();

		StringBuffer tempStr = new StringBuffer();
		
		int length = list.size();
		
		// results holds the caller's total, which can differ from the list size; for example, a
		// total of 57 with 10 rows gives {results :57,rows :[...]} with ten objects.
		jsonArrayStr.append("{results :"+total+",");
		
		jsonArrayStr.append("rows :");
		
		jsonArrayStr.append("[");

		for (int i = 0; i < length; i++) {
			if (i != length - 1) {
				jsonArrayStr.append(this.baseJavaBeanToJsonStr(list.get(i),tempStr) + ",");
			} else {
				jsonArrayStr.append(this.baseJavaBeanToJsonStr(list.get(i),tempStr));
			}
		}

		jsonArrayStr.append("]}");

		return jsonArrayStr.toString();
	}
	
	// java的List对象化成  {results :int总条数, rows :[{key1:value1},{key2:value2}]}格式的json数组对象
	public String javaListToJsonArray_Ext(List list) {
		StringBuffer jsonArrayStr = new StringBuffer();

		StringBuffer tempStr = new StringBuffer();
		
		int length = list.size();
		
		// Here results is the list size itself.
		jsonArrayStr.append("{results :"+length+",");
		
		jsonArrayStr.append("rows :");
		
		jsonArrayStr.append("[");

		for (int i = 0; i < length; i++) {
			if (i != length - 1) {
				jsonArrayStr.append(this.baseJavaBeanToJsonStr(list.get(i),tempStr) + ",");
			} else {
				jsonArrayStr.append(this.baseJavaBeanToJsonStr(list.get(i),tempStr));
			}
		}

		jsonArrayStr.append("]}");

		return jsonArrayStr.toString();
	}

	
	
	// java的Set对象化成 [{key1:value1},{key2:value2}]格式的json数组对象
	public String javaSetToJsonArray(Set set) {
		StringBuffer jsonArrayStr = new StringBuffer();
		StringBuffer tempStr = new StringBuffer();
		int length = set.size();

		jsonArrayStr.append("[");
		Iterator it = set.iterator();

		// The loop is bounded by size() and pulls one element from the iterator per pass, so the
		// output follows the set's iteration order.
		for (int i = 0; i < length; i++) {
			if (i != length - 1) {
				jsonArrayStr.append(this.baseJavaBeanToJsonStr(it.next(),tempStr) + ",");
			} else {
				jsonArrayStr.append(this.baseJavaBeanToJsonStr(it.next(),tempStr));
			}
		}

		jsonArrayStr.append("]");

		return jsonArrayStr.toString();
	}
	
	
	
	// java的单个javaBean对象化成 [{key1: value1,key2:value2}]格式的json数组对象 --独立形式化
	public String javaBeanToJsonArray(Object obj) {
		StringBuffer jsonArrayStr = new StringBuffer();
		jsonArrayStr.append("[");
		// With flagDiGui false the passed buffer is replaced inside the call, so the bean text
		// comes back separately and is appended once between the brackets.
		jsonArrayStr.append(this.baseJavaBeanToJsonStr(obj,jsonArrayStr));
		jsonArrayStr.append("]");
		return jsonArrayStr.toString();
	}

	// 判断java属性的类型 --基类
	private boolean isJavaType(String obj) {
		// Names are compared with Class.getName output; matching types are written with toString
		// instead of recursion.
		return obj.equals("java.lang.String") || obj.equals("double")
				|| obj.equals("int") || obj.equals("float")
				|| obj.equals("long") || obj.equals("short")
				|| obj.equals("java.lang.Integer")
				|| obj.equals("java.lang.Boolean")
				|| obj.equals("java.lang.Short")
				|| obj.equals("java.lang.Long")
				|| obj.equals("java.lang.Float")
				|| obj.equals("java.lang.Double")
				|| obj.equals("java.math.BigDecimal")
				|| obj.equals("java.util.Date") || obj.equals("java.lang.Byte")
				|| obj.equals("java.sql.Timestamp");
	}

	private boolean isJavaSet(String obj) {
		// Only fields declared exactly as Set or HashSet match, and isJavaList matches only fields
		// declared as List, so a field declared as ArrayList falls to the nested-bean branch.
		return obj.equals("java.util.HashSet") || obj.equals("java.util.Set");
	}

	private boolean isJavaList(String obj) {
		return obj.equals("java.util.List");
	}

	// json字符串反序列化为JavaBean
	public Object baseJsonToJavaBean(String jsonStr, Class clzz) {
		Object o;
		try {
			o = clzz.newInstance();
			// Drops the first and last characters, which are expected to be the braces.
			String newStr = jsonStr.substring(1, jsonStr.length() - 1);

			if (newStr.indexOf(",") != -1) {
				// {age:3,name:bob} becomes age:3 and name:bob, and each part splits on its colon
				// into a name and a text value, so a value containing a comma or colon is cut at
				// that character.
				String[] field_value = newStr.split(",");
				int arrays_length = field_value.length;

				for (int i = 0; i < arrays_length; i++) {
					String[] tempArray = field_value[i].split(":");
					String fieldName = tempArray[0];
					String value = tempArray[1];
					// If no setter is found, m is null and the resulting exception ends in a null
					// return.
					Method m = this.getMehtod_set(fieldName, o);
					// The String value is converted to the setter's parameter type first.
					m.invoke(o, toFieldValue(value, m.getParameterTypes()[0]));

				}
				return o;
			} else {
				// 只有一个属性的情况
				String[] tempArray = newStr.split(":");
				String fieldName = tempArray[0];
				String value = tempArray[1];
				Method m = this.getMehtod_set(fieldName, o);
				m.invoke(o, toFieldValue(value, m.getParameterTypes()[0]));
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return o;
	}

	// 将字符串值转换为set方法参数的类型
	private Object toFieldValue(String value, Class clzz) {
		// Primitive and boxed number types parse the same way, and any other type, including
		// String, gets the text unchanged. Non-numeric text for a numeric type throws
		// NumberFormatException, which baseJsonToJavaBean catches and answers with null.
		if (clzz == int.class || clzz == Integer.class) return Integer.valueOf(value);
		if (clzz == float.class || clzz == Float.class) return Float.valueOf(value);
		if (clzz == double.class || clzz == Double.class) return Double.valueOf(value);
		if (clzz == short.class || clzz == Short.class) return Short.valueOf(value);
		if (clzz == long.class || clzz == Long.class) return Long.valueOf(value);
		if (clzz == byte.class || clzz == Byte.class) return Byte.valueOf(value);
		return value;
	}

	// 返回该实体类的 对应name的set方法
	private Method getMehtod_set(String name, Object obj) {
		Method return_method = null;
		try {
			String methodName = "set" + name.substring(0, 1).toUpperCase()
					+ name.substring(1);
			//判断该name属于 父类还是子类
			boolean flag = judgeFieldWhere(name,obj);
			//判断属性的类型
			Class clzz  = judgeFieldType(name, obj);
			
			// A name found on the direct superclass is looked up there, otherwise on the class
			// itself; both lookups need the exact parameter class from judgeFieldType.
			if(flag)
				return_method = obj.getClass().getSuperclass().getDeclaredMethod(methodName, clzz);
			else
				return_method = obj.getClass().getDeclaredMethod(methodName,  clzz);
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return return_method;
	}

	
	//判断field属于 父类还是 子类
	private boolean judgeFieldWhere(String fieldName, Object obj) {
		boolean flag =false;
		Field[] superClassFields = obj.getClass().getSuperclass()
				.getDeclaredFields();
		int length_superClassFields = superClassFields.length;
		
		// The result becomes true as soon as a superclass field has the name, so a name declared
		// on both classes counts as the superclass's.
		for(int i=0;i<length_superClassFields;i++){
			if(fieldName.equals(superClassFields[i].getName())){
				flag=true;
				break;
			}else{
				flag=false;
			}
		}
		return flag;
	}

	
	//判断field的class类型
	private Class judgeFieldType(String fieldName, Object obj) {
		try {
			Class returnClass;
			String classTypeName = null;
			
			Field[] superClassFields = obj.getClass().getSuperclass()
					.getDeclaredFields();
			Field[] sonClassFields = obj.getClass().getDeclaredFields();
			
			int length_superClassFields = superClassFields.length;
			int length_sonClassFields = sonClassFields.length;
			int totalFieldsLength = length_superClassFields + length_sonClassFields;
			Field[] newFieldsArray = new Field[totalFieldsLength];
			
			for (int i = 0; i < superClassFields.length; i++) {
				newFieldsArray[i] = superClassFields[i];
			}

			for (int i = 0; i < length_sonClassFields; i++) {
				newFieldsArray[length_superClassFields + i] = sonClassFields[i];
			}
			
			//取出属性的类型
			for(int i=0;i<totalFieldsLength;i++){
				Field field = newFieldsArray[i];
				if(field.getName().equals(fieldName)){
					classTypeName = field.getType().getName();
					break;
				}else{
					classTypeName = null;
				}
			}
			
			returnClass = this.getFieldClass(classTypeName);
			return returnClass;
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	
	//根据类型的名字返回一个类型的Class
	private Class getFieldClass(String classTypeName) {
		// Unlisted names, such as java.util.Date or boolean, map to String.class, so their setter
		// lookup asks for a String parameter.
		return classTypeName.equals("java.lang.String") ? String.class :classTypeName
				.equals("int") ? int.class :classTypeName.equals("java.lang.Integer") ? Integer.class :classTypeName
				.equals("float") ? float.class :classTypeName.equals("java.lang.Float") ? Float.class :classTypeName
				.equals("double") ? double.class :classTypeName.equals("java.lang.Double") ? Double.class :classTypeName
				.equals("short") ? short.class :classTypeName.equals("java.lang.Short") ? Short.class :classTypeName
				.equals("long") ? long.class :classTypeName.equals("java.lang.Long") ? Long.class :classTypeName
				.equals("byte") ? byte.class :classTypeName.equals("java.lang.Byte") ? Byte.class : String.class;
	}
}
