/*
 * Response holder for the filter options: a code plus a FilterBean with four option lists, for
 * status, creator_id, dispatcher_id and executor_id. Every option type extends OptionBean, so a
 * screen can display and tick any of the lists through the same id, name and isChoice members.
 */
package com.tellefen.airepairmanage.entity;

import java.util.List;

/**
 * 类描述：筛选条件选项
 */

public class FilterModel {
    private String code;
    private String msg;
    private FilterBean result;

    public String getCode() {
        return code;
    }

    public FilterBean getResult() {
        return result;
    }

    public static class FilterBean {
        private List<StatusBean> status;
        private List<CreatorIdBean> creator_id;
        private List<DispatcherIdBean> dispatcher_id;
        private List<ExecutorIdBean> executor_id;

        public List<StatusBean> getStatus() {
            return status;
        }

        public List<CreatorIdBean> getCreator_id() {
            return creator_id;
        }

        public List<DispatcherIdBean> getDispatcher_id() {
            return dispatcher_id;
        }

        public List<ExecutorIdBean> getExecutor_id() {
            return executor_id;
        }

        /**
         * 一个筛选选项：id、名称，以及是否被选中（只在本地使用）
         */
        public static class OptionBean {
            private int id;
            private String name;
            /**
             * Starts as false for each option and changes only through setIsChoice.
             */
            private boolean isChoice;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public boolean getIsChoice() {
                return isChoice;
            }

            public void setIsChoice(boolean isChoice) {
                this.isChoice = isChoice;
            }
        }

        /**
         * These four subclasses add nothing; they only give each of the four lists its own element
         * type.
         */
        public static class StatusBean extends OptionBean {
        }

        public static class CreatorIdBean extends OptionBean {
        }

        public static class DispatcherIdBean extends OptionBean {
        }

        public static class ExecutorIdBean extends OptionBean {
        }
    }
}
