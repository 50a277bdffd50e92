// Stand-in for the BlurView library (eightbitlab, not served), written for this project.
// It does not blur: it lays its children over a translucent white veil, so what it frames stays
// readable; setupWith returns the settings holder the callers chain on.
package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BlurView extends FrameLayout {
    private ViewGroup root;
    private Drawable frameClearDrawable;
    private boolean autoUpdate;
    private float radius;

    public BlurView(Context context) { super(context); init(); }
    public BlurView(Context context, AttributeSet attrs) { super(context, attrs); init(); }

    private void init() { setWillNotDraw(false); }

    public BlurView setupWith(ViewGroup rootView) {
        this.root = rootView;
        invalidate();
        return this;
    }

    public BlurView setFrameClearDrawable(Drawable drawable) { this.frameClearDrawable = drawable; return this; }
    public BlurView setBlurAutoUpdate(boolean enabled) { this.autoUpdate = enabled; return this; }
    public BlurView setBlurRadius(float radius) { this.radius = radius; invalidate(); return this; }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (root != null) canvas.drawColor(Color.argb(Math.min(255, 160 + (int) (radius * 10)), 255, 255, 255));
    }
}
