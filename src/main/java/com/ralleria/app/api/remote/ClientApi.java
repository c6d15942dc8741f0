/*
 * Builds request parameters for the client endpoints and hands each set, with the caller's
 * handler, to the inherited getResult or postResult. Each method returns at once, and any response
 * reaches the handler. The list, nearby-list, detail and table reads go through getResult, while
 * create and photo upload go through postResult. No state is shared, because each call makes its
 * own RequestParams. createClient sends only the fields that hold a value, and adds keyId and
 * timestamp only when the Client already carries them.
 */
package com.ralleria.app.api.remote;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralleria.app.AppContext;
import com.ralleria.app.bean.Pager;
import com.ralleria.app.model.entity.Client;
import com.ralleria.app.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Every method is static, so callers use ClientApi directly with no instance. DEF_PAGE_SIZE,
 * getResult and postResult all come from BaseApi.
 */
public class ClientApi extends BaseApi {

    /**
     * 获取客户列表
     *
     * @param catalog
     * @param pageIndex
     * @param property
     * @param keyword
     * @param handler
     */
    public static void getClientList(int catalog, int pageIndex, String property, String keyword,
                                     AsyncHttpResponseHandler handler) {
        // Delegates to the seven-argument overload with empty strings for orderBy and orderType.
        // The pageOrderBy and pageOrderType keys are still put, just with empty values.
        getClientList(catalog, pageIndex, property, keyword, "", "", handler);
    }

    /**
     * 获取客户列表
     *
     * @param catalog
     * @param pageIndex
     * @param property  分类ID
     * @param keyword   关键字
     * @param orderBy   排序字段
     * @param orderType 排序类型
     * @param handler
     */
    public static void getClientList(int catalog, int pageIndex, String property, String keyword,
                                     String orderBy, String orderType, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("catalog", catalog);
        params.put("pageIndex", pageIndex);
        // The caller does not choose the page size; the inherited DEF_PAGE_SIZE is always sent.
        // pageIndex therefore steps through pages of that fixed size.
        params.put("pageSize", DEF_PAGE_SIZE);
        params.put("pageProperty", property);
        params.put("pageKeyword", keyword);
        params.put("pageOrderBy", orderBy);
        params.put("pageOrderType", orderType);

        String url = "client!getList.action";
        getResult(url, params, handler);
    }

    /**
     * 获取客户列表
     *
     * @param catalog
     * @param keyId
     * @param pager
     * @param handler
     */
    public static void getClientList(int catalog, String keyId, Pager pager,
                                     AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("catalog", catalog);
        params.put("keyId", keyId);
        // Unlike the pageIndex overloads, paging and sorting come from the Pager. page, rows,
        // sidx, sord and the _startTime/_endTime range are copied as they are, and the request
        // goes to the getListFilter endpoint instead of getList.
        params.put("page", pager.page);
        params.put("rows", pager.rows);
        params.put("sidx", pager.sidx);
        params.put("sord", pager.sord);
        params.put("_startTime", pager._startTime);
        params.put("_endTime", pager._endTime);
        // _search tells the endpoint whether filters apply. With two rules in pager.filters, for
        // example, _search is true and the whole filters object is sent as one JSON string from
        // AppContext.gson(). With zero rules, _search is false and no filters key is put.
        if (pager.filters.rules.size() > 0) {
            params.put("_search", true);
            params.put("filters", AppContext.gson().toJson(pager.filters));
        } else {
            params.put("_search", false);
        }
        String url = "client!getListFilter.action";
        getResult(url, params, handler);
    }

    /**
     * 获取附近客户列表
     *
     * @param coorType
     * @param latitude
     * @param longitude
     * @param radius
     * @param handler
     */
    public static void getNearbyClientList(String coorType, double latitude, double longitude, double radius,
                                           AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // The argument is named coorType but goes out under the key coordType, the same key
        // createClient uses for the Client's coordinate type.
        params.put("coordType", coorType);
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        // Latitude, longitude and radius are sent as given, with none of the greater-than-zero
        // tests that createClient applies.
        params.put("radius", radius);

        String url = "client!getNearbyList.action";
        getResult(url, params, handler);
    }

    /**
     * 获取客户详情
     *
     * @param keyId
     * @param handler
     */
    public static void getClientDetail(String keyId, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("keyId", keyId);

        String url = "client!getDetail.action";
        getResult(url, params, handler);
    }
    
    /**
     * 获取客户名称
     *
     * @param keyId
     * @param handler
     */
    public static void getClientTable(String keyId, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("keyId", keyId);

        String url = "client!getTable.action";
        getResult(url, params, handler);
    }

