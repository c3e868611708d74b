/*
 * Draws a floating speed-dial of round buttons in a bottom corner: a menu button that stays shown
 * and seven buttons that appear only while the menu is expanded. isExpanded is the shared state.
 * The menu button toggles it, and a full-size transparent view behind the buttons clears it on
 * touch. applyVisibility then shows or hides the seven buttons, either at once or through
 * ButtonAnimation springs. Each tap first replays a grow spring on the tapped button, and its
 * action, mostly a call into TutorialHelper2 or Delegate, runs only when that spring ends.
 */
package org.telegram;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AlertsCreator;
import org.telegram.ui.Components.CombinedDrawable;
import org.telegram.ui.Components.LayoutHelper;

import ori.telegram.app.R;

public class ButtonsView extends FrameLayout implements View.OnClickListener {

	/**
	 * Receives the actions the buttons cannot perform themselves; it is never null-checked, so
	 * pen, subscription and language taps need it set.
	 */
	private Delegate delegate;

	private View menuButton;
	private View newsButton;
	private View botButton;
	private View supportButton;
	private View penButton;
	private TextView subscriptionButton;
	private View langButton;
	private TextView guideButton;
	private View touchOutSideView;

	/**
	 * Passed unchanged to every TutorialHelper2 call and, cast to int, used to pick the language
	 * of the subscription dialog.
	 */
	private long account;

	/**
	 * False at construction, so the constructor's applyVisibility call hides the seven secondary
	 * buttons; only the menu button and the outside-touch view change it.
	 */
	private boolean isExpanded;

	/**
	 * 56 on Lollipop and later, 60 below; every position and the bot button's enlarged size are
	 * derived from it and SIDE_MARGIN.
	 */
	private static int BUTTON_SIZE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 56 : 60;
	private static float SIDE_MARGIN = 10;

