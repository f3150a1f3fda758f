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

        public static class StatusBean {
            private int id;
            private String name;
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

        public static class CreatorIdBean {
            private int id;
            private String name;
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

        public static class DispatcherIdBean {
            private int id;
            private String name;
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

        public static class ExecutorIdBean {
            private int id;
            private String name;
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
    }
}
