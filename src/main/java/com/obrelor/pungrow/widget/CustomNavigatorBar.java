/*
 * Inflates a title bar layout into this RelativeLayout and fills it from XML attributes: a title,
 * an optional right-hand text button and an optional right-hand image. The right text is hidden
 * when its attribute is missing or empty, and the right image when no drawable is given. The left
 * view and title keep whatever visibility the layout gives them. Click handling is attached later
 * through three setters, each forwarding to one child view.
 */
package com.obrelor.pungrow.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrelor.pungrow.R;

/**
 * 标题栏: 左边返回, 中间标题, 右边文字按钮或图片按钮; 布局没有给出的部分隐藏
 */
public class CustomNavigatorBar extends RelativeLayout {
    private View mLeftView;
    private TextView mTitleText;
    private TextView mRightText;
    private ImageView mRightImage;

    public CustomNavigatorBar(Context context) {
        this(context, null);
    }

    public CustomNavigatorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true, the layout's views become children of this bar, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_navigator_bar, this, true);
        mLeftView = findViewById(R.id.tv_navigator_left);
        mTitleText = (TextView) findViewById(R.id.tv_navigator_title);
        mRightText = (TextView) findViewById(R.id.tv_navigator_right);
        mRightImage = (ImageView) findViewById(R.id.iv_navigator_right);

        // Attributes are read after inflating because they configure the inflated children;
        // recycle frees the TypedArray once all three values are taken.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomNavigatorBar);
        mTitleText.setText(typedArray.getString(R.styleable.CustomNavigatorBar_titleText));
        String rightText = typedArray.getString(R.styleable.CustomNavigatorBar_rightText);
        mRightText.setText(rightText);
        mRightText.setVisibility(TextUtils.isEmpty(rightText) ? GONE : VISIBLE);
        Drawable rightDrawable = typedArray.getDrawable(R.styleable.CustomNavigatorBar_rightImage);
        mRightImage.setImageDrawable(rightDrawable);
        mRightImage.setVisibility(rightDrawable == null ? GONE : VISIBLE);
        typedArray.recycle();
    }

    public void setLeftOnClickListener(OnClickListener listener) {
        mLeftView.setOnClickListener(listener);
    }

    public void setRightTextOnClickListener(OnClickListener listener) {
        mRightText.setOnClickListener(listener);
    }

    public void setRightImageOnClickListener(OnClickListener listener) {
        mRightImage.setOnClickListener(listener);
    }
}
