/*
 * Builds a paged list of memorandum views from a JSON reply. The string parse reads result and
 * data and passes data to the object parse. That parse fills the page counters, then walks
 * dataRows and adds each usable MemorandumView. Both parses turn any failure into a JSON
 * AppException.
 */
package com.ralleria.app.model.entity.list;

import com.ralleria.app.AppException;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.view.MemorandumView;
import com.ralleria.app.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemorandumViewList extends EntityList<MemorandumView> {
    
    public final static int CATALOG_ALL = 1;
    
	private static final long serialVersionUID = 6584706222118397608L;
	
	/**
	 * Null or empty input skips parsing and returns null, as does a reply without a data object.
	 */
	public static MemorandumViewList parse(String jsonString) throws AppException {   
		MemorandumViewList entity = null;
		Result result = null;
		try  {  
			if(StringUtils.isNotEmpty(jsonString)) {
				JSONObject jsonObject = new JSONObject(jsonString);  
				if(jsonObject.optJSONObject("result") != null) {
					result = Result.parse(jsonObject.getJSONObject("result"));
				}
				if(jsonObject.optJSONObject("data") != null) {
					entity = parse(jsonObject.getJSONObject("data"));
				}
				if(result != null && entity != null) {
					entity.result = result;
				}
			} 
		}  
		catch (Exception e){  
			// The raw reply is kept as the message of the wrapped exception, next to the original
			// cause.
			throw AppException.json(new Exception(jsonString, e));  
		}
		return entity;    
	} 
	
    public static MemorandumViewList parse (JSONObject jsonObject) throws AppException{
    	try {
    		MemorandumViewList entity = new MemorandumViewList();
    		entity.pageNum = jsonObject.optInt("pageNum");
			entity.pageSize = jsonObject.optInt("pageSize");
			entity.pageCount = jsonObject.optInt("pageCount");
			entity.totalCount = jsonObject.optInt("totalCount");
			JSONArray groupsArray = jsonObject.optJSONArray("dataRows");  
			if(groupsArray != null && groupsArray.length() > 0) {
				for (int i = 0; i < groupsArray.length(); i++) {
					MemorandumView tempObject = null;
					if(groupsArray.isNull(i) || groupsArray.optJSONObject(i) == null){
						
					}
					else {
						tempObject = MemorandumView.parse(groupsArray.getJSONObject(i));
					}
					// A record whose id is empty is discarded even though it parsed without error.
					if(tempObject != null && StringUtils.isNotEmpty(tempObject.getId())) {
						entity.getList().add(tempObject);
					}
				}
			}
			return entity;
    	} catch (Exception e) {
    		// One bad row aborts the whole page here; callers get an exception, not a shortened
    		// list.
    		throw AppException.json(e);
    	}   
    }
}
