/*
 * Holds the work order form for creating or editing an order. Each value is a String field with a
 * setter and no getter, and any field the caller never sets stays null. device_id and problem_id
 * sit beside the free-text device and problem fields, and list_id sits with the others.
 */
package com.tellefen.airepairmanage.entity;

/**
 * 类描述：创建/编辑工单提交的数据，字段名即提交给服务器的名字
 */

public class CreateModel {
    private String phone;
    private String telephone;
    private String name;
    private String gender;
    private String address;
    private String device;
    private String book_time;
    private String problem;
    private String device_id;
    private String problem_id;
    private String remark;
    /**
     * A plain String like the other fields; it stays null unless setList_id is called.
     */
    private String list_id;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setBook_time(String book_time) {
        this.book_time = book_time;
    }

    public void setProblem(String problem) {
        this.problem = problem;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setProblem_id(String problem_id) {
        this.problem_id = problem_id;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setList_id(String list_id) {
        this.list_id = list_id;
    }
}
