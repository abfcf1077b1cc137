/*
 * Turns JSON text into typed objects or lists through one shared Gson instance and JsonParser,
 * rethrowing any failure as AppException.json(e). The static initializer builds both before any
 * method can run, and every method reuses them.
 */
package com.welririx.json;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.welririx.manager.AppException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 简化Json数据的处理，方便字符串转对象。
 */
public class MopJsonParser {
	
	
	
	static Gson gson;
	static JsonParser parser ;
	
	static {
		gson = new Gson();  
		parser = new JsonParser();
	}
	
	
	/**
	 * The caller passes the full generic list type, such as one built with Gson's TypeToken, since
	 * a plain Class cannot carry the element type.
	 */
	public static <T>  List<T> jsonStringToList(String jsonString,Type type) throws AppException {
		try {
			return gson.fromJson(jsonString,type);
		} catch (Exception e) {
			throw AppException.json(e); 
		} 
		
	} 
	
	/**
	 * Parses each array element on its own into clazz. Input that is not a JSON array fails and
	 * is wrapped in AppException.
	 */
	public static <T>  ArrayList<T> jsonStringToArrayList(String jsonString, Class<T> clazz) throws AppException {
		try {

			ArrayList<T> result = new ArrayList<T>();
			
			JsonArray jsonArray = parser.parse(jsonString).getAsJsonArray();
			
			for (JsonElement obj : jsonArray) {
				
				T newObject = gson.fromJson(obj, clazz);
				result.add(newObject);
			}
			
			return result;
		} catch (Exception e) {
			throw AppException.json(e); 
		} 
		
	}
 
	
	/**
	 * Maps the whole text onto a single clazz instance.
	 */
	public static <T>  T jsonStringToObject(String jsonString, Class<T> clazz) throws AppException {
		try {

			return gson.fromJson(jsonString, clazz);
		} catch (Exception e) {
			throw AppException.json(e); 
		} 
		
	} 

}
