/*
 * Runs the main player screen: a stream grid, a play/pause button, song text, like/dislike buttons
 * and a background tinted with each stream's colours. onCreate finds the views and builds the
 * adapter and a NowPlayingPresenter. From then on, user input goes to the presenter, and the
 * presenter drives the screen back through the MainView callbacks. Most of those callbacks wrap
 * their work in runOnUiThread, so they can be called from any thread. Two flags are shared between
 * the animation code and the click handlers: the static animating flag and buttonsShown.
 */
package com.miretix.soundbar;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.transition.TransitionManager;
import android.view.Display;
import android.view.MenuInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.miretix.soundbar.adapter.BaseStreamAdapter;
import com.miretix.soundbar.adapter.StreamAdapter;
import com.miretix.soundbar.adapter.holder.StreamViewHolder;
import com.miretix.soundbar.model.likedislike.LastLikedDislikedSong;
import com.miretix.soundbar.model.stream.Stream;
import com.miretix.soundbar.util.Logger;
import com.miretix.soundbar.util.PreferenceUtil;
import com.miretix.soundbar.util.UiUtil;
import com.renravio.stream.StreamPlayerService;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

/**
 * Acts as the passive view of the presenter. It decides nothing about playback itself; it only
 * renders the states the presenter reports and forwards clicks.
 */
public class MainActivity extends AppCompatActivity implements com.miretix.soundbar.MainView {
    /**
     * This flag is static, so it is shared by every instance of the activity.
     * VisibilityAnimationListener sets it while a like/dislike fade runs. The like and dislike
     * click handlers return early while it is true.
     */
    private static boolean animating = false;
    private Tracker analyticsTracker;

    /**
     * The presenter is created at the end of onCreate, after the adapter. Any callback that may
     * fire before then checks it for null.
     */
    MainPresenter presenter;

    BaseStreamAdapter streamAdapter;
    RecyclerView streamList;
    RelativeLayout mainContainer;

    ImageButton playPauseCircle;

    ImageView playPause;

    ImageView likeButton, dislikeButton;
    ImageView likeDislikeLarge;

    TextView streamName;
    TextView artistText;
    TextView songTitleText;
    LinearLayout centerDivider;

    TextView hideChannelsText;
    TextView showChannelsText;

    KenBurnsView backgroundImage;
    ImageView layoverTop, layoverBottom;

    TextView infoText;
    RelativeLayout infoOverlay;
    ImageView infoOverlayImage;
    TextView infoOverlayMessage;
    TextView infoOverlayRetry;

    ImageView settingsIcon;

    /**
     * Records whether the like/dislike buttons were last animated in or out. It keeps show/hide
     * animations from replaying on a button that is already in that state.
     */
    private boolean buttonsShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mainContainer = (RelativeLayout) findViewById(R.id.main_container);
        playPauseCircle = (ImageButton) findViewById(R.id.play_pause_circle);
        playPause = (ImageView) findViewById(R.id.play_pause);
        likeButton = (ImageView) findViewById(R.id.play_like);
        dislikeButton = (ImageView) findViewById(R.id.play_dislike);
        likeDislikeLarge = (ImageView) findViewById(R.id.play_like_dislike_large);
        streamName = (TextView) findViewById(R.id.stream_name);
        artistText = (TextView) findViewById(R.id.artist);
        songTitleText = (TextView) findViewById(R.id.song_title);
        backgroundImage = (KenBurnsView) findViewById(R.id.background_image);
        layoverTop = (ImageView) findViewById(R.id.layover_top);
        layoverBottom = (ImageView) findViewById(R.id.layover_bottom);
        infoText = (TextView) findViewById(R.id.info_text);
        infoOverlay = (RelativeLayout) findViewById(R.id.info_overlay);
        infoOverlayImage = (ImageView) findViewById(R.id.info_overlay_image);
        infoOverlayMessage = (TextView) findViewById(R.id.info_overlay_message);
        infoOverlayRetry = (TextView) findViewById(R.id.info_overlay_retry);
        settingsIcon = (ImageView) findViewById(R.id.settings_icon);
        centerDivider = (LinearLayout) findViewById(R.id.center_divider);
        hideChannelsText = (TextView) findViewById(R.id.click_to_hide_channels_text);
        showChannelsText = (TextView) findViewById(R.id.click_to_show_channels_text);

        // The divider and the "hide channels" text both collapse the stream list. The "show
        // channels" text restores it.
        centerDivider.setOnClickListener(view -> hideChannels());

        hideChannelsText.setOnClickListener(view -> hideChannels());

        showChannelsText.setOnClickListener(view -> showChannels());

        // Tapping the error or no-internet overlay retries by running the presenter's start
        // sequence again.
        infoOverlay.setOnClickListener(view -> {
            presenter.onStart();
        });

        settingsIcon.setImageResource(R.drawable.ic_more);

        streamList = (RecyclerView) findViewById(R.id.streams);
        // The fixed-size hint lets RecyclerView skip relayout of the list itself when item
        // contents change.
        streamList.setHasFixedSize(true);

