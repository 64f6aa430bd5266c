package com.ralvanix.search.data;

/**
 * the enum for book loading status
 */
public enum BookStatus {

    NO_PRE_PAGE, // no more pre page data
    NO_NEXT_PAGE, // no more next page data

    /**
     * Failures in the previous and next directions are reported separately.
     */
    PRE_CHAPTER_LOAD_FAILURE, // pre page load failure
    NEXT_CHAPTER_LOAD_FAILURE, // next page load failure

    LOAD_SUCCESS // load success
}
