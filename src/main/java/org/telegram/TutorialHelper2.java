/*
 * Drives a per-chat, step-by-step button tour and pulses the button the user should press next.
 * The current step and each click flag live in one private SharedPreferences file, under keys that
 * end in the chat id. The click handlers read the stored step and write the next one synchronously
 * with commit(), in the order INITIAL, GUIDE, LANG, BOT, SUPPORT_NEWS, COMPLETED. updateViews then
 * maps the stored step to which buttons show and which pulse. Pulses are ValueAnimators kept in a
 * static map keyed by each view's content description, and starting one stops the previous one for
 * that key first.
 */
package org.telegram;

import android.animation.ArgbEvaluator;
import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.util.Pair;
import android.view.View;

import java.util.HashMap;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AlertsCreator;
import org.telegram.ui.Components.CombinedDrawable;

public class TutorialHelper2 {

    /**
     * Stored by name() under a per-chat key and parsed back with valueOf, so renaming a constant
     * makes previously saved values fail to parse.
     */
    public enum TutorialStep {
        INITIAL,
        GUIDE,
        LANG,
        BOT,
        SUPPORT_NEWS,
        SUB_NEWS,
        SUB_SUPPORT,
        COMPLETED,
    }

    /**
     * Start and end colors of the red pulse, used on the menu button and on the current target in
     * the early steps; the yellow pair below marks the support and news buttons during
     * SUPPORT_NEWS.
     */
    private static Pair<Integer, Integer> bgRedColor = new Pair<>(Color.parseColor("#ec407a"), Color.parseColor("#ff5252"));
    private static Pair<Integer, Integer> bgYellowColor = new Pair<>(Color.parseColor("#ffea00"), Color.parseColor("#ffab00"));

    public static boolean isBotStep(Context context, long dialogId) {
        return getCurrentStep(context, dialogId) == TutorialHelper2.TutorialStep.BOT;
    }

    public static boolean isSupportNewsStep(Context context, long dialogId) {
        return getCurrentStep(context, dialogId) == TutorialHelper2.TutorialStep.SUPPORT_NEWS;
    }

    /**
     * True once the support button has been pressed during SUPPORT_NEWS; false by default and
     * after onGuideClicked clears it.
     */
    public static boolean isSupportClicked(Context context, long dialogId) {
        return getPref(context).getBoolean("teleteens_tutorial_v2_support_clicked_" + dialogId, false);
    }

    public static boolean isNewsClicked(Context context, long dialogId) {
        return getPref(context).getBoolean("teleteens_tutorial_v2_news_clicked_" + dialogId, false);
    }

    /**
     * Builds the key as event plus an underscore plus the chat id. For example, event
     * "teleteens_tutorial_v2_support_clicked" with chat 42 writes
     * "teleteens_tutorial_v2_support_clicked_42", the key isSupportClicked reads. Callers must
     * pass the prefix without a trailing underscore.
     */
    public static void setClicked(Context context, String event, boolean clicked, long dialogId) {
        SharedPreferences.Editor editor = getPref(context).edit();
        editor.putBoolean(event + "_" + dialogId, clicked);
        editor.commit();
    }

    public static boolean isLangStep(Context context, long dialogId) {
        return getCurrentStep(context, dialogId) == TutorialHelper2.TutorialStep.LANG;
    }

    public static boolean isInitialStep(Context context, long dialogId) {
        return getCurrentStep(context, dialogId) == TutorialHelper2.TutorialStep.INITIAL;
    }

    /**
     * Only moves INITIAL to GUIDE; a menu press in any later step leaves the stored step alone.
     */
    public static void onMenuButtonClicked(View v, long dialogId) {
        if (isInitialStep(v.getContext(), dialogId)) {
            setCurrentStep(v.getContext(), TutorialHelper2.TutorialStep.GUIDE, dialogId);
        }
    }

    /**
     * Has no step check, so pressing the guide button in any step, even COMPLETED, clears both
     * click flags and restarts the tour at LANG.
     */
    public static void onGuideClicked(View v, long dialogId) {
        setClicked(v.getContext(), "teleteens_tutorial_v2_support_clicked", false, dialogId);
        setClicked(v.getContext(), "teleteens_tutorial_v2_news_clicked", false, dialogId);
        setCurrentStep(v.getContext(), TutorialHelper2.TutorialStep.LANG, dialogId);
    }

