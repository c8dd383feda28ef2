package de.evmevan.controltouch.helperclasses;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * There can by html in the text we wish to display.
 *
 * This class allows us to parse the text for html tags and display a properly formatted effect.
 *
 */
 
public class HTMLStyledTextView extends AppCompatTextView {

	public HTMLStyledTextView(Context context) {
		super(context);
	}
	
	public HTMLStyledTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HTMLStyledTextView(Context context, AttributeSet attrs) {
	    super(context, attrs) ;
	}

	@Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // All text is parsed as HTML, so a literal "<" or "&" must be escaped. Spans already in
        // the text are lost through toString.
        super.setText(Html.fromHtml(text.toString()), type);
    }
	
}
