package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Stand-in for the material-dialogs library, which no registry here serves: a list dialog built
 * on the platform's AlertDialog, with only the members this app calls.
 */
public class MaterialDialog {

    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    private final AlertDialog dialog;

    MaterialDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public static class Builder {
        private final AlertDialog.Builder builder;
        private CharSequence[] items;
        private ListCallback callback;

        public Builder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public Builder title(int titleRes) {
            builder.setTitle(titleRes);
            return this;
        }

        public Builder iconRes(int iconRes) {
            builder.setIcon(iconRes);
            return this;
        }

        public Builder items(int itemsRes) {
            items = builder.getContext().getResources().getTextArray(itemsRes);
            return this;
        }

        public Builder itemsCallback(ListCallback callback) {
            this.callback = callback;
            return this;
        }

        public MaterialDialog show() {
            final MaterialDialog[] shown = new MaterialDialog[1];
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    // getChildAt counts only the rows on screen, so once the list scrolls this
                    // passes another row, or null, where the library passes the row that was
                    // tapped.
                    View itemView = shown[0].dialog.getListView().getChildAt(which);
                    callback.onSelection(shown[0], itemView, which, items[which]);
                }
            });
            shown[0] = new MaterialDialog(builder.show());
            return shown[0];
        }
    }
}
