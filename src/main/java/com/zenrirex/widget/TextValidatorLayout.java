/*
 * Adds ordered validation rules to a Material text input field. The first time an EditText child
 * becomes available it is captured, and a focus listener is set on it. When the field loses focus,
 * it runs all rules if auto-validation is on and otherwise clears any shown error. validate() runs
 * the rules in the order they were added. The first rule that fails sets its own error message and
 * stops the run.
 */
package com.zenrirex.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;

import util.DimenUtils;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

/** An edit text with various validation rules. If multiple rules are added, then the first one to be
 violated will display an error to the user. */
public class TextValidatorLayout extends TextInputLayout
{
    private EditText editText;
    /**
     * Rules in insertion order; setValidator replaces them all with one.
     */
    private ArrayList<Validator> validators = new ArrayList<>();
    /**
     * hadFocus holds the previous focus state, so only a change from focused to unfocused triggers
     * the focus-loss handling.
     */
    private boolean hadFocus, autoValidate;

    public TextValidatorLayout( Context context, AttributeSet attrs, int defStyleAttr )
    {
        super(context, attrs, defStyleAttr);
    }

    public TextValidatorLayout( Context context, AttributeSet attrs )
    {
        super(context, attrs);
    }

    @Override
    public void addView( View child, int index, ViewGroup.LayoutParams params )
    {
        super.addView(child, index, params);

        // Only the first EditText found is captured; later addView calls leave it unchanged.
        if ( editText != null ) return;
        // TextInputLayout reports no EditText until that child has been added, so earlier calls
        // keep waiting.
        if ( getEditText() == null ) return;

        editText = getEditText();
        // Setting this listener replaces any focus listener the EditText already had.
        editText.setOnFocusChangeListener(new OnFocusChangeListener()
        {
            @Override public void onFocusChange( View view, boolean hasFocus )
            {
                if ( !hasFocus && hadFocus )
                {
                    if ( autoValidate ) validate();
                    else
                    {
                        // Without auto-validation, leaving the field clears an error shown by an
                        // earlier validate() call.
                        setError(null);
                        setErrorEnabled(false);
                    }
                }

                hadFocus = hasFocus;
            }
        });
    }

    public Editable getText()
    {
        // Returns null until an EditText has been captured in addView.
        if ( editText == null ) return null;
        return editText.getText();
    }

    public String getTextString()
    {
        Editable t = getText();
        if ( t != null ) return t.toString();
        else return null;
    }

    public void setText( CharSequence text )
    {
        if ( editText != null ) editText.setText(text);
    }

    public void addValidator( @NonNull Validator validator )
    {
        validators.add(validator);
    }

    public void setValidator( Validator validator )
    {
        validators.clear();
        validators.add(validator);
    }

    public void addMatchValidator( @NonNull final TextValidatorLayout other, @NonNull final String matchMessage )
    {
        addValidator(new Validator()
        {
            // The other field's text is read at validation time, so edits to either field after
            // this rule is added are taken into account.
            @Override public boolean validate(TextValidatorLayout view, String text) {
                if ( !view.textsMatch(other) )
                {
                    view.setError(matchMessage);
                    return false;
                }
                else return true;
            }
        });
    }

    public boolean textsMatch( TextValidatorLayout other )
    {
        return DimenUtils.isEqual(getText().toString(), other.getText().toString());
    }

    public void addRequiredValidator( @NonNull final String requiredError )
    {
        addValidator(new Validator()
        {
            @Override
            public boolean validate( TextValidatorLayout view, String text )
            {
                // TextUtils.isEmpty is true for both null and an empty string, so a field with no
                // EditText also fails.
                if ( TextUtils.isEmpty(text) )
                {
                    view.setError(requiredError);
                    return false;

                }
                else return true;
            }
        });
    }

    public boolean validate()
    {
        // Clears earlier errors first, so a field that now passes shows none.
        setError(null);
        setErrorEnabled(false);
        // Each rule sets its own error text; this loop only turns the display on and stops, so
        // later rules neither run nor overwrite the message.
        for ( Validator validator : validators ) if ( !validator.validate(this, getTextString()) )
        {
            setErrorEnabled(true);
            return false;
        }
        return true;
    }

    public void setAutoValidate( boolean auto )
    {
        this.autoValidate = auto;
    }

    public interface Validator
    {
        /**
         * A rule returns false to fail; it is expected to call setError on the given view before
         * doing so.
         */
        boolean validate( TextValidatorLayout view, String text );
    }
}
