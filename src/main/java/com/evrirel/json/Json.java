/*
 * Turns JSON text from the server into lists of string maps, with one map for each element of a
 * named top-level array, and renames each source field to the key that the list screens read. Each
 * array parser builds a fresh JSONObject and fetches the array. It copies the required fields with
 * getString, copies optional ones only when has() finds them, and appends the map. Parse errors
 * are caught and printed instead of thrown, so callers get whatever maps were built before the
 * failure, which may be an empty list. Two other helpers read a single value or a Type-selected
 * object, and a last helper drains a stream into bytes.
 */
package com.evrirel.json;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static helpers, and no state is shared between calls.
 */
public class Json {

	/**
	 * Renames policyno to ORDERNO, bx_name to name, sx_time to TRANDATE, the source "name" to
	 * PERSONNAME and point to SCORE, so the output key "name" holds bx_name and not the source
	 * "name".
	 */
	public static List<Map<String, String>> getInsuranceJSONArray(String jsonString) throws Exception {
		List<Map<String, String>> lstData = new ArrayList<Map<String, String>>();
		try {
			JSONObject jsonobj = new JSONObject(jsonString);
			JSONArray dataJsonArray = jsonobj.getJSONArray("保险记录");

			// A missing required field throws inside this loop, and the maps already added stay in
			// lstData, which the final return hands back.
			for (int i = 0; i < dataJsonArray.length(); i++) {
				JSONObject jobj = dataJsonArray
						.getJSONObject(i);
				String strOrderSeq = jobj.getString("policyno");
				String strName = jobj.getString("bx_name");
				String strTranDate = jobj.getString("sx_time");
				String strPName = jobj.getString("name");
				String strScore = jobj.getString("point");
	            Map<String, String> map = new HashMap<String, String>();
	            map.put("ORDERNO", strOrderSeq);
	            map.put("name", strName);
	            map.put("TRANDATE", strTranDate);
	            map.put("PERSONNAME", strPName);
	            map.put("SCORE", strScore);
	            lstData.add(map);
			}
			return lstData;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return lstData;
	}
	
	/**
	 * Ten fields are required for every shop. Zkl and Jfl are copied only when present, and
	 * Shop_adress becomes ShopAdress with the spelling kept.
	 */
	public static List<Map<String, String>> getShopDetailJSONArray(String jsonString) throws Exception {
		List<Map<String, String>> lstData = new ArrayList<Map<String, String>>();
		try {
			JSONObject jsonobj = new JSONObject(jsonString);
			JSONArray dataJsonArray = jsonobj.getJSONArray("商家信息");

			for (int i = 0; i < dataJsonArray.length(); i++) {
				JSONObject jobj = dataJsonArray
						.getJSONObject(i);
				String strShop_name = jobj.getString("Shop_name");
				String strShop_adress = jobj.getString("Shop_adress");
				String strShop_tel = jobj.getString("Shop_tel");
				String strShop_pic = jobj.getString("shop_pic");
				String strLongitude = jobj.getString("longitude");
				String strLatitude = jobj.getString("latitude");
				String strEvent = jobj.getString("event");
				String strShopClass = jobj.getString("Shop_class");
				String strShopProduct = jobj.getString("Shop_product");
				String strCityId = jobj.getString("city_id");
	            Map<String, String> map = new HashMap<String, String>();
	            map.put("ShopName", strShop_name);
	            map.put("ShopAdress", strShop_adress);
	            map.put("ShopTel", strShop_tel);
	            map.put("ShopPic", strShop_pic);
	            map.put("longitude", strLongitude);
	            map.put("latitude", strLatitude);
	            map.put("event", strEvent);
	            map.put("ShopClass", strShopClass);
	            map.put("ShopProduct", strShopProduct);
	            // Optional keys are left out of the map when absent, so readers get null from
	            // map.get for Zkl or Jfl.
	            if(jobj.has("Zkl"))
	            {
	            	String strZkl = jobj.getString("Zkl");
	            	map.put("Zkl", strZkl);
	            }
	            if(jobj.has("Jfl"))
	            {
	            	String strJfl = jobj.getString("Jfl");
	            	map.put("Jfl", strJfl);
	            }
	            map.put("CityId", strCityId);
	            lstData.add(map);
			}
			return lstData;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return lstData;
	}
	
	/**
	 * Every element needs name, visit_shops, Distance, sex and userid. Shop_class (stored as
	 * ShopClass), Zkl and Jfl are optional.
	 */
	public static List<Map<String, String>> getNearConsumersJSONArray(String jsonString) throws Exception {
		List<Map<String, String>> lstData = new ArrayList<Map<String, String>>();
		try {
			JSONObject jsonobj = new JSONObject(jsonString);
			JSONArray dataJsonArray = jsonobj.getJSONArray("消费圈");

			for (int i = 0; i < dataJsonArray.length(); i++) {
				JSONObject jobj = dataJsonArray
						.getJSONObject(i);
				
				String strName = jobj.getString("name");
				String strVisit_shops = jobj.getString("visit_shops");
				String strDistance = jobj.getString("Distance");
				String strSex = jobj.getString("sex");
				String strUserid = jobj.getString("userid");
				
	            Map<String, String> map = new HashMap<String, String>();
	            map.put("visit_shops", strVisit_shops);
	            map.put("name", strName);
	            map.put("userid", strUserid);
	            map.put("Distance", strDistance);
	            map.put("sex", strSex);
	            if(jobj.has("Shop_class"))
	            {
	            	String strShopClass = jobj.getString("Shop_class");
	            	map.put("ShopClass", strShopClass);
	            }
	            if(jobj.has("Zkl"))
	            {
	            	String strZkl = jobj.getString("Zkl");
	            	map.put("Zkl", strZkl);
	            }
	            if(jobj.has("Jfl"))
	            {
	            	String strJfl = jobj.getString("Jfl");
	            	map.put("Jfl", strJfl);
	            }
	            lstData.add(map);
			}
			return lstData;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return lstData;
	}
	
	/**
	 * Renames area_name to AreaName, area_id to AreaId and fild_id to FieldId.
	 */
	public static List<Map<String, String>> getAreaJSONArray(String jsonString) throws Exception {
		List<Map<String, String>> lstData = new ArrayList<Map<String, String>>();
		try {
			JSONObject jsonobj = new JSONObject(jsonString);
			JSONArray dataJsonArray = jsonobj.getJSONArray("省市县");

			for (int i = 0; i < dataJsonArray.length(); i++) {
				JSONObject jobj = dataJsonArray
						.getJSONObject(i);
				String strArea_name = jobj.getString("area_name");
				String strArea_id = jobj.getString("area_id");
				String strFild_id = jobj.getString("fild_id");
	            Map<String, String> map = new HashMap<String, String>();
	            map.put("AreaName", strArea_name);
	            map.put("AreaId", strArea_id);
	            map.put("FieldId", strFild_id);
	            lstData.add(map);
			}
			return lstData;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return lstData;
	}
	
	/**
	 * Keeps the source key names unchanged, so buy_record can read ORDERSEQ, name, TRANDATE and
	 * ORDERAMOUNT directly.
	 */
	public static List<Map<String, String>> getJSONArray(String jsonString) throws Exception {
		List<Map<String, String>> lstData = new ArrayList<Map<String, String>>();
		try {
			JSONObject jsonobj = new JSONObject(jsonString);
			JSONArray dataJsonArray = jsonobj.getJSONArray("消费记录");

			for (int i = 0; i < dataJsonArray.length(); i++) {
				JSONObject jobj = dataJsonArray
						.getJSONObject(i);
				String strOrderSeq = jobj.getString("ORDERSEQ");
				String strName = jobj.getString("name");
				String strTranDate = jobj.getString("TRANDATE");
				String strOrderAmount = jobj.getString("ORDERAMOUNT");
	            Map<String, String> map = new HashMap<String, String>();
	            map.put("ORDERSEQ", strOrderSeq);
	            map.put("name", strName);
	            map.put("TRANDATE", strTranDate);
	            map.put("ORDERAMOUNT", strOrderAmount);
	            lstData.add(map);
			}
			return lstData;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return lstData;
	}
	
	/**
	 * The caller picks the array key. Shop_adress becomes ShopAddr here, unlike ShopAdress in
	 * getShopDetailJSONArray, and Distance becomes ShopDistance.
	 */
	public static List<Map<String, String>> getNearShopJSONArray(String JsonHead, String jsonString) throws Exception {
		List<Map<String, String>> lstData = new ArrayList<Map<String, String>>();
		try {
			JSONObject jsonobj = new JSONObject(jsonString);
			JSONArray dataJsonArray = jsonobj.getJSONArray(JsonHead);

			for (int i = 0; i < dataJsonArray.length(); i++) {
				JSONObject jobj = dataJsonArray
						.getJSONObject(i);
				String strShop_name = jobj.getString("Shop_name");
				String strShop_adress = jobj.getString("Shop_adress");
				String strShop_tel = jobj.getString("Shop_tel");
				String strShop_pic = jobj.getString("shop_pic");
				String strDistance = jobj.getString("Distance");
				String strShop_id = jobj.getString("Shop_id");
	            Map<String, String> map = new HashMap<String, String>();
	            map.put("ShopName", strShop_name);
	            map.put("ShopAddr", strShop_adress);
	            map.put("ShopTel", strShop_tel);
	            map.put("ShopPic", strShop_pic);
	            map.put("ShopDistance", strDistance);
	            map.put("Shop_id", strShop_id);
	            if(jobj.has("Event"))
	            {
	            	String strEvent = jobj.getString("Event");
	            	map.put("Event", strEvent);
	            }
	            if(jobj.has("Shop_class"))
	            {
	            	String strShopClass = jobj.getString("Shop_class");
	            	map.put("ShopClass", strShopClass);
	            }
	            if(jobj.has("Zkl"))
	            {
	            	String strZkl = jobj.getString("Zkl");
	            	map.put("Zkl", strZkl);
	            }
	            if(jobj.has("Jfl"))
	            {
	            	String strJfl = jobj.getString("Jfl");
	            	map.put("Jfl", strJfl);
	            }
	            lstData.add(map);
			}
			return lstData;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return lstData;
	}

	/**
	 * With Type 1 the result is one map, {JsonKey: value of "Value" inside the JsonKey object}.
	 * With Type 2 it is one map per entry of that object's "List", each entry under JsonKey, so
	 * {"k":{"List":["a","b"]}} gives [{k=a},{k=b}]. Any other Type returns an empty list.
	 */
	public static List<Map<String, String>> getJSONObject(String jsonString, String JsonKey, int Type)
			throws Exception {
		List<Map<String, String>> lstData = new ArrayList<Map<String, String>>();
		try {
			JSONObject jsonobj = new JSONObject(jsonString);

			if (Type == 1) {
				JSONObject dataJsonObject = jsonobj.getJSONObject(JsonKey);
				Map<String, String> map = new HashMap<String, String>();
				map.put(JsonKey, dataJsonObject.getString("Value"));

				lstData.add(map);
			} else if (Type == 2) {
				JSONObject dataJsonObject = jsonobj.getJSONObject(JsonKey);
				JSONArray dataJsonArray = dataJsonObject.getJSONArray("List");

				for (int i = 0; i < dataJsonArray.length(); i++) {
					Map<String, String> map = new HashMap<String, String>();
					map.put(JsonKey, dataJsonArray.getString(i));

					lstData.add(map);
				}
				return lstData;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return lstData;
	}

	/**
	 * Reads the nested value jsonString[jsonHeadKey][jsonKey] and returns "" on any failure, so a
	 * missing key looks the same as an empty value.
	 */
	public static String getJSON(String jsonString, String jsonHeadKey,String jsonKey) throws Exception {
		String strValue = "";
		try {
			JSONObject jsonobj = new JSONObject(jsonString);

			JSONObject dataJsonObject = jsonobj.getJSONObject(jsonHeadKey);
			strValue = dataJsonObject.getString(jsonKey);
			return strValue;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strValue;
	}
	
	/**
	 * Copies the stream in chunks of up to 1024 bytes until read returns -1, closes both streams
	 * and returns everything read.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		// Writing only len bytes matters because a short read leaves older bytes past len in the
		// buffer. For example, 2500 bytes arrive as 1024, 1024 and 452.
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}

}