        // The two forwarders route adapter clicks and selections to the presenter. This lets the
        // adapter be built here, before the presenter exists.
        streamAdapter = new StreamAdapter(this, new StreamClickForwarder(), new StreamSelectForwarder(), streamList);
        streamList.setAdapter(streamAdapter);

        // Landscape gives one horizontal row of streams and portrait gives a vertical grid of two
        // columns. getSpanCount turns the orientation into the span count: 1 when horizontal, 2
        // when vertical.
        int orientation = getLayoutOrientation(this);
        int spanCount = getSpanCount(orientation);
        streamList.setLayoutManager(new GridLayoutManager(this, spanCount, orientation, false));

        SpacingItemDecoration decoration = new SpacingItemDecoration(this, R.dimen.stream_margin);
        streamList.addItemDecoration(decoration);

        // The play/pause circle is null-checked, so a layout without it still works. The presenter
        // check covers a tap that arrives before the presenter is assigned below.
        if (playPauseCircle != null) {
            playPauseCircle.setOnClickListener(view -> {
                if (presenter != null) {
                    presenter.onPlayPauseClicked();
                }
            });
        }

        // Like/dislike controls start hidden. setNowPlaying or showPlaying reveal them once a song
        // is known.
        likeButton.setVisibility(View.GONE);
        dislikeButton.setVisibility(View.GONE);
        likeDislikeLarge.setVisibility(View.GONE);

        setupLikeButtons();

        SoundBarApplication app = (SoundBarApplication) getApplication();
        analyticsTracker = app.getTracker();
        // The presenter gets the adapter directly, along with the repositories from the
        // application object. It calls back into this activity through the MainView interface.
        presenter = new NowPlayingPresenter(this, app.getStreamRepository(), app.getAlbumArtRepository(), app.getLikeDislikeRepository(), streamAdapter, app.isAnalyticsEnabled());