    public static void onLangClicked(View v, long dialogId) {
        if (isLangStep(v.getContext(), dialogId)) {
            setCurrentStep(v.getContext(), TutorialHelper2.TutorialStep.BOT, dialogId);
        }
    }

    /**
     * In the BOT step it shows a confirmation whose OK opens the bot link, and it advances to
     * SUPPORT_NEWS right away whether or not the user confirms. In every other step the link opens
     * directly with no dialog.
     */
    public static void onBotClicked(View v, ButtonsView.Delegate delegate, final long dialogId) {
        if (isBotStep(v.getContext(), dialogId)) {
            final String lang = Teleteens.getTeleteensLang((int) dialogId);
            delegate.showAlert(AlertsCreator.createAlert(delegate.getBaseFragment(),
                    TeleteensStrings.get("Tutorial.Bot.Dialog.Title", lang),
                    TeleteensStrings.get("Tutorial.Bot.Dialog.Message", lang),
                    TeleteensStrings.get("Tutorial.Bot.Dialog.Button.Cancel", lang),
                    TeleteensStrings.get("Tutorial.Bot.Dialog.Button.Ok", lang),
                    () -> {
                        delegate.openUrl("https://t.me/ExampleAppBot");
                    }));
            setCurrentStep(v.getContext(), TutorialHelper2.TutorialStep.SUPPORT_NEWS, dialogId);
        } else {
            delegate.openUrl("https://t.me/ExampleAppBot");
        }
    }

    /**
     * During SUPPORT_NEWS the first press shows a dialog instead of opening the link, records the
     * press, and completes the tour if news was already pressed. For example, news then support
     * ends at COMPLETED, while support alone stays in SUPPORT_NEWS. Later presses, and presses in
     * other steps, fall through and open the link directly.
     */
    public static void onSupportClicked(View v, ButtonsView.Delegate delegate, long dialogId) {
        final String lang = Teleteens.getTeleteensLang((int) dialogId);
        if (isSupportNewsStep(v.getContext(), dialogId)) {
            if (!isSupportClicked(v.getContext(), dialogId)) {
                delegate.showAlert(AlertsCreator.createAlert(delegate.getBaseFragment(),
                        TeleteensStrings.get("Tutorial.Support.Dialog.Title", lang),
                        TeleteensStrings.get("Tutorial.Support.Dialog.Message", lang),
                        TeleteensStrings.get("Tutorial.Support.Dialog.Button.Cancel", lang),
                        TeleteensStrings.get("Tutorial.Support.Dialog.Button.Ok", lang),
                        () -> {
                            openSupport(lang, delegate);
                        }));
                setClicked(v.getContext(), "teleteens_tutorial_v2_support_clicked", true, dialogId);
                if (isNewsClicked(v.getContext(), dialogId)) {
                    setCurrentStep(v.getContext(), TutorialHelper2.TutorialStep.COMPLETED, dialogId);
                }
                // Returns so the link is not also opened directly; on this path it opens only from
                // the dialog's OK action.
                return;
            }
        }
        openSupport(lang, delegate);
    }

    /**
     * Mirror of onSupportClicked with the flags swapped, so the tour completes on whichever of the
     * two buttons is pressed second.
     */
    public static void onNewsClicked(View v, ButtonsView.Delegate delegate, long dialogId) {
        final String lang = Teleteens.getTeleteensLang((int) dialogId);
        if (isSupportNewsStep(v.getContext(), dialogId)) {
            if (!isNewsClicked(v.getContext(), dialogId)) {
                delegate.showAlert(AlertsCreator.createAlert(delegate.getBaseFragment(),
                        TeleteensStrings.get("Tutorial.News.Dialog.Title", lang),
                        TeleteensStrings.get("Tutorial.News.Dialog.Message", lang),
                        TeleteensStrings.get("Tutorial.News.Dialog.Button.Cancel", lang),
                        TeleteensStrings.get("Tutorial.News.Dialog.Button.Ok", lang),
                        () -> {
                            openNews(lang, delegate);
                        }));
                setClicked(v.getContext(), "teleteens_tutorial_v2_news_clicked", true, dialogId);
                if (isSupportClicked(v.getContext(), dialogId)) {
                    setCurrentStep(v.getContext(), TutorialHelper2.TutorialStep.COMPLETED, dialogId);
                }
                return;
            }
        }
        openNews(lang, delegate);
    }

