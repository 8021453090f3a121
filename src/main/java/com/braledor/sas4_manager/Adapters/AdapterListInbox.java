/*
 * Binds a list of UserData records into RecyclerView rows, showing username, profile name, display
 * name, balance and a status icon with a letter. It also tracks multi-selection by adapter
 * position in a SparseBooleanArray. toggleSelection flips an entry and asks for that row to be
 * rebound, and onBindViewHolder then calls toggleCheckedIcon to swap the avatar layout for the
 * checked layout. Taps and long presses go to an optional OnClickListener, along with the bound
 * item and its position.
 */
package com.braledor.sas4_manager.Adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.braledor.sas4_manager.Models.UserData;
import com.braledor.sas4_manager.NetworkService.ApiUtils;
import com.braledor.sas4_manager.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterListInbox extends RecyclerView.Adapter<AdapterListInbox.ViewHolder> {
    private List<UserData> items;
    private OnClickListener onClickListener = null;
    /**
     * Each ViewHolder constructor sets this to its row view, so it holds the most recently created
     * row; binding uses it only to reach a Context for string resources.
     */
    private View mView;
    /**
     * Holds only selected positions, because toggleSelection deletes keys rather than storing
     * false, so size() equals the number of selected rows.
     */
    private SparseBooleanArray selected_items;
    /**
     * Position last passed to toggleSelection, or -1; it is cleared when that row is rebound or
     * when an item is removed.
     */
    private int current_selected_idx = -1;

    public interface OnClickListener {
        void onItemClick(View view, UserData obj, int position);

        void onItemLongClick(View view, UserData obj, int pos);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * The list is kept by reference, so removeData also changes the caller's list; the context
     * argument is not stored.
     */
    public AdapterListInbox(Context context, List<UserData> items) {
        this.items = items;
        selected_items = new SparseBooleanArray();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private CircularImageView image;
        private ImageView image_status1, image_status;
        private TextView fName, username, image_letter, txt_balance, profile_name;
        private RelativeLayout lyt_checked, lyt_image;
        private View lyt_parent;

        ViewHolder(View itemView) {
            super(itemView);
            username = itemView.findViewById(R.id.usersList_username);
            fName = itemView.findViewById(R.id.usersList_name);
            txt_balance = itemView.findViewById(R.id.txt_balance);
            profile_name = itemView.findViewById(R.id.usersList_profile);
            image_status1 = itemView.findViewById(R.id.image_status1);
            image_letter = itemView.findViewById(R.id.image_letter);
            image = itemView.findViewById(R.id.image);
            image_status = itemView.findViewById(R.id.image_status);
            lyt_checked = itemView.findViewById(R.id.lyt_checked);
            lyt_image = itemView.findViewById(R.id.lyt_image);
            lyt_parent = itemView.findViewById(R.id.lyt_parent);
            mView = itemView;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_inbox, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final UserData inbox = items.get(position);
        holder.username.setText(inbox.getUsername());
        holder.profile_name.setText(inbox.getProfileDetails().getName());
        String name;
        // Name examples: "Ann"/"Lee" gives "Ann Lee", "Ann"/null gives "Ann", and null/null or
        // ""/"" give no_name. One empty part keeps the space, so "Ann"/"" gives "Ann ".
        if (inbox.getFirstname() == null && inbox.getLastname() == null)
            name = mView.getContext().getString(R.string.no_name);
        else if (inbox.getFirstname() != null && inbox.getLastname() != null) {
            if (inbox.getFirstname().equals("") && inbox.getLastname().equals(""))
                name = mView.getContext().getString(R.string.no_name);
            else
                name = inbox.getFirstname() + " " + inbox.getLastname();
        } else if (inbox.getFirstname() != null)
            name = inbox.getFirstname();
        else
            name = inbox.getLastname();

        holder.fName.setText(name);
        holder.txt_balance.setText(inbox.getBalance() + " " + ApiUtils.BASE_BOUND);

        // The expiration flag picks the drawable set. In both sets online rows (status 1) show "O"
        // and offline rows without traffic show "T". Offline rows with traffic reach the last
        // branch and show "A" or "E".
        if (inbox.getStatus().getExpiration()) {
            if (inbox.getOnlineStatus() == 1 && inbox.getStatus().getTraffic()) {
                holder.image_status1.setImageResource(R.drawable.g_b_b);
                holder.image_letter.setText("O");
            } else if (inbox.getOnlineStatus() == 1 && !inbox.getStatus().getTraffic()) {
                holder.image_status1.setImageResource(R.drawable.g_b_y);
                holder.image_letter.setText("O");
            } else if (inbox.getOnlineStatus() != 1 && !inbox.getStatus().getTraffic()) {
                holder.image_status1.setImageResource(R.drawable.g_y_y);
                holder.image_letter.setText("T");
            } else {
                holder.image_status1.setImageResource(R.drawable.g);
                holder.image_letter.setText("A");
            }
        } else {
            if (inbox.getOnlineStatus() == 1 && inbox.getStatus().getTraffic()) {
                holder.image_status1.setImageResource(R.drawable.orange_blue);
                holder.image_letter.setText("O");
            } else if (inbox.getOnlineStatus() == 1 && !inbox.getStatus().getTraffic()) {
                holder.image_status1.setImageResource(R.drawable.orange_blue_yellow);
                holder.image_letter.setText("O");
            } else if (inbox.getOnlineStatus() != 1 && !inbox.getStatus().getTraffic()) {
                holder.image_status1.setImageResource(R.drawable.orange_yellow_yellow);
                holder.image_letter.setText("T");
            } else {
                holder.image_status1.setImageResource(R.drawable.orange_circle);
                holder.image_letter.setText("E");
            }
        }

        // A position missing from selected_items reads as false, i.e. not activated.
        holder.lyt_parent.setActivated(selected_items.get(position, false));
        holder.lyt_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener == null) return;
                // Passes the position captured at bind time together with the item.
                onClickListener.onItemClick(v, inbox, position);
            }
        });

        holder.lyt_parent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (onClickListener == null) return false;
                onClickListener.onItemLongClick(view, inbox, position);
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        });


        toggleCheckedIcon(holder, position);

    }

    /**
     * Selected rows show lyt_checked and unselected rows show lyt_image. In both cases, if this is
     * the row last toggled, the index is reset, so it lasts only until the rebind that
     * notifyItemChanged triggers.
     */
    private void toggleCheckedIcon(ViewHolder holder, int position) {
        if (selected_items.get(position, false)) {
            holder.lyt_image.setVisibility(View.GONE);
            holder.lyt_checked.setVisibility(View.VISIBLE);
            if (current_selected_idx == position) resetCurrentIndex();
        } else {
            holder.lyt_checked.setVisibility(View.GONE);
            holder.lyt_image.setVisibility(View.VISIBLE);
            if (current_selected_idx == position) resetCurrentIndex();
        }
    }

    public UserData getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Selected positions are deleted and unselected ones are stored as true, so toggling 3 twice
     * leaves the array empty. Only that row is rebound.
     */
    public void toggleSelection(int pos) {
        current_selected_idx = pos;
        if (selected_items.get(pos, false)) {
            selected_items.delete(pos);
        } else {
            selected_items.put(pos, true);
        }
        notifyItemChanged(pos);
    }

    /**
     * Rebinds every row, since any of them may have been showing a check mark.
     */
    public void clearSelections() {
        selected_items.clear();
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selected_items.size();
    }

    /**
     * SparseBooleanArray keeps its keys in ascending order, so toggling 5 and then 2 returns [2,
     * 5].
     */
    public List<Integer> getSelectedItems() {
        List<Integer> items = new ArrayList<>(selected_items.size());
        for (int i = 0; i < selected_items.size(); ++i) {
            items.add(selected_items.keyAt(i));
        }
        return items;
    }

    /**
     * Later items shift down one position in the list, and current_selected_idx goes back to -1.
     */
    public void removeData(int position) {
        items.remove(position);
        resetCurrentIndex();
    }

    private void resetCurrentIndex() {
        current_selected_idx = -1;
    }
}
