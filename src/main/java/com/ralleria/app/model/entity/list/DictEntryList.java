/*
 * Turns a server JSON reply into the entries of one data dictionary, kept as three parallel lists
 * of ids, names and whole entries for a spinner. The string parse reads the optional result and
 * data objects and hands data to the object parse, which fills the lists row by row. The result is
 * then attached to the entity. The static getKeyWord maps a catalog number to its dictionary's
 * keyword.
 */
package com.ralleria.app.model.entity.list;

import com.ralleria.app.AppException;
import com.ralleria.app.model.Base;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.DictEntry;
import com.ralleria.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DictEntryList extends Base {  
    
    /**字典值--客户类型*/
	public final static int CLIENTCATEGORY = 1; 
	
	/**字典值--客户性质*/
	public final static int CLIENTTYPE = 2;
	
	/**字典值--所属行业*/
	public final static int INSDUSTRY = 3;
	
	/**字典值--客户来源*/
	public final static int CLIENTSOURCE = 4;
	
	/**字典值--地区*/
	public final static int AREA = 5;
	
	/**字典值--沟通方式*/
	public final static int NEGOTIATEWAY = 6;
	
	/**字典值--商机阶段*/
	public final static int BUSINESSSTEP = 7;
	
	/**字典值--产品类别*/
	public final static int PRODUCTCATEGORY = 8;
	
	/**字典值--销售区域*/
	public final static int SALESAREA = 9;
	
	/**字典值--可能性*/
	public final static int POSSIBILITY = 10;
	
	/**字典值--收款状态*/
	public final static int PROCEEDSSTATE = 11;
	
	/**字典值--请假类别*/
	public final static int LEAVECATEGORY = 12;
	

	private static final long serialVersionUID = 5380614701419635944L;
	
	/**
	 * 返回的结果
	 */
	private Result result;
	
	/**
	 * 关键字
	 */
	private String keyWord;
	
	/**
	 * 数据字典的id
	 */
	private List<String> spinnerEntryKeys = new ArrayList<String>();
	
	/**
	 * 数据字典的名称
	 */
	private List<String> spinnerEntryValues = new ArrayList<String>();
	
	/**
	 * spinner使用的数据字典信息
	 */
	private List<DictEntry> spinnerEntryList = new ArrayList<DictEntry>();

	/**
	 * Maps catalog codes 1 to 12 to keywords; for example AREA (5) gives "Area". Any other code,
	 * such as 0 or 13, matches no case and returns the empty string.
	 */
	public static String getKeyWord(int catalog) {
		String keyWord = "";
		switch(catalog) { 
			case CLIENTCATEGORY :keyWord = "ClientCategory";break; 
			case CLIENTTYPE :keyWord = "ClientType";break; 
			case INSDUSTRY :keyWord = "Industry";break; 
			case CLIENTSOURCE :keyWord = "ClientSource";break; 
			case AREA :keyWord = "Area";break; 
			case NEGOTIATEWAY :keyWord = "NegotiateWay";break; 
			case BUSINESSSTEP :keyWord = "BusinessStep";break; 
			case PRODUCTCATEGORY :keyWord = "ProductCategory";break; 
			case SALESAREA :keyWord = "SalesArea";break; 
			case POSSIBILITY :keyWord = "Possibility";break; 
			case PROCEEDSSTATE :keyWord = "ProceedsState";break; 
			case LEAVECATEGORY :keyWord = "LeaveCategory";break; 
		}
		return keyWord;
	}
	
	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	public String getKeyWord() {
		return keyWord;
	}

	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}

	public List<String> getSpinnerEntryKeys() {
		return spinnerEntryKeys;
	}

	/**
	 * parse fills the three spinner lists in step, so index i in each refers to the same entry;
	 * replacing one list alone through its setter breaks that match.
	 */
	public void setSpinnerEntryKeys(List<String> spinnerEntryKeys) {
		this.spinnerEntryKeys = spinnerEntryKeys;
	}

	public List<String> getSpinnerEntryValues() {
		return spinnerEntryValues;
	}

	public void setSpinnerEntryValues(List<String> spinnerEntryValues) {
		this.spinnerEntryValues = spinnerEntryValues;
	}

	public List<DictEntry> getSpinnerEntryList() {
		return spinnerEntryList;
	}

	public void setSpinnerEntryList(List<DictEntry> spinnerEntryList) {
		this.spinnerEntryList = spinnerEntryList;
	}

	/**
	 * Returns null when the string fails the isNotEmpty check or has no data object; a missing
	 * result object leaves result unset rather than failing.
	 */
	public static DictEntryList parse(String jsonString) throws AppException {   
		DictEntryList entity = null;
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
			// Every exception raised inside is rethrown as a JSON AppException whose wrapped
			// exception carries the raw input string as its message.
			throw AppException.json(new Exception(jsonString, e));  
		}
		return entity;    
	} 
	
    public static DictEntryList parse (JSONObject jsonObject) throws AppException{
    	try {
    		DictEntryList entity = new DictEntryList();
    		// optString yields the empty string when keyWord is absent.
    		entity.keyWord = jsonObject.optString("keyWord");
			JSONArray groupsArray = jsonObject.optJSONArray("dataRows");  
			if(groupsArray != null && groupsArray.length() > 0) {  
				for (int i = 0; i < groupsArray.length(); i++) {  
					DictEntry tempObject = null;
					if(groupsArray.isNull(i) || groupsArray.optJSONObject(i) == null){
						
					}
					else {
						tempObject = DictEntry.parse(groupsArray.getJSONObject(i));  
					}
					// Only entries with a non-empty id are kept, and each kept entry goes into all
					// three lists at once; rows [id 7 name X, null, empty id] give keys [7],
					// values [X] and one entry.
					if(tempObject != null && StringUtils.isNotEmpty(tempObject.getId())) {
						entity.getSpinnerEntryKeys().add(tempObject.getId());
						entity.getSpinnerEntryValues().add(tempObject.getName());
						entity.getSpinnerEntryList().add(tempObject);
					}
				}  
			}
			return entity;
    	} catch (Exception e) {  
    		// A failing row parse or a null argument lands here and aborts the whole dictionary;
    		// no partial entity is returned.
    		throw AppException.json(e);  
    	}   
    }  
}
