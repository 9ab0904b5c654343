/*
 * Backs a list of blog posts: getView inflates a row once, keeps its three text views in a holder
 * stored as the row's tag, and on reuse fills them from the post at that position. getCount and
 * getItem read the very list passed to the constructor, not a copy, so the adapter shows whatever
 * that list holds when the list view next asks.
 */
package com.talbeno.pocketpill.drugdictionary.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.model.Post;

import java.util.List;

/**
 * Lists blog posts with their title, date and excerpt; the rendered HTML of title and excerpt is
 * shown as styled text.
 */
public class PostAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    List<Post> postList;

    public PostAdapter(Context context, List<Post> postList) {
        this.postList = postList;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return postList.size();
    }

    @Override
    public Post getItem(int position) {
        return postList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id changes when posts are added or removed ahead of
        // it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PostViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.post_list_item, parent, false);
            holder = new PostViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // Rows made by this adapter carry a PostViewHolder tag from the branch above, so the
            // cast holds for any view it recycles.
            holder = (PostViewHolder) convertView.getTag();
        }

        Post post = postList.get(position);
        // Each field falls back to empty text when its value is missing, so a recycled row never
        // keeps the previous post's text.
        holder.postTitleTv.setText(post.getTitle() != null && post.getTitle().getRendered() != null
                ? Html.fromHtml(post.getTitle().getRendered()) : "");
        // Only the date part of the ISO value, for example "2017-05-02".
        holder.postDateTv.setText(post.getDate() != null && post.getDate().length() > 9 ? post.getDate().substring(0, 10) : "");
        holder.postExcerptTv.setText(post.getExcerpt() != null && post.getExcerpt().getRendered() != null
                ? Html.fromHtml(post.getExcerpt().getRendered()) : "");
        return convertView;
    }

    private static class PostViewHolder {
        TextView postTitleTv, postDateTv, postExcerptTv;

        PostViewHolder(View view) {
            postTitleTv = (TextView) view.findViewById(R.id.postTitleTv);
            postDateTv = (TextView) view.findViewById(R.id.postDateTv);
            postExcerptTv = (TextView) view.findViewById(R.id.postExcerptTv);
        }
    }
}
