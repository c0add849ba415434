/*
 * Holds the five views of one stream row, found once by id when the holder is created so that
 * binding and the adapter's attach listener reuse them.
 */
package com.miretix.soundbar.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miretix.soundbar.R;

public class StreamViewHolder extends RecyclerView.ViewHolder {

    public final ImageView logoView;
    public final TextView nameView;
    public final TextView descriptionView;
    public final View selectedIndicator;
    public final ImageView explicitView;

    public StreamViewHolder(View itemView) {
        super(itemView);
        logoView = (ImageView) itemView.findViewById(R.id.stream_logo);
        nameView = (TextView) itemView.findViewById(R.id.stream_name);
        descriptionView = (TextView) itemView.findViewById(R.id.stream_description);
        // Kept as a plain View because only its visibility and background color are changed.
        selectedIndicator = itemView.findViewById(R.id.stream_selected_indicator);
        explicitView = (ImageView) itemView.findViewById(R.id.explicit);
    }
}
