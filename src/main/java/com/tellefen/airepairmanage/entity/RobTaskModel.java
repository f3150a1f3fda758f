/*
 * Holds the parsed list of orders that can be grabbed: a numeric code and a list of entries, each
 * with an id, device, problem, address and creation time, all kept as strings. Getters are given
 * for the code and the list, and for every field of an entry.
 */
package com.tellefen.airepairmanage.entity;

import java.util.List;

/**
 * 类描述：可抢工单列表，code为数字
 */

public class RobTaskModel {
    private int code;
    private String msg;
    /**
     * May be null when the payload has no result, so callers should check before iterating.
     */
    private List<RobTaskBean> result;

    public int getCode() {
        return code;
    }

    public List<RobTaskBean> getResult() {
        return result;
    }

    public static class RobTaskBean {
        private String listid;
        private String device;
        private String problem;
        private String addresses;
        private String create_time;

        public String getListid() {
            return listid;
        }

        public String getDevice() {
            return device;
        }

        public String getProblem() {
            return problem;
        }

        public String getAddresses() {
            return addresses;
        }

        public String getCreate_time() {
            return create_time;
        }
    }
}
