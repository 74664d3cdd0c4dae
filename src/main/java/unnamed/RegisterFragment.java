/*
 * Drives a two-stage device registration form. Typing in the username or password field disables
 * submit and, three seconds after the last edit, checks the credentials with a LoginRequest. The
 * result sets the valid flag, colors both fields red or green and stores the farm GUID in the
 * shared RegistrationInfo. Once valid is set, edits to farmField, newPasswordField and
 * confirmField re-run validateForm, which enables submit only when all three are filled and the
 * two passwords match. Submit sends a RegistrationRequest built from those fields and the stored
 * credentials, and success is reported through the registration callback.
 */
package unnamed;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import java.util.UUID;

public class RegisterFragment extends TitledFragment {

    private RequestDispatcher api;
    private ResultCallback<Void> registerCallback;
    private RegistrationInfo session;
    private EditText nameField;
    private EditText passwordField;
    private EditText farmField;
    private EditText newPasswordField;
    private EditText confirmField;
    private View submitButton;
    private ProgressBar progressBar;
    private Handler handler;
    /**
     * True only after the latest credential check came back authorised; any edit to the username
     * or password resets it.
     */
    private boolean valid;
    private String nameInput;
    private String passwordInput;

    /**
     * Dependencies are assigned straight to fields, and the Handler is created here on the calling
     * thread's Looper, so the delayed check runs on that thread.
     */
    public static RegisterFragment newInstance(ResultCallback<Void> registerCallback, RegistrationInfo session, RequestDispatcher api) {
        RegisterFragment fragment = new RegisterFragment();
        fragment.registerCallback = registerCallback;
        fragment.session = session;
        fragment.api = api;
        fragment.handler = new Handler();
        return fragment;
    }

    /**
     * The credential check runs only when both fields hold text; otherwise the form stays
     * disabled.
     */
    private final Runnable delayedRegister = new Runnable() {
        @Override
        public void run() {
            nameInput = nameField.getText().toString();
            passwordInput = passwordField.getText().toString();
            if (!TextUtils.isEmpty(nameInput) && !TextUtils.isEmpty(passwordInput)) {
                verifyDevice(nameInput, passwordInput);
            }
        }
    };

    // Verifies the credentials once typing has paused for three seconds
    private TextWatcher delayedCheckWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            RegisterFragment.this.valid = false;
            if (submitButton != null) {
                submitButton.setEnabled(false);
            }
            if (handler != null) {
                // Removing the pending run before reposting restarts the three-second wait on each
                // keystroke, so typing "bob" steadily triggers one check, 3000 ms after the final
                // b.
                handler.removeCallbacks(delayedRegister);
                handler.postDelayed(delayedRegister, 3000);
            }
        }
    };

    private TextWatcher formWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Before the credentials are confirmed there is nothing to enable, and validation is
            // left to the login callback.
            if (!valid) return;
            validateForm();
        }
    };

    private boolean validateForm() {
        // Submit is disabled first so every early return leaves it off; only a full pass with
        // matching passwords turns it back on.
        submitButton.setEnabled(false);
        if (!valid) return false;

        if (TextUtils.isEmpty(farmField.getText().toString()))
            return false;

        if (TextUtils.isEmpty(newPasswordField.getText().toString()))
            return false;

        if (TextUtils.isEmpty(confirmField.getText().toString()))
            return false;

        boolean match = newPasswordField.getText().toString().
                equals(confirmField.getText().toString());

        submitButton.setEnabled(match);

        return match;
    }

    private void registerDevice(String deviceName, String devicePin) {
        // The dialog is dismissed when the registration response arrives.
        final ProgressDialog dialog = ProgressDialog.show(getActivity(), "Please wait", "Registering device");
        dialog.show();

        RegistrationRequest request = new RegistrationRequest();
        request.setFarmGuid(session.getFarmGuid());
        // A fresh random device GUID is generated for every submit attempt.
        request.setDeviceGuid(UUID.randomUUID());
        request.setDeviceModel(devicePin);
        request.setDeviceName(deviceName);
        request.setUsername(session.getUsername());
        request.setPassword(session.getPassword());

        // The session is updated and marked Pending before the request is sent, so it reflects
        // this attempt whatever the response.
        session.setDeviceName(request.getDeviceName());
        session.setDevicePin(devicePin);

        session.setDeviceGuid(request.getDeviceGuid());
        session.setStatus(RegistrationStore.Status.Pending);

        api.dispatch(request, new DispatchCallback<RegistrationRequest, RegistrationResponse>() {
            @Override
            public void onComplete(RegistrationResponse registrationResponse, RegistrationRequest request) {
                dialog.dismiss();
                // On failure an alert is shown only while the fragment is still attached to an
                // activity.
                if (registrationResponse.isSuccess()) {
                    // ResultCallback<Void> only ever receives null.
                    registerCallback.accept(null);
                } else {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("Register Failed");
                        builder.setMessage("Please try again");
                        builder.setPositiveButton(android.R.string.ok, null);
                        builder.show();
                    }
                }
            }
        });

    }

    private void verifyDevice(String username, String password) {
        // Clearing valid and revalidating keeps submit disabled while the check is in flight.
        valid = false;
        validateForm();

        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setUsername(username);
        loginRequest.setPassword(password);
        session.setUsername(username);
        session.setPassword(password);

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        api.dispatch(loginRequest, new DispatchCallback<LoginRequest, LoginResult>() {

            @Override
            public void onComplete(LoginResult loginResult, LoginRequest loginRequest) {
                // The farm GUID is stored even when the login is not authorised.
                session.setFarmGuid(loginResult.getGuid());
                valid = loginResult.getAuthorised();
                int color;
                if (!valid) {
                    color = R.color.red_text;
                } else {
                    color = android.R.color.holo_green_dark;
                }
                nameField.setTextColor(nameField.getResources().getColor(color));
                passwordField.setTextColor(passwordField.getResources().getColor(color));

                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                // Re-running validation here lets submit enable at once if the lower fields were
                // already filled in correctly.
                validateForm();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_register, container, false);

        nameField = (EditText) rootView.findViewById(R.id.usernameInput);
        passwordField = (EditText) rootView.findViewById(R.id.passwordInput);
        nameField.addTextChangedListener(delayedCheckWatcher);
        passwordField.addTextChangedListener(delayedCheckWatcher);

        farmField = (EditText) rootView.findViewById(R.id.name);
        newPasswordField = (EditText) rootView.findViewById(R.id.password);
        confirmField = (EditText) rootView.findViewById(R.id.confirm);
        farmField.addTextChangedListener(formWatcher);
        newPasswordField.addTextChangedListener(formWatcher);
        confirmField.addTextChangedListener(formWatcher);

        submitButton = rootView.findViewById(R.id.submitButton);
        // Starts disabled, and only validateForm enables it.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateForm()) {
                    // validateForm is checked again at click time; farmField supplies the device
                    // name and newPasswordField the device pin.
                    registerDevice(farmField.getText().toString(), newPasswordField.getText().toString());
                }
            }
        });

        progressBar = rootView.findViewById(R.id.progress);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        return rootView;
    }

}
