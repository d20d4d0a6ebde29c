/*
 * Clickable span that opens the second dialog of the shared list when tapped and is drawn without
 * an underline in the theme's link color.
 */
package rich;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import java.util.ArrayList;

public class SecondDialogLinkSpan extends ClickableSpan {
    public final Context context;
    public final ArrayList<Dialog> dialogs;

    public SecondDialogLinkSpan(Context context, ArrayList<Dialog> dialogs) {
        this.context = context;
        this.dialogs = dialogs;
    }

    @Override
    public void onClick(View view) {
        // Needs at least two list entries. A dialog that is already showing is not shown again.
        if (this.dialogs.get(1) != null && !((Dialog)this.dialogs.get(1)).isShowing()) {
            ((Dialog)this.dialogs.get(1)).show();
        }

    }

    @Override
    public void updateDrawState(TextPaint paint) {
        super.updateDrawState(paint);
        paint.setUnderlineText(false);

        // A theme lookup that throws falls back to a fixed link color instead of propagating.
        try {
            paint.setColor(AuthClient.getInstance(this.context).getThemeConfig().linkColor);
        } catch (Exception e) {
            paint.setColor(-16007674);
        }

    }
}
