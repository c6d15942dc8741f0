/*
 * Holds the query state for one list request: a Filter, a page number, rows per page, sort column
 * and order, and two time bounds. The three methods only change the page number.
 */
package com.ralleria.app.bean;

import com.ralleria.app.utils.TDevice;

public class Pager {

    public Filter filters;
    public int page;
    public int rows;
    public String sidx;
    public String sord;

    public long _startTime;
    public long _endTime;

    public Pager() {
        filters = new Filter();
        page = 0;
        rows = TDevice.getPageSize();
        sidx = "";
        sord = "";
        _startTime = 0;
        _endTime = 0;
    }



    /**
     * 不分页
     */
    public void noPage() {
        this.page = 0;
    }

    /**
     * 第一页
     */
    public void firstPage() {
        this.page = 1;
    }

    /**
     * 下一页
     */
    public void nextPage() {
        // Starting from the constructor's page 0, the first call gives page 1.
        this.page++;
    }

}
