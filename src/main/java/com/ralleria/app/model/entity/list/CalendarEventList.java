/*
 * Reads a JSON response into a paged list of CalendarEvent entries. The String overload extracts
 * the "result" and "data" objects and delegates "data" to the JSONObject overload, which fills the
 * paging counters and adds one event per valid "dataRows" element. Any exception during either
 * step is rethrown as an AppException.
 */
package com.ralleria.app.model.entity.list;

import com.ralleria.app.AppException;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.CalendarEvent;
import com.ralleria.app.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 日历列表
 * 
 */
public class CalendarEventList extends EntityList<CalendarEvent> {

	public final static int CATALOG_ALL = 1;

	private static final long serialVersionUID = 2280687415361986702L;

	public static CalendarEventList parse(String json) throws AppException {
		Result result = null;
		CalendarEventList list = null;
		try {
			if (StringUtils.isNotEmpty(json)) {
				JSONObject jsonObj = new JSONObject(json);
				if (jsonObj.optJSONObject("result") != null) {
					result = Result.parse(jsonObj.getJSONObject("result"));
				}
				if (jsonObj.optJSONObject("data") != null) {
					list = CalendarEventList.parse(jsonObj
							.getJSONObject("data"));
				}
				// The Result is attached only to a list built from "data"; with "data" absent
				// there is no list to carry it, and null is returned.
				if (result != null && list != null) {
					list.result = result;
				}
			}
		} catch (Exception e) {
			throw AppException.json(new Exception(json, e));
		}

		return list;
	}

	/**
	 * 解析日历列表数据
	 * 
	 * @param tempObject
	 * @return
	 * @throws AppException
	 */
	public static CalendarEventList parse(JSONObject tempObject)
			throws AppException {
		try {

			CalendarEventList list = new CalendarEventList();

			list.pageNum = tempObject.optInt("pageNum");
			list.pageSize = tempObject.optInt("pageSize");
			list.pageCount = tempObject.optInt("pageCount");
			list.totalCount = tempObject.optInt("totalCount");

			JSONArray tempArray = tempObject.optJSONArray("dataRows");
			if (tempArray != null && tempArray.length() > 0) {
				for (int i = 0; i < tempArray.length(); i++) {
					CalendarEvent calendarEventEntity = null;
					if (!tempArray.isNull(i)
							&& tempArray.optJSONObject(i) != null) {
						calendarEventEntity = CalendarEvent.parse(tempArray
								.getJSONObject(i));
					}

					// Rows whose parsed event has an empty id are skipped without error, so the
					// list can hold fewer entries than "dataRows" has elements.
					if (calendarEventEntity != null
							&& StringUtils.isNotEmpty(calendarEventEntity
									.getId())) {
						list.getList().add(calendarEventEntity);
					}
				}
			}

			return list;
		} catch (Exception e) {
			throw AppException.json(e);
		}
	}
}
