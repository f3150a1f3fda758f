/*
 * Callback that reports a task count for a given state value.
 */
package com.tellefen.airepairmanage.base;

/**
 * 类描述：该接口用于传递不同状态的任务数量
 */
public interface IChangeTaskCountListener {
    void changeTaskCount(int state, int count);
}