    /**
     * Must run after each step change to refresh the buttons. Every branch sets the visibility of
     * all seven non-menu views, so nothing is left over from the previous step; the menu view's
     * own visibility is never touched. When disabled, everything but the menu is hidden, and the
     * menu keeps pulsing red until the tour is completed.
     */
    public static void updateViews(
            boolean enabled,
            View menuView,
            View penView,
            View langView,
            View guideView,
            View subscriptionView,
            View botView,
            View supportView,
            View newsView,
            long dialogId) {
        TutorialStep currentStep = getCurrentStep(menuView.getContext(), dialogId);
        System.out.println("STEP: " + currentStep);

        if (!enabled) {
            penView.setVisibility(View.GONE);
            langView.setVisibility(View.GONE);
            guideView.setVisibility(View.GONE);
            subscriptionView.setVisibility(View.GONE);
            botView.setVisibility(View.GONE);
            supportView.setVisibility(View.GONE);
            newsView.setVisibility(View.GONE);
            if (currentStep != TutorialStep.COMPLETED) {
                startAnimation(menuView, bgRedColor);
            }
        } else if (currentStep == TutorialStep.INITIAL) {
            startAnimation(menuView, bgRedColor);
            guideView.setVisibility(View.GONE);
            penView.setVisibility(View.GONE);
            langView.setVisibility(View.GONE);
            subscriptionView.setVisibility(View.GONE);
            botView.setVisibility(View.GONE);
            supportView.setVisibility(View.GONE);
            newsView.setVisibility(View.GONE);
        } else if (currentStep == TutorialStep.GUIDE) {
            startAnimation(menuView, bgRedColor);
            startAnimation(guideView, bgRedColor);
            guideView.setVisibility(View.VISIBLE);
            penView.setVisibility(View.GONE);
            langView.setVisibility(View.GONE);
            subscriptionView.setVisibility(View.GONE);
            botView.setVisibility(View.GONE);
            supportView.setVisibility(View.GONE);
            newsView.setVisibility(View.GONE);
        } else if (currentStep == TutorialStep.LANG) {
            startAnimation(menuView, bgRedColor);
            startAnimation(langView, bgRedColor);
            stopAnimation(guideView);
            guideView.setVisibility(View.VISIBLE);
            penView.setVisibility(View.GONE);
            langView.setVisibility(View.VISIBLE);
            subscriptionView.setVisibility(View.GONE);
            botView.setVisibility(View.GONE);
            supportView.setVisibility(View.GONE);
            newsView.setVisibility(View.GONE);
        } else if (currentStep == TutorialStep.BOT) {
            startAnimation(menuView, bgRedColor);
            startAnimation(botView, bgRedColor);
            stopAnimation(langView);
            guideView.setVisibility(View.VISIBLE);
            penView.setVisibility(View.GONE);
            langView.setVisibility(View.VISIBLE);
            subscriptionView.setVisibility(View.GONE);
            botView.setVisibility(View.VISIBLE);
            supportView.setVisibility(View.GONE);
            newsView.setVisibility(View.GONE);
        } else if (currentStep == TutorialStep.SUPPORT_NEWS) {
            stopAnimation(menuView);
            stopAnimation(botView);
            if (isSupportClicked(supportView.getContext(), dialogId)) {
                stopAnimation(supportView);
            } else {
                startAnimation(supportView, bgYellowColor);
            }
            if (isNewsClicked(newsView.getContext(), dialogId)) {
                stopAnimation(newsView);
            } else {
                startAnimation(newsView, bgYellowColor);
            }
            guideView.setVisibility(View.VISIBLE);
            penView.setVisibility(View.VISIBLE);
            langView.setVisibility(View.VISIBLE);
            subscriptionView.setVisibility(View.VISIBLE);
            botView.setVisibility(View.VISIBLE);
            supportView.setVisibility(View.VISIBLE);
            newsView.setVisibility(View.VISIBLE);
        } else if (currentStep == TutorialStep.COMPLETED) {
            stopAnimation(menuView);
            stopAnimation(supportView);
            stopAnimation(newsView);
            guideView.setVisibility(View.VISIBLE);
            penView.setVisibility(View.VISIBLE);
            langView.setVisibility(View.VISIBLE);
            subscriptionView.setVisibility(View.VISIBLE);
            botView.setVisibility(View.VISIBLE);
            supportView.setVisibility(View.VISIBLE);
            newsView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds one animator per key, where the key is "color_" or "scale_" plus the view's content
     * description. Views sharing a description share entries, and a view needs a content
     * description to be animated at all.
     */
    private static HashMap<String, ValueAnimator> animators = new HashMap<>();

    /**
     * Tints the first layer of a RippleDrawable background, or the background of a
     * CombinedDrawable below Lollipop, so the view must carry one of these. Each 200 ms leg runs
     * from the first color to the second, then reverses forever, giving a 400 ms cycle. Layers
     * that are not ShapeDrawables keep their color.
     */
    private static void startColorAnimation(View v, Pair<Integer, Integer> colors) {
        stopColorAnimation(v);

        ValueAnimator animator;
        final Drawable drawable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = ((RippleDrawable) v.getBackground()).getDrawable(0);
        } else {
            drawable = ((CombinedDrawable) v.getBackground()).getBackground();
        }

        animator = ValueAnimator.ofObject(new ArgbEvaluator(), colors.first, colors.second);
        animator.setDuration(200);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(valueAnimator -> {
            if (drawable instanceof ShapeDrawable) {
                ((ShapeDrawable) drawable).getPaint().setColor((Integer) valueAnimator.getAnimatedValue());
                ((ShapeDrawable) drawable).invalidateSelf();
            }
        });
        // Any earlier animator under this key was already ended by stopColorAnimation above, so
        // replacing it in the map drops nothing still running.
        String key = "color_" + v.getContentDescription().toString();
        animators.put(key, animator);
        animator.start();
    }

    /**
     * Grows the view from 1.0 to 1.3 times and back on the same 200 ms reversing loop, pivoting 28
     * dp from its left and top edges. FloatEvaluator turns the Double endpoints into the Float the
     * listener casts to.
     */
    private static void startScaleAnimation(View v) {
        stopScaleAnimation(v);
        v.setPivotX(AndroidUtilities.dp(28));
        v.setPivotY(AndroidUtilities.dp(28));

        ValueAnimator animator = ValueAnimator.ofObject(new FloatEvaluator(), 1., 1.3);
        animator.setDuration(200);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(valueAnimator -> {
            v.setScaleX((Float)valueAnimator.getAnimatedValue());
            v.setScaleY((Float)valueAnimator.getAnimatedValue());
        });
        String key = "scale_" + v.getContentDescription().toString();
        animators.put(key, animator);
        animator.start();
    }

    /**
     * Ends the stored animator if there is one, then resets the tint to the theme color
     * chats_actionBackground. The reset comes after end() so the animator's final update cannot
     * paint over it. With no stored animator, only the reset happens.
     */
    private static void stopColorAnimation(View v) {
        String key = "color_" + v.getContentDescription().toString();
        ValueAnimator animator = animators.get(key);
        if (animator != null) {
            animator.end();
        }
        Drawable drawable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = ((RippleDrawable) v.getBackground()).getDrawable(0);
        } else {
            drawable = ((CombinedDrawable) v.getBackground()).getBackground();
        }
        if (drawable instanceof ShapeDrawable) {
            ((ShapeDrawable) drawable).getPaint().setColor(Theme.getColor("chats_actionBackground"));
            ((ShapeDrawable) drawable).invalidateSelf();
        }
    }

