/*
 * Builds and shows styled toasts. makeToast inflates a layout, puts a frame drawable (tinted or
 * not) behind it, shows or hides an icon, sets text color and font, then installs that view on one
 * shared Toast and returns it. The make* variants choose the icon and frame color (red error, blue
 * info, green success, untinted normal) and return the Toast unshown, while the show* variants use
 * AppContextHolder's context and call show themselves. showCustom and showToast reuse a second
 * shared plain-text toast and only change its text after the first call. Because both Toasts are
 * static, a later make call changes the view of a Toast returned earlier.
 */
package com.vondear.rxtool.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.support.annotation.CheckResult;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vondear.rxtool.AppContextHolder;
import com.vondear.rxtool.ToolDrawableRes;
import com.vondear.rxtool.ToolIdRes;
import com.vondear.rxtool.ToolLayoutRes;

@SuppressLint("InflateParams")
public class ToastUtils {

    /**
     * Created with the context of the first makeToast call and reused for every styled toast; each
     * call replaces its view and duration.
     */
    private static Toast toast;
    /**
     * Plain-text toast shared by showCustom and showToast; whichever of them runs first fixes its
     * context and duration.
     */
    private static Toast customToast;

    /**
     * Text color for every styled variant.
     */
    @ColorInt
    private static final int colorWhite = Color.parseColor("#FFFFFF");
    /**
     * Frame tint for error toasts, which makeDefault also uses.
     */
    @ColorInt
    private static final int colorRed = Color.parseColor("#FD4C5B");
    /**
     * Frame tint for info toasts.
     */
    @ColorInt
    private static final int colorBlue = Color.parseColor("#3F51B5");
    /**
     * Frame tint for success toasts.
     */
    @ColorInt
    private static final int colorGreen = Color.parseColor("#388E3C");
    @ColorInt
    private static final int colorOrange = Color.parseColor("#FFA900");
    /**
     * 获取着色的边框
     *
     * @param context
     * @param color
     * @return
     */
    public static final Drawable getTintedFrame(@NonNull final Context context, @ColorInt int color) {
        // The cast requires toast_frame to resolve to a nine-patch; any other drawable type throws
        // ClassCastException here.
        final NinePatchDrawable frame = (NinePatchDrawable) getDrawable(context, ToolDrawableRes.toast_frame);
        // SRC_IN keeps the frame's alpha shape and replaces its pixels with the given color, so
        // the outline is filled solid with that color.
        final PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
        frame.setColorFilter(colorFilter);
        return frame;
    }