	public ButtonsView(Context context, Delegate delegate, long account) {
		super(context);

		this.delegate = delegate;
		this.account = account;

		// Every button gets the themed round background from applyRoundBackground; the bot icon
		// alone is padded and scaled to fit, matching its larger frame.
		menuButton = createImageButton(context, R.drawable.ic_teleteens_menu, "Menu");
		newsButton = createImageButton(context, R.drawable.ic_teleteens_news, "News");
		botButton = createImageButtonScaled(context, R.drawable.ic_teleteens_bot_2, "Bot");
		supportButton = createImageButton(context, R.drawable.ic_teleteens_support, "Support");
		penButton = createImageButton(context, R.drawable.floating_pencil, "Pen");
		subscriptionButton = createTextButton(context, "$", "Subscription");
		langButton = createImageButton(context, R.drawable.menu_language, "Lang");
		guideButton = createTextButton(context, "i", "i");
		touchOutSideView = new View(context);

		menuButton.setOnClickListener(this);
		newsButton.setOnClickListener(this);
		botButton.setOnClickListener(this);
		supportButton.setOnClickListener(this);
		penButton.setOnClickListener(this);
		subscriptionButton.setOnClickListener(this);
		langButton.setOnClickListener(this);
		guideButton.setOnClickListener(this);
		// Touching outside the buttons collapses the expanded menu
		touchOutSideView.setOnTouchListener((v, event) -> {
			// Returning true consumes the touch only while expanded; when collapsed, false lets
			// the touch go on to whatever lies beneath this view.
			if (isExpanded) {
				collapse(() -> TutorialHelper2.updateViews(isExpanded, menuButton, penButton, langButton, guideButton, subscriptionButton, botButton, supportButton, newsButton, account));
				return true;
			}
			return false;
		});

		// Added first so it sits beneath every button; the buttons, added later, are on top and
		// receive their own touches before this view.
		addView(touchOutSideView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
		// RTL mirrors the layout into the bottom-left corner using left margins; otherwise right
		// margins anchor it bottom-right. With BUTTON_SIZE 56 and SIDE_MARGIN 10 (LTR), support
		// sits 122 from the right edge and news sits 20+168=188. Pen sits 122 up from the bottom,
		// lang 188, guide 30+224=254, and subscription sits 66 from the right and 40+280=320 up.
		if (LocaleController.isRTL) {
			addView(menuButton, LayoutHelper.createFrame(BUTTON_SIZE, BUTTON_SIZE, Gravity.BOTTOM | Gravity.LEFT, SIDE_MARGIN, 0, 0, SIDE_MARGIN));
			addView(supportButton, LayoutHelper.createFrame(BUTTON_SIZE, BUTTON_SIZE, Gravity.BOTTOM | Gravity.LEFT, SIDE_MARGIN + BUTTON_SIZE * 2, 0, 0, SIDE_MARGIN));
			addView(newsButton, LayoutHelper.createFrame(BUTTON_SIZE, BUTTON_SIZE, Gravity.BOTTOM | Gravity.LEFT, SIDE_MARGIN * 2 + BUTTON_SIZE * 3, 0, 0, SIDE_MARGIN));
			addView(penButton, LayoutHelper.createFrame(BUTTON_SIZE, BUTTON_SIZE, Gravity.BOTTOM | Gravity.LEFT, SIDE_MARGIN, 0, 0, SIDE_MARGIN + BUTTON_SIZE * 2));
			addView(langButton, LayoutHelper.createFrame(BUTTON_SIZE, BUTTON_SIZE, Gravity.BOTTOM | Gravity.LEFT, SIDE_MARGIN, 0, 0, SIDE_MARGIN * 2 + BUTTON_SIZE * 3));
			addView(guideButton, LayoutHelper.createFrame(BUTTON_SIZE, BUTTON_SIZE, Gravity.BOTTOM | Gravity.LEFT, SIDE_MARGIN, 0, 0, SIDE_MARGIN * 3 + BUTTON_SIZE * 4));
			addView(subscriptionButton, LayoutHelper.createFrame(BUTTON_SIZE, BUTTON_SIZE, Gravity.BOTTOM | Gravity.LEFT, SIDE_MARGIN + BUTTON_SIZE, 0, 0, SIDE_MARGIN * 4 + BUTTON_SIZE * 5));
			// The bot button is (int)(56*1.4)=78 square and offset 10+56-12=54 on both axes, so it
			// sits diagonally inward from the menu button.
			addView(botButton, LayoutHelper.createFrame((int) (BUTTON_SIZE * 1.4), (int) (BUTTON_SIZE * 1.4), Gravity.BOTTOM | Gravity.LEFT, SIDE_MARGIN + BUTTON_SIZE - 12, 0, 0, SIDE_MARGIN + BUTTON_SIZE - 12));
		} else {
			addView(menuButton, LayoutHelper.createFrame(BUTTON_SIZE, BUTTON_SIZE, Gravity.BOTTOM | Gravity.RIGHT, 0, 0, SIDE_MARGIN, SIDE_MARGIN));
			addView(supportButton, LayoutHelper.createFrame(BUTTON_SIZE, BUTTON_SIZE, Gravity.BOTTOM | Gravity.RIGHT, 0, 0, SIDE_MARGIN + BUTTON_SIZE * 2, SIDE_MARGIN));
			addView(newsButton, LayoutHelper.createFrame(BUTTON_SIZE, BUTTON_SIZE, Gravity.BOTTOM | Gravity.RIGHT, 0, 0, SIDE_MARGIN * 2 + BUTTON_SIZE * 3, SIDE_MARGIN));
			addView(penButton, LayoutHelper.createFrame(BUTTON_SIZE, BUTTON_SIZE, Gravity.BOTTOM | Gravity.RIGHT, 0, 0, SIDE_MARGIN, SIDE_MARGIN + BUTTON_SIZE * 2));
			addView(langButton, LayoutHelper.createFrame(BUTTON_SIZE, BUTTON_SIZE, Gravity.BOTTOM | Gravity.RIGHT, 0, 0, SIDE_MARGIN, SIDE_MARGIN * 2 + BUTTON_SIZE * 3));
			addView(guideButton, LayoutHelper.createFrame(BUTTON_SIZE, BUTTON_SIZE, Gravity.BOTTOM | Gravity.RIGHT, 0, 0, SIDE_MARGIN, SIDE_MARGIN * 3 + BUTTON_SIZE * 4));
			addView(subscriptionButton, LayoutHelper.createFrame(BUTTON_SIZE, BUTTON_SIZE, Gravity.BOTTOM | Gravity.RIGHT, 0, 0, SIDE_MARGIN + BUTTON_SIZE, SIDE_MARGIN * 4 + BUTTON_SIZE * 5));
			addView(botButton, LayoutHelper.createFrame((int) (BUTTON_SIZE * 1.4), (int) (BUTTON_SIZE * 1.4), Gravity.BOTTOM | Gravity.RIGHT, 0, 0, SIDE_MARGIN + BUTTON_SIZE - 12, SIDE_MARGIN + BUTTON_SIZE - 12));
		}

		// Applies the collapsed starting state without animation, then lets TutorialHelper2 update
		// with it.
		applyVisibility(false, () -> TutorialHelper2.updateViews(isExpanded, menuButton, penButton, langButton, guideButton, subscriptionButton, botButton, supportButton, newsButton, account));
	}

	/**
	 * Without animation, each secondary button becomes VISIBLE or GONE from isExpanded and
	 * completion runs at once. With animation, one spring starts per button and only the guide
	 * button's spring gets completion, so completion runs when that spring ends. isExpanded must
	 * already hold the target state.
	 */
	private void applyVisibility(boolean animated, Runnable completion) {
		if (!animated) {
			newsButton.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
			botButton.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
			supportButton.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
			penButton.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
			subscriptionButton.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
			langButton.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
			guideButton.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
			if (completion != null) completion.run();
		} else {
			// animateButton takes the direction of motion, so the state is negated: a collapsed
			// target means toCollapsed is true.
			animateButton(newsButton, !isExpanded, null);
			animateButton(botButton, !isExpanded, null);
			animateButton(supportButton, !isExpanded, null);
			animateButton(penButton, !isExpanded, null);
			animateButton(subscriptionButton, !isExpanded, null);
			animateButton(langButton, !isExpanded, null);
			animateButton(guideButton, !isExpanded, completion);
		}
	}

	/**
	 * Does nothing when already collapsed, and then completion is not run either.
	 */
	private void collapse(Runnable completion) {
		if (isExpanded) {
			isExpanded = false;
			applyVisibility(true, completion);
		}
	}

	/**
	 * toCollapsed true shrinks the view and leaves it GONE; false grows it and leaves it
	 * VISIBLE.
	 */
	private void animateButton(View view, boolean toCollapsed, Runnable completion) {
		// Made visible first so a GONE button can be seen scaling in; the final visibility is
		// applied only when the X spring ends.
		view.setVisibility(View.VISIBLE);

		int visibility = View.VISIBLE;
		ButtonAnimation animation;
		if (toCollapsed) {
			animation = ButtonAnimation.collapseAnimation(view);
			visibility = View.GONE;
		} else {
			animation = ButtonAnimation.expandAnimation(view);
		}

		int finalVisibility = visibility;
		animation.setCompletion(() -> {
			view.setVisibility(finalVisibility);
			if (completion != null) completion.run();
		});
		animation.start();
	}

	/**
	 * Click feedback that replays the grow-and-bounce spring on the tapped button. The button's
	 * action is passed as the completion and runs once the spring has settled.
	 */
	private void animateButtonClick(View button, Runnable completion) {
		// The spring restarts from 0.001 scale, so the button snaps almost to nothing and then
		// springs back.
		ButtonAnimation buttonAnimation = ButtonAnimation.expandAnimation(button);
		buttonAnimation.setCompletion(completion);
		buttonAnimation.start();
	}

	private View createImageButton(Context context, int imageResId, String contentDescription) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER);
		// The icon's colors are multiplied by the theme's action-icon color.
		imageView.setColorFilter(new PorterDuffColorFilter(Theme.getColor("chats_actionIcon"), PorterDuff.Mode.MULTIPLY));
		imageView.setImageResource(imageResId);
		applyRoundBackground(imageView);
		imageView.setContentDescription(contentDescription);
		return imageView;
	}

	private View createImageButtonScaled(Context context, int imageResId, String contentDescription) {
		ImageView imageView = new ImageView(context);
		int padding = AndroidUtilities.dp(8);
		imageView.setPadding(padding, padding, padding, padding);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setColorFilter(new PorterDuffColorFilter(Theme.getColor("chats_actionIcon"), PorterDuff.Mode.MULTIPLY));
		imageView.setImageResource(imageResId);
		applyRoundBackground(imageView);
		imageView.setContentDescription(contentDescription);
		return imageView;
	}

	private TextView createTextButton(Context context, String text, String contentDescription) {
		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setTextColor(Color.WHITE);
		textView.setGravity(Gravity.CENTER);
		textView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
		textView.setTextSize(20);
		applyRoundBackground(textView);
		textView.setContentDescription(contentDescription);
		return textView;
	}

	private void applyRoundBackground(View view) {
		// A 56 dp circle whose color changes while it is pressed.
		Drawable drawable = Theme.createSimpleSelectorCircleDrawable(AndroidUtilities.dp(56.0f), Theme.getColor("chats_actionBackground"), Theme.getColor("chats_actionPressedBackground"));
		// Below Lollipop, a black-tinted shadow image is layered under the circle in a
		// CombinedDrawable of the same size.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			Drawable shadowDrawable = view.getContext().getResources().getDrawable(R.drawable.floating_shadow).mutate();
			shadowDrawable.setColorFilter(new PorterDuffColorFilter(0xff000000, PorterDuff.Mode.MULTIPLY));
			CombinedDrawable combinedDrawable = new CombinedDrawable(shadowDrawable, drawable, 0, 0);
			combinedDrawable.setIconSize(AndroidUtilities.dp(56.0f), AndroidUtilities.dp(56.0f));
			drawable = combinedDrawable;
		}
		view.setBackgroundDrawable(drawable);
	}

	@Override
	public void onClick(View v) {
		// Plays the click spring without waiting for it, flips isExpanded and animates the
		// secondary buttons. TutorialHelper2 hears of the click after the guide button's spring
		// ends, and updateViews runs only when the menu opened.
		if (v == menuButton) {
			animateButtonClick(v, null);
			isExpanded = !isExpanded;
			applyVisibility(true, () -> {
				TutorialHelper2.onMenuButtonClicked(v, account);
				if (isExpanded) {
					TutorialHelper2.updateViews(isExpanded, menuButton, penButton, langButton, guideButton, subscriptionButton, botButton, supportButton, newsButton, account);
				}
			});
		} else if (v == newsButton) {
			// The remaining buttons defer their action until their own click spring settles.
			animateButtonClick(v, () -> {
				TutorialHelper2.onNewsClicked(v, delegate, account);
				TutorialHelper2.updateViews(isExpanded, menuButton, penButton, langButton, guideButton, subscriptionButton, botButton, supportButton, newsButton, account);
			});
		} else if (v == botButton) {
			animateButtonClick(v, () -> {
				TutorialHelper2.onBotClicked(v, delegate, account);
				TutorialHelper2.updateViews(isExpanded, menuButton, penButton, langButton, guideButton, subscriptionButton, botButton, supportButton, newsButton, account);
			});
		} else if (v == supportButton) {
			animateButtonClick(v, () -> {
				TutorialHelper2.onSupportClicked(v, delegate, account);
				TutorialHelper2.updateViews(isExpanded, menuButton, penButton, langButton, guideButton, subscriptionButton, botButton, supportButton, newsButton, account);
			});
		} else if (v == penButton) {
			// The pen tap goes straight to the delegate, with no TutorialHelper2 update.
			animateButtonClick(v, () -> delegate.onPenButtonClicked());
		} else if (v == subscriptionButton) {
			// The account is narrowed to int to look up the language that selects every dialog
			// string.
			String lang = Teleteens.getTeleteensLang((int) account);
			// The alert is built at tap time but shown only after the click spring ends; its
			// confirm action calls delegate.buySubscription.
			AlertDialog subscriptionAlert = AlertsCreator.createAlert(delegate.getBaseFragment(),
							TeleteensStrings.get("Subscription.Dialog.Title", lang),
							TeleteensStrings.get("Subscription.Dialog.Message", lang),
							TeleteensStrings.get("Subscription.Dialog.Button.Cancel", lang),
							TeleteensStrings.get("Subscription.Dialog.Button.Ok", lang),
							() -> delegate.buySubscription());

			animateButtonClick(v, () -> delegate.showAlert(subscriptionAlert));
		} else if (v == langButton) {
			animateButtonClick(v, () -> {
				delegate.openLanguages(false, true);
				TutorialHelper2.onLangClicked(v, account);
				TutorialHelper2.updateViews(isExpanded, menuButton, penButton, langButton, guideButton, subscriptionButton, botButton, supportButton, newsButton, account);
			});
		} else if (v == guideButton) {
			animateButtonClick(v, () -> {
				TutorialHelper2.onGuideClicked(v, account);
				TutorialHelper2.updateViews(isExpanded, menuButton, penButton, langButton, guideButton, subscriptionButton, botButton, supportButton, newsButton, account);
			});
		}
	}

	/**
	 * Pairs two springs, on SCALE_Y and SCALE_X, that move a view between near-zero and full size;
	 * the factories fix the parameters, and callers attach one completion before start.
	 */
	static class ButtonAnimation {

		private View view;

		private SpringAnimation animY, animX;
		private SpringForce forceY, forceX;

		/**
		 * When true, the X spring starts 30 ms after the Y spring, so the two axes stretch out of
		 * step.
		 */
		private boolean delayStart;

		private Runnable completion;

		/**
		 * bounciness is the damping ratio shared by both springs: 1 settles without overshoot, and
		 * lower values bounce.
		 */
		public ButtonAnimation(View view, float valueFromY, float valueToY, float startVelocityY, float valueFromX, float valueToX, float startVelocityX, float bounciness, boolean delayStart) {
			this.view = view;
			this.delayStart = delayStart;

			animY = new SpringAnimation(view, DynamicAnimation.SCALE_Y);
			animY.setStartValue(valueFromY);
			// Both springs keep SpringForce's default stiffness.
			animY.setStartVelocity(startVelocityY);
			forceY = new SpringForce();
			forceY.setDampingRatio(bounciness);
			forceY.setFinalPosition(valueToY);
			animY.setSpring(forceY);

			animX = new SpringAnimation(view, DynamicAnimation.SCALE_X);
			animX.setStartValue(valueFromX);
			animX.setStartVelocity(startVelocityX);
			forceX = new SpringForce();
			forceX.setDampingRatio(bounciness);
			forceX.setFinalPosition(valueToX);
			animX.setSpring(forceX);
		}

		/**
		 * Must be called before start, because start reads completion only once.
		 */
		void setCompletion(Runnable completion) {
			this.completion = completion;
		}

		void start() {
			animY.start();
			if (delayStart) {
				// animX.start() is posted, but the end listener below is attached right away, so
				// it still sees the end of the X spring.
				view.postDelayed(() -> animX.start(), 30);
			} else {
				animX.start();
			}

			// The completion runs once the X spring, which starts last, has settled.
			if (completion != null) animX.addEndListener((animation, canceled, value, velocity) -> completion.run());
		}

		static ButtonAnimation collapseAnimation(View view) {
			// Collapse: both axes go from 1 to 0.001 with damping 1, so there is no overshoot and
			// no delay.
			return new ButtonAnimation(view, 1, 0.001f, 0.8f, 1, 0.001f, 0.8f, 1, false);
		}

		static ButtonAnimation expandAnimation(View view) {
			// Expand: both axes go from 0.001 to 1 with damping 0.2, so they overshoot and wobble;
			// X lags 30 ms behind Y with a slightly higher start velocity.
			return new ButtonAnimation(view, 0.001f, 1, 0.4f, 0.001f, 1, 0.5f, 0.2f, true);
		}

	}

	/**
	 * Callbacks the host screen implements; getBaseFragment supplies the fragment the subscription
	 * alert is built for.
	 */
	public interface Delegate {

		BaseFragment getBaseFragment();
		void openUrl(String url);
		void showAlert(AlertDialog alertDialog);
		void onPenButtonClicked();
		void buySubscription();
		void openLanguages(boolean opened, boolean isTeleteensLangs);

	}

}
