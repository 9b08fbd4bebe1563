package com.baidu.mapapi.search.sug;

/**
 * Stand-in for the Baidu search SDK's SuggestionSearchOption: the text to find places for.
 */
public class SuggestionSearchOption {

    String mKeyword;

    public SuggestionSearchOption keyword(String keyword) {
        mKeyword = keyword;
        return this;
    }
}
