/*
 * Shows one page of an intro pager, chosen by a page number passed in as a string argument.
 * newInstance stores that number in the arguments. onCreateView parses it and sets the shared
 * layout's text, image and container visibility for pages 1 to 5. A separate content string is
 * saved to and restored from instance state.
 */
package com.pelvinia.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvinia.R;

public final class IntroPagerFragment extends Fragment {
    /**
     * Argument key for the page number, stored as a decimal string such as "3".
     */
    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";

    /**
     * Instance-state key for mContent; onSaveInstanceState writes it and onCreate reads it back.
     */
    private static final String KEY_CONTENT = "TestFragment:Content";
    private String mContent = "???";


    /**
     * Fragments should be built through this method so that getArguments() in onCreateView is
     * non-null and holds the page number.
     */
    public static IntroPagerFragment newInstance(String content) {
        IntroPagerFragment f = new IntroPagerFragment();
        Bundle bdl = new Bundle(1);
        bdl.putString(EXTRA_MESSAGE, content);

        f.setArguments(bdl);
        return f;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The value is restored only when the saved bundle exists and holds the key, so a first
        // launch keeps the default string.
        if ((savedInstanceState != null)
                && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The page number is read from the arguments rather than saved state, so it survives
        // recreation because arguments are kept with the fragment.
        String message = getArguments().getString(EXTRA_MESSAGE);
        View v = inflater.inflate( R.layout.fragment_intro_pager,
                container, false);

        TextView messageTextView = (TextView) v.findViewById(R.id.fragment_vacent_spot_tv_instruction);
        ImageView ivInstruction = (ImageView) v.findViewById(R.id.ivInstruction);
        LinearLayout linFirst = (LinearLayout) v.findViewById(R.id.fragment_intro_pager_linFirst);
        LinearLayout linOther = (LinearLayout) v.findViewById(R.id.fragment_intro_pager_linOthers);


        // parseInt throws NumberFormatException for a non-numeric string, and any number outside 1
        // to 5 falls to default and leaves the layout as inflated.
        switch (Integer.parseInt(message)) {

            // Page 1 shows only the first-page container; every later page uses the other
            // container's text and image.
            case 1:
                linOther.setVisibility(View.GONE);
                linFirst.setVisibility(View.VISIBLE);

                break;

            case 2:


                linOther.setVisibility(View.VISIBLE);
                linFirst.setVisibility(View.GONE);

                messageTextView.setText(getActivity().getString(R.string.intro_text_two));
                ivInstruction.setImageResource(R.drawable.ic_intro_second);
                break;

            // Pages 3 to 5 change only the text and image and leave both containers at the
            // visibility the layout inflates with.
            case 3:
                messageTextView.setText(getActivity().getString(R.string.intro_text_three));
                ivInstruction.setImageResource(R.drawable.ic_intro_third);
                break;

            case 4:
                messageTextView.setText(getActivity().getString(R.string.intro_text_four));
                ivInstruction.setImageResource(R.drawable.ic_intro_fourth);
                break;

            case 5:
                messageTextView.setText(getActivity().getString(R.string.intro_text_five));
                ivInstruction.setImageResource(R.drawable.ic_intro_fifth);
                break;

            default:
                break;
        }



        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT, mContent);
    }


}
