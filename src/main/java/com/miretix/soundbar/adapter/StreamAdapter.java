/*
 * Shows streams in a RecyclerView, binding each row's name, description, explicit badge and logo,
 * and highlighting one selected row. The selected index lives in selectedPosition, which
 * setStreams seeds and onClick updates. The first bind of that index reports it once to the
 * selection listener and scrolls to it. Rows that come into view are highlighted again by a child
 * attach listener registered in the constructor, and detach unregisters it from the RecyclerView.
 */
package com.miretix.soundbar.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miretix.soundbar.R;
import com.miretix.soundbar.adapter.holder.StreamViewHolder;
import com.miretix.soundbar.model.stream.Stream;
import com.miretix.soundbar.util.Logger;
import com.miretix.soundbar.util.UiUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class StreamAdapter extends BaseStreamAdapter {

    private final String tag = getClass().getSimpleName();
    /**
     * Density bucket read once from UiUtil and used in onBindViewHolder to pick each stream's logo
     * URL.
     */
    private final String density;
    /**
     * Index of the highlighted row, or NO_POSITION when none; read by both binding and the attach
     * listener.
     */
    int selectedPosition = RecyclerView.NO_POSITION;
    /**
     * Set true the first time the selected row is bound and never cleared in this class, so the
     * selection listener fires at most once per adapter.
     */
    private boolean initialSelectionDone = false;
    private final RecyclerView recyclerView;
    private final StreamClickListener clickListener;
    private final StreamSelectionListener selectionListener;
    private final RecyclerView.OnChildAttachStateChangeListener attachStateListener;

    List<Stream> streams = new ArrayList<>(0);

    public StreamAdapter(final Context context,
                         final StreamClickListener clickListener,
                         final StreamSelectionListener selectionListener,
                         RecyclerView view) {
        this.density = UiUtil.getDensityBucket(context);
        this.clickListener = clickListener;
        this.selectionListener = selectionListener;
        this.recyclerView = view;

        // Highlight is applied on attach and removed on detach, so a recycled holder never carries
        // it to another position; attaching row 4 while selectedPosition is 4 tints its
        // description and shows the indicator in that stream's button_color.
        attachStateListener = new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                StreamViewHolder holder = (StreamViewHolder) recyclerView.getChildViewHolder(view);
                int position = recyclerView.getChildAdapterPosition(view);
                if (position != RecyclerView.NO_POSITION && position == selectedPosition) {
                    holder.descriptionView.setBackground(new ColorDrawable(view.getResources().getColor(R.color.colorTransparentWhite20Opacity)));
                    holder.selectedIndicator.setVisibility(View.VISIBLE);
                    // Color.parseColor throws IllegalArgumentException when button_color is not a
                    // color string it accepts.
                    holder.selectedIndicator.setBackgroundColor(Color.parseColor(streams.get(selectedPosition).button_color));
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                StreamViewHolder holder = (StreamViewHolder) recyclerView.getChildViewHolder(view);
                holder.selectedIndicator.setVisibility(View.GONE);
                holder.descriptionView.setBackground(null);
            }
        };
        Logger.logDebug(tag, "Adding the onChildAttachStateChangeListener");
        recyclerView.addOnChildAttachStateChangeListener(attachStateListener);
    }

    @Override
    public void setStreams(List<Stream> streams, int positionToSelect) {
        this.streams = streams;
        notifyDataSetChanged();
        // notifyDataSetChanged only schedules rebinding for a later layout pass, so the selection
        // assigned after it is the value onBindViewHolder sees.
        this.selectedPosition = positionToSelect;
    }

    @Override
    public StreamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View streamView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_stream, parent, false);
        streamView.setOnClickListener(this);
        return new StreamViewHolder(streamView);
    }

    @Override
    public void onBindViewHolder(StreamViewHolder holder, final int position) {
        holder.descriptionView.setText(streams.get(position).stream_description);
        final Context context = holder.descriptionView.getContext();
        holder.nameView.setText(streams.get(position).title);
        holder.explicitView.setVisibility(streams.get(position).explicit ? View.VISIBLE : View.GONE);
        // Load the stream logo
        Picasso
                .with(context)
                .load(Uri.parse(streams.get(position).getIconImageUrlByDensity(density)))
                .placeholder(R.drawable.stream_icon_placeholder)
                .error(R.drawable.stream_icon_placeholder)
                .noFade()
                .into(holder.logoView);
        // Runs only while a selection exists and has not yet been reported, and only for the row
        // at that index.
        if ((selectedPosition != RecyclerView.NO_POSITION) && !initialSelectionDone) {
            // Notify the listener of the selection
            if (position == selectedPosition) {
                Logger.logDebug(tag, "Initial stream is being bound. positionToSelect=[%d] position=[%d] adapterPosition=[%d]", selectedPosition, position, holder.getAdapterPosition());
                initialSelectionDone = true;
                selectionListener.onStreamSelected(streams.get(selectedPosition));

                holder.descriptionView.setBackground(new ColorDrawable(context.getResources().getColor(R.color.colorTransparentWhite20Opacity)));
                holder.selectedIndicator.setVisibility(View.VISIBLE);
                holder.selectedIndicator.setBackgroundColor(Color.parseColor(streams.get(selectedPosition).button_color));

                recyclerView.smoothScrollToPosition(selectedPosition);
            }
        }
    }

    @Override
    public int getItemCount() {
        return streams.size();
    }

    @Override
    public Stream getStream(int position) {
        // Returns null instead of throwing for a null list or an index outside it; with three
        // streams, both 3 and -1 give null.
        return (streams == null || streams.size() <= position || position <= -1)
                ? null
                : streams.get(position);
    }

    @Override
    public void detach() {
        // The RecyclerView keeps the attach listener, and through it this adapter, until this
        // removes it.
        if ((recyclerView != null) && (attachStateListener != null)) {
            Logger.logDebug(tag, "Removing the onChildAttachStateChangeListener");
            recyclerView.removeOnChildAttachStateChangeListener(attachStateListener);
        }
    }

    @Override
    public void onClick(View view) {
        if (recyclerView == null || clickListener == null) return;
        int adapterPosition = recyclerView.getChildAdapterPosition(view);
        // NO_POSITION comes back for a view that is being removed or not yet bound, so such taps
        // are dropped.
        if (adapterPosition != RecyclerView.NO_POSITION) {
            // Stored before the callback so anything the listener rebinds already sees the new
            // selection.
            selectedPosition = adapterPosition;
            clickListener.onStreamClicked(streams.get(adapterPosition), adapterPosition);
        }
    }
}