        settingsIcon.setOnClickListener(this::showPopup);
    }

    /**
     * Maps the device orientation to a RecyclerView scroll direction: HORIZONTAL in landscape,
     * VERTICAL otherwise.
     */
    private static int getLayoutOrientation(Context context) {
        return UiUtil.isLandscape(context) ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL;
    }

    /**
     * Collapses the stream list and swaps the toggle text. The layover gradients are hidden first,
     * then the divider and list fade out one after the other.
     */
    private void hideChannels() {
        // Runs only when both the divider and the list are visible. This stops a second tap from
        // restarting the fades mid-way.
        if (!UiUtil.isVisible(centerDivider) || !UiUtil.isVisible(streamList)) {
            return;
        }

        // On KitKat and later, beginDelayedTransition animates the next layout change in
        // mainContainer, so a plain visibility change is enough. Older versions fade each view by
        // hand with staggered durations (300 and 250 ms).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TransitionManager.beginDelayedTransition(mainContainer);

            layoverTop.setVisibility(View.GONE);
            layoverBottom.setVisibility(View.GONE);
        } else {
            if (UiUtil.isVisible(layoverTop)) {
                UiUtil.fadeOut(layoverTop, 300);
            }
            if (UiUtil.isVisible(layoverBottom)) {
                UiUtil.fadeOut(layoverBottom, 250);
            }
        }

        // The list starts fading only after the divider's fade has finished, because it is chained
        // in the completion callback.
        UiUtil.fadeOut(centerDivider, () -> UiUtil.fadeOut(streamList, () -> {}));

        // A second transition is started for the text swap, so the two text views cross-fade as
        // part of the layout change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TransitionManager.beginDelayedTransition(mainContainer);

            hideChannelsText.setVisibility(View.GONE);
            showChannelsText.setVisibility(View.VISIBLE);
        } else {
            UiUtil.fadeOut(hideChannelsText, () -> UiUtil.fadeIn(showChannelsText));
        }
    }

    /**
     * Mirrors hideChannels. It does nothing unless both the divider and the list are hidden, then
     * restores the gradients, the divider, the list and the toggle text in the same order.
     */
    private void showChannels() {
        if (!UiUtil.isHidden(centerDivider) || !UiUtil.isHidden(streamList)) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TransitionManager.beginDelayedTransition(mainContainer);

            layoverTop.setVisibility(View.VISIBLE);
            layoverBottom.setVisibility(View.VISIBLE);
        } else {
            if (UiUtil.isHidden(layoverTop)) {
                UiUtil.fadeIn(layoverTop, 300);
            }
            if (UiUtil.isHidden(layoverBottom)) {
                UiUtil.fadeIn(layoverBottom, 250);
            }
        }

        // The divider fades in first and the list follows in its completion callback.
        UiUtil.fadeIn(centerDivider, () -> UiUtil.fadeIn(streamList, () -> {}));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TransitionManager.beginDelayedTransition(mainContainer);
            showChannelsText.setVisibility(View.GONE);
            hideChannelsText.setVisibility(View.VISIBLE);
        } else {
            UiUtil.fadeOut(showChannelsText, () -> UiUtil.fadeIn(hideChannelsText));
        }
    }

    /**
     * Hands the new stream list and the index to select to the adapter on the UI thread.
     */
    @Override
    public void showStreams(List<Stream> streams, int positionToSelect) {
        runOnUiThread(() -> streamAdapter.setStreams(streams, positionToSelect));
    }

    /**
     * Recolours the play button, both gradient layovers and the like/dislike icons from the
     * stream's colour strings. Color.parseColor throws IllegalArgumentException on a string it
     * cannot parse, so each colour field must be a valid colour.
     */
    @Override
    public void applyStreamTheme(Stream stream, boolean loadBackground) {
        runOnUiThread(() -> {
            // The play button background may be a plain shape or a ripple, depending on the
            // drawable resource. Each type is recoloured through its own API.
            Drawable background = playPauseCircle.getBackground();
            if (background instanceof GradientDrawable) {
                GradientDrawable bgShape = (GradientDrawable) background;
                bgShape.setColor(Color.parseColor(stream.button_color));
            } else if (background instanceof RippleDrawable) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // A ColorStateList with a single empty state set matches every state. Every
                    // press state therefore gets the stream's button colour.
                    ColorStateList colorStateList = new ColorStateList(new int[][]{new int[]{}}, new int[]{Color.parseColor(stream.button_color)});
                    RippleDrawable rippleDrawable = (RippleDrawable) background;
                    rippleDrawable.setColor(colorStateList);
                }
            }

            // The layover images must hold GradientDrawables, or these casts throw
            // ClassCastException. The top one gets a two-colour gradient; the bottom one is a
            // solid fill.
            GradientDrawable topLayover = (GradientDrawable) layoverTop.getDrawable();
            topLayover.setColors(new int[]{Color.parseColor(stream.gradient_overlay_start_color), Color.parseColor(stream.gradient_overlay_end_color)});

            GradientDrawable bottomLayover = (GradientDrawable) layoverBottom.getDrawable();
            bottomLayover.setColor(Color.parseColor(stream.background_color));

            // The like/dislike backgrounds are reset to the transparent circle, so no filled
            // "chosen" circle from an earlier stream survives a theme change.
            int color = Color.parseColor(stream.button_color);
            likeButton.setColorFilter(color);
            dislikeButton.setColorFilter(color);
            likeButton.setBackgroundResource(R.drawable.background_cirlce_button_transperent);
            dislikeButton.setBackgroundResource(R.drawable.background_cirlce_button_transperent);
            likeDislikeLarge.setColorFilter(color);

            // The background image is reloaded only when asked. The stream title is always
            // shown.
            if (loadBackground) {
                this.applyStream(stream);
            }

            this.setStreamName(stream.getTitle());
        });
    }

    /**
     * Moves the selection highlight from previousIndex to index. Only rows whose view holders are
     * currently bound are touched. An off-screen row returns null from
     * findViewHolderForAdapterPosition and is skipped; it is restyled when it is bound again.
     */
    @Override
    public void highlightStream(Stream stream, int index, int previousIndex) {
        runOnUiThread(() -> {
            // NO_POSITION means there was no earlier selection, so only the new row is styled.
            if (previousIndex != RecyclerView.NO_POSITION) {
                StreamViewHolder previousStreamViewHolder = (StreamViewHolder) streamList.findViewHolderForAdapterPosition(previousIndex);
                if (previousStreamViewHolder != null) {
                    previousStreamViewHolder.descriptionView.setBackground(new ColorDrawable(getResources().getColor(R.color.colorTransparentWhite12Opacity)));
                    previousStreamViewHolder.selectedIndicator.setVisibility(View.GONE);
                }
            }

            // This call is already on the UI thread, so its own runOnUiThread executes
            // immediately. The theme and background are applied before the new row is highlighted.
            applyStreamTheme(stream, true);

            // The new row gets a brighter translucent backdrop than the old one (20% white instead
            // of 12%), plus an indicator in the stream's button colour.
            StreamViewHolder streamViewHolder = (StreamViewHolder) streamList.findViewHolderForAdapterPosition(index);
            if (streamViewHolder != null) {
                streamViewHolder.descriptionView.setBackground(new ColorDrawable(getResources().getColor(R.color.colorTransparentWhite20Opacity)));
                streamViewHolder.selectedIndicator.setBackgroundColor(Color.parseColor(stream.button_color));
                streamViewHolder.selectedIndicator.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Swaps the list for a progress view. Both views are looked up by id and null-checked, so this
     * does nothing if the layout lacks them.
     */
    @Override
    public void showStreamsLoading() {
        runOnUiThread(() -> {
            View streams = findViewById(R.id.streams);
            if (streams != null) {
                streams.setVisibility(View.GONE);
            }
            View streamsProgress = findViewById(R.id.streams_progress);
            if (streamsProgress != null) {
                streamsProgress.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The reverse of showStreamsLoading: hides the progress view and shows the list again.
     */
    @Override
    public void hideStreamsLoading() {
        runOnUiThread(() -> {
            View streamsProgress = findViewById(R.id.streams_progress);
            if (streamsProgress != null) {
                streamsProgress.setVisibility(View.GONE);
            }
            View streams = findViewById(R.id.streams);
            if (streams != null) {
                streams.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Each return to the foreground restarts the presenter's start sequence, the same one the
     * overlay retry tap uses.
     */
    @Override
    protected void onStart() {
        super.onStart();
        presenter.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }

    /**
     * Sends a "Main" screen-view hit to the analytics tracker every time the activity resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        analyticsTracker.setScreenName("Main");
        analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // The adapter is rebound after the presenter resumes, so rows pick up any state the
        // presenter changed while paused.
        presenter.onResume();
        streamAdapter.notifyDataSetChanged();

        // A channel-toggle animation may have been cut short while the activity was in the
        // background. This puts the list, divider and toggle texts back into a consistent state.
        syncChannelsVisibility();
    }

    /**
     * Makes sure that the streams are in the desired visibility state once the activity becomes visible.
     */
    private void syncChannelsVisibility() {
        // A hidden divider is brought back, and "hide channels" is shown only after the divider's
        // fade completes.
        if (UiUtil.isHidden(centerDivider)) {
            if (UiUtil.isVisible(showChannelsText)) {
                UiUtil.fadeOut(showChannelsText);
            }

            UiUtil.fadeIn(centerDivider, () -> UiUtil.fadeIn(hideChannelsText));
        }

        // A visible divider with a hidden list means a hide animation stopped half-way, so the
        // list is restored.
        if (UiUtil.isVisible(centerDivider) && UiUtil.isHidden(streamList)) {
            UiUtil.fadeIn(streamList);
        }

        // A hidden list with hidden "show channels" text would leave no way to bring the channels
        // back. Both are faded in.
        if (UiUtil.isHidden(streamList) && UiUtil.isHidden(showChannelsText)) {
            UiUtil.fadeIn(streamList, () -> UiUtil.fadeIn(showChannelsText));
        }

        // Both toggle texts being visible at once is contradictory while the list shows, so "show
        // channels" is removed.
        if (UiUtil.isVisible(streamList) && UiUtil.isVisible(hideChannelsText) && UiUtil.isVisible(showChannelsText)) {
            UiUtil.fadeOut(showChannelsText);
        }

        // After the steps above, the list is still expected to be visible. If it is not, the state
        // is logged as an exception, and the divider, the hide text and the list are faded in as a
        // chain.
        if (UiUtil.isHidden(streamList)) {
            Throwable throwable = new IllegalStateException("The streams should always be visible in onResume()!");
            Logger.logException("MainActivity", "The streams are not visible! Fixing it now.", throwable);

            UiUtil.fadeIn(centerDivider, () -> UiUtil.fadeIn(hideChannelsText, () -> UiUtil.fadeIn(streamList)));
            UiUtil.fadeOut(showChannelsText);
        }

        // The gradients sit over the background only while the list is shown, so they follow the
        // list's visibility.
        if (UiUtil.isVisible(streamList) && UiUtil.isHidden(layoverTop)) {
            UiUtil.fadeIn(layoverTop, 250);
        }

        if (UiUtil.isVisible(streamList) && UiUtil.isHidden(layoverBottom)) {
            UiUtil.fadeIn(layoverBottom, 250);
        }
    }

    /**
     * Releases the presenter before finishing. onDestroy then calls release again.
     */
    @Override
    public void closeApp() {
        if (this.presenter != null) {
            this.presenter.release();
        }
        finish();
    }

    /**
     * Shows the new artist and title. The like/dislike buttons are then reset to their neutral,
     * clickable look before refreshLikeButtons applies any remembered choice for this song.
     */
    @Override
    public void setNowPlaying(String artist, String songTitle) {
        runOnUiThread(() -> {
            likeButton.setBackgroundResource(R.drawable.background_cirlce_button_transperent);
            dislikeButton.setBackgroundResource(R.drawable.background_cirlce_button_transperent);

            likeButton.setClickable(true);
            dislikeButton.setClickable(true);

            if (artistText != null) {
                artistText.setText(artist);
            }

            if (songTitleText != null) {
                songTitleText.setText(songTitle);
            }

            // This has to run after the reset above, or the remembered liked/disliked styling
            // would be overwritten.
            refreshLikeButtons(artist, songTitle);

            // The buttons slide in only if they are not already on screen, which avoids replaying
            // the entrance on every metadata update.
            if (!buttonsShown) {
                animateLikeButtons(true, noopAnimationListener);
            }
            setLikeButtonsVisible(true);
        });
    }

    /**
     * Replaces the play/pause icon with a spinning buffering image, clears the song text and hides
     * the like/dislike buttons until playback resumes.
     */
    @Override
    public void showBuffering() {
        runOnUiThread(() -> {
            if (playPause != null) {
                playPause.setBackground(null);
                playPause.setBackgroundResource(R.drawable.buffering);

                // Rotating from 360 to 0 degrees turns the image counter-clockwise around its
                // centre. Each turn takes 2000 ms, and the rotation repeats until another state
                // clears it.
                RotateAnimation rotate = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setInterpolator(new LinearInterpolator());
                rotate.setRepeatCount(Animation.INFINITE);
                rotate.setDuration(2000);
                playPause.startAnimation(rotate);
            }

            setSongInfoVisible(false);
            clearSongInfo();

            // Slides the buttons out only if they are currently shown. setLikeButtonsVisible then
            // enforces GONE no matter how the animation ends.
            if (buttonsShown) {
                animateLikeButtons(false, noopAnimationListener);
            }
            setLikeButtonsVisible(false);

            if (infoText != null) {
                infoText.setVisibility(View.VISIBLE);
                infoText.setText(getString(R.string.buffering));
            }
        });
    }

    /**
     * Shows the pause icon, because tapping it will pause. It also stops the buffering spin, shows
     * the song text and brings the like/dislike buttons back.
     */
    @Override
    public void showPlaying() {
        runOnUiThread(() -> {
            if (playPause != null) {
                playPause.setBackground(null);

                Drawable pauseDrawable = VectorDrawableCompat.create(this.getResources(), R.drawable.pause, this.getTheme());
                playPause.setBackground(pauseDrawable);

                // Clearing the view's animation ends the infinite buffering rotation started in
                // showBuffering.
                playPause.setAnimation(null);
            }

            setSongInfoVisible(true);
            if (!buttonsShown) {
                animateLikeButtons(true, noopAnimationListener);
            }

            setLikeButtonsVisible(true);

            if (infoText != null) {
                infoText.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows the play icon and a "paused" label, and hides song info and the like/dislike buttons.
     */
    @Override
    public void showPaused(int index) {
        runOnUiThread(() -> {
            if (playPause != null) {
                playPause.setBackground(null);

                Drawable playDrawable = VectorDrawableCompat.create(this.getResources(), R.drawable.play, this.getTheme());
                playPause.setBackground(playDrawable);

                playPause.setAnimation(null);
            }

            setSongInfoVisible(false);
            clearSongInfo();

            if (infoText != null) {
                infoText.setVisibility(View.VISIBLE);
                infoText.setText(this.getString(R.string.paused));
            }

            // Reloads the background of the stream at this index through applyStream.
            this.selectStream(index);

            if (buttonsShown) {
                animateLikeButtons(false, noopAnimationListener);
            }

            setLikeButtonsVisible(false);
        });
    }

    /**
     * Fills the info overlay with the no-internet image, message and retry hint, and hides the
     * stream name and like buttons. The overlay stays up until hideInfoOverlay is called or a tap
     * retries.
     */
    @Override
    public void showNoInternet() {
        runOnUiThread(() -> {
            Picasso.with(this)
                    .load(R.drawable.no_internet)
                    .placeholder(R.drawable.no_internet)
                    .into(infoOverlayImage);

            infoOverlay.setVisibility(View.VISIBLE);
            infoOverlayMessage.setText(this.getString(R.string.noInternetConnectionShort));
            infoOverlayMessage.setVisibility(View.VISIBLE);

            infoOverlayRetry.setVisibility(View.VISIBLE);

            streamName.setVisibility(View.GONE);

            // Same rule as in showBuffering: animate out only what is shown, then force GONE.
            if (buttonsShown) {
                animateLikeButtons(false, noopAnimationListener);
            }
            setLikeButtonsVisible(false);
        });
    }

    /**
     * Identical to showNoInternet except for the image and the message text.
     */
    @Override
    public void showError() {
        runOnUiThread(() -> {
            Picasso.with(this)
                    .load(R.drawable.error)
                    .placeholder(R.drawable.error)
                    .into(infoOverlayImage);
            infoOverlay.setVisibility(View.VISIBLE);
            infoOverlayMessage.setText(this.getString(R.string.error));
            infoOverlayMessage.setVisibility(View.VISIBLE);

            infoOverlayRetry.setVisibility(View.VISIBLE);

            streamName.setVisibility(View.GONE);

            if (buttonsShown) {
                animateLikeButtons(false, noopAnimationListener);
            }
            setLikeButtonsVisible(false);
        });
    }

    /**
     * Loads a per-song background from url. An empty or null url falls back to the stream's own
     * background for the index.
     */
    @Override
    public void showBackground(String url, int index) {
        runOnUiThread(() -> {
            if (url != null && !url.isEmpty()) {
                // The current drawable is used as the placeholder, so the old image stays on
                // screen until the new one arrives.
                Picasso.with(MainActivity.this).load(Uri.parse(url)).placeholder(backgroundImage.getDrawable()).into(backgroundImage);
                // The same url is loaded a second time into a Target so the decoded bitmap can be
                // handed to the presenter. Load failures are ignored here.
                Picasso.with(MainActivity.this).load(url).into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        if (MainActivity.this.presenter != null) {
                            MainActivity.this.presenter.setBackgroundBitmap(bitmap);
                        }
                    }

                    @Override
                    public void onBitmapFailed(Drawable drawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable drawable) {
                    }
                });
            } else {
                // No song-specific image, so selectStream shows the background of the stream at
                // this index.
                selectStream(index);
            }
        });
    }

    /**
     * Reports lost connectivity with a short toast instead of the full overlay, and hides the
     * like/dislike buttons.
     */
    @Override
    public void showNoInternetToast() {
        runOnUiThread(() -> {
            Toast.makeText(this, this.getString(R.string.noInternetConnection), Toast.LENGTH_SHORT).show();

            setLikeButtonsVisible(false);
        });
    }

    /**
     * Hides the error overlay and tells the presenter, but only when the overlay view exists.
     */
    @Override
    public void hideInfoOverlay() {
        runOnUiThread(() -> {
            if (infoOverlay != null) {
                infoOverlay.setVisibility(View.GONE);
                if (this.presenter != null) {
                    this.presenter.onInfoOverlayHidden();
                }
            }
        });
    }

    /**
     * This callback and the four empty ones after it need no view change on this screen.
     */
    @Override
    public void onSongEnded() {

    }

    @Override
    public void onPlaybackStopped() {

    }

    @Override
    public void showSongLiked() {

    }

    @Override
    public void showSongDisliked() {

    }

    @Override
    public void pause() {

    }

    /**
     * Both handlers follow the same order: ignore taps during a button animation, pulse the tapped
     * button, mark it chosen and the other neutral, notify the presenter, then play the large
     * confirmation animation.
     */
    private void setupLikeButtons() {
        dislikeButton.setOnClickListener(view -> {
            // animating is true while a like/dislike slide is running, so taps during it are
            // dropped.
            if (animating) {
                return;
            }

            UiUtil.pulse(this, dislikeButton);

            dislikeButton.setBackgroundResource(R.drawable.background_cirlce_button);
            dislikeButton.setImageResource(R.drawable.play_disliked);

            likeButton.setImageResource(R.drawable.play_like);
            likeButton.setBackgroundResource(R.drawable.background_cirlce_button_transperent);

            // The presenter is told before the confirmation animation starts. The animation does
            // not wait for the presenter's result.
            presenter.onDislikeClicked();

            // false marks a dislike. After the animation, only the like button is re-enabled, so
            // the same choice cannot be sent twice.
            animateLikeChoice(R.drawable.play_dislike_large, false);
        });

        likeButton.setOnClickListener(view -> {
            if (animating) {
                return;
            }

            UiUtil.pulse(this, likeButton);

            likeButton.setBackgroundResource(R.drawable.background_cirlce_button);
            likeButton.setImageResource(R.drawable.play_liked);

            dislikeButton.setImageResource(R.drawable.play_dislike);
            dislikeButton.setBackgroundResource(R.drawable.background_cirlce_button_transperent);

            presenter.onLikeClicked();

            animateLikeChoice(R.drawable.play_like_large, true);
        });
    }

    /**
     * Disables both buttons, swaps the song text for a large like/dislike icon, and after 1500 ms
     * swaps back. 500 ms after that, it re-enables only the button for the opposite choice:
     * dislike after a like, like after a dislike.
     */
    private void animateLikeChoice(int drawableId, final boolean goodChoice) {
        setLikeButtonsEnabled(false);

        likeDislikeLarge.setImageResource(drawableId);

        // The artist fades out first, then the title, each over 200 ms; only then does the large
        // icon fade in.
        UiUtil.fadeOut(artistText, 200, () -> UiUtil.fadeOut(songTitleText, 200, () -> UiUtil.fadeIn(likeDislikeLarge)));

        // The delay is posted on the large icon's view, so it runs on the UI thread about 1.5 s
        // after the tap.
        likeDislikeLarge.postDelayed(() -> {
            UiUtil.fadeOut(likeDislikeLarge, () -> {
                UiUtil.fadeIn(artistText);
                UiUtil.fadeIn(songTitleText);
            });

            // The button for the choice just made stays disabled, matching what refreshLikeButtons
            // restores for a remembered choice.
            likeButton.postDelayed(() -> {
                if (goodChoice) {
                    dislikeButton.setEnabled(true);
                } else {
                    likeButton.setEnabled(true);
                }
            }, 500);
        }, 1500);
    }

    /**
     * Compares the current artist and title with the last liked/disliked song stored in
     * preferences. On an exact match, it restores that choice and disables its button. In every
     * other case, it shows both buttons enabled with neutral icons.
     */
    private void refreshLikeButtons(String currentArtist, String currentSongTitle) {
        Logger.logDebug("MainActivity", "Getting last liked/disliked song information from shared preferences");
        // Only one song is remembered. Any other song, or a null record, falls through to the
        // defaults at the end.
        LastLikedDislikedSong song = PreferenceUtil.getLastLikedDisliked(this);

        if (song == null) {
            Logger.logDebug("MainActivity", "No last liked song was found. Setting like/dislike buttons to defaults.");
        } else if (song.getArtist().equals(currentArtist) && song.getTitle().equals(currentSongTitle)) {
            Logger.logDebug("MainActivity", "Same song is currently playing that was last liked. Updating views. artist=[%s] title=[%s] like/dislike=[%s]",
                    currentArtist, currentSongTitle, song.isLiked() ? "liked" : "disliked");
            if (song.isLiked()) {
                dislikeButton.setImageResource(R.drawable.play_dislike);
                likeButton.setImageResource(R.drawable.play_liked);

                likeButton.setBackgroundResource(R.drawable.background_cirlce_button);
                dislikeButton.setBackgroundResource(R.drawable.background_cirlce_button_transperent);

                dislikeButton.setVisibility(View.VISIBLE);
                likeButton.setVisibility(View.VISIBLE);

                likeButton.setEnabled(false); // The song was already liked.
                dislikeButton.setEnabled(true);
            } else {
                likeButton.setImageResource(R.drawable.play_like);
                dislikeButton.setImageResource(R.drawable.play_disliked);

                dislikeButton.setBackgroundResource(R.drawable.background_cirlce_button);
                likeButton.setBackgroundResource(R.drawable.background_cirlce_button_transperent);

                dislikeButton.setVisibility(View.VISIBLE);
                likeButton.setVisibility(View.VISIBLE);

                dislikeButton.setEnabled(false); // The song was already disliked.
                likeButton.setEnabled(true);
            }
            return;
        } else {
            Logger.logDebug("MainActivity", "Currently playing song is different. Setting like/dislike buttons to defaults. currentArtist=[%s] currentTitle=[%s] lastLikedArtist=[%s] lastLikedTitle=[%s]",
                    currentArtist, currentSongTitle, song.getArtist(), song.getTitle());
        }

        // Default state: both buttons enabled, with the un-chosen icons.
        setLikeButtonsEnabled(true);
        dislikeButton.setImageResource(R.drawable.play_dislike);
        likeButton.setImageResource(R.drawable.play_like);

        dislikeButton.setVisibility(View.VISIBLE);
        likeButton.setVisibility(View.VISIBLE);
    }

    /**
     * Enabled state and visibility are kept separate: a button can be shown but not clickable
     * while a choice is being animated.
     */
    private void setLikeButtonsEnabled(boolean enabled) {
        dislikeButton.setEnabled(enabled);
        likeButton.setEnabled(enabled);
    }

    /**
     * Visibility is set directly, without animation. Callers use this after animateLikeButtons so
     * the final state holds even if no animation plays.
     */
    private void setLikeButtonsVisible(boolean visible) {
        likeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        dislikeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Slides both buttons between the horizontal screen centre and their layout positions.
     * Example: a 1080 px wide screen, the like button at x=200 and 120 px wide gives 540 - 200 -
     * 60 = 280 px. The like button therefore starts 280 px right of its place, so its centre sits
     * on the screen centre.
     */
    public void animateLikeButtons(boolean show, Animation.AnimationListener listener) {
        Display display = getWindowManager().getDefaultDisplay();
        Point dimensions = new Point();
        display.getSize(dimensions);

        // dimensions.x / 2 is integer division before it is stored as a float, so an odd width
        // drops half a pixel.
        float translation = dimensions.x / 2;
        int[] location = new int[2];
        likeButton.getLocationOnScreen(location);
        translation -= location[0];
        translation -= likeButton.getMeasuredWidth() / 2;

        // The dislike button moves by the negated distance, so the two buttons travel in opposite
        // directions. Only the dislike animation gets the caller's listener.
        animateButton(likeButton, show, translation);
        animateButton(dislikeButton, show, -translation, listener);

        // Updated at once, not when the animation ends, so a second call made mid-animation sees
        // the new state.
        this.buttonsShown = show;
    }

    private static void animateButton(View view, boolean show, float translation) {
        animateButton(view, show, translation, null);
    }

    /**
     * When showing, the view moves from the offset to its place and fades from 0 to 1. When
     * hiding, both run in reverse. The slide lasts 700 ms; the fade lasts 350 ms to show and 250
     * ms to hide.
     */
    private static void animateButton(View view, boolean show, float translation, final Animation.AnimationListener listener) {
        // Any running animation is cancelled first, so a new show or hide never stacks on an older
        // one.
        view.clearAnimation();

        float translationFrom = show ? translation : 0f;
        float translationTo = show ? 0f : translation;

        TranslateAnimation translateAnimation = new TranslateAnimation(translationFrom, translationTo, 0f, 0f);
        translateAnimation.setDuration(700);
        // Showing uses a strong overshoot (tension 3.5) so the buttons bounce past their place.
        // Hiding uses a plain ease.
        Interpolator translateInterpolator = show ? new OvershootInterpolator(3.5f) : new FastOutSlowInInterpolator();
        translateAnimation.setInterpolator(translateInterpolator);

        float alphaFrom = show ? 0f : 1f;
        float alphaTo = show ? 1f : 0f;
        AlphaAnimation fadeAnimation = new AlphaAnimation(alphaFrom, alphaTo);
        fadeAnimation.setInterpolator(new AccelerateInterpolator());
        fadeAnimation.setDuration(show ? 350 : 250);

        // The listener sits on the shorter fade, not on the whole set. Real visibility and the
        // animating flag therefore change when the fade ends, before the slide does.
        fadeAnimation.setAnimationListener(new VisibilityAnimationListener(view, show));

        // false keeps each child's own interpolator instead of forcing one shared interpolator on
        // both.
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(fadeAnimation);
        set.addAnimation(translateAnimation);

        // The caller's listener fires for the whole set, so its end comes after the 700 ms slide.
        if (listener != null) {
            set.setAnimationListener(listener);
        }

        view.startAnimation(set);
    }

    /**
     * Passed where animateLikeButtons needs a listener but the caller has nothing to do when it
     * ends.
     */
    final Animation.AnimationListener noopAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Shows the background of the stream at index in the adapter. With no adapter, the default
     * lockscreen image is used.
     */
    void selectStream(int index) {
        if (streamAdapter != null) {
            Stream stream = streamAdapter.getStream(index);
            this.applyStream(stream);
        } else {
            this.applyStream(null);
        }
    }

    /**
     * Loads the stream's background image picked by screen density and orientation, and passes the
     * decoded bitmap to the presenter. A null stream shows the bundled lockscreen image instead.
     */
    void applyStream(Stream stream) {
        if (stream != null) {
            Stream.Orientation orientation;
            if (UiUtil.isLandscape(this)) {
                orientation = Stream.Orientation.Landscape;
            } else {
                orientation = Stream.Orientation.Portrait;
            }

            // The lockscreen drawable shows while the image loads.
            Picasso.with(MainActivity.this).load(Uri.parse(stream.getBackgroundImageUrlByDensity(UiUtil.getDensityBucket(this), orientation))).placeholder(R.drawable.lockscreen).into(backgroundImage);
            // The same URL is loaded a second time into a Target to capture the bitmap for the
            // presenter. Failed loads leave the presenter unchanged.
            Picasso.with(MainActivity.this).load(stream.getBackgroundImageUrlByDensity(UiUtil.getDensityBucket(this), orientation)).into(new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    if (MainActivity.this.presenter != null) {
                        MainActivity.this.presenter.setBackgroundBitmap(bitmap);
                    }
                }

                @Override
                public void onBitmapFailed(Drawable drawable) {
                }

                @Override
                public void onPrepareLoad(Drawable drawable) {
                }
            });
        } else {
            // Without a stream, the presenter gets the lockscreen drawable decoded directly from
            // resources, so it still has a bitmap.
            Picasso.with(MainActivity.this).load(R.drawable.lockscreen).into(backgroundImage);
            if (presenter != null) {
                presenter.setBackgroundBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.lockscreen));
            }
        }
    }

    /**
     * Showing the name also undoes the GONE set by showNoInternet and showError.
     */
    void setStreamName(String name) {
        if (streamName != null) {
            streamName.setVisibility(View.VISIBLE);
            streamName.setText(name);
        }
    }

    /**
     * Shows or hides the artist and title text. In landscape, shown text views are also marked
     * selected, which is what lets a TextView with marquee ellipsizing scroll.
     */
    void setSongInfoVisible(boolean visible) {
        if (artistText != null) {
            artistText.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    artistText.setSelected(true);
                }
            }
        }

        if (songTitleText != null) {
            songTitleText.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    songTitleText.setSelected(true);
                }
            }
        }
    }

    /**
     * Blanks the song text, so stale metadata is not shown again when it becomes visible.
     */
    void clearSongInfo() {
        if (artistText != null) {
            artistText.setText("");
        }

        if (songTitleText != null) {
            songTitleText.setText("");
        }
    }

    /**
     * closeApp() already calls release() before finish(), so release() can be reached twice and
     * must tolerate a second call.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The adapter is detached before the presenter is released.
        if (streamAdapter != null) {
            streamAdapter.detach();
        }

        if (this.presenter != null) {
            this.presenter.release();
        }
    }

    /**
     * Opens the overflow menu on the settings icon. Only the exit item is handled; other items
     * return false.
     */
    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.main_menu, popup.getMenu());

        popup.setOnMenuItemClickListener(item -> {
            boolean handled = false;
            if (item.getItemId() == R.id.action_exit) {
                // Exit first asks the player service to close through the service's close action,
                // then finishes this activity.
                Intent closeServiceIntent = new Intent(getContext(), StreamPlayerService.class);
                closeServiceIntent.setAction("com.renravio.action.CLOSE");
                getContext().startService(closeServiceIntent);

                MainActivity.this.finish();
                handled = true;
            }
            return handled;
        });

        popup.show();
    }

    /**
     * In a horizontal GridLayoutManager, the span count is the number of rows, so landscape gets
     * one row. In portrait it is two columns.
     */
    private static int getSpanCount(int orientation) {
        return orientation == LinearLayoutManager.HORIZONTAL ? 1 : 2;
    }

    /**
     * Turns an adapter click into a stream change on the presenter. Clicks are dropped while the
     * presenter is null.
     */
    private class StreamClickForwarder implements BaseStreamAdapter.StreamClickListener {
        @Override
        public void onStreamClicked(Stream stream, int pos) {
            if (MainActivity.this.presenter != null) {
                MainActivity.this.presenter.onStreamChanged(stream, pos);
            }
        }
    }

    /**
     * Passes an adapter selection to the presenter as the stream to bind.
     */
    private class StreamSelectForwarder implements BaseStreamAdapter.StreamSelectionListener {
        @Override
        public void onStreamSelected(Stream stream) {
            if (MainActivity.this.presenter != null) {
                MainActivity.this.presenter.bindStream(stream);
            }
        }
    }

    /**
     * View animations only move pixels; they do not change a view's real visibility. This listener
     * therefore sets VISIBLE or GONE when the animation ends, and keeps the shared animating flag
     * set while it runs.
     */
    public static class VisibilityAnimationListener implements Animation.AnimationListener {
        private final View view;
        private final boolean visible;

        public VisibilityAnimationListener(View view, boolean visible) {
            this.view = view;
            this.visible = visible;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            MainActivity.animating = true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Setting GONE after a hide keeps the invisible button from taking taps at its old
            // place.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
            MainActivity.animating = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
