/*
 * Supplies the rows of the song list, reusing recycled row views through a holder stored in each
 * view's tag. The row whose position equals MainActivity.play_id is marked as the current track,
 * and its animation bar runs only while the activity's player is playing.
 */
package com.jalbebex.smartbulb;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class MusicListAdapter extends BaseAdapter {
    private List<MusicBean> list;

    public MusicListAdapter(List<MusicBean> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain list positions, so they shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //优化listView机制 和ViewHolder模式
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            // Inflated with no parent, so layout attributes on the item layout's root view are not
            // applied.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_list_item, null);
            holder.name = convertView.findViewById(R.id.music_list_item_name);
            holder.author = convertView.findViewById(R.id.music_list_item_author);
            holder.time = convertView.findViewById(R.id.music_list_item_time);
            holder.itemLayout = convertView.findViewById(R.id.music_list_item_bg_layout);
            holder.index = convertView.findViewById(R.id.index_textView);
            holder.animationBar= convertView.findViewById(R.id.music_item_log);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        MusicBean musicBean = list.get(position);
        holder.name.setText(musicBean.getMusicName());
        holder.author.setText(musicBean.getMusicArtist());
        holder.time.setText(MusicBean.showTime(musicBean.getMusicDuration()));
        // One-based and zero-padded to two digits: position 0 shows 01, and position 99 shows 100.
        holder.index.setText(String.format("%02d", position + 1));
        // Both branches set every color and visibility, because a recycled row may still carry the
        // other branch's look.
        if (position == MainActivity.play_id) {
            //当此歌曲正在播放时的背景色改变
            holder.itemLayout.setBackgroundColor(Color.parseColor("#e62129"));
            holder.name.setTextColor(Color.WHITE);
            holder.author.setTextColor(Color.WHITE);
            holder.time.setTextColor(Color.WHITE);
            holder.index.setVisibility(View.INVISIBLE);
            holder.animationBar.setVisibility(View.VISIBLE);
            // Requires the list's context to be MainActivity; the cast fails for any other
            // context.
            MainActivity mainActivity= (MainActivity) parent.getContext();
            if (mainActivity.mMediaPlayer!=null&&mainActivity.mMediaPlayer.isPlaying()) {
                holder.animationBar.setPlayAnimation(true);
            } else {
                holder.animationBar.setPlayAnimation(false);
            }
        } else {
            holder.itemLayout.setBackgroundColor(Color.WHITE);
            int color = Color.parseColor("#2b2b2b");
            holder.name.setTextColor(color);
            holder.author.setTextColor(color);
            holder.time.setTextColor(color);
            holder.index.setVisibility(View.VISIBLE);
            holder.animationBar.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    private class Holder {
        private TextView name;
        private TextView author;
        private TextView time;
        private TextView index;
        private RelativeLayout itemLayout;
        private PlayingAnimationBar animationBar;
    }
}
