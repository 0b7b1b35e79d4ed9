/*
 * Provides a close control whose image comes from Base64 data embedded in the class. Its only
 * behaviour is to notify a listener when a touch on it ends. The owner creates it, registers an
 * OnCloseBtnClickListener and adds it to a layout; no click listener or child dispatch is
 * involved.
 */
package com.dorrezo.space.web.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorrezo.space.common.util.ScreenUtils;

/**
 * @Description: 设置关闭按钮的自定义View
 */
public class CloseButton extends ImageView {

    private static final String CLOSE_BTN_IMG_DATA = "iVBORw0KGgoAAAANSUhEUgAAAEgAAABICAMAAABiM0N1AAAAn1BMVEUAAAAAAAAAAACVlZXn5+fw8PAzMzMAAAAAAACAgIAAAAAaGhoAAAAAAAAAAAB9fX0AAAAAAADy8vIfHx8AAAAAAAA6OjoAAADo6OgAAACAgIA4ODgiIiIAAAAAAAAAAAAAAACXl5cAAAAAAAAAAAAAAAD6+vr19fXt7e3p6enk5OTX19dSUlLd3d3c3NzBwcGvr6+fn5+Pj49mZmb///+ntM2gAAAANHRSTlMAgHq16vKODWaqOYd3LQqqRxPziDUpkG/rSquQiWtkWzK1Xkw/Cfv27uvn3Jji4c7DurKgs5hXcwAAAdVJREFUWMPtl9tSwjAURbuj0lqbUqRYUS4KiAh4z/9/m5NSy8DJtcOMPnQ9d9ZkNycnJ0FLS8s/IB1k03ECJONpxtOmlqd8ggOi+KmBJswYCCwLfT0xgxIWe2l6EbREPXfPgMEAG7h6HmDhoaGHkjvlggMO6XoJHGD2Px7BichaPyhZi1UHCs6E+EBJbKlnhhIhxPWN0iM2VThzjWfY0RVCXHRUnvNf/9x4Thkq7koT9dz2UcFM3SBHzWWZjqznyq2YJpCQdHtP323jUkhIun2u0cEH+t/NUUHTPda59nDznh2nu6f/p2KoFU0hIelIroqpVlRAQtJ1unQ9kkIrSkCQjme1B4lWBAVdqRFvIyjwEuFdirZQ4RMNZ0shk93DJ1qhPu+rZbl3Hj97hmMe5b7jW+4dXdPMXJD0nNaV6VyQXOUZVfVE03HDoaW5+vpOFxraCM2l70+RtbHR/kPS2dp/yg48L3sPNbHU0vxpLnW6odN19FXnImvakuvIdEHWuWh/ekXJwu3K3oj1Lhdd0yckY/sQwRoMEc3HGh44kMNKfqKRLT7RMMpPMx6Pe4EPC93AvvB+QgyZQjMPA3/SODp+1DR+IIV8OCvkM6uYzHkYtLS0/D0/Lnk2lpKKGKAAAAAASUVORK5CYII=";
    private OnCloseBtnClickListener mListener;

    public CloseButton(Context context) {
        super(context, null);
        // 36 dp is converted to pixels and applied to both sides only when layout params already
        // exist at construction. Otherwise the params supplied when the view is added decide its
        // size.
        int height = ScreenUtils.dip2px(getContext(), 36);
        ViewGroup.LayoutParams params = this.getLayoutParams();
        if (params != null) {
            params.width = height;
            params.height = height;
        }
        this.setImageBitmap(getMarkImg());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning true for ACTION_DOWN keeps the rest of the gesture here, so any ACTION_UP
        // fires, even one ending outside the view. Nothing else ever receives these touches.
        if (mListener != null && event.getAction() == MotionEvent.ACTION_UP) {
            mListener.closeActivity();
        }
        return true;
    }

    public Bitmap getMarkImg() {
        // Decodes a new Bitmap on each call; Base64.DEFAULT accepts line breaks within the data.
        byte[] decode = Base64.decode(CLOSE_BTN_IMG_DATA, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
        return bitmap;
    }

    public void setOnCloseBtnClickListener(OnCloseBtnClickListener listener) {
        mListener = listener;
    }
}
