/*
 * Text span that opens a popup dialog when clicked and draws in the text colour from the
 * AuthClient config for its context. When that lookup throws, it falls back to a fixed colour
 * constant.
 */
package rich;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import java.util.ArrayList;

/**
 * Clickable span drawn without underline that shows the dialog held at
 * index 2 of the given list when clicked.
 */
public class LinkSpan extends ClickableSpan {
    public final Context context;
    public final ArrayList items;

    public LinkSpan(Context context, ArrayList items){
        super();
        this.context = context;
        this.items = items;
    }

    @Override
    public void onClick(View widget) {
        // Index 2 must exist: a shorter list makes get throw, and onClick does not catch it.
        if (items.get(2) != null) {
            PopupDialog popupDialog = (PopupDialog) items.get(2);
            // Skips show while the dialog is already visible, so repeated clicks leave it as it
            // is.
            if (!popupDialog.isShowing()) {
                popupDialog.show();
            }
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
        try {
            ds.setColor(AuthClient.forContext(context).getConfig().textColor);
        } catch (Exception e) {
            ds.setColor(0xFF0BBE06);
        }
    }
}
