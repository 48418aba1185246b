/*
 * A popup with a single delete entry, placed above its anchor by ListPopWindow. Tapping the entry
 * opens a confirmation dialog and closes the popup.
 */
package com.renbevia.studyspace.view;

import android.content.Context;
import android.view.View;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.dlg.MsgDlg;
import com.renbevia.studyspace.listener.MyClickListener;

public class DelFriendPopWindow extends ListPopWindow {
    public DelFriendPopWindow(Context context, View anchor
            , MyClickListener.OnMyClickListener listener) {
        super(anchor, R.layout.view_pop_del_friend);
        getPopView().findViewById(R.id.del).setOnClickListener(v -> {

            MsgDlg dlg = new MsgDlg(context, "提示", "确定要删除这位好友吗？");
            // The listener gets null and runs only when the confirm button is pressed, so
            // cancelling never calls it.
            dlg.setConfirmBtnListener((bd) -> listener.onClick(null));
            dlg.show();
            // The popup dismisses itself right after the dialog is shown.
            dismiss();
        });
    }
}
