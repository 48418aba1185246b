/*
 * Switches one container (R.id.frags) between three panes: a message list, a notice list and an
 * interaction list. The panes are created once when the view is built, and the message pane is
 * shown first. The fragment then registers itself with the shared MsgNoticeInteractFragListener,
 * so other code can ask for a pane by passing one of the SHOW_ constants to onFragChange. Each
 * switch goes through handleFragment, which adds the requested pane on first use and hides the
 * other two.
 */
package com.renbevia.studyspace.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.listener.MsgNoticeInteractFragListener;
import com.renbevia.studyspace.util.LogUtil;

import org.xutils.x;

public class MsgNoticeInteractFragment extends Fragment implements MsgNoticeInteractFragListener.OnFragChangedListener {

    /**
     * Type codes accepted by onFragChange; each maps to exactly one pane in its switch.
     */
    public static final int SHOW_MSG = 0x0, SHOW_NOTICE = 0x1, SHOW_INTERACT = 0x2;
    /**
     * Set in onViewCreated before the listener is registered, so onFragChange never sees them
     * unset.
     */
    private Fragment mMsgFragment, mNoticeFragment, mInteractFragment;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_msg_notice_interact, container, false);
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mMsgFragment = new MsgFragment();
        mNoticeFragment = new NoticeFragment();
        mInteractFragment = new InteractFragment();

        handleFragment(mMsgFragment, mNoticeFragment, mInteractFragment); // 首次进入  回话 fragment

        MsgNoticeInteractFragListener.get().setOnFragChangedListener(this);
    }

    @Override
    public void onFragChange(int type) {
        // A type outside the three constants matches no case and leaves the current pane showing.
        switch (type) {
            case SHOW_MSG:
                handleFragment(mMsgFragment, mNoticeFragment, mInteractFragment);
                break;
            case SHOW_NOTICE:
                handleFragment(mNoticeFragment, mMsgFragment, mInteractFragment);
                break;
            case SHOW_INTERACT:
                handleFragment(mInteractFragment, mMsgFragment, mNoticeFragment);
                break;
        }
    }

    /**
     * Shows cFragment and hides the other two, calling onPause on hidden panes and onResume on a
     * shown pane directly, because hide and show alone do not move a fragment through its
     * lifecycle. A pane not yet added is added first in its own transaction. Show and each hide
     * then run in separate transactions, all committed with commitAllowingStateLoss so a switch
     * after state saving is not rejected.
     */
    private void handleFragment(Fragment cFragment, Fragment oFragment1, Fragment oFragment2) {
        try {
            if (oFragment1.isAdded()) {
                oFragment1.onPause();
            }
            if (oFragment2.isAdded()) {
                oFragment2.onPause();
            }
            // The transactions go to the parent fragment manager, so the panes sit beside this
            // fragment in that manager rather than being its children.
            FragmentTransaction ft = getParentFragmentManager().beginTransaction();
            if (cFragment.isAdded()) {
                cFragment.onResume();
            } else {
                ft.add(R.id.frags, cFragment);
                ft.commitAllowingStateLoss();
            }
            ft = getParentFragmentManager().beginTransaction();
            ft.show(cFragment);
            ft.commitAllowingStateLoss();
            if (oFragment1.isAdded()) {
                ft = getParentFragmentManager().beginTransaction();
                ft.hide(oFragment1);
                ft.commitAllowingStateLoss();
            }
            if (oFragment2.isAdded()) {
                ft = getParentFragmentManager().beginTransaction();
                ft.hide(oFragment2);
                ft.commitAllowingStateLoss();
            }
        } catch (IllegalStateException e) {
            // Steps committed before the exception stay in effect; the rest of the switch is
            // skipped.
            LogUtil.E(e);
        }
    }
}
