/*
 * Converts between JSON text, Java beans, lists and maps using fastjson. Serialization goes
 * through configMapping, which formats Date, java.sql.Date and Timestamp values with a date
 * pattern that defaults to "yyyy-MM-dd HH:mm:ss". The map conversions parse text into a JSONObject
 * and then copy it recursively into plain HashMaps. jsonToMap(Object) first serializes a bean and
 * then parses the result back.
 */
package com.quaralia.sso.client.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.serializer.SimpleDateFormatSerializer;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * 功能描述:Json和java对象之间的转转换类
 */
public class JsonUtil {
	// Json对象--》javabean对象
	public static <T> T jsonToObject(String jsonString, Class<T> pojoClass) {
		return jsonToObject(jsonString, pojoClass, "yyyy-MM-dd HH:mm:ss");
	}
	
	public static <T> T jsonToObject(String jsonString, Class<T> pojoClass,String dateFormat){
		return JSON.parseObject(jsonString, pojoClass);
	}
	
	// Json对象--》json数组
	public static <T> List<T> jsonToList(String jsonString, Class<T> pojoClass) {
		return jsonToList(jsonString, pojoClass, "yyyy-MM-dd HH:mm:ss");
	}
	
	public static <T> List<T> jsonToList(String jsonString, Class<T> pojoClass,String dateFormat) {
		return JSON.parseArray(jsonString, pojoClass);
	}
	
	// javabean对象--》Json对象
	public static String objectToJson(Object javaObj) {
		return objectToJson(javaObj, "yyyy-MM-dd HH:mm:ss");
	}
	
	public static String objectToJson(Object javaObj,String dateFormat) {
		SerializeConfig configMapping = configMapping(dateFormat);
		// Null fields are written as null and null string fields as "", so a bean with name=null
		// gives {"name":""}.
		return JSON.toJSONString(javaObj, configMapping,
				SerializerFeature.WriteMapNullValue,
				SerializerFeature.WriteNullStringAsEmpty);
	}
	
	//list--》json数组
	public static <T> String listToJson(List<T> list) {
		return listToJson(list, "yyyy-MM-dd HH:mm:ss");
	}
	
	public static String listToJson(Object javaObj,String dateFormat) {
		SerializeConfig configMapping = configMapping(dateFormat);
		return JSON.toJSONString(javaObj, configMapping,
				SerializerFeature.WriteMapNullValue,
				SerializerFeature.WriteNullStringAsEmpty);
	}
	
	// json字符串-转-Map<String,Object>
	public static Map<String, Object> jsonToMap(String jsonString) {
		if (StringUtil.isBlank(jsonString)) {
			// Blank input gives null here, unlike jsonToMapString, which returns an empty map.
			return null;
		}
		JSONObject json = JSON.parseObject(jsonString);

		return jsonToMap(json);
	}

	// json字符串-转-Map<String,String>
	public static Map<String, String> jsonToMapString(String jsonString) {
		if (StringUtil.isBlank(jsonString)) {
			return new HashMap<String, String>();
		}
		Map<String, String> result = new HashMap<String, String>();

		Map<String, Object> maps = jsonToMap(jsonString);
		if (!maps.isEmpty()) {
			for (Map.Entry<String, Object> item : maps.entrySet()) {
				// String.valueOf turns a null value into "null" and a nested map into its toString
				// text.
				result.put(item.getKey(), String.valueOf(item.getValue()));
			}
		}

		return result;
	}

	// JavaBean-转-Map<String, Object>
	public static Map<String, Object> jsonToMap(Object obj) {
		// Dates come back as strings in the default pattern and null strings as "", because the
		// bean passes through objectToJson first. An argument whose static type is String selects
		// jsonToMap(String) instead.
		return jsonToMap(objectToJson(obj));
	}
	
	// json象-转-Map<String,Object>
	private static Map<String, Object> jsonToMap(JSONObject json) {
		Map<String, Object> columnValMap = new HashMap<String, Object>();

		// 根据json对象取得key集合
		Set<String> jsonKeys = json.keySet();

		for (String key : jsonKeys) {
			Object JsonValObj = json.get(key);
			// 如果key对应的值为json对象递归调用函数本身
			if (JsonValObj instanceof JSONObject) {
				// Nested objects are converted recursively into HashMaps; arrays and scalars are
				// stored as fastjson returned them.
				columnValMap.put(key, jsonToMap((JSONObject) JsonValObj));
			}
			else {
				columnValMap.put(key, JsonValObj);
			}
		}
		return columnValMap;
	}
	
	private static SerializeConfig configMapping(String format) {
		SerializeConfig mapping = new SerializeConfig();
		// A blank pattern leaves the config empty, so dates use fastjson's default output.
		if (StringUtil.isNotBlank(format)) {
			mapping.put(Date.class, new SimpleDateFormatSerializer(format));
			mapping.put(java.sql.Date.class, new SimpleDateFormatSerializer(
					format));
			mapping.put(Timestamp.class, new SimpleDateFormatSerializer(format));
		}
		return mapping;
	}
}
