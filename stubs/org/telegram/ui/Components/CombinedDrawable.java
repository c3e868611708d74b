// Stand-in for the messenger host: a background with an icon drawn centred on it.
package org.telegram.ui.Components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class CombinedDrawable extends Drawable {

    private final Drawable background;
    private final Drawable icon;
    private int iconWidth;
    private int iconHeight;

    public CombinedDrawable(Drawable background, Drawable icon, int leftOffset, int topOffset) {
        // leftOffset and topOffset are ignored, where the host shifts the icon by them.
        this.background = background;
        this.icon = icon;
    }

    public void setIconSize(int width, int height) {
        iconWidth = width;
        iconHeight = height;
    }

    public Drawable getBackground() {
        return background;
    }

    @Override
    public void draw(Canvas canvas) {
        background.setBounds(getBounds());
        background.draw(canvas);
        // Until setIconSize is called, the icon gets empty bounds, not its intrinsic size.
        int x = getBounds().centerX() - iconWidth / 2;
        int y = getBounds().centerY() - iconHeight / 2;
        icon.setBounds(x, y, x + iconWidth, y + iconHeight);
        icon.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        background.setAlpha(alpha);
        icon.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        icon.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
