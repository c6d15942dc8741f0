/*
 * Parses a JSON reply into one page of product views. The string parse unpacks the optional result
 * and data objects and sends data to the object parse. That parse fills the paging counters and
 * collects a ProductView for each usable dataRows entry. The result is then set on the list.
 */
package com.ralleria.app.model.entity.list;

import com.ralleria.app.AppException;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.view.ProductView;
import com.ralleria.app.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductViewList extends EntityList<ProductView> {
	
	public final static int CATALOG_ALL = 1; 

	private static final long serialVersionUID = -7140735654075000942L;
	
	/**
	 * Input that fails isNotEmpty, or that has no data object, gives null; a malformed string
	 * raises a JSON AppException carrying the raw text.
	 */
	public static ProductViewList parse(String jsonString) throws AppException {   
		ProductViewList entity = null;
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
			throw AppException.json(new Exception(jsonString, e));  
		}
		return entity;    
	} 
	
    public static ProductViewList parse (JSONObject jsonObject) throws AppException{
    	try {  
    		ProductViewList entity = new ProductViewList();
    		// Absent counters come out as 0 from optInt rather than failing.
    		entity.pageNum = jsonObject.optInt("pageNum");
			entity.pageSize = jsonObject.optInt("pageSize");
			entity.pageCount = jsonObject.optInt("pageCount");
			entity.totalCount = jsonObject.optInt("totalCount");
			JSONArray groupsArray = jsonObject.optJSONArray("dataRows");  
			if(groupsArray != null && groupsArray.length() > 0) {  
				for (int i = 0; i < groupsArray.length(); i++) {  
					ProductView tempObject = null;
					if(groupsArray.isNull(i) || groupsArray.optJSONObject(i) == null){
						
					}
					else {
						tempObject = ProductView.parse(groupsArray.getJSONObject(i));  
					}
					// A product is kept only if its row is an object and its parsed id is
					// non-empty, so two good rows and one null row give a list of two.
					if(tempObject != null && StringUtils.isNotEmpty(tempObject.getId())) {
						entity.getList().add(tempObject);
					}
				}  
			}
			return entity;
    	} catch (Exception e) {  
    		throw AppException.json(e);  
    	}   
    }  
}
