/*
 * Turns a server JSON reply into one page of Resume entities. The string parse reads the top-level
 * "result" and "data" objects, passes "data" to the object parse and then attaches the Result to
 * the list. The object parse copies the paging counters and converts each object in "dataRows"
 * through Resume.parse.
 */
package com.ralleria.app.model.entity.list;

import com.ralleria.app.AppException;
import com.ralleria.app.model.Result;
import com.ralleria.app.model.entity.Resume;
import com.ralleria.app.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 简历列表
 */
public class ResumeList extends EntityList<Resume> {

    private static final long serialVersionUID = 461073339445897741L;

    /**
     * 全部
     */
    public static final int CATALOG_ALL = 1;

    public static ResumeList parse(final String json) throws AppException {
        ResumeList resultList = null;
        Result result = null;
        try {
            // Input that StringUtils.isNotEmpty rejects yields null. A reply without a "data"
            // object also yields null, and any "result" in it is dropped.
            if (StringUtils.isNotEmpty(json)) {
                JSONObject tempObject = new JSONObject(json);

                if (tempObject.optJSONObject("result") != null)
                    result = Result.parse(tempObject.getJSONObject("result"));

                if (tempObject.optJSONObject("data") != null)
                    resultList = parse(tempObject.getJSONObject("data"));

                if (result != null && resultList != null)
                    resultList.result = result;
            }
        } catch (Exception e) {
            // The raw JSON becomes the message of the wrapped cause. An AppException thrown by the
            // object parse is caught and wrapped here a second time.
            throw AppException.json(new Exception(json, e));
        }
        return resultList;
    }

    public static ResumeList parse(final JSONObject tempObject)
            throws AppException {
        try {
            ResumeList resultList = new ResumeList();

            resultList.pageNum = tempObject.optInt("pageNum");
            resultList.pageSize = tempObject.optInt("pageSize");
            resultList.pageCount = tempObject.optInt("pageCount");
            resultList.totalCount = tempObject.optInt("totalCount");

            JSONArray tempArray = tempObject.optJSONArray("dataRows");
            if (tempArray != null && tempArray.length() > 0) {

                for (int i = 0; i < tempArray.length(); i++) {

                    Resume entity = null;
                    // Null and non-object entries are skipped, so rows [{...}, null, 5] add one
                    // Resume. No id check is made on the parsed rows.
                    if (!tempArray.isNull(i)
                            && tempArray.optJSONObject(i) != null)
                        entity = Resume.parse(tempArray.getJSONObject(i));

                    if (entity != null)
                        resultList.getList().add(entity);
                }
            }
            return resultList;
        } catch (Exception e) {
            throw AppException.json(e);
        }
    }

}
