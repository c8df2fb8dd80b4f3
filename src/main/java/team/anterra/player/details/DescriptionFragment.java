package team.anterra.player.details;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v17.leanback.widget.Action;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import team.anterra.player.ApplicationBase;
import team.anterra.player.ThemeHelper;
import team.anterra.player.cards.CardItem;
import team.anterra.player.cards.ChannelCardModel;
import team.anterra.player.cards.SeasonItem;
import team.anterra.player.drawing.CountdownTimer;
import team.anterra.player.drawing.FocusHighlighter;
import team.anterra.player.epg.EpgProgram;
import team.anterra.player.movie.card.MovieCard;
import team.anterra.player.util.FontHelper;
import team.anterra.player.util.ImageLoader;
import team.anterra.player.util.UrlUtils;
import team.halva.android.stb.tvplayerplus.release.R;

public class DescriptionFragment extends Fragment {
    /**
     * Panel moved by the enter and exit slide animations.
     */
    View rootContainer;
    /**
     * Painted with brandColor and faded in by the enter animation.
     */
    View background;
    FrameLayout ageLimitContainer;
    TextView title;
    TextView backButton;
    View titleContainer;
    TextView subtitle;
    TextView subtitle2;
    TextView description;
    TextView section;
    LinearLayout actionsView;
    ImageView image;
    CardItem card; //У зависимости от того что является членом здесь, будет меняться отображение

    ScrollView scrollContainer;
    View scrollUp;
    View scrollDown;

    /**
     * Secondary brand color, read in onCreate and applied to the background view.
     */
    int brandColor;
    /**
     * Vertical slide distance of the enter and exit animations, equal to the movie card width in
     * pixels.
     */
    int slideDistance;
    /**
     * Set once the exit animation starts, so repeated left presses do not start it again; nothing
     * here sets it back.
     */
    boolean exiting;

    public DescriptionFragment() {
    }


    /**
     * Builds one action button that shows only its icon until focused. The caller adds it to
     * actionsView, whose child order is the index used by selectAction and getFocusedActionIndex.
     */
    private View createActionView(ViewGroup parent, final Action action) {
        final View actionView;

        actionView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lb_action_1_line, parent, false);

        Button v = actionView.findViewById(R.id.lb_action_button);
        v.setCompoundDrawablesWithIntrinsicBounds(action.getIcon(), null, null, null);
        v.setText("");

        int endPadding = actionView.getResources().getDimensionPixelSize(
                R.dimen.lb_action_with_icon_padding_end);
        int verticalPadding = actionView.getResources().getDimensionPixelSize(
                R.dimen.base_internal_padding);

        // Start padding is details_logo_padding_top plus base_internal_padding_big. The collapsed
        // button width is the icon size plus twice (base_internal_padding_big +
        // base_internal_padding), the same width restored when focus is lost below.
        int margin  = actionView.getResources().getDimensionPixelSize(R.dimen.details_logo_padding_top);
        int margin2 = (actionView.getResources().getDimensionPixelSize(R.dimen.base_internal_padding_big)+
                actionView.getResources().getDimensionPixelSize(R.dimen.base_internal_padding));
        int margin3 = actionView.getResources().getDimensionPixelSize(R.dimen.base_internal_padding_big);
        int icon = actionView.getResources().getDimensionPixelSize(R.dimen.details_action_icon_size);
        actionView.setPaddingRelative(margin+margin3, verticalPadding, endPadding, verticalPadding);
        v.getLayoutParams().width =icon+margin2+margin2;


        FontHelper.applyDefaultFont(v);

