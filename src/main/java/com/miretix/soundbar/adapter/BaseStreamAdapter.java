/*
 * Declares the stream-list adapter contract: look up a stream by position, unregister listeners
 * through detach, and replace the list together with the position to select. The nested listeners
 * report row taps and the initial selection.
 */
package com.miretix.soundbar.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.miretix.soundbar.adapter.holder.StreamViewHolder;
import com.miretix.soundbar.model.stream.Stream;

import java.util.List;

public abstract class BaseStreamAdapter extends RecyclerView.Adapter<StreamViewHolder> implements View.OnClickListener {

    public interface StreamClickListener {
        void onStreamClicked(final Stream stream, int position);
    }

    public interface StreamSelectionListener {
        void onStreamSelected(final Stream stream);
    }

    public abstract Stream getStream(int position);

    public abstract void detach();

    public abstract void setStreams(List<Stream> streams, int positionToSelect);
}