    /**
     * Scale is reset to 1 after ending, so a view stopped mid-pulse is not left enlarged.
     */
    private static void stopScaleAnimation(View v) {
        String key = "scale_" + v.getContentDescription().toString();
        ValueAnimator animator = animators.get(key);
        if (animator != null) {
            animator.end();
        }
        v.setScaleX(1);
        v.setScaleY(1);
    }

    /**
     * Combined color and scale pulse; each half stops its own previous animator, so calling this
     * on a view that is already pulsing restarts it.
     */
    private static void startAnimation(View v, Pair<Integer, Integer> colors) {
        startColorAnimation(v, colors);
        startScaleAnimation(v);
    }

    private static void stopAnimation(View v) {
        stopColorAnimation(v);
        stopScaleAnimation(v);
    }

    /**
     * Written under its own key, which nothing in this class reads back.
     */
    public static void setIsInTutorial(Context context, long dialogId, boolean inTutorial) {
        SharedPreferences.Editor editor = getPref(context).edit();
        editor.putBoolean("teleteens_in_tutorial_" + dialogId, inTutorial);
        editor.commit();
    }

    /**
     * commit() writes synchronously, so a following getCurrentStep in the same handler already
     * sees the new step.
     */
    public static void setCurrentStep(Context context, TutorialStep step, long dialogId) {
        SharedPreferences.Editor editor = getPref(context).edit();
        editor.putString("teleteens_tutorial_v2_" + dialogId, step.name());
        editor.commit();
    }

