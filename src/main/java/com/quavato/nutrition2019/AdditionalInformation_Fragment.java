/*
 * Shows the application's additional-information text in an overlay panel and reports every way of
 * dismissing it to the parent fragment. During view creation it reads the text from the Nutrition
 * application object and styles the title with a bundled font. It then binds the parent fragment
 * as the close listener and wires three click targets: the transparent backdrop, a close button
 * and a background close button. All three call the same callback, so the parent decides how the
 * overlay goes away.
 */
package com.quavato.nutrition2019;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Locale;

public class AdditionalInformation_Fragment extends Fragment {

    private static final String TAG = "AdditionalInformation_F";
    protected Nutrition mNutrition;
    View view;
    TextView tv_additionalinformation_title;
    TextView tv_additionalinformation;
    Button btn_additionalinformation_close;
    Button btn_additionalinformation_background_close;
    LinearLayout ll_additionalinformation_transparent_background;

    private OnAdditionalInformationCloseButtonPressed mOnAdditionalInformationCloseButtonPressed;

    /**
     * This fragment never removes itself; it only calls this method, so the implementer must
     * handle dismissal.
     */
    public interface OnAdditionalInformationCloseButtonPressed {
        void onAdditionalInformationCloseButtonPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_information_tablet, container, false);
        // The application object must be the Nutrition subclass; it supplies the text placed in
        // the body view below.
        mNutrition = (Nutrition) requireActivity().getApplication();
        super.onCreate(savedInstanceState);

        ll_additionalinformation_transparent_background = view.findViewById(R.id.ll_additionalinformation_transparent_background);
        // Backdrop taps go through the same callback as both buttons.
        ll_additionalinformation_transparent_background.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mOnAdditionalInformationCloseButtonPressed.onAdditionalInformationCloseButtonPressed();
            }
        });

        // Typeface
        Typeface iOSFont = Typeface.createFromAsset(requireActivity().getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "HelveticaNeue-CondensedBold.ttf"));

        tv_additionalinformation_title = view.findViewById(R.id.tv_additionalinformation_title);
        tv_additionalinformation_title.setTypeface(iOSFont);

        tv_additionalinformation = (TextView) view.findViewById(R.id.tv_additionalinformation);
        tv_additionalinformation.setText(mNutrition.getAdditionalInformation());

        // The click handlers read the callback field only when tapped, so binding it here still
        // serves the backdrop listener registered above.
        onAttachToParentFragment(getParentFragment());

        btn_additionalinformation_close = (Button) view.findViewById(R.id.btn_additionalinformation_close);
        btn_additionalinformation_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mOnAdditionalInformationCloseButtonPressed.onAdditionalInformationCloseButtonPressed();
            }
        });

        btn_additionalinformation_background_close = (Button) view.findViewById(R.id.btn_additionalinformation_background_close);
        btn_additionalinformation_background_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mOnAdditionalInformationCloseButtonPressed.onAdditionalInformationCloseButtonPressed();
            }
        });

        return view;
    }

    /**
     * Casts the given fragment to the callback interface. A fragment that doesn't implement it
     * raises ClassCastException with a message naming that fragment. A null argument passes the
     * cast and leaves the callback null. The method is public, so a caller can rebind the callback
     * to a different fragment.
     */
    public void onAttachToParentFragment(Fragment fragment) {
        try {
            mOnAdditionalInformationCloseButtonPressed = (OnAdditionalInformationCloseButtonPressed)fragment;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(fragment.toString()
                    + " must implement OnAdditionalInformationCloseButtonPressed");
        }
    }
}
