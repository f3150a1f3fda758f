/*
 * Holds the parsed search ranges: a string code and a list of groups. Each group is a list of name
 * and key pairs, one per choice.
 */
package com.tellefen.airepairmanage.entity;

import java.util.List;

/**
 * 类描述：搜索范围，每组一个列表
 */

public class SearchConditionModel {
    private String code;
    private String msg;
    /**
     * Nested lists keep the grouping. The outer index selects a group and the inner index selects
     * one choice within it.
     */
    private List<List<ConditionBean>> result;

    public String getCode() {
        return code;
    }

    public List<List<ConditionBean>> getResult() {
        return result;
    }

    public static class ConditionBean {
        private String name;
        private String key;

        public String getName() {
            return name;
        }

        public String getKey() {
            return key;
        }
    }
}
