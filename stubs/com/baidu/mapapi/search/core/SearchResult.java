// Stand-in for the Baidu Map SDK's SearchResult, which no registry serves: the base of search answers, with their error.
package com.baidu.mapapi.search.core;

public class SearchResult {
    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND
    }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
