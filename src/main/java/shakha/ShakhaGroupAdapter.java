/*
 * Each bind copies the group list, sorts the copy by seniority and takes the group at that index,
 * so a position follows the sorted order. getItemCount uses the size of the unsorted list, which
 * is the same. Each bind empties the card's member layout and inflates one row per member. A row
 * shows the name with the blood group, then taluk and district.
 */
package shakha;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvatix.sangham.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the responsibility groups by seniority, each with its members. The list is the caller's,
 * refilled in place, so the order is taken at each bind. The mobile number shows only for public
 * members.
 */
public class ShakhaGroupAdapter extends RecyclerView.Adapter<ShakhaGroupAdapter.GroupHolder> {
    public final Context context;
    public final List<ResponsibilityGroup> groups;

    public ShakhaGroupAdapter(Context context, List<ResponsibilityGroup> groups) {
        this.context = context;
        this.groups = groups;
    }

    @NonNull
    @Override
    public GroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GroupHolder(LayoutInflater.from(context).inflate(R.layout.shakha_group_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GroupHolder holder, int position) {
        // Sorting a copy leaves the caller's list as it was. With seniorities 3, 1, 2, position 0
        // binds the group with seniority 1. Collections.sort is stable, so groups with equal
        // seniority keep the caller's order.
        List<ResponsibilityGroup> sorted = new ArrayList<>(groups);
        Collections.sort(sorted, (a, b) -> Integer.compare(a.seniority, b.seniority));
        ResponsibilityGroup group = sorted.get(position);
        holder.respName.setText(group.respName + " (" + group.members.size() + ")");
        // Clearing first stops a recycled holder from showing the previous group's members under
        // the new ones.
        holder.membersLayout.removeAllViews();
        for (ShakhaMember m : group.members) {
            View row = LayoutInflater.from(context).inflate(R.layout.shakha_member_item, holder.membersLayout, false);
            ((TextView) row.findViewById(R.id.tv_member_name)).setText(m.name + " (" + m.bgp + ")");
            ((TextView) row.findViewById(R.id.tv_member_details)).setText(m.taluk + ", " + m.dist
                    + (m.is_public == 1 ? "\n" + m.mob : ""));
            holder.membersLayout.addView(row);
        }
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    /**
     * Looks up the title text and the member layout once for each inflated card, so binds don't
     * search the view tree again.
     */
    public static class GroupHolder extends RecyclerView.ViewHolder {
        public TextView respName;
        public LinearLayout membersLayout;

        public GroupHolder(View itemView) {
            super(itemView);
            respName = itemView.findViewById(R.id.tv_resp_name);
            membersLayout = itemView.findViewById(R.id.ll_members);
        }
    }
}
