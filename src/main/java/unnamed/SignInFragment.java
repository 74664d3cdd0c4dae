/*
 * Signs a registered device in by sending an AuthorizationRequest built from the stored
 * RegistrationInfo, then checks the typed text against the stored device pin. The fragment is its
 * own TextWatcher, enabling the sign-in button only while the input holds text. The button or the
 * keyboard's Go action starts signIn. Success is reported through the sign-in callback, and any
 * other outcome shows a failure alert.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.HashMap;
import java.util.Map;

public class SignInFragment extends TitledFragment implements TextWatcher {

    private RequestDispatcher api;
    private ResultCallback<Void> signInCallback;
    private RegistrationInfo session;
    private RegistrationStore sessionProvider;
    EditText inputField;
    private View signInButton;

    public static SignInFragment newInstance(RequestDispatcher api, ResultCallback<Void> signInCallback,
                                             RegistrationInfo session, RegistrationStore sessionProvider) {
        SignInFragment fragment = new SignInFragment();
        fragment.api = api;
        fragment.signInCallback = signInCallback;
        fragment.session = session;
        fragment.sessionProvider = sessionProvider;
        return fragment;
    }

    /**
     * The argument is the text typed into the input field and is only compared with the stored
     * device pin. The request itself carries only the session's GUIDs and credentials.
     */
    private void signIn(final String username) {

        final ProgressDialog dialog = ProgressDialog.show(getActivity(), "Please wait", "Signing in");
        dialog.show();

        AuthorizationRequest authRequest = new AuthorizationRequest();
        authRequest.userGuid = session.getDeviceGuid();
        authRequest.formGuid = session.getFarmGuid();
        authRequest.username = session.getUsername();
        authRequest.password = session.getPassword();
        Analytics.setClientId(session.getUsername());

        api.dispatch(authRequest, new DispatchCallback<AuthorizationRequest, AuthorizationResult>() {
            @Override
            public void onComplete(AuthorizationResult result, AuthorizationRequest authorizationRequest) {
                dialog.dismiss();

                // Success needs both a status other than Unauthorised or Pending and a pin match;
                // failing either one falls through to the alert.
                if (result.status != AuthStatus.Unauthorised && result.status != AuthStatus.Pending) {
                    // The session is reloaded from the store, so the pin check and later sign-ins
                    // use the stored registration rather than the one passed in.
                    session = sessionProvider.getRegistration();
                    if (username.equals(session.getDevicePin())) {
                        signInCallback.accept(null);
                        Map<String, String> params = new HashMap<>();
                        params.put("farm", session.getUsername());
                        params.put("device", session.getDeviceName());

                        // Returning here skips the failure alert below.
                        return;
                    }
                }

                // The alert is skipped when the fragment is no longer attached.
                Context context = getContext();
                if (context != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Sign in Failed");
                    builder.setMessage("Please try again");
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.show();
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (signInButton != null) {
            // Example: clearing the field to an empty string disables the button, and typing any
            // character enables it again.
            signInButton.setEnabled(editable != null && !TextUtils.isEmpty(editable.toString()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_signin, container, false);

        inputField = (EditText) rootView.findViewById(R.id.passwordInput);
        inputField.addTextChangedListener(this);
        inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_GO) {
                    // Go signs in only while the button is enabled, meaning the field is
                    // non-empty. Returning false leaves the action to the default handling.
                    if (signInButton != null && signInButton.isEnabled()) {
                        signIn(inputField.getText().toString());
                    }
                }
                return false;
            }
        });

        signInButton = rootView.findViewById(R.id.enterButton);
        // Stays disabled until afterTextChanged sees text.
        signInButton.setEnabled(false);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn(inputField.getText().toString());
            }
        });

        return rootView;
    }
}
