// Stand-in for the messenger host: its theme's colours and button backgrounds.
package org.telegram.ui.ActionBar;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import java.util.HashMap;
import java.util.Map;

public class Theme {

    private static final Map<String, Integer> colors = new HashMap<>();

    static {
        colors.put("chats_actionIcon", 0xffffffff);
        colors.put("chats_actionBackground", 0xff3f7fbf);
        colors.put("chats_actionPressedBackground", 0xff24507d);
    }

    public static int getColor(String key) {
        return colors.getOrDefault(key, 0xff000000);
    }

    /**
     * A circle painted defaultColor, rippling pressedColor when pressed; layer 0 is the circle.
     * The manifest's minimum SDK is 21, where RippleDrawable exists.
     */
    public static Drawable createSimpleSelectorCircleDrawable(int size, int defaultColor, int pressedColor) {
        OvalShape ovalShape = new OvalShape();
        ovalShape.resize(size, size);
        ShapeDrawable circle = new ShapeDrawable(ovalShape);
        circle.setIntrinsicWidth(size);
        circle.setIntrinsicHeight(size);
        circle.getPaint().setColor(defaultColor);
        return new RippleDrawable(ColorStateList.valueOf(pressedColor), circle, null);
    }
}
