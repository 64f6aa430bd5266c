/*
 * Binds search results to a RecyclerView, optionally preceded by one banner row. When
 * CommUtil.ADOPEN is set, getItemCount adds one to the list size, getItemViewType marks position 0
 * as the banner, and onBindViewHolder reads list entry position - 1, so the three methods must
 * agree on that flag. onCreateViewHolder inflates a banner or result layout per view type, picking
 * the banner layout by CommUtil.ADTYPE. Result titles pass through getsp, which colours each
 * occurrence of the search keyword, and clicks on rows and on the banner go to the single
 * OnItemClickListener.
 */
package com.ralvanix.search.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.ralvanix.search.R;
import com.ralvanix.search.custominterface.OnItemClickListener;
import com.ralvanix.search.po.SearchItem;
import com.ralvanix.search.util.CommUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * recycle view adapter
 */
public class SearchRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Result rows in display order; when null or empty, getItemCount reports no rows at all.
     */
    private List<SearchItem> list;
    /**
     * Text coloured in each title by getsp; it is matched literally and case-sensitively.
     */
    private String keyword;
    /**
     * Glide request manager used to load CommUtil.ADIMG into the banner image.
     */
    RequestManager glide;
    /**
     * Receiver for row and banner clicks; stays null until setOnItemClickListener runs.
     */
    OnItemClickListener listener;

    public SearchRecycleViewAdapter(RequestManager glide, String keyword, List<SearchItem> list) {
        this.glide = glide;
        this.keyword = keyword;
        this.list = list;
    }

    //interface
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // View types are the ordinals of ITEM_TYPE, matching what getItemViewType returns.
        if (viewType == ITEM_TYPE.ITEM_TYPE_BANNER.ordinal()) {
            // ADTYPE 1 selects the ad_header layout and any other value the alternative banner
            // layout; both are wrapped in BannerViewHolder, so both need the head and magnetinfo
            // views.
            if (CommUtil.ADTYPE == 1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_header, parent, false);
                holder = new BannerViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.xiaomi, parent, false);
                holder = new BannerViewHolder(view);
            }
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_RESULT.ordinal()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_result_item, parent, false);
            holder = new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_result_item, parent, false);
            holder = new ViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With the banner shown, adapter position 1 is list index 0, so the listener
                    // receives a list index; a tap on position 3 reports 2.
                    if (CommUtil.ADOPEN) {
                        listener.onItemClick(position - 1);
                    } else {
                        listener.onItemClick(position);
                    }
                }
            });

            // Same offset as the click handler: with the banner, position 1 binds list.get(0).
            if (CommUtil.ADOPEN){
                ViewHolder myholder=(ViewHolder)holder;
                myholder.size.setText(list.get(position - 1).getSize());
                myholder.title.setText(getsp(list.get(position - 1).getTitle()));
                myholder.time.setText(list.get(position - 1).getTime());
            }else {
                ViewHolder myholder=(ViewHolder)holder;
                myholder.size.setText(list.get(position).getSize());
                myholder.title.setText(getsp(list.get(position).getTitle()));
                myholder.time.setText(list.get(position).getTime());
            }
        } else if (holder instanceof BannerViewHolder) {
            // setOnItemClickListener must be called before any row is clicked, because listener
            // is used without a null check.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    listener.onBannerClick();
                }
            });
            BannerViewHolder bannerholder = (BannerViewHolder) holder;
            // Banner text and image come from CommUtil statics, not from list.
            bannerholder.adstr.setText(CommUtil.ADSTR);
            glide.load(CommUtil.ADIMG).into(bannerholder.ad);
        }
    }

    /**
     * add the keyword mark color
     */
    public SpannableString getsp(String title) {
        SpannableString str = new SpannableString(title);
        // Pattern.quote makes regex characters in the keyword match literally, so a keyword like
        // a+b matches only the text a+b.
        Pattern pattern = Pattern.compile(Pattern.quote(keyword));  //turn the keyword to pattern
        Matcher matcher = pattern.matcher(title);   //match the title
        // Each find resumes after the previous match, so overlapping occurrences are not coloured
        // twice; keyword ab in abXab gives spans 0-2 and 3-5.
        while (matcher.find()) {   //match the keyword in the title
            int start = matcher.start();
            int end = matcher.end();
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to text inserted at either
            // edge of a match.
            str.setSpan(new ForegroundColorSpan(Color.parseColor("#EA4335")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return str;
    }

    @Override
    public int getItemCount() {
        // A non-empty list gains one extra row for the banner; an empty or null list shows
        // nothing, banner included.
        if (CommUtil.ADOPEN) {
            if (list == null || list.size() == 0) {
                return 0;
            } else {
                return list.size() + 1;
            }

        } else {
            if (list == null || list.size() == 0) {
                return 0;
            } else {
                return list.size();
            }

        }
    }

    public enum ITEM_TYPE {
        ITEM_TYPE_BANNER,
        ITEM_TYPE_RESULT
    }

    @Override
    public int getItemViewType(int position) {
        // Without ads every position is a result row; with ads only position 0 is the banner.
        if (CommUtil.ADOPEN == false) {
            return ITEM_TYPE.ITEM_TYPE_RESULT.ordinal();
        } else {
            if (position == 0) {
                return ITEM_TYPE.ITEM_TYPE_BANNER.ordinal();
            } else {
                return ITEM_TYPE.ITEM_TYPE_RESULT.ordinal();
            }
        }
    }


    /**
     * item viewholder
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView size;
        public TextView time;

        public ViewHolder(View itemView) {
            super(itemView);
            // magnetinfo shows the highlighted title, zanknum the size and time1 the time.
            this.title = itemView.findViewById(R.id.magnetinfo);
            this.size = itemView.findViewById(R.id.zanknum);
            this.time = itemView.findViewById(R.id.time1);
        }

    }

    /**
     * banner viewholder
     */
    public static class BannerViewHolder extends RecyclerView.ViewHolder {

        public TextView adstr;
        public ImageView ad;

        public BannerViewHolder(View itemView) {
            super(itemView);
            // The banner reuses the magnetinfo id for its caption text.
            this.ad = itemView.findViewById(R.id.head);
            this.adstr = itemView.findViewById(R.id.magnetinfo);
        }
    }
}