    /**
     * 保存客户
     *
     * @param client
     * @param handler
     */
    public static void createClient(Client client, AsyncHttpResponseHandler handler) {
        // Each field is added only when StringUtils.isNotEmpty accepts it, so an unset field is
        // left out rather than sent empty. Entity fields use client.-prefixed keys, while the
        // category, type, industry and source ids, photo ids and location data use bare keys.
        RequestParams params = new RequestParams();
        if (StringUtils.isNotEmpty(client.getApino())) {
            params.put("client.apino", client.getApino());
        }
        if (StringUtils.isNotEmpty(client.getName())) {
            params.put("client.name", client.getName());
        }
        if (StringUtils.isNotEmpty(client.getNickName())) {
            params.put("client.nickName", client.getNickName());
        }
        if (StringUtils.isNotEmpty(client.getInvoiceTitle())) {
            params.put("client.invoiceTitle", client.getInvoiceTitle());
        }
        if (StringUtils.isNotEmpty(client.getCategoryId())) {
            params.put("categoryId", client.getCategoryId());
        }
        if (StringUtils.isNotEmpty(client.getTypeId())) {
            params.put("typeId", client.getTypeId());
        }
        if (StringUtils.isNotEmpty(client.getIndustryId())) {
            params.put("industryId", client.getIndustryId());
        }
        if (StringUtils.isNotEmpty(client.getSourceId())) {
            params.put("sourceId", client.getSourceId());
        }
        if (StringUtils.isNotEmpty(client.getProvince())) {
            params.put("client.province", client.getProvince());
        }
        if (StringUtils.isNotEmpty(client.getCity())) {
            params.put("client.city", client.getCity());
        }
        if (StringUtils.isNotEmpty(client.getCounty())) {
            params.put("client.county", client.getCounty());
        }
        if (StringUtils.isNotEmpty(client.getAddress())) {
            params.put("client.address", client.getAddress());
        }
        if (StringUtils.isNotEmpty(client.getPost())) {
            params.put("client.post", client.getPost());
        }
        if (StringUtils.isNotEmpty(client.getTel())) {
            params.put("client.tel", client.getTel());
        }
        if (StringUtils.isNotEmpty(client.getFax())) {
            params.put("client.fax", client.getFax());
        }
        if (StringUtils.isNotEmpty(client.getWeb())) {
            params.put("client.web", client.getWeb());
        }
        if (StringUtils.isNotEmpty(client.getRemark())) {
            params.put("client.remark", client.getRemark());
        }
        if (StringUtils.isNotEmpty(client.getStaffScale())) {
            params.put("client.staffScale", client.getStaffScale());
        }
        if (StringUtils.isNotEmpty(client.getAreaScale())) {
            params.put("client.areaScale", client.getAreaScale());
        }
        if (StringUtils.isNotEmpty(client.getProduceScale())) {
            params.put("client.produceScale", client.getProduceScale());
        }
        if (StringUtils.isNotEmpty(client.getSalesScale())) {
            params.put("client.salesScale", client.getSalesScale());
        }

        // clientPhotoIds is passed as the single string the Client holds; this method puts no
        // files.
        if (StringUtils.isNotEmpty(client.getClientPhotoIds())) {
            params.put("clientPhotoIds", client.getClientPhotoIds());
        }

        if (StringUtils.isNotEmpty(client.getCoordType())) {
            params.put("coordType", client.getCoordType());
        }
        // Each numeric location value is sent only when greater than zero, so 0 counts as unset. A
        // negative coordinate, such as a latitude of -33.9, also fails this test and is left out.
        if (client.getLatitude() > 0) {
            params.put("latitude", client.getLatitude());
        }
        if (client.getLongitude() > 0) {
            params.put("longitude", client.getLongitude());
        }
        if (client.getRadius() > 0) {
            params.put("radius", client.getRadius());
        }
        if (StringUtils.isNotEmpty(client.getFullAddress())) {
            params.put("fullAddress", client.getFullAddress());
        }

        // keyId is added only when the Client already has an id, and timestamp only when it
        // carries one. Otherwise the create endpoint receives neither key.
        if (StringUtils.isNotEmpty(client.getId())) {
            params.put("keyId", client.getId());
        }
        if (StringUtils.isNotEmpty(client.getTimestamp())) {
            params.put("timestamp", client.getTimestamp());
        }

        String url = "client!create.action";
        // Saving goes through postResult, unlike the reads above, which use getResult.
        postResult(url, params, handler);
    }

    /**
     * Both puts sit inside the try because putting a File can throw FileNotFoundException. keyId
     * is put first, so if the file cannot be used, keyId is still in params. In that case the
     * stack trace is printed and the request is posted without clientPhoto.
     */
    public static void uploadClientPhoto(String keyId, File file, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        try {
            params.put("keyId", keyId);
            params.put("clientPhoto", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        String url = "client!uploadPhoto.action";
        postResult(url, params, handler);
    }
}
