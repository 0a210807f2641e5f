/*
 * Lists stored push messages in a RecyclerView, one swipeable row per custom_content showing the
 * device, the date, the time and the alert text. setItems hands over the list that getItemCount
 * and bindItem read, and onCreateViewHolder and onBindViewHolder pass straight to buildViewHolder
 * and bindItem. Each bind looks up the device name in the database by the message uid. Each bind
 * also wires the row's delete button to remove the message from the database, from the list and
 * from the screen. Until setItems is called the adapter reports zero rows.
 */
package com.vs98.tsapp.others;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vs98.tsapp.R;
import com.vs98.tsapp.bean.custom_content;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

public class MsgAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<custom_content> items;
    /**
     * Both formatters render the same Calendar instant in the default time zone, one for the date
     * column and one for the time column.
     */
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;

    public MsgAdapter(Context context) {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        timeFormat = new SimpleDateFormat("HH:mm:ss");
        this.context = context;
    }

    /**
     * The list is kept by reference and no change is signalled here, so the caller must notify the
     * adapter after handing over a new list; deletes remove from this same list.
     */
    public void setItems(List<custom_content> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((MsgViewHolder) holder, position);
    }

    /**
     * Each row inflates swipe_menu_item without attaching it, since RecyclerView attaches rows
     * itself.
     */
    public MsgViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.swipe_menu_item, parent, false);
        return new MsgViewHolder(view);
    }

    /**
     * Returns before setting any text when the item is null. A message whose uid no stored DevItem
     * has shows that uid in place of the device name.
     */
    public void bindItem(final MsgViewHolder holder, final int position) {
        // A null holder gets nothing bound and no listeners.
        if (holder == null) {
            return;
        }
        final custom_content content = items.get(position);
        if (content == null) {
            return;
        }
        DevItem devItem = null;
        try {
            // Only the first DevItem whose devID equals the message uid is used; a DbException
            // leaves devItem null, so the row falls back to the uid.
            devItem = DBHelper.getInstance(context).selector(DevItem.class)
                    .where("devID", "=", content.getUid())
                    .findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        // event_time holds seconds; the cast to long comes before the multiply, so 1500000000 s
        // becomes 1500000000000 ms instead of overflowing int.
        calendar.setTimeInMillis((long) content.getEvent_time() * 1000);
        holder.devView.setText(context.getResources().getString(R.string.remote_playback_dev_list_dev) + ": " + (devItem == null ? content.getUid() : devItem.getDevName()));
        holder.dateView.setText(dateFormat.format(calendar.getTime()));
        holder.timeView.setText(timeFormat.format(calendar.getTime()));
        holder.contentView.setText(content.getAlert());
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The swipe menu is closed before the row goes, so the delete button does not stay
                // exposed.
                if (holder.swipeMenu.isMenuOpen()) {
                    holder.swipeMenu.closeMenu();
                }
                try {
                    // Every stored row with the same event_time is deleted, so two messages from
                    // the same second both leave the database while only this one leaves the list.
                    DBHelper.getInstance(context).delete(custom_content.class,
                            WhereBuilder.b("event_time", "=", content.getEvent_time()));
                } catch (DbException e) {
                    e.printStackTrace();
                }
                items.remove(content);
                // The position is read at click time rather than taken from the bound position,
                // because earlier removals shift the rows below them.
                notifyItemRemoved(holder.getAdapterPosition());
            }
        });
        // The handler does nothing.
        holder.swipeMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
    }

    @Override
    public int getItemCount() {
        // A list never set counts as empty, so nothing is bound before setItems.
        return items == null ? 0 : items.size();
    }

    /**
     * Holds the row's views, found once by id when the row is created, so binding does no lookups.
     */
    public class MsgViewHolder extends RecyclerView.ViewHolder {

        private SwipeMenuLayout swipeMenu;
        private TextView timeView;
        private TextView dateView;
        private TextView devView;
        private TextView contentView;
        private TextView deleteView;

        public MsgViewHolder(View itemView) {
            super(itemView);
            swipeMenu = (SwipeMenuLayout) itemView.findViewById(R.id.swipe_menu);
            timeView = (TextView) itemView.findViewById(R.id.msgTime);
            dateView = (TextView) itemView.findViewById(R.id.msgDate);
            devView = (TextView) itemView.findViewById(R.id.msgDev);
            contentView = (TextView) itemView.findViewById(R.id.msgContent);
            deleteView = (TextView) itemView.findViewById(R.id.tv_to_delete);
        }
    }
}