    /**
     * Only the exact code "he" picks the first link; any other value, including codes that were
     * not normalized, picks the second.
     */
    private static void openSupport(String lang, ButtonsView.Delegate delegate) {
        if (lang.equals("he")) {
            delegate.openUrl("https://t.me/ExampleAppSupportHe");
        } else {
            delegate.openUrl("https://t.me/ExampleAppSupportEn");
        }
    }

    private static void openNews(String lang, ButtonsView.Delegate delegate) {
        if (lang.equals("he")) {
            delegate.openUrl("https://t.me/ExampleAppNewsHe");
        } else {
            delegate.openUrl("https://t.me/ExampleAppNewsEn");
        }
    }

    /**
     * A chat with no saved step starts at INITIAL; a stored string that matches no constant makes
     * valueOf throw IllegalArgumentException.
     */
    private static TutorialStep getCurrentStep(Context context, long dialogId) {
        return TutorialStep.valueOf(getPref(context).getString("teleteens_tutorial_v2_" + dialogId, TutorialStep.INITIAL.name()));
    }

    /**
     * Every key in this class (steps, flags, tutorial marker and bot language) lives in this one
     * private file, told apart by prefix and chat id.
     */
    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences("tutorial_pref", Context.MODE_PRIVATE);
    }

    /**
     * Falls back to 0 when no current user id is available.
     */
    private static int getAccountId() {
        Integer id = UserConfig.getCurrentUserId();
        return id == null ? 0 : id;
    }
    
    private static void setTeleteensBotLanguageLocal(Context context, long dialogId, String lang) {
        SharedPreferences.Editor editor = getPref(context).edit();
        editor.putString("teleteens_bot_lang_" + dialogId, lang);
        editor.commit();
    }

    /**
     * Defaults to "en" when no language was ever saved for the chat.
     */
    public static String getTeleteensBotLanguageLocal(Context context, long dialogId) {
        return getPref(context).getString("teleteens_bot_lang_" + dialogId, "en");
    }

    /**
     * Normalizes first so the value passed to FirestoreHelper and the local per-chat copy match;
     * the remote call is keyed by account id, the local copy by chat id.
     */
    public static void setTeleteensBotLanguage(Context context, long dialogId, String lang) {
        lang = normalizeLangCode(lang);
        FirestoreHelper.setTeleteensBotLanguage(getAccountId(), lang);
        setTeleteensBotLanguageLocal(context, dialogId, lang);
    }

    /**
     * Keeps "he" and maps anything else to "en", so "fr" or "EN" both become "en" and only those
     * two values are stored.
     */
    public static String normalizeLangCode(String lang) {
        return lang.equals("he") ? lang : "en";
    }
}
