/*
 * Lets the user view, redraw or clear a signature and edit a signed-by name, then hands both back
 * to the host through SignatureListener before popping itself off the back stack. The existing
 * signature arrives as SVG in the Signature argument and is shown read-only. The signed flag
 * records whether the pad was drawn on or cleared, and only then is the saved SVG taken from the
 * pad.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.github.gcacace.signaturepad.views.SignaturePad;

public class SignatureFragment extends Fragment {
    ImageButton clearButton;
    Button saveButton;
    Button cancelButton;
    String signatureSvg;
    String signedBy;
    EditText signedByField;

    SignaturePad signaturePad;
    /**
     * Decides on save whether to replace the incoming SVG with the pad's content; false means the
     * original SVG is passed back unchanged.
     */
    boolean signed;
    SignatureListener listener;

    public interface SignatureListener {
        void onSignatureSaved(String svg, String signedBy);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement SignatureListener.
        listener = (SignatureListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_signature, container, false);

        signaturePad = (SignaturePad) rootView.findViewById(R.id.signature_pad);

        clearButton = (ImageButton) rootView.findViewById(R.id.clear_button);
        saveButton = (Button) rootView.findViewById(R.id.save_button);
        cancelButton = (Button) rootView.findViewById(R.id.cancel_button);
        signedByField = (EditText) rootView.findViewById(R.id.signed_by);

        // Arguments must be set; the Signature and SignedBy keys may be absent, which gives null.
        Bundle arguments = getArguments();
        signatureSvg = arguments.getString("Signature");
        signedBy = arguments.getString("SignedBy");
        signed = false;

        signedByField.setText(signedBy);

        // An existing signature is shown read-only until cleared
        if (!TextUtils.isEmpty(signatureSvg)) {
            signaturePad.setSignatureBitmap(SvgRenderer.renderSvg(signatureSvg));
            signaturePad.setEnabled(false);
        }

        signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
                signed = true;
            }

            @Override
            public void onSigned() {
            }

            @Override
            public void onClear() {
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing counts as a change, so saving afterwards with a blank pad returns null
                // and removes the signature.
                signed = true;
                signaturePad.clear();
                signaturePad.setEnabled(true);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (signed) {
                    // Example: an existing signature that is cleared and left blank saves as null,
                    // while one that is never touched keeps its original SVG rather than the pad's
                    // rendering of it.
                    signatureSvg = signaturePad.isEmpty() ? null : signaturePad.getSignatureSvg();
                }
                listener.onSignatureSaved(signatureSvg, signedByField.getText().toString());
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        signed = false;

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
