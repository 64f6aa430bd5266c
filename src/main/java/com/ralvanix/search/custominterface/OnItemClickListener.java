package com.ralvanix.search.custominterface;

/**
 * custom interface,the click listener for the banner and magnetic link
 *
 */
public interface OnItemClickListener {

    /**
     * The position is an index into the result list, with the banner row already excluded.
     */
    void onItemClick(final int position);

    void onBannerClick();
}
