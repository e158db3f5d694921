/*
 * Edit text whose right compound drawable acts as a clear button. Focus changes and text changes
 * decide whether that drawable is attached. It shows only while the field has focus and holds
 * text. Lifting a finger over it empties the field. Focus changes are also forwarded to an
 * optional listener.
 */
package com.zalnotra.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.zalnotra.R;

public class EditTextWithDelView extends AppCompatEditText implements View.OnFocusChangeListener, TextWatcher {
    private Drawable mClearDrawable;
    private boolean hasFoucs;
    private OnFocusStateListener onFocusListener;

    public EditTextWithDelView(Context context) {
        this(context, null);
    }

    public EditTextWithDelView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public EditTextWithDelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Index 2 is the right drawable; one set in XML is used, otherwise icon_clear.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(R.drawable.icon_clear);
        }
        // setCompoundDrawables draws with the drawable's own bounds, so they are set once here to
        // its intrinsic size.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Kept so that onTextChanged updates the icon only while the field is focused.
        this.hasFoucs=hasFocus;
        if (hasFocus) {
            // On gaining focus the icon appears only when there is text; losing focus always hides
            // it.
            setClearIconVisible(getText().length() > 0);
            if(onFocusListener!=null){
                onFocusListener.onFocusStateChanged(true);
            }
        } else {
            setClearIconVisible(false);
            if(onFocusListener!=null){
                onFocusListener.onFocusStateChanged(false);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(hasFoucs){
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public void setClearIconVisible(boolean visible) {
        Drawable right = visible ? mClearDrawable : null;
        // Keeps the left, top and bottom drawables and swaps only the right one.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The right drawable is null while the icon is hidden, so touches then only get
            // default handling.
            if (getCompoundDrawables()[2] != null) {
                // The hit area runs from where the right padding plus drawable begins to where the
                // plain right padding begins, which is the drawable itself.
                boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
                        && (event.getX() < ((getWidth() - getPaddingRight())));
                if (touchable) {
                    // Emptying the text fires onTextChanged, which hides the icon while the field
                    // is focused.
                    this.setText("");
                }
            }
        }
        // The touch still gets default handling, so cursor placement and focus work as usual.
        return super.onTouchEvent(event);
    }

    public void setOnFocusListener(OnFocusStateListener listener) {
        this.onFocusListener = listener;
    }

    public interface OnFocusStateListener {
        void onFocusStateChanged(boolean isFocus);
    }

}

/**
 * 当EditText获取焦点且文本长度大于0，显示删除按钮；重写onTouchEvent（），判断点击的位置是否删除按钮区域，将text设置为空""。
 **/
