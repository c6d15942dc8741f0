/*
 * Keeps the reply's "data" value as raw text instead of mapping it to fields, while "result" is
 * parsed into a Result held in this class's own field.
 */
package com.ralleria.app.model.entity;

import com.ralleria.app.AppException;
import com.ralleria.app.model.Result;
import com.ralleria.app.utils.StringUtils;

import java.util.Iterator;

import org.json.JSONObject;

public class JsonData extends Entity {
	
	private static final long serialVersionUID = -658490089469021744L;
	
	private String jsonData;
	/**
	 * Shadows the inherited result field, so the overridden accessors read and write this copy,
	 * which is the one parse fills.
	 */
	private Result result;
	@Override
	public Result getResult() {
		return result;
	}
	@Override
	public void setResult(Result result) {
		this.result = result;
	}
	public String getJsonData() {
		return jsonData;
	}
	public void setJsonData(String jsonData) {
		this.jsonData = jsonData;
	}
	
	/**
	 * Returns null only for empty input. Otherwise it returns a new entity whose jsonData and
	 * result stay null when their keys are absent.
	 */
	public static JsonData parse(String jsonString) throws AppException{
		JsonData entity = null;
		try {
			if(StringUtils.isNotEmpty(jsonString)){				
				JSONObject tempObject = new JSONObject(jsonString);
				entity = new JsonData();
				Iterator<String> it=tempObject.keys();
				while(it.hasNext()){
					String tag = it.next();
					if(tag.equalsIgnoreCase("result")){
						Result result = Result.parse(tempObject.getJSONObject("result"));
						entity.setResult(result);
					}else if(tag.equalsIgnoreCase("data")){
						entity.setJsonData(tempObject.getString("data"));
					}
				}
			}
		} catch (Exception  e) {
			throw  AppException.json(e);
		}
		
		return entity;
	}
}
