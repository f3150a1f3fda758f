/*
 * Response holder for adding a remark; result carries the remarks as RemarkBean items.
 */
package com.tellefen.airepairmanage.entity;

import java.util.List;

/**
 * 类描述：写备注的返回结果（全部备注）
 */

public class RemarkModel {
    private String code;
    private String msg;
    private List<RemarkBean> result;

    public String getCode() {
        return code;
    }

    public List<RemarkBean> getResult() {
        return result;
    }
}