        actionView.setFocusable(true);
        // Focused actions show their label, unfocused ones collapse to the icon
        actionView.setOnFocusChangeListener ( (v1, hasFocus) -> {
            // Actions without a label keep the collapsed icon width even when focused.
            if (!TextUtils.isEmpty(action.getLabel1())) {
                if (hasFocus) {
                    v.setText(action.getLabel1());
                    // WRAP_CONTENT lets the button grow to fit label and icon; requestLayout is
                    // needed because only the layout params object was changed.
                    v.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    v.requestLayout();
                } else {
                    v.setText("");
                    v.getLayoutParams().width = icon+margin2+margin2;
                    v.requestLayout();
                }
            }
        });
        actionView.setOnClickListener((view) -> {
            // The switch has a branch only for the translate action, id 400, which looks at the
            // card's item at click time.
            switch ((int) action.getId()) {
                case 400:
                    if (card.getItem() instanceof EpgProgram) {
                        EpgProgram p = (EpgProgram) card.getItem();

                        // Cycles to the next language in the list and wraps to the first. With [a,
                        // b, c], b (index 1) becomes c, c (index 2, size not above 3) becomes a,
                        // and a language missing from the list (index -1) also becomes a. For
                        // programs the keyword list serves as the language list. The action only
                        // exists when the list holds more than one entry, so get(0) has an
                        // element.
                        final int index = p.getKeywords().indexOf(p.language);
                        if (p.getKeywords().size() > index+1 && index!=-1) {
                            p.setLanguage(p.getKeywords().get(index+1));
                        } else {
                            p.setLanguage(p.getKeywords().get(0));
                        }
                        // Redraws every text and the image so the chosen language shows.
                        bindContent();
                    }
                    if (card.getItem() instanceof MovieCard) {
                        MovieCard p = (MovieCard) card.getItem();

                        final int index = p.getLanguages().indexOf(p.language);
                        if (p.getLanguages().size() > index+1 && index!=-1) {
                            p.setLanguage(p.getLanguages().get(index+1));

                        } else {
                            p.setLanguage(p.getLanguages().get(0));

                        }
                        bindContent();
                    }

                    break;
            }
        });