    /**
     * 创建Toast
     *
     * @param context        上下文
     * @param message        消息
     * @param icon           图标
     * @param textColor
     * @param frameColor
     * @param duration
     * @param withIcon
     * @param shouldTint
     * @return
     */
    @CheckResult
    public static Toast makeToast(@NonNull Context context, @NonNull String message, Drawable icon, @ColorInt int textColor, @ColorInt int frameColor, int duration, boolean withIcon, boolean shouldTint) {

        // Created lazily and kept afterwards, so later contexts only affect inflation and drawable
        // loading, not the Toast itself.
        if (toast == null) {
            toast = new Toast(context);
        }

        // A fresh view is inflated on every call, so no icon, visibility or text from an earlier
        // toast carries over.
        final View currentView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(ToolLayoutRes.toast_layout, null);
        final ImageView toastIcon = currentView.findViewById(ToolIdRes.toast_icon);
        final TextView toastTextView = currentView.findViewById(ToolIdRes.toast_text);

        Drawable drawableFrame;

        // When shouldTint is false frameColor is not read, so the frame keeps the drawable's own
        // colors.
        if (shouldTint)
            drawableFrame = getTintedFrame(context, frameColor);
        else
            drawableFrame = getDrawable(context, ToolDrawableRes.toast_frame);
        setViewBackground(currentView, drawableFrame);

        // With withIcon false the icon argument is never read and the image view is removed from
        // layout with GONE.
        if (withIcon) {
            if (icon == null)
                throw new IllegalArgumentException("Avoid passing 'icon' as null if 'withIcon' is set to true");
            // The icon is set as the image view's background, not its image, so it is stretched to
            // the view's bounds.
            setViewBackground(toastIcon, icon);
            
        } else
            toastIcon.setVisibility(View.GONE);

        toastTextView.setTextColor(textColor);
        toastTextView.setText(message);
        toastTextView.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));

        // Setting the view on the shared Toast means any Toast reference returned earlier now
        // shows this content too.
        toast.setView(currentView);
        toast.setDuration(duration);

        return toast;
    }


    /**
     * 带图标的Toast
     *
     * @param context        上下文
     * @param message        提示信息
     * @param icon           图标
     * @param textColor
     * @param duration
     * @param withIcon
     * @return
     */
    @CheckResult
    public static Toast makeToastWithIcon(@NonNull Context context, @NonNull String message, Drawable icon, @ColorInt int textColor, int duration, boolean withIcon) {
        // Passes -1 as frameColor, but with shouldTint false makeToast never reads it.
        return makeToast(context, message, icon, textColor, -1, duration, withIcon, false);
    }

    /**
     * 默认的Toast
     *
     * @param context 上下文
     * @param message 提示信息
     * @return
     */
    @CheckResult
    public static Toast makeDefault(@NonNull Context context, @NonNull String message) {
        // Delegates to makeError with a short duration and the icon shown, so the default toast is
        // the red error style.
        return makeError(context, message, Toast.LENGTH_SHORT, true);
    }

    /**
     * 错误的Toast
     *
     * @param context  context
     * @param message  message
     * @param duration duration
     * @param withIcon withIcon
     * @return Toast
     */
    @CheckResult
    public static Toast makeError(@NonNull Context context, @NonNull String message, int duration, boolean withIcon) {
        // The clear icon is loaded even when withIcon is false, though makeToast then ignores it.
        return makeToast(context, message, getDrawable(context, ToolDrawableRes.ic_clear_white_48dp), colorWhite, colorRed, duration, withIcon, true);
    }

    /**
     * 错误的Toast,短时间显示
     *
     * @param message message
     */
    public static void showError(@NonNull String message) {
        // Requires AppContextHolder.init to have run, otherwise getAppContext throws.
        makeError(AppContextHolder.getAppContext(), message, Toast.LENGTH_SHORT, true).show();
    }

    public final static Drawable getDrawable(@NonNull final Context context, @DrawableRes int drawableRes) {
        // Context.getDrawable exists from API 21; older releases use Resources.getDrawable, which
        // resolves without the context's theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return context.getDrawable(drawableRes);
        else
            return context.getResources().getDrawable(drawableRes);
    }


    /**
     * 信息的 Toast
     *
     * @param context    context
     * @param message    message
     * @param duration   duration
     * @param withIcon   withIcon
     * @return Toast
     */
    @CheckResult
    public static Toast makeInfo(@NonNull Context context, @NonNull String message, int duration, boolean withIcon) {
        // Blue frame with a white info icon and white text.
        return makeToast(context, message, getDrawable(context, ToolDrawableRes.ic_info_outline_white_48dp), colorWhite, colorBlue, duration, withIcon, true);
    }

    /**
     * 信息的 Toast,Toast.LENGTH_SHORT，同时带icon,
     *
     * @param message message
     */
    public static void showInfo(@NonNull String message) {
        // Requires AppContextHolder.init to have run first.
        makeInfo(AppContextHolder.getAppContext(), message, Toast.LENGTH_SHORT, true).show();
    }

    /**
     * 普通Toast样式
     *
     * @param context context
     * @param message message
     * @return Toast
     */
    @CheckResult
    public static Toast makeNormal(@NonNull Context context, @NonNull String message) {
        // White text on the untinted frame with no icon and a short duration; the null icon is
        // never read because withIcon is false.
        return makeWithIcon(context, message, Toast.LENGTH_SHORT, null, false);
    }

    /**
     * Toast样式，是否带图标（Icon）
     *
     * @param context  context
     * @param message  message
     * @param duration duration
     * @param icon     icon
     * @param withIcon withIcon
     * @return Toast
     */
    @CheckResult
    public static Toast makeWithIcon(@NonNull Context context, @NonNull String message, int duration, Drawable icon, boolean withIcon) {
        // Always white text and an untinted frame; only the icon choice and duration vary.
        return makeToastWithIcon(context, message, icon, colorWhite, duration, withIcon);
    }

    /**
     * 普通的样式Toast，Toast.LENGTH_SHORT
     *
     * @param message message
     */
    public static void showNormal(@NonNull String message) {
        // Same toast as makeNormal, shown with the application context from AppContextHolder.
        makeWithIcon(AppContextHolder.getAppContext(), message, Toast.LENGTH_SHORT, null, false).show();
    }


    public final static void setViewBackground(@NonNull final View view, Drawable drawable) {
        // View.setBackground exists from API 16; earlier releases fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            view.setBackground(drawable);
        else
            view.setBackgroundDrawable(drawable);
    }


    /**
     * The ShowToast lint check is suppressed because makeText's result is stored in a field and
     * shown a few lines later.
     */
    @SuppressLint("ShowToast")
    public static void showCustom(Context context, String message, int duration) {
        if (customToast == null) {
            // The first call fixes context and duration; later calls change only the text, so
            // their duration argument has no effect.
            customToast = Toast.makeText(context, message, duration);
        } else {
            customToast.setText(message);
        }
        customToast.show();
    }

    /**
     * 指定Toast展示的内容
     *
     * @param  message  内容
     */
    public static void showToast(String message) {
        if (customToast == null) {
            // Uses LENGTH_LONG only if showToast runs before showCustom; otherwise it reuses the
            // toast showCustom created with that call's duration.
            customToast = Toast.makeText(AppContextHolder.getAppContext(), message, Toast.LENGTH_LONG);
        } else {
            customToast.setText(message);
        }
        customToast.show();
    }

    /**
     * 成功的Toast
     *
     * @param context context
     * @param message message
     * @param duration duration
     * @param withIcon withIcon
     * @return Toast
     */
    @CheckResult
    public static Toast makeSuccess(@NonNull Context context, @NonNull String message, int duration, boolean withIcon) {
        // Green frame with a white check icon and white text.
        return makeToast(context, message, getDrawable(context, ToolDrawableRes.ic_check_white_48dp), colorWhite, colorGreen, duration, withIcon, true);
    }

    /**
     * 成功的Toast，Toast.LENGTH_SHORT，
     *
     * @param message message
     */
    public static void showSuccess(@NonNull String message) {
        // Requires AppContextHolder.init to have run first.
        makeSuccess(AppContextHolder.getAppContext(), message, Toast.LENGTH_SHORT, true).show();
    }

}
