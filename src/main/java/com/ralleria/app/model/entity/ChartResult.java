/*
 * Holds one chart data point, made of a name, a current value and a target, parsed from server
 * JSON. The string parse unwraps the envelope's "result" and "data" objects and passes "data" to
 * the JSONObject parse, which also fills the inherited id, date and creator fields.
 */
package com.ralleria.app.model.entity;

import com.ralleria.app.AppException;
import com.ralleria.app.model.Result;
import com.ralleria.app.utils.StringUtils;

import org.json.JSONObject;

public class ChartResult extends Entity {
    private static final long serialVersionUID = 8188674633587397161L;
    private String name;
    private double value;//当前值
    private double target;//目标

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public double getTarget() {
        return target;
    }

    public void setTarget(double target) {
        this.target = target;
    }


    /**
     * Returns null for empty input or when "data" is missing or not an object. Any exception is
     * rethrown as AppException.json, with the raw text as its message.
     */
    public static ChartResult parse(String json) throws AppException {

        ChartResult evaluateResult = null;
        Result result = null;
        try {
            if (StringUtils.isNotEmpty(json)) {
                JSONObject object = new JSONObject(json);
                if (object.optJSONObject("result") != null)
                    result = Result.parse(object.getJSONObject("result"));
                if (object.optJSONObject("data") != null)
                    evaluateResult = parse(object.getJSONObject("data"));
                // The status is attached only when both envelope parts were parsed.
                if (result != null && evaluateResult != null)
                    evaluateResult.result = result;
            }
        } catch (Exception e) {
            throw AppException.json(new Exception(json, e));
        }
        return evaluateResult;
    }


    /**
     * Expects a non-null object; any exception thrown while reading is wrapped by the catch as
     * AppException.json.
     */
    public static ChartResult parse(JSONObject tempObject) throws AppException {
        try {
            ChartResult evaluateResult = new ChartResult();
            evaluateResult.id = tempObject.optString("id");
            evaluateResult.createDate = tempObject.optString("createDate");
            evaluateResult.modifyDate = tempObject.optString("modifyDate");
            evaluateResult.createrId = tempObject.optString("createrId");
            evaluateResult.createrName = tempObject.optString("createrName");
            // Only a non-empty face key id gets the file-download URL prefix; otherwise
            // createrFace stays null.
            if (StringUtils.isNotEmpty(tempObject.optString("createrFace")))
                evaluateResult.createrFace = "http://files.example/us/com/file.action?keyId="
                        + tempObject.getString("createrFace");
            evaluateResult.name = tempObject.optString("name");
            evaluateResult.value = tempObject.optDouble("value");
            evaluateResult.target = tempObject.optDouble("target");
            return evaluateResult;
        } catch (Exception e) {
            throw AppException.json(e);
        }
    }
}
