/*
 * Fetches search results for one engine one page at a time and shows them in a pull-to-load list,
 * with a sort selector and an optional rating bar. newInstance stores keyword and engineid as
 * arguments. onCreateView binds the inherited view fields and reads the initially checked sort
 * button into checkid. Each getsearchlist call advances the inherited pagecount and converts the
 * keyword to UTF-8 byte values with utf16to8, then to lowercase hex with str2HexStr. It adds the
 * page and a sort suffix to a decoded base address, stores the result in url and passes it to
 * SearchResultUtil.getBT8688. A new sort choice updates checkid and then calls switchsort.
 */
package com.ralvanix.search.fragment;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import com.ralvanix.search.R;
import com.ralvanix.search.po.SearchItem;
import com.ralvanix.search.util.AESURL;
import com.ralvanix.search.util.SearchResultUtil;
import com.ralvanix.search.util.SharePersistent;

import java.util.List;

/**
 * Use the {@link BT8688Fragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BT8688Fragment extends SearchResultFragment implements RadioGroup.OnCheckedChangeListener {
    private RadioGroup radioGroup;
    /**
     * Holds the id of the checked sort button, taken at view creation and on every change.
     * getsearchlist maps it to a URL suffix. The value is -1 when no button is checked, and then
     * no suffix is added.
     */
    private int checkid;
    public BT8688Fragment() {
        // Required empty public constructor
    }
    /**
     * Passes the query and engine id in the argument Bundle, which Android keeps when it recreates
     * the fragment, because the empty constructor cannot receive them.
     */
    public static BT8688Fragment newInstance(String keyword, String engineid) {
        BT8688Fragment fragment = new BT8688Fragment();
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        args.putString("engineid", engineid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v= inflater.inflate(R.layout.fragment_bt8688, container, false);
        radioGroup = v.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        checkid=radioGroup.getCheckedRadioButtonId();
        empty=v.findViewById(R.id.empty);
        rateinfo=v.findViewById(R.id.rateinfo);
        ratebar=v.findViewById(R.id.rate);
        // When the stored flag for this engineid is true, the rating prompt and bar are hidden and
        // no listener is attached. Otherwise only a rating set by the user is sent to submitscore,
        // rounded to a whole number, so 3.5 stars sends 4.
        if(SharePersistent.getInstance().getrateBoolean(getActivity(),engineid)){
            rateinfo.setVisibility(View.GONE);
            ratebar.setVisibility(View.GONE);

        }else{
            ratebar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    if (fromUser)
                        submitscore(Math.round(rating));
                }
            });
        }

        swipeToLoadLayout=v.findViewById(R.id.swipeToLoadLayout);
        resultRecycle=v.findViewById(R.id.swipe_target);
        resultRecycle.setLayoutManager(new LinearLayoutManager(getActivity()));
        resultRecycle.setItemAnimator(new DefaultItemAnimator());
        // Tells RecyclerView that changes to the adapter contents do not change its own size, so
        // it can skip relayout of itself.
        resultRecycle.setHasFixedSize(true);
        return v;
    }
    @Override
    public List<SearchItem> getsearchlist() {
        // The counter is advanced before the address is built, so each call requests the page
        // after the one before.
        pagecount++;
        try {
            StringBuilder stringBuilder = new StringBuilder();
            // Example: keyword "a" on page 2, sorted by createtime, gives the decoded base
            // followed by "61-2-id.html". The keyword "é" would contribute "c3a9".
            stringBuilder.append(AESURL.decode("EF823491CE8FFDF2C5D2B39A34C9E6833358E953BABBBD3715A8BE87D43BAAAD")).append(str2HexStr(utf16to8(keyword))).append("-").append(pagecount);
            // The xiangguan choice still adds a bare "-", so the address ends in "-2-.html". An id
            // that matches no branch ends in "-2.html".
            if(checkid==R.id.xiangguan){
                stringBuilder.append("-");
            }else if(checkid==R.id.createtime){
                stringBuilder.append("-id");
            }
            else if(checkid==R.id.filesize){
                stringBuilder.append("-length");
            }
            else if(checkid==R.id.hot){
                stringBuilder.append("-requests");
            }
            url = stringBuilder.append(".html").toString();
            List<SearchItem> sl = SearchResultUtil.getBT8688(url);
            // An empty list is returned as null, the same value returned when an exception is
            // caught below.
            if (sl != null && sl.size() != 0)
                return sl;
            else
                return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The new id is stored before switchsort runs, so any address built afterwards uses the
        // new sort.
        checkid=checkedId;
        switchsort();
    }
    /**
     * Appends the value of each char in lowercase hex with no separator. Input comes from
     * utf16to8, whose chars hold byte values, so "Aé" becomes "41c3a9".
     */
    private String str2HexStr(String str)
    {
        String result2="";
        for(int i=0;i<str.length();i++){
            result2+=Integer.toHexString(str.codePointAt(i));
        }
        return  result2;
    }


    /**
     * Joins the given code points into a String. Character.toChars would emit a surrogate pair
     * above 0xFFFF, but utf16to8 passes only values up to 0xFF.
     */
    public String fromCharCode(int ...param)
    {
        StringBuilder sb = new StringBuilder(param.length);
        for (int e : param)
        {
            sb.append(Character.toChars(e));
        }
        return sb.toString();
    }

    /**
     * Re-encodes the string so that each output char holds one UTF-8 byte value, while ASCII
     * characters pass through unchanged. For example, "€" (0x20AC) becomes the chars 0xE2, 0x82
     * and 0xAC.
     */
    private String utf16to8(String str) {
        String out;
        int len;
        out = "";
        len = str.length();
        for (int i = 0; i < len; i++) {
            int codes = str.codePointAt(i);
            // Each char becomes one to three chars holding UTF-8 byte values, e.g. 0xE9 gives 0xC3
            // 0xA9; a code point past 0xFFFF (a surrogate pair) becomes four. A value of 0 falls
            // to the two-byte branch.
            if ((codes >= 0x0001) && (codes <= 0x007F)) {
                out += str.charAt(i);
            } else if (codes > 0xFFFF) {
                out += fromCharCode(((codes >> 18) & 0x07) | 0xF0);
                out += fromCharCode(((codes >> 12) & 0x3F) | 0x80);
                out += fromCharCode(((codes >> 6) & 0x3F) | 0x80);
                out += fromCharCode(((codes >> 0) & 0x3F) | 0x80);
                // A code point above 0xFFFF spans two chars, so the index also steps past the low
                // surrogate that has just been encoded.
                i++;
            } else if (codes > 0x07FF) {
                out += fromCharCode(((codes >> 12) & 0x0F) | 0xE0);
                out += fromCharCode(((codes >> 6) & 0x3F) | 0x80);
                out += fromCharCode(((codes >> 0) & 0x3F) | 0x80);
            } else {
                out += fromCharCode(((codes >> 6) & 0x1F) | 0xC0);
                out += fromCharCode(((codes >> 0) & 0x3F) | 0x80);
            }
        }
        return out;
    }
}