        return actionView;
    }

    private void selectAction(int index) {

        // An index outside the children, such as one past the last action, leaves focus where it
        // is but still updates the back label.
        if (actionsView.getChildCount()>index  && index>=0) {
            actionsView.getChildAt(index).requestFocus();
        }
        // The back hint reads "back" at index 0, where another left press leaves the screen, and
        // "toleft" for any action further right.
        if (index<=0) {
            backButton.setText(getString(R.string.back));
        } else {
            backButton.setText(getString(R.string.toleft));
        }
    }

    /**
     * Returns the index of the focused action. If no action has focus, -1 is
     * returned.
     */
    private int getFocusedActionIndex() {
        if (actionsView.getChildCount()>0) {
            for (int i = 0; i < actionsView.getChildCount(); i++) {
                View v = actionsView.getChildAt(i);
                if (v.isFocused()) return i;
            }
        }
        return -1;
    }

    /**
     * Slides rootContainer down by slideDistance while fading the whole fragment view out, over
     * the same duration as the enter animation. When the animation ends or is cancelled, the view
     * is hidden and the back stack is popped, removing this fragment.
     */
    public void playExitAnimation() {
        int duration = getResources().getInteger(R.integer.duration_epgchannel_enter);

        ObjectAnimator exit_Y = ObjectAnimator.ofFloat(rootContainer, View.TRANSLATION_Y, 0, slideDistance);
        ObjectAnimator alpha2 = ObjectAnimator.ofFloat(getView(), View.ALPHA, 1, 0);
        AnimatorSet enterAnimation = new AnimatorSet();
        enterAnimation.playTogether(exit_Y,alpha2);
        enterAnimation.setDuration(duration);
        enterAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Before sliding out, the description goes back to a fixed line count, replacing
                // the unlimited count set after the enter animation: 4 for channels, otherwise the
                // same table as in playEnterAnimation.
                if (card.getItem() instanceof ChannelCardModel) {
                    description.setMaxLines(4);
                } else {
                    if (subtitle.getVisibility() == View.VISIBLE) {
                        description.setMaxLines(subtitle2.getVisibility() == View.VISIBLE ? 5 : 7);
                    } else {
                        description.setMaxLines(subtitle2.getVisibility() == View.VISIBLE ? 7 : 8);
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                getView().setVisibility(View.INVISIBLE);
                getFragmentManager().popBackStack();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                getView().setVisibility(View.INVISIBLE);
                getFragmentManager().popBackStack();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        enterAnimation.start();
    }

    /**
     * Fills the views from the card's item according to its type, and calling it again refreshes
     * them, which the translate action relies on. Each branch loads the image with a placeholder
     * drawable and sets its texts.
     */
    public void bindContent(){
        if (card.getItem() instanceof EpgProgram) {
            EpgProgram p = (EpgProgram) card.getItem();

            String s = p.getImageUrl();


            ImageLoader.getInstance().load(image, AppCompatResources.getDrawable(image.getContext(), R.drawable.ic_movie_empty), s);

            // The badge container is cleared before a new badge is added, so rebinding does not
            // stack badges; a null badge view hides the container.
            ageLimitContainer.removeAllViews();
            View limit = p.buildView(getActivity(), ageLimitContainer, (int)title.getTextSize());
            if (limit!=null) {
                ageLimitContainer.addView(limit);
                ageLimitContainer.setVisibility(View.VISIBLE);
            } else {
                ageLimitContainer.setVisibility(View.GONE);
            }

            section.setText(p.getGenresLine());
            title.setText(p.getTitleText());
            subtitle.setText(p.getSeasonEpisodeText(getContext()));
            subtitle2.setText(p.getCreditsLine());
            description.setText(p.getDescription());
        } else if (card.getItem() instanceof MovieCard) {
            MovieCard p = (MovieCard) card.getItem();


            String s = p.getPosterUrl();

            ImageLoader.getInstance().load(image, AppCompatResources.getDrawable(image.getContext(), R.drawable.ic_movie_empty), s);
            ageLimitContainer.removeAllViews();
            View limit = p.buildView(getActivity(), ageLimitContainer, (int)title.getTextSize());
            if (limit!=null) {
                ageLimitContainer.addView(limit);
                ageLimitContainer.setVisibility(View.VISIBLE);
            } else {
                ageLimitContainer.setVisibility(View.GONE);
            }
            title.setText(p.getTitle());
            subtitle.setText(p.getMetaLine());
            subtitle2.setText(p.getFullInfo());
            section.setText(p.getHeaderText());
            description.setText(p.getDescription());
        } else if (card.getItem() instanceof SeasonItem) {
            SeasonItem p = (SeasonItem) card.getItem();
            String s = p.getImageUrl();

            ImageLoader.getInstance().load(image, AppCompatResources.getDrawable(image.getContext(), R.drawable.ic_movie_empty), s);


            // Season items get no age badge and set only title and description; section and both
            // subtitles keep whatever text they already hold.
            ageLimitContainer.setVisibility(View.GONE);

            title.setText(p.getTitle());

            description.setText(p.getDescription());
        } else if (card.getItem() instanceof ChannelCardModel) {
            ChannelCardModel p = (ChannelCardModel) card.getItem();

            String s = p.getImageUrl();




            // Channel logos are centered inside the image over a themed logo background color,
            // with a different placeholder than the other types.
            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            image.setBackgroundColor(ThemeHelper.resolveColor(getContext(),R.attr.colorLogoIconBackground,R.color.white_soft));


            ImageLoader.getInstance().load(image, AppCompatResources.getDrawable(image.getContext(), R.drawable.background_default_thumb), s);


            // As with seasons, channels set only title and description, and the badge is hidden.
            ageLimitContainer.setVisibility(View.GONE);

            title.setText(p.getTitle());

            description.setText(p.getDescription());
        }


        // Subtitles with empty text are removed from the layout; their visibility also chooses the
        // description line limit in both animations.
        subtitle.setVisibility(TextUtils.isEmpty(subtitle.getText()) ? View.GONE : View.VISIBLE);
        subtitle2.setVisibility(TextUtils.isEmpty(subtitle2.getText()) ? View.GONE : View.VISIBLE);

        // Fonts and highlighters are applied on every call, so each rebind applies them again.
        FontHelper.applyFontStyle(subtitle, FontHelper.FontStyle.light);
        FontHelper.applyFontStyle(subtitle2, FontHelper.FontStyle.light);
        FontHelper.applyFontStyle(title, FontHelper.FontStyle.light);
        FontHelper.applyFontStyle(titleContainer, FontHelper.FontStyle.light);
        FontHelper.applyLightFont(description);

        new FocusHighlighter(title).highlight();
        new FocusHighlighter(subtitle).highlight();
        new FocusHighlighter(subtitle2).highlight();
    }

    /**
     * Slides rootContainer up from slideDistance into place while fading the background in.
     */
    public void playEnterAnimation() {
        int duration = getResources().getInteger(R.integer.duration_epgchannel_enter);

        ObjectAnimator enter_X = ObjectAnimator.ofFloat(rootContainer, View.TRANSLATION_Y, slideDistance, 0);
        ObjectAnimator alpha2 = ObjectAnimator.ofFloat(background, View.ALPHA, 0, 1);
        AnimatorSet enterAnimation2 = new AnimatorSet();
        enterAnimation2.playTogether(enter_X,alpha2);
        enterAnimation2.setDuration(duration);
        enterAnimation2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The line cap depends on which subtitles take room: both shown gives 5 lines,
                // exactly one gives 7, and none gives 8.
                if (subtitle.getVisibility()==View.VISIBLE) {
                    description.setMaxLines(subtitle2.getVisibility()==View.VISIBLE? 5: 7);
                } else {
                    description.setMaxLines(subtitle2.getVisibility()==View.VISIBLE? 7: 8);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // After the slide, the description is uncapped so the full text can be scrolled
                // with up and down.
                description.setMaxLines(Integer.MAX_VALUE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        enterAnimation2.start();
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without a "card" argument, card stays null.
            if (bundle.getSerializable("card") != null) {
                card = (CardItem) bundle.getSerializable("card");
            }
        }

        // Both values come from resources here because onCreateView and the animations need them
        // before any content is bound.
        brandColor = ContextCompat.getColor(getContext(), R.color.base_brand_secondary);

        slideDistance = getContext().getResources().getDimensionPixelOffset(R.dimen.card_movie_width);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the layout is not attached here; the returned root is
        // added by the fragment manager.
        View root = inflater.inflate(R.layout.fragment_description_full, null);



        background = root.findViewById(R.id.background);
        background.setBackgroundColor(brandColor);
        ageLimitContainer = root.findViewById(R.id.agelimit_container);
        title = root.findViewById(R.id.title);
        backButton = root.findViewById(R.id.back);
        titleContainer = root.findViewById(R.id.title_container);
        subtitle = root.findViewById(R.id.subtitle);
        subtitle2 = root.findViewById(R.id.subtitle2);
        description = root.findViewById(R.id.description);
        section  = root.findViewById(R.id.section);
        actionsView = root.findViewById(R.id.actionsView);
        image = root.findViewById(R.id.image);

        scrollContainer = root.findViewById(R.id.scroll_container);
        scrollUp = root.findViewById(R.id.scroll_up);
        scrollDown = root.findViewById(R.id.scroll_down);

        rootContainer = root.findViewById(R.id.root_container);

        // Transition names are set only from Lollipop on, where views support them, and tie these
        // views to shared-element transitions by name.
        if (UrlUtils.isLollipopOrLater()) {
            root.setTransitionName("share");
            image.setTransitionName("share_logo");

            View title_view = root.findViewById(R.id.title_view);
            title_view.setTransitionName("share_title");

            subtitle.setTransitionName("share_subtitle");

            subtitle2.setTransitionName("share_subtitle2");

            description.setTransitionName("share_desc");
        }

        // Actions exist only for programs and movies; season items and channels get an empty
        // action row.
        if (card.getItem() instanceof EpgProgram) {
            EpgProgram epgProgram = (EpgProgram)card.getItem();


            // Remind, id 200, is offered only while the current time is before the program start;
            // search, id 300, is always added. The order of addView calls fixes the action
            // indexes, so when remind is present it is index 0.
            if (ApplicationBase.getCurrentTime()<epgProgram.getStartTime()) {
                Action a = new Action(200, getContext().getResources().getString(R.string.remind), null, AppCompatResources.getDrawable(getContext(),R.drawable.ic_action_remind));
                actionsView.addView(createActionView(container, a));
            }

            Action a = new Action(300, getContext().getResources().getString(R.string.search), null, AppCompatResources.getDrawable(getContext(),R.drawable.ic_action_search));
            actionsView.addView(createActionView(container, a));
            if (epgProgram.getKeywords().size()>1) { //Если > 1 тогда показывать
                Action a2 = new Action(400, getContext().getResources().getString(R.string.translate), null, AppCompatResources.getDrawable(getContext(),R.drawable.ic_action_translate));
                actionsView.addView(createActionView(container, a2));
            }

        } else if (card.getItem() instanceof MovieCard) {
            MovieCard mc = (MovieCard)card.getItem();


            // Movies use showDateStart for the same not-yet-started check.
            if (ApplicationBase.getCurrentTime()<mc.showDateStart) {
                Action a = new Action(200, getContext().getResources().getString(R.string.remind), null, AppCompatResources.getDrawable(getContext(),R.drawable.ic_action_remind));
                actionsView.addView(createActionView(container, a));
            }
            Action a = new Action(300, getContext().getResources().getString(R.string.search), null, AppCompatResources.getDrawable(getContext(),R.drawable.ic_action_search));
            actionsView.addView(createActionView(container, a));
            if (mc.getLanguages().size()>1) { //Если > 1 тогда показывать
                Action a2 = new Action(400, getContext().getResources().getString(R.string.translate), null, AppCompatResources.getDrawable(getContext(),R.drawable.ic_action_translate));
                actionsView.addView(createActionView(container, a2));
            }

        }

        // Content is bound after the actions are built and before focus is set and the enter
        // animation starts, so the line caps see the final subtitle visibility.
        bindContent();

        // The image becomes focusable and takes focus first, so with no actions it still holds
        // focus. selectAction(0) then moves focus to the first action when one exists and sets the
        // back label.
        image.setFocusable(true);
        image.requestFocus();
        selectAction(0);
        playEnterAnimation();



        return root;
    }

    /**
     * Returns true for all four D-pad directions, so the host does not handle them further, and
     * false for every other key.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Left from the first action, or when no action has focus, starts the exit once.
                if (getFocusedActionIndex() > 0) {
                    selectAction(getFocusedActionIndex() - 1);
                } else if (!exiting) {
                    exiting = true;
                    playExitAnimation();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // With no focused action (-1) this focuses the first action; past the last one,
                // focus stays where it is.
                selectAction(getFocusedActionIndex()+1);
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                // canScrollVertically reads only the sign of its argument, negative meaning up, so
                // whenever the text can move up the first branch scrolls it by two description
                // line heights.
                if (scrollContainer.canScrollVertically(-description.getLineHeight()*2)) {
                    scrollContainer.smoothScrollBy(0,-description.getLineHeight()*2);
                } else if (scrollContainer.canScrollVertically(-description.getLineHeight())) {
                    scrollContainer.smoothScrollBy(0, -description.getLineHeight());
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // The same rule for down, with positive values.
                if (scrollContainer.canScrollVertically(description.getLineHeight()*2)) {
                    scrollContainer.smoothScrollBy(0,description.getLineHeight()*2);
                } else if (scrollContainer.canScrollVertically(description.getLineHeight())) {
                    scrollContainer.smoothScrollBy(0,description.getLineHeight());
                }
                return true;

        }

        return false;

    }

    @Override
    public void onStart() {
        super.onStart();
        // Show the scroll hints once the layout has settled and the text turns out scrollable
        CountdownTimer countdownTimer = new CountdownTimer(300, (tick) -> {
            if (scrollContainer != null && UrlUtils.canScroll(scrollContainer)) {
                scrollUp.setVisibility(View.VISIBLE);
                scrollDown.setVisibility(View.VISIBLE);
            }
        });
        countdownTimer.start();
    }
}
